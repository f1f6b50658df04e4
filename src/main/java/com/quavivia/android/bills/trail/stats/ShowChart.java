/*
 * Opens a two-tab screen titled from the "title" extra, where the Pie tab runs PieChartActivity
 * and the Bar tab runs BarChartActivity, both given the same "chart_data" list and an empty title.
 * Without "chart_data" the screen finishes and returns before any view is set up. The top bar
 * hides the add and recursive buttons and shows a back button only when
 * Preferences.getIsShownBackButton is true.
 */
package com.quavivia.android.bills.trail.stats;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;

public class ShowChart extends TabActivity {
	TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charts_tab);

		Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		// May be null when the launcher sent no title.
		String intentTitle = intent.getStringExtra("title");

		// The return stops setup here, since finish() alone would let the rest of onCreate run
		// without a list.
		if (intent.hasExtra("chart_data")) { }
		else { finish(); return; }

		ArrayList<String> chartDataInput = intent.getStringArrayListExtra("chart_data");

		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(intentTitle);

		Button recursiveButton = (Button) findViewById(R.id.recursive_icon);
		Button addExpense = (Button) findViewById(R.id.add);
		addExpense.setVisibility(View.GONE);
		recursiveButton.setVisibility(View.GONE);
		Button btnStyle = (Button) findViewById(R.id.style);
		// The style button serves as a back button when the preference asks for one; otherwise it
		// is removed from the layout.
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			btnStyle.setBackgroundResource(R.drawable.back);
			btnStyle.setVisibility(View.VISIBLE);

			// On click this button closes this screen.
			btnStyle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});			
		}
		else {
			btnStyle.setVisibility(View.GONE);
		}

		tabHost = getTabHost();  // The activity TabHost
		
		TabHost.TabSpec spec;
		TabHost.TabSpec barSpec;
		Intent intentTab;  // Reusable Intent for each tab
		View tab;
		TextView txt;
		LayoutInflater mInflater = LayoutInflater.from(tabHost.getContext());
		
		// Create an Intent to launch an Activity for the tab
		tab = mInflater.inflate(R.layout.custom_tab, null);
		txt = (TextView) tab.findViewById(R.id.title);
		// Each tab's activity gets the unchanged chart_data list and an empty title.
		intentTab = new Intent().setClass(this, PieChartActivity.class);
		intentTab.putStringArrayListExtra("chart_data", chartDataInput);
		intentTab.putExtra("title", "");
		// Initialize a TabSpec for each tab
		spec = tabHost.newTabSpec("Pie").setIndicator(tab).setContent(intentTab);
		// The label is set after the indicator view is handed to the spec; it is the same view
		// object, so the text still shows on the tab.
		txt.setText("Pie");
		
		// Create an Intent to launch an Activity for the tab
		tab = mInflater.inflate(R.layout.custom_tab, null);
		txt = (TextView) tab.findViewById(R.id.title);
		intentTab = new Intent().setClass(this, BarChartActivity.class);
		intentTab.putStringArrayListExtra("chart_data", chartDataInput);
		intentTab.putExtra("title", "");
		// Initialize a TabSpec for each tab
		barSpec = tabHost.newTabSpec("Bar").setIndicator(tab).setContent(intentTab);
		txt.setText("Bar");
		// Tabs are added only after both specs exist; Pie is added first, so it is the first tab.
		tabHost.addTab(spec);
		tabHost.addTab(barSpec);

		// for dynamic background
		final TabWidget tabWidget = tabHost.getTabWidget();
		// Runs after addTab so each tab's indicator child exists and gets the same background
		// drawable.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
		    final View view = tabWidget.getChildAt(i);
		    view.setBackgroundResource(R.drawable.tab_indicator_ab_example); 
		}
	}
}
