/*
 * On Ice Cream Sandwich and later, it makes the native action bar's home icon clickable.
 */
package com.melvevia.actionbarhelper;

import android.app.Activity;

public class ActionBarHelperIcs extends ActionBarHelperHoneycomb {

	public ActionBarHelperIcs(Activity activity) {
		super(activity);
	}

	@Override
	public void onCreate() {
		m_activity.getActionBar().setHomeButtonEnabled(true);
	}
}
