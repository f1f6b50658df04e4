/*
 * Checks the home-screen widget's overdue, today and next-seven-days counts and sums, its redraw
 * after a bill is deleted in the List tab, and that tapping it starts Main. setUp replaces the
 * widget manager's service so provider-wide updates reach the widgets Robolectric created, which
 * is what makes the redraw visible.
 */
package com.quavivia.android.bills.trail;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.appwidget.IAppWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** Job 23: the home-screen widget's counts and sums, its refresh after an edit, its tap. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private AppWidgetManager manager;

	@Before
	public void setUp() {
		Locale.setDefault(Locale.US);
		// UTC as the default zone, with noon from noonToday, keeps each day offset on a fixed
		// calendar day whatever the host's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		// Robolectric's AppWidgetManager has no service behind updateAppWidget(ComponentName, ..),
		// which WidgetProvider uses: this one hands those views on to the widgets of that provider.
		ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IAppWidgetService.class }, (proxy, method, args) -> {
					// Only updateAppWidgetProvider is forwarded, to every widget id of the named
					// provider; all other service calls return null.
					if (method.getName().equals("updateAppWidgetProvider"))
						manager.updateAppWidget(manager.getAppWidgetIds((android.content.ComponentName) args[0]),
								(RemoteViews) args[1]);
					return null;
				}));
	}

	@Test
	public void widgetShowsUnpaidBucketsRefreshesAfterEditAndOpensMain() {
		long noon = noonToday();
		// Gas is kept for deletion later, as it is one of the two overdue rows.
		String late = Bills.add("Gas", "30", 1, 2, noon - 3 * Bills.DAY);
		Bills.add("Water", "12.5", 1, 2, noon - Bills.DAY);
		Bills.add("Phone", "40", 1, 2, noon);
		Bills.add("Rent", "500", 1, 1, noon);
		Bills.add("Salary", "800", 2, 2, noon + 4 * Bills.DAY);
		Bills.add("Later", "9", 1, 2, noon + 12 * Bills.DAY);

		int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
		View widget = shadowOf(manager).getViewFor(id);
		// Gas and Water are overdue, 30 plus 12.5 gives 42.5; Phone is today's, while Rent on the
		// same day has a different second number and is not counted; Salary four days ahead is in
		// the next seven days, and Later at twelve days is outside every bucket.
		assertEquals("2", text(widget, R.id.overdueCount));
		assertEquals("$ 42.5", text(widget, R.id.overdueAmount));
		assertEquals("1", text(widget, R.id.todayCount));
		assertEquals("$ 40", text(widget, R.id.todayAmount));
		assertEquals("1", text(widget, R.id.nextSevenDaysCount));
		assertEquals("$ 800", text(widget, R.id.nextSevenDaysAmount));

		// Deleting a bill in the List tab broadcasts the update that the widget redraws on.
		ListStyle list = Tabs.<ListStyle>open(Tabs.main(), 3).get();
		list.onContextItemSelected(new RoboMenuItem(R.id.context_delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, Long.parseLong(late));
			}
		});
		// Runs the queued broadcast so the provider redraws before the view is fetched again.
		shadowOf(getMainLooper()).idle();
		widget = shadowOf(manager).getViewFor(id);
		// With Gas gone, only Water's 12.5 is left overdue.
		assertEquals("1", text(widget, R.id.overdueCount));
		assertEquals("$ 12.5", text(widget, R.id.overdueAmount));

		widget.findViewById(R.id.widget_layout).performClick();
		assertEquals(Main.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Keeps the current seconds and milliseconds; only the hour and minute are set to noon in the
	 * default zone.
	 */
	static long noonToday() {
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		return noon.getTimeInMillis();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
