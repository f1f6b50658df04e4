package com.quavivia.android.bills.trail.stats;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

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
 * and labelled on the X axis.
 */
public class BarChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_chart);

		ArrayList<String> chartInputData = getIntent().getStringArrayListExtra(Utils.CHART_DATA);
		List<Column> columns = new ArrayList<Column>();
		List<AxisValue> labels = new ArrayList<AxisValue>();
		for (int i = 0; i < chartInputData.size(); i++) {
			String[] inputData = chartInputData.get(i).split("\n");
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			values.add(new SubcolumnValue(Float.parseFloat(inputData[1].trim()),
					ChartUtils.COLORS[i % ChartUtils.COLORS.length]));
			columns.add(new Column(values).setHasLabels(true));
			labels.add(new AxisValue(i).setLabel(inputData[0].trim()));
		}

		ColumnChartData data = new ColumnChartData(columns);
		data.setAxisXBottom(new Axis(labels).setTextColor(Color.DKGRAY));
		data.setAxisYLeft(new Axis().setHasLines(true).setTextColor(Color.DKGRAY));
		((ColumnChartView) findViewById(R.id.chart)).setColumnChartData(data);
	}
}
