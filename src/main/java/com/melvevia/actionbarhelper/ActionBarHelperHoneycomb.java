package com.melvevia.actionbarhelper;

import android.app.Activity;

// Honeycomb's own action bar shows the title and the menu, and its home button is enabled.
public class ActionBarHelperHoneycomb extends ActionBarHelper {

	/**
	 * Adds nothing to ActionBarHelper; all of its behaviour is the base class's.
	 */
	public ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}
}
