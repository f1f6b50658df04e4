package com.quavivia.android.bills.trail.stats;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * Shows the "chart_data" entries ("label\nvalue") as one column each, coloured as the pie slices
 * and labelled on the X axis; each column shows its figure as the pie's legend does.
 */
public class BarChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_chart);

		ArrayList<String> chartInputData = getIntent().getStringArrayListExtra(Utils.CHART_DATA);
		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> labels = new ArrayList<AxisValue>();
		float top = 0;
		for (int i = 0; i < chartInputData.size(); i++) {
			String[] inputData = chartInputData.get(i).split("\n");
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			float value = Float.parseFloat(inputData[1].trim());
			top = Math.max(top, value);
			values.add(new SubcolumnValue(value, ChartUtils.COLORS[i % ChartUtils.COLORS.length])
					.setLabel(Preferences.getFormattedCurrency(this, inputData[1].trim())));
			columns.add(new Column(values).setHasLabels(true));
			labels.add(new AxisValue(i).setLabel(inputData[0].trim()));
		}

		ColumnChartData data = new ColumnChartData(columns);
		data.setAxisXBottom(new Axis(labels).setTextColor(Color.DKGRAY));
		data.setAxisYLeft(figureAxis(top));
		((ColumnChartView) findViewById(R.id.chart)).setColumnChartData(data);
	}

	/** A Y axis with room for every digit of figures up to top; the library's default room is three. */
	static Axis figureAxis(float top) {
		return new Axis().setHasLines(true).setMaxLabelChars(String.valueOf((long) top).length() + 1)
				.setTextColor(Color.DKGRAY);
	}
}
