/*
 * Imitates an action bar on older Android through a custom window title. onCreate requests the
 * title feature, and onPostCreate installs the layout, sets the title text and forces the menu to
 * be built. onCreateOptionsMenu copies each menu item into a title-bar button and wires the icon
 * to act as home. Later title changes update the text view.
 */
package com.melvevia.actionbarhelper;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvevia.melvevia.R;

public class ActionBarHelperLegacy extends ActionBarHelper {

	public ActionBarHelperLegacy(Activity activity) {
		super(activity);
	}
	
	@Override
	public void onCreate() {
		// Android requires window features to be requested before content is set, so the layout
		// itself waits until onPostCreate.
		m_activity.getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	@Override
	public void onPostCreate() {
		m_activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.action_bar);
		ViewGroup action_bar = (ViewGroup)m_activity.findViewById(R.id.action_bar);
		TextView title = (TextView)action_bar.findViewById(R.id.action_bar_title);
		title.setText(m_activity.getTitle());
		// The title-bar buttons are built in onCreateOptionsMenu, which this window runs only when
		// the menu opens, so the menu is opened and closed again at once. Newer windows build the
		// menu for their action bar themselves.
		m_activity.openOptionsMenu();
		m_activity.closeOptionsMenu();
	}
	
	@Override
	public boolean onPrepareOptionsMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		    
	    // Mirror each menu item as a button in the custom title bar, laid out right to left
	    int leftMost = 0; 
	    // The loop walks backwards so the buttons keep menu order on screen. For items A, B, C, C
	    // is placed at the right edge, B left of C, then A left of B.
	    for (int i=menu.size() - 1; i >= 0; --i) {
	    	final MenuItem item = menu.getItem(i);
	    	ImageButton ib = new ImageButton(m_activity);
	    	ib.setId(item.getItemId());
		    ib.setImageDrawable(item.getIcon());
		    ib.setContentDescription(item.getTitle());
		    ib.setBackgroundResource(R.drawable.action_bar_item);
		    ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				}
			});
		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.MATCH_PARENT);
		    // leftMost 0 means no button is placed yet.
		    if (leftMost == 0)
		    {
			    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    }
		    else
		    {
		    	params.addRule(RelativeLayout.LEFT_OF, leftMost);
		    }
		    // The next button is anchored to the left of this id.
		    leftMost = ib.getId();
		    ViewGroup action_bar = (ViewGroup)m_activity.findViewById(R.id.action_bar);
		    action_bar.addView(ib, params);
		    // Hidden so the item is not shown a second time in the options panel.
		    item.setVisible(false);
	    }
	    
	    // A hidden item with the standard home id lets an icon click reach onMenuItemSelected, as
	    // a native home button would.
	    final MenuItem home_item = menu.add(Menu.NONE, android.R.id.home, Menu.NONE, R.string.action_bar_home_button_text);
	    home_item.setVisible(false);
	    ImageButton ib = (ImageButton)m_activity.findViewById(R.id.action_bar_icon);
	    ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home_item);
			}
		});

		// False stops the menu panel from being displayed.
		return false;
	}
	
	@Override
	public void onTitleChanged(CharSequence title, int color) {
		TextView title_text = (TextView)m_activity.findViewById(R.id.action_bar_title);
		// This can run before onPostCreate has installed the title layout, when the view does not
		// exist yet.
		if (title_text != null)
		{
			title_text.setText(title);
		}
	}
}
