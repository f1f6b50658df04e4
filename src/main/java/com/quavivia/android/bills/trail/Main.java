package com.quavivia.android.bills.trail;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;

import com.quavivia.android.bills.trail.add.AddEvent;

/**
 * Launcher: hosts Overview (0), Summary (1), CalendarStyle (2) and ListStyle (3) as tabs. The tabs
 * hand the menu items they don't handle to this activity through super.onOptionsItemSelected.
 */
public class Main extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.overview, Overview.class);
		addTab(R.string.summary, Summary.class);
		addTab(R.string.calendar, CalendarStyle.class);
		addTab(R.string.list, ListStyle.class);
	}

	private void addTab(int label, Class<?> screen) {
		TabHost tabHost = getTabHost();
		String text = getString(label);
		tabHost.addTab(tabHost.newTabSpec(text).setIndicator(text).setContent(new Intent(this, screen)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_event:
			startActivity(new Intent(this, AddEvent.class));
			return true;
		case R.id.menu_preferences:
			startActivity(new Intent(this, Preferences.class));
			return true;
		case R.id.menu_categories:
			startActivity(new Intent(this, CategoryList.class));
			return true;
		case R.id.menu_templates:
			startActivity(new Intent(this, Templates.class));
			return true;
		case R.id.menu_recursive:
			startActivity(new Intent(this, RecursiveList.class));
			return true;
		case R.id.menu_search:
			startActivity(new Intent(this, Search.class));
			return true;
		case R.id.menu_statistics:
			startActivity(new Intent(this, Statistics.class));
			return true;
		case R.id.menu_custom_list:
			startActivity(new Intent(this, CustomList.class));
			return true;
		case R.id.menu_export:
			startActivity(new Intent(this, Export.class));
			return true;
		case R.id.menu_help:
			startActivity(new Intent(this, Help.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
