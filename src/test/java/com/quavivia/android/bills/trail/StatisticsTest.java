/*
 * Drives the Statistics screen: a radio button picks the statistic, Go starts a chart screen, and
 * the helpers build the started activities by hand. figures builds ShowChart, runs the activities
 * behind its Pie and Bar tabs, and returns the pie's label=value pairs after checking that the
 * bars show the same ones. Monthly revenue versus expense goes to MonthlyIncomeExpenseActivity
 * instead, whose combined chart is checked directly. The default zone is Europe/Berlin, so month
 * boundaries are taken in that zone.
 */
package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.stats.BarChartActivity;
import com.quavivia.android.bills.trail.stats.MonthlyIncomeExpenseActivity;
import com.quavivia.android.bills.trail.stats.PieChartActivity;
import com.quavivia.android.bills.trail.stats.ShowChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Job 18: Statistics, from the options menu, charts the bills of each type of statistics. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
	}

	@Test
	public void eachTypeShowsItsFiguresAsPieAndBar() {
		long now = System.currentTimeMillis();
		// Rent is paid payable in category 1, which appears as Insurance. Phone is unpaid payable
		// with no category, and Salary is paid receivable. Old rent, 400 days back, appears in
		// none of the figures asserted.
		Bills.set(Bills.add("Rent", "100", 1, 1, now), Event.CATERGORY_ID, 1);
		Bills.add("Phone", "50", 1, 2, now);
		Bills.add("Salary", "1360.5", 2, 1, now);
		Bills.add("Old rent", "1000", 1, 1, now - 400 * Bills.DAY);

		Statistics statistics = Robolectric.buildActivity(Statistics.class, Tabs.menu(R.id.menu_statistics)).setup().get();
		// The payable pie's order is not checked, so it is sorted first. Paid and unpaid payables
		// both count: 100 and 50.
		assertEquals(Arrays.asList("Insurance=100.0", "No category=50.0"), sorted(figures(go(statistics, R.id.payable_radio))));
		assertEquals(Arrays.asList("No category=1360.5"), figures(go(statistics, R.id.receivable_radio)));
		// The order is checked here: receivable 1360.5 first, then payable 100 + 50 = 150.
		assertEquals(Arrays.asList("Receivable=1360.5", "Payable=150.0"), figures(go(statistics, R.id.payable_receivable_radio)));

		// Monthly charts run from January to the current month, so they hold month + 1 entries,
		// with this month at index month. In March that means three entries, with March at index
		// 2.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		String monthName = Utils.getMonthShortName(month, app());
		List<String> expense = figures(go(statistics, R.id.monthly_expense));
		assertEquals(month + 1, expense.size());
		assertEquals(monthName + "=150.0", expense.get(month));
		List<String> revenue = figures(go(statistics, R.id.monthly_revenue));
		assertEquals(monthName + "=1360.5", revenue.get(month));

		Intent intent = go(statistics, R.id.monthly_revenue_vs_expense);
		assertEquals(MonthlyIncomeExpenseActivity.class.getName(), intent.getComponent().getClassName());
		MonthlyIncomeExpenseActivity combo = Robolectric.buildActivity(MonthlyIncomeExpenseActivity.class, intent).setup().get();
		// Columns carry revenue and the line carries expense for each month. The left axis must
		// allow at least four label characters, as 1360 has four digits.
		ComboLineColumnChartData data = ((ComboLineColumnChartView) combo.findViewById(R.id.chart)).getComboLineColumnChartData();
		assertEquals(month + 1, data.getColumnChartData().getColumns().size());
		assertEquals(1360.5f, data.getColumnChartData().getColumns().get(month).getValues().get(0).getValue(), 0.001);
		assertTrue(data.getAxisYLeft().getMaxLabelChars() >= 4);
		assertEquals(150f, data.getLineChartData().getLines().get(0).getValues().get(month).getY(), 0.001);
		assertEquals(monthName, new String(data.getAxisXBottom().getValues().get(month).getLabelAsChars()));
	}

	@Test
	public void chartScreenWithoutDataClosesWithoutTabs() {
		// Built without an intent carrying data, ShowChart must finish at once.
		ShowChart chart = Robolectric.buildActivity(ShowChart.class).setup().get();
		assertTrue(chart.isFinishing());
		// No Pie tab is made to be handed the missing list.
		assertNull(shadowOf(chart.getTabHost()).getSpecByTag("Pie"));
	}

	@Test
	public void noTypeOrNoDataShowsToastAndNoChart() {
		Statistics statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		// With no radio button checked, Go shows the no-type toast and starts nothing.
		assertNull(go(statistics, -1));
		assertEquals(statistics.getString(R.string.no_stats_type), ShadowToast.getTextOfLatestToast());
		// Only a bill 400 days old exists, so both payable and payable-versus-receivable find no
		// data. The toast shadow is reset each round so that the check sees this round's toast.
		Bills.add("Old rent", "1000", 1, 1, System.currentTimeMillis() - 400 * Bills.DAY);
		for (int type : new int[] { R.id.payable_radio, R.id.payable_receivable_radio }) {
			ShadowToast.reset();
			assertNull(go(statistics, type));
			assertEquals(statistics.getString(R.string.stats_no_data), ShadowToast.getTextOfLatestToast());
		}
	}

	/** Checks a type (or none), presses Go and returns the chart screen it starts, if any. */
	private static Intent go(Statistics statistics, int type) {
		// -1 means pressing Go with no type checked.
		if (type != -1)
			((RadioButton) statistics.findViewById(type)).setChecked(true);
		statistics.findViewById(R.id.go).performClick();
		// Null when Go started nothing, which the no-data test relies on.
		return shadowOf(statistics).getNextStartedActivity();
	}

	/** Opens ShowChart's Pie and Bar tabs; both must show the same "label=value" figures. */
	private static List<String> figures(Intent showChart) {
		assertEquals(ShowChart.class.getName(), showChart.getComponent().getClassName());
		// ShowChart's tabs are read only for the intents they hold. Each tab's activity is then
		// built separately from its intent.
		TabHost tabs = Robolectric.buildActivity(ShowChart.class, showChart).setup().get().getTabHost();
		PieChartActivity pie = Robolectric.buildActivity(PieChartActivity.class, tab(tabs, "Pie")).setup().get();
		List<String> figures = new ArrayList<>();
		for (SliceValue slice : ((PieChartView) pie.findViewById(R.id.chart)).getPieChartData().getValues())
			figures.add(new String(slice.getLabelAsChars()).trim() + "=" + slice.getValue());
		BarChartActivity bar = Robolectric.buildActivity(BarChartActivity.class, tab(tabs, "Bar")).setup().get();
		ColumnChartData columns = ((ColumnChartView) bar.findViewById(R.id.chart)).getColumnChartData();
		ListView legend = pie.findViewById(R.id.listview);
		List<String> bars = new ArrayList<>();
		for (int i = 0; i < columns.getColumns().size(); i++) {
			SubcolumnValue column = columns.getColumns().get(i).getValues().get(0);
			bars.add(new String(columns.getAxisXBottom().getValues().get(i).getLabelAsChars()) + "=" + column.getValue());
			// Each column shows its figure as the pie's legend does, and the Y axis has room for all its digits.
			TextView amount = legend.getAdapter().getView(i, null, legend).findViewById(R.id.category_amount);
			assertEquals(amount.getText().toString(), new String(column.getLabelAsChars()));
			// For a value of 1360.5, (long) gives 1360, so the axis must allow at least four
			// characters.
			assertTrue(columns.getAxisYLeft().getMaxLabelChars() >= String.valueOf((long) column.getValue()).length());
		}
		assertEquals(figures, bars);
		return figures;
	}

	private static Intent tab(TabHost tabs, String tag) {
		// Reads the intent a TabHost tab was given as its content, through Robolectric's shadow of
		// its TabSpec.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
	}

	private static List<String> sorted(List<String> list) {
		// Sorts a copy, so the list passed in is left in its order.
		List<String> copy = new ArrayList<>(list);
		Collections.sort(copy);
		return copy;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
