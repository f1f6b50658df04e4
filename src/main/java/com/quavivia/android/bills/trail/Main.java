package com.quavivia.android.bills.trail;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import com.quavivia.android.bills.trail.add.AddEvent;

/**
 * Launcher: hosts Overview (0), Summary (1), CalendarStyle (2) and ListStyle (3) as tabs. The tabs
 * hand the menu items they don't handle to this activity through super.onOptionsItemSelected;
 * Search, which has no parent, hands them to startScreen.
 */
public class Main extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.overview, Overview.class);
		addTab(R.string.summary, Summary.class);
		addTab(R.string.calendar, CalendarStyle.class);
		addTab(R.string.list, ListStyle.class);
		// From Android 13 the reminder notification shows only once this permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Preferences.getIsAskNotificationPermission(this))
			requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0)
			return;
		Preferences.saveNotificationPermission(this, grantResults[0] == PackageManager.PERMISSION_GRANTED);
		Preferences.saveIsAskNotificationPermission(this, false);
	}

	private void addTab(int label, Class<?> screen) {
		TabHost tabHost = getTabHost();
		String text = getString(label);
		tabHost.addTab(tabHost.newTabSpec(text).setIndicator(text).setContent(new Intent(this, screen)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return startScreen(this, item.getItemId()) || super.onOptionsItemSelected(item);
	}

	/** Starts the screen of a main_options_menu item from the given activity; false for other items. */
	static boolean startScreen(Activity activity, int itemId) {
		Class<?> screen;
		switch (itemId) {
		case R.id.menu_add_event:
			screen = AddEvent.class;
			break;
		case R.id.menu_preferences:
			screen = Preferences.class;
			break;
		case R.id.menu_categories:
			screen = CategoryList.class;
			break;
		case R.id.menu_templates:
			screen = Templates.class;
			break;
		case R.id.menu_recursive:
			screen = RecursiveList.class;
			break;
		case R.id.menu_search:
			screen = Search.class;
			break;
		case R.id.menu_statistics:
			screen = Statistics.class;
			break;
		case R.id.menu_custom_list:
			screen = CustomList.class;
			break;
		case R.id.menu_export:
			screen = Export.class;
			break;
		case R.id.menu_help:
			screen = Help.class;
			break;
		default:
			return false;
		}
		activity.startActivity(new Intent(activity, screen));
		return true;
	}
}
