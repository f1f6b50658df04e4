/*
 * Draws revenue and expense for the same months on one combined chart. Each "bar_data" entry
 * becomes a green column, the matching "line_data" entry becomes a point on one red line, and the
 * month label goes on the X axis. The titles come from the intent, with the two series titles
 * coloured to match their series, and the Y axis is sized by the largest figure from either list.
 */
package com.quavivia.android.bills.trail.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/**
 * Revenue (the "bar_data" columns, green) and expense (the "line_data" line, red) month by month.
 * Both lists hold "Mon\nvalue" entries for the same months.
 */
public class MonthlyIncomeExpenseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_income_expense);

		Intent intent = getIntent();
		TextView title = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(intent.getStringExtra(Utils.CHART_TITLE));
		TextView barTitle = (TextView) findViewById(R.id.bar_title);
		barTitle.setText(intent.getStringExtra(Utils.BAR_CHART_TITLE));
		barTitle.setTextColor(ChartUtils.COLOR_GREEN);
		TextView lineTitle = (TextView) findViewById(R.id.line_title);
		lineTitle.setText(intent.getStringExtra(Utils.LINE_CHART_TITLE));
		lineTitle.setTextColor(ChartUtils.COLOR_RED);

		ArrayList<String> barData = intent.getStringArrayListExtra(Utils.BAR_CHART_DATA);
		ArrayList<String> lineData = intent.getStringArrayListExtra(Utils.LINE_CHART_DATA);
		List<Column> columns = new ArrayList<Column>();
		List<PointValue> points = new ArrayList<PointValue>();
		List<AxisValue> months = new ArrayList<AxisValue>();
		float top = 0;
		// The loop runs over barData and reads lineData at the same index, so both lists must be
		// in the same month order and lineData must have at least as many entries.
		for (int i = 0; i < barData.size(); i++) {
			String[] revenue = barData.get(i).split("\n");
			List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
			values.add(new SubcolumnValue(Float.parseFloat(revenue[1].trim()), ChartUtils.COLOR_GREEN));
			columns.add(new Column(values));
			points.add(new PointValue(i, Float.parseFloat(lineData.get(i).split("\n")[1].trim())));
			months.add(new AxisValue(i).setLabel(revenue[0]));
			// top feeds figureAxis: a largest figure of 12500.75 casts to 12500, five digits, so
			// the Y labels get room for 6 characters.
			top = Math.max(top, Math.max(values.get(0).getValue(), points.get(i).getY()));
		}
		List<Line> lines = new ArrayList<Line>();
		lines.add(new Line(points).setColor(ChartUtils.COLOR_RED));

		// The column data and the line data share the X positions 0, 1, 2 and so on, so point i
		// sits over column i.
		ComboLineColumnChartData data = new ComboLineColumnChartData(new ColumnChartData(columns),
				new LineChartData(lines));
		data.setAxisXBottom(new Axis(months).setTextColor(Color.DKGRAY));
		data.setAxisYLeft(BarChartActivity.figureAxis(top));
		((ComboLineColumnChartView) findViewById(R.id.chart)).setComboLineColumnChartData(data);
	}
}
