/*
 * Builds a pie chart and a matching category list from the "chart_data" string-list extra, where
 * each entry is a name and an amount separated by a newline. onCreate parses each entry once into
 * both a SliceValue for the chart and a CategoryData row, adds the amounts into one total, and
 * hands the rows and total to CategoryStatsAdapter. Touching a slice raises a toast with its label
 * and its amount run through Preferences.getFormattedCurrency. The display flags are shared by
 * onCreate and generateData; the toggle methods flip them, adjust the chart's fill ratio and
 * selection mode, then call generateData, which swaps the parsed slices for six random ones.
 */
package com.quavivia.android.bills.trail.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * Shows one pie chart and a list of categories, both built from the "chart_data" extra. Slice i
 * and list row i share the colour COLORS[i % COLORS.length].
 */
public class PieChartActivity extends Activity  {
	private PieChartView chart;
	private PieChartData data;
	/**
	 * Display switches read by both onCreate and generateData; all start false, so the first chart
	 * has no slice labels, no centre circle, no slice spacing and no centre text.
	 */
	private boolean hasLabels = false;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = false;
	private boolean hasCenterText1 = false;
	private boolean hasCenterText2 = false;
	private boolean isExploded = false;
	private boolean hasLabelForSelected = false;
	private CategoryStatsAdapter adapter;
	/**
	 * Holds the total and the rows built in onCreate; its items and sum are what the adapter
	 * shows.
	 */
	CategorySeries chartData;
	TextView chartTitle;
	TextView chartDetails;
	TextView chartDescription;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pie_chart);
		Intent intent = getIntent();
		// Falls back to the event content URI when the launching intent carries none.
		if (intent.getData() == null) {
			intent.setData(Event.CONTENT_URI);
		}

		intent.getStringExtra("title");

		// finish() does not leave onCreate, so setup continues; the second hasExtra check below
		// keeps parsing from running when the extra is absent.
		if (intent.hasExtra("chart_data")) { }
		else { finish(); }

		listView = (ListView) findViewById(R.id.listview);
		chartTitle = (TextView) findViewById(R.id.txt_heading);
		// The list stays hidden until its adapter is attached below, and the heading is removed
		// from the layout.
		listView.setVisibility(View.INVISIBLE);
		chartTitle.setVisibility(View.GONE);


		chart = (PieChartView) findViewById(R.id.chart);
		// Slice taps go to ValueTouchListener, which shows the slice's label and amount.
		chart.setOnValueTouchListener(new ValueTouchListener());


		ArrayList<CategoryData> items = new ArrayList<CategoryData>();
	    double sum = 0.0;

		List<SliceValue> values = new ArrayList<SliceValue>();
		if (intent.hasExtra("chart_data")) {
			// Each entry holds a category name and its amount, separated by a newline.
			ArrayList<String> chartInputData = intent.getStringArrayListExtra("chart_data");

			// The counter advances inside the CategoryData call. The colour uses the 0-based index
			// and the row gets the 1-based number: the first entry gets COLORS[0] and number 1.
			for (int i = 0; i < chartInputData.size(); ) {
				// For "Food\n12.50" this gives text "Food" and value 12.5; an entry with no
				// newline has no index 1 and throws, and a non-numeric amount throws
				// NumberFormatException.
				String[] inputData = chartInputData.get(i).split("\n");
				double value = Double.parseDouble(inputData[1].trim());
				String text = inputData[0].replace("'", "'");
				int color = ChartUtils.COLORS[i % ChartUtils.COLORS.length];
				// The double reaches float through its string form, so 12.5 becomes "12.5" and
				// then 12.5f; the list row keeps the full double.
				SliceValue sliceValue = new SliceValue(Float.parseFloat("" + value), color);
				sliceValue.setLabel(text);
				values.add(sliceValue);
				items.add(new CategoryData(++i, text, color, value));
				// Running total over every entry, e.g. 12.5 and 7.5 give 20.0, passed to the
				// adapter through CategorySeries.
				sum += value;
			}
		}
		else {
			finish();
		}
		chartData = new CategorySeries(sum, items);

		adapter = new CategoryStatsAdapter(this, 0, 0, chartData.items);

		// The adapter receives the total of all amounts alongside the rows.
		adapter.setSum(chartData.sum);
		listView.setVisibility(View.VISIBLE);
	    listView.setAdapter(adapter);
	    // With no rows, as when the extra is missing, the no_data view is shown in place of the
	    // list.
	    listView.setEmptyView(findViewById(R.id.no_data));
		listView.setVisibility(View.VISIBLE);

		// Configured from the same flags that generateData reads, so both paths style the chart
		// alike for a given flag state.
		data = new PieChartData(values);
		data.setHasLabels(hasLabels);
		data.setHasLabelsOnlyForSelected(hasLabelForSelected);
		data.setHasLabelsOutside(hasLabelsOutside);
		data.setHasCenterCircle(hasCenterCircle);

		if (isExploded) {
			data.setSlicesSpacing(24);
		}

		// Centre texts appear only when their flags are set; with the starting values both blocks
		// are skipped.
		if (hasCenterText1) {
			data.setCenterText1("Hello!");

	        // Get roboto-italic font.
	        Typeface tf = null;
			// If the font asset cannot be loaded the exception is swallowed and no typeface is set
			// for the centre text.
			try {
				tf = Typeface.createFromAsset(this.getBaseContext().getAssets(), "Roboto-Italic.ttf");
				data.setCenterText1Typeface(tf);
	        } catch (Exception e) { }
			
			// Get font size from dimens.xml and convert it to sp(library uses sp values).
			data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
					(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
		}

		if (hasCenterText2) {
			data.setCenterText2("Charts (Roboto Italic)");

	        Typeface tf = null;
			try {
				tf = Typeface.createFromAsset(this.getBaseContext().getAssets(), "Roboto-Italic.ttf");
				data.setCenterText2Typeface(tf);
	        } catch (Exception e) { }
			
	        data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
	        		(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
		}

		chart.setPieChartData(data);
	}

	/**
	 * Restores the full fill ratio and clears every flag, but does not rebuild the data; the
	 * change shows on the next generateData.
	 */
	private void reset() {
		chart.setCircleFillRatio(1.0f);
		hasLabels = false;
		hasLabelsOutside = false;
		hasCenterCircle = false;
		hasCenterText1 = false;
		hasCenterText2 = false;
		isExploded = false;
		hasLabelForSelected = false;
	}

	/**
	 * Replaces whatever the chart shows, including the parsed category slices, with six unlabelled
	 * slices of random size, then applies the current flags exactly as onCreate does.
	 */
	private void generateData() {
		List<SliceValue> values = new ArrayList<SliceValue>();
		for (int i = 0; i < 6; ++i) {
			// Math.random() gives [0,1), so each slice lies in [15,45); a draw of 0.5 gives 30.
			SliceValue sliceValue = new SliceValue((float) Math.random() * 30 + 15, ChartUtils.COLORS[i % ChartUtils.COLORS.length]);
			values.add(sliceValue);
		}

		data = new PieChartData(values);
		data.setHasLabels(hasLabels);
		data.setHasLabelsOnlyForSelected(hasLabelForSelected);
		data.setHasLabelsOutside(hasLabelsOutside);
		data.setHasCenterCircle(hasCenterCircle);

		if (isExploded) {
			data.setSlicesSpacing(24);
		}

		if (hasCenterText1) {
			data.setCenterText1("Hello!");

			// Get roboto-italic font.
			Typeface tf = null;
			try {
				tf = Typeface.createFromAsset(this.getBaseContext().getAssets(), "Roboto-Italic.ttf");
				data.setCenterText1Typeface(tf);
			} catch (Exception e) { }

			// Get font size from dimens.xml and convert it to sp(library uses sp values).
			data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
					(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
		}

		if (hasCenterText2) {
			data.setCenterText2("Charts (Roboto Italic)");

			Typeface tf = null;
			try {
				tf = Typeface.createFromAsset(this.getBaseContext().getAssets(), "Roboto-Italic.ttf");
				data.setCenterText2Typeface(tf);
			} catch (Exception e) { }

			data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
					(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
		}

		chart.setPieChartData(data);
	}

	private void explodeChart() {
		// Flipping on sets a slice spacing of 24 on the rebuilt data; flipping off rebuilds
		// without setting any spacing.
		isExploded = !isExploded;
		generateData();
	}

	private void toggleLabelsOutside() {
		// Labels outside require labels to be shown.
		hasLabelsOutside = !hasLabelsOutside;
		// Turning outside labels on also forces labels on and turns off labels-for-selected
		// together with value selection; turning it off leaves hasLabels as it was.
		if (hasLabelsOutside) {
			hasLabels = true;
			hasLabelForSelected = false;
			chart.setValueSelectionEnabled(hasLabelForSelected);
		}

		// The pie fills 0.7 of the chart view while labels sit outside, leaving room for them, and
		// the full view otherwise.
		if (hasLabelsOutside) {
			chart.setCircleFillRatio(0.7f);
		} else {
			chart.setCircleFillRatio(1.0f);
		}

		generateData();
	}

	private void toggleLabels() {
		hasLabels = !hasLabels;

		// Only turning labels on cancels labels-for-selected and sets the fill ratio to match
		// hasLabelsOutside; turning them off keeps the current ratio and the outside flag.
		if (hasLabels) {
			hasLabelForSelected = false;
			chart.setValueSelectionEnabled(hasLabelForSelected);

			if (hasLabelsOutside) {
				chart.setCircleFillRatio(0.7f);
			} else {
				chart.setCircleFillRatio(1.0f);
			}
		}

		generateData();
	}

	private void toggleLabelForSelected() {
		hasLabelForSelected = !hasLabelForSelected;

		chart.setValueSelectionEnabled(hasLabelForSelected);

		// Labels-for-selected and always-shown labels exclude each other, so enabling it clears
		// both label flags and restores the full fill ratio.
		if (hasLabelForSelected) {
			hasLabels = false;
			hasLabelsOutside = false;
			chart.setCircleFillRatio(1.0f);
		}

		generateData();
	}

	private void prepareDataAnimation() {
		// Sets a random target in [15,45) on each slice of the current data; the slice values
		// themselves are not changed here.
		for (SliceValue value : data.getValues()) {
			value.setTarget((float) Math.random() * 30 + 15);
		}
	}

	private class ValueTouchListener implements PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
			// The text is the slice label, ": ", then the float amount as a string given to the
			// currency formatter; a 12.5f slice labelled Food gives "Food: " plus the formatted
			// "12.5".
			Toast.makeText(PieChartActivity.this.getBaseContext(), String.valueOf(value.getLabelAsChars()) + ": " +
					Preferences.getFormattedCurrency(getBaseContext(), "" + value.getValue()), Toast.LENGTH_SHORT).show();

		}

		/**
		 * Deselection needs no response.
		 */
		@Override
		public void onValueDeselected() {
		}

	}
}
