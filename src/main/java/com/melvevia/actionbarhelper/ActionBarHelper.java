/*
 * Base for the version-specific helpers. createInstance picks a subclass by SDK level, and the
 * default hooks do nothing or return true so the menu behaves normally.
 */
package com.melvevia.actionbarhelper;

import android.app.Activity;
import android.view.Menu;

public abstract class ActionBarHelper {
	protected Activity m_activity;
	
	public static ActionBarHelper createInstance(Activity activity) {
		// The newest level must be tested first, because an Ice Cream Sandwich device also passes
		// the Honeycomb check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new ActionBarHelperIcs(activity);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return new ActionBarHelperHoneycomb(activity);
		} else {
			return new ActionBarHelperLegacy(activity);
		}
	}
	
	public ActionBarHelper(Activity activity) {
		m_activity = activity;
	}
	
	public void onCreate() {}
	
	public void onPostCreate() {}
	
	/**
	 * Returning true lets the menu be shown; subclasses override this only to change that.
	 */
	public boolean onPrepareOptionsMenu() {
		return true;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void onTitleChanged(CharSequence title, int color) {}
}
