/*
 * Stores a visibility flag and a state string, fixed at false and none, and provides empty hooks
 * for menu item selection and deselection on a DynamicActivity.
 */
package app.activity;

import android.view.MenuItem;

import com.zallato.activities.DynamicActivity;

public class OptionsMenuHandler {
	
	private boolean visible;
	private String state;
		
	public OptionsMenuHandler() {
		
		visible = false;
		state = "none";
	}
		
	public String getState()    { return state; }
	public boolean isVisible()  { return visible; }	
		
	public void onMenuItemSelected(DynamicActivity activity, MenuItem item) {	
	}
	
	public void onMenuItemDeselected(DynamicActivity activity, MenuItem item) {	
	}
	
	
}
