/*
 * Passes this activity's lifecycle and options-menu callbacks on to an ActionBarHelper that is
 * chosen for the running Android version, so that subclasses get one action-bar behaviour on every
 * version.
 */
package com.melvevia.actionbarhelper;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

public class ActionBarActivity extends FragmentActivity {

	/**
	 * The helper is built during field initialisation, which runs before onCreate, so it is ready
	 * for the first callback.
	 */
	ActionBarHelper m_helper = ActionBarHelper.createInstance(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_helper.onCreate();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		m_helper.onPostCreate();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The result from super is dropped, so the helper alone decides whether the menu is shown.
		return m_helper.onPrepareOptionsMenu();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The helper runs first and short-circuits: when it returns false, super is skipped and no
		// menu is displayed.
		return m_helper.onCreateOptionsMenu(menu) && super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		m_helper.onTitleChanged(title, color);
		super.onTitleChanged(title, color);
	}
}
