/*
 * Runs the settings screen and provides static getters and setters over the default
 * SharedPreferences, which other screens call to read currency, theme, reminder time, snooze,
 * password and permission flags. onCreate loads the preference XML, finds each entry by its
 * string-resource key, fills its summary from stored values and attaches listeners; changes to
 * list entries go through onPreferenceChange, which rewrites the summary. The backup entry records
 * the pending operation in a field and then enters the permission flow (CheckPermissions, then a
 * runtime request, a rationale dialog or the app settings screen), which ends in
 * proceedAfterPermission. On Android 11 and later that step opens a document-create picker, whose
 * result returns through onActivityResult to createBackup; earlier versions call
 * DBExportImport.exportDb directly. Several other entries only show a dialog that links to a store
 * page.
 */
package com.quavivia.android.bills.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavivia.android.bills.trail.db.DBExportImport;
import com.quavivia.android.bills.trail.reminder.AlarmScheduler;
import com.quavivia.android.bills.trail.themes.BlackCalendar;
import com.quavivia.android.bills.trail.themes.BrownCalendar;
import com.quavivia.android.bills.trail.themes.DarkBlueCalendar;
import com.quavivia.android.bills.trail.themes.GrayBlueCalendar;
import com.quavivia.android.bills.trail.themes.GreenCreamCalendar;
import com.quavivia.android.bills.trail.themes.IndigoCalendar;
import com.quavivia.android.bills.trail.themes.OrangeCalendar;
import com.quavivia.android.bills.trail.themes.RedBrown;
import com.quavivia.android.bills.trail.themes.RedGrayCalendar;
import com.quavivia.android.bills.trail.themes.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;

public class Preferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Request code passed to requestPermissions for the storage permission;
	 * onRequestPermissionsResult acts only when it sees this value.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	/**
	 * Request code for the app-details settings screen; when that screen returns, onActivityResult
	 * checks the write permission again and continues the pending operation if it is now granted.
	 */
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
	/**
	 * Request code for the document-create picker; a RESULT_OK return that carries a data URI is
	 * passed to createBackup.
	 */
	private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
	/**
	 * Holds the activity itself, assigned in onCreate; listeners and dialogs below pass it to the
	 * static helpers, so none of them can run before onCreate assigns it.
	 */
	private Context context;
	/**
	 * Kept as fields because listeners and onResume update their summaries after onCreate has
	 * returned.
	 */
	Preference reminderTime, reminderSound, password;
	Button backButton;
	private Resources resources;
	/**
	 * Last ringtone URI picked, set in onActivityResult.
	 */
	Uri tone;
	/**
	 * Store link built in onCreate from this app's package name; tellAFriend appends it to the
	 * shared message.
	 */
	private String APP_PLAY_URL;

	/**
	 * Saves the picked time as two separate int preferences and refreshes the summary. Both values
	 * are committed before AlarmScheduler starts, so anything it reads from the stored time is
	 * already the new value.
	 */
	private OnTimeSetListener reminderTimeListener = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hours, int minutes) {
			Preferences.saveAlarmHours(context, hours);
			Preferences.saveAlarmMinutes(context, minutes);
			reminderTime.setSummary(Utils.buildTimeString(hours, minutes));
			startActivity(new Intent(context, AlarmScheduler.class));
		}
	};

	/**
	 * Codes for the pending operation; proceedAfterPermission acts only on OPERATION_BACKUP_SD.
	 */
	final int OPERATION_BACKUP_SD = 1;
	final int OPERATION_RESTORE_SD = 2;
	final int OPERATION_BACKUP_DROPBOX = 3;
	final int OPERATION_RESTORE_DROPBOX = 4;

	/**
	 * The operation that the permission flow runs once access is available; the backup click sets
	 * it before calling CheckPermissions, and 0 means none.
	 */
	int operation = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference XML is loaded first; the custom layout set next supplies the title bar
		// whose title and buttons are looked up below.
		addPreferencesFromResource(R.xml.preferences);
		setContentView(R.layout.preferences_layout);
		context = this;
		TextView tv = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(tv, context);
		tv.setText(R.string.menu_preferences);
		// Two of the title bar buttons are hidden, and the third (R.id.style) is reused as the
		// back button.
		Button b = (Button) findViewById(R.id.recursive_icon);
		Button s = (Button) findViewById(R.id.add);
		s.setVisibility(View.GONE);
		b.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.style);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The starting visibility follows the stored flag; the checkbox listener below then flips
		// it on each change.
		if (Preferences.getIsShownBackButton(context))
			backButton.setVisibility(View.VISIBLE);
		else
			backButton.setVisibility(View.GONE);

		this.resources = getResources();
		APP_PLAY_URL = "https://play.google.com/store/apps/details?id="
				+ getPackageName();
		ListPreference currency = (ListPreference) this
				.findPreference(resources
						.getString(R.string.preference_currency));

		// The summary is the entry label followed by the resolved symbol; with the default value
		// it reads "US Dollar [USD]" plus two spaces and the symbol for USD in the device locale.
		currency.setSummary(currency.getEntry() + "  "
				+ Preferences.getCurrencySymbol(context));
		currency.setOnPreferenceChangeListener(this);

		// Each list preference starts with its current entry as summary, and its changes go to
		// onPreferenceChange, which updates that summary.
		ListPreference view = (ListPreference) this
				.findPreference(resources.getString(R.string.preference_calendar));
		view.setSummary(view.getEntry());
		view.setOnPreferenceChangeListener(this);
		
		ListPreference mSortBy = (ListPreference) this
				.findPreference(resources.getString(R.string.preference_sort_by));
		mSortBy.setSummary(mSortBy.getEntry());
		mSortBy.setOnPreferenceChangeListener(this);
		
		CheckBoxPreference mShowBackButton = (CheckBoxPreference) this
				.findPreference(resources
						.getString(R.string.preference_back_button));

		// Flips the current visibility instead of reading newValue. This stays in step because the
		// starting visibility matched the stored value and every change flips both.
		mShowBackButton
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (backButton.getVisibility() == View.VISIBLE)
							backButton.setVisibility(View.GONE);
						else
							backButton.setVisibility(View.VISIBLE);
						return true;
					}
				});

		// Show reminder time
		reminderTime = this.findPreference(resources
				.getString(R.string.preference_remind_time));
		// When nothing is stored, the summary shows 8:00, built from the defaults of getAlarmHours
		// (8) and getAlarmMinutes (0).
		reminderTime.setSummary(Utils.buildTimeString(
				Preferences.getAlarmHours(context),
				Preferences.getAlarmMinutes(context)));

		reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// The picker opens at the stored time in 12-hour mode (last argument false);
				// reminderTimeListener saves the result.
				new TimePickerDialog(context, reminderTimeListener, Preferences
						.getAlarmHours(context), Preferences
						.getAlarmMinutes(context), false).show();
				return true;
			}

		});

		ListPreference snooze = (ListPreference) this
				.findPreference(resources
						.getString(R.string.preference_snooze));
		snooze.setSummary(snooze.getEntry());
		snooze.setOnPreferenceChangeListener(this);

		Preference bulkDelete = this.findPreference(resources
				.getString(R.string.preference_bulk_delete));

		bulkDelete.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(context, BulkDelete.class));
				return true;
			}
		});

		password = this.findPreference(resources
				.getString(R.string.preference_password));

		// Clicking the password entry only opens the store dialog; its summary still shows whether
		// a password is stored.
		password.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				showDownloadFullVersionDialog();
				return true;
			}
		});

		// A null stored value means no password is set; onResume repeats this check.
		if (Preferences.getPassword(context) == null) {
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}

		Preference backup = this.findPreference(resources
				.getString(R.string.preference_backup));

		// Backup is the only entry that enters the permission flow. The operation is recorded
		// first because proceedAfterPermission may run later, from a permission or activity result
		// callback.
		backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				operation = OPERATION_BACKUP_SD;
				CheckPermissions();
				return true;
			}
		});
		Preference restore = this.findPreference(resources
				.getString(R.string.preference_restore));

		// Restore and the two remote backup entries below only open the store dialog.
		restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showDownloadFullVersionDialog();
				return true;
			}
		});

		Preference backupDropBox = this.findPreference(resources
				.getString(R.string.preference_dropbox_backup));

		backupDropBox
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showDownloadFullVersionDialog();
						return true;
					}
				});

		Preference restoreDropBox = this.findPreference(resources
				.getString(R.string.preference_dropbox_restore));

		restoreDropBox
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showDownloadFullVersionDialog();
						return true;
					}
				});

		Preference feedback = this.findPreference(resources
				.getString(R.string.preference_feedback));

		feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				sendFeedback();
				return true;
			}

		});

	}

	/**
	 * Builds a cancelable dialog from the shared dialog layout. Yes dismisses it and opens a fixed
	 * store page with a VIEW intent; No only dismisses it.
	 */
	void showDownloadFullVersionDialog() {
		final Dialog dialog = new Dialog(context,
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Utils.setTitleFont(title, context);
		TextView text = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);

		Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		title.setText(R.string.download_pro);

		text.setText(res.getString(R.string.download_pro_message));
		yes.setText(res.getString(R.string.yes));
		no.setText(res.getString(R.string.no));

		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(
						"android.intent.action.VIEW",
						Uri.parse("https://play.google.com/store/apps/details?id=com.quavivia.android.bills")));
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Sends through a chooser with the type message/rfc822 so mail apps are offered; the recipient
	 * comes from a string resource and the subject is the app name plus " Feedback".
	 */
	public void sendFeedback() {
		Intent email = new Intent(android.content.Intent.ACTION_SEND);

		email.putExtra(android.content.Intent.EXTRA_SUBJECT,
				resources.getString(R.string.app_name) + " Feedback");
		email.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { resources.getString(R.string.email_addr) });
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, "Sending Feedback..."));

	}

	/**
	 * Shares a plain-text message that ends with APP_PLAY_URL; it depends on onCreate having set
	 * resources and that URL first.
	 */
	public void tellAFriend() {
		String appName = resources.getString(R.string.app_name);
		String message = "Hey,\n  I've been using "
				+ appName
				+ " on my Android and I think you might like it. Check it out from your android phone : \n"
				+ APP_PLAY_URL;

		Intent email = new Intent(android.content.Intent.ACTION_SEND);

		email.putExtra(android.content.Intent.EXTRA_SUBJECT,
				resources.getString(R.string.app_name) + " App");
		email.putExtra(android.content.Intent.EXTRA_TEXT, message);
		email.setType("text/plain");
		startActivity(Intent.createChooser(email, "Tell A Friend..."));

	}

	/**
	 * Stores the value under the preference_password key with commit, which writes synchronously;
	 * until this runs, getPassword returns null.
	 */
	public static void savePassword(Context context, String pwd) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(
				context.getResources().getString(R.string.preference_password),
				pwd);
		editor.commit();
	}

	public static String getPassword(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(
				context.getResources().getString(R.string.preference_password),
				null);
	}

	public static void savePasswordHint(Context context, String pwd) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putString(context.getResources().getString(
				R.string.preference_password_hint), pwd);
		editor.commit();
	}

	/**
	 * Returns null when no hint has been saved.
	 */
	public static String getPasswordHint(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(context.getResources().getString(
				R.string.preference_password_hint), null);
	}

	/**
	 * Stores the hour exactly as given; values from the time picker range from 0 to 23.
	 */
	public static void saveAlarmHours(Context context, int hours) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(context.getResources().getString(
				R.string.preference_alarm_hours), hours);
		editor.commit();
	}

	public static void saveAlarmMinutes(Context context, int minutes) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(context.getResources().getString(
				R.string.preference_alarm_minutes), minutes);
		editor.commit();
	}

	/**
	 * Together with the default of 0 in getAlarmMinutes, this default of 8 gives a reminder time
	 * of 8:00 until the user picks one.
	 */
	public static int getAlarmHours(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getInt(context.getResources().getString(
				R.string.preference_alarm_hours), 8);
	}

	public static int getAlarmMinutes(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getInt(context.getResources().getString(
				R.string.preference_alarm_minutes), 0);
	}

	/**
	 * The value is stored as a string because list preferences save their values as text. Null
	 * gives 1; any other value goes through Integer.valueOf, which throws NumberFormatException
	 * for non-numeric text.
	 */
	public static int getDefaultView(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String abbr = preferences.getString(
				context.getResources().getString(R.string.preference_view),
				null);
		if (abbr == null)
			return 1;
		return Integer.valueOf(abbr);
	}
	
	/**
	 * Uses the same string-to-int pattern as getDefaultView and also defaults to 1.
	 */
	public static int getSortBy(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String abbr = preferences.getString(
				context.getResources().getString(R.string.preference_sort_by),
				null);
		if (abbr == null)
			return 1;
		return Integer.valueOf(abbr);
	}

	/**
	 * Maps the stored list value 1 to 9 to a theme class, for example "4" to BlackCalendar. Null,
	 * or any number outside 1 to 9, gives RedBrown, the same as 1; non-numeric text would throw in
	 * Integer.valueOf.
	 */
	public static Theme getCalendarTheme(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String abbr = preferences.getString(
				context.getResources()
						.getString(R.string.preference_calendar), null);
		int calendar = 1;
		if (abbr == null)
			calendar = 1;
		else
			calendar = Integer.valueOf(abbr);
		if (calendar == 1) {

			return new RedBrown();
		} else if (calendar == 2) {
			return new RedGrayCalendar();
		} else if (calendar == 3) {

			return new BrownCalendar();
		} else if (calendar == 4) {

			return new BlackCalendar();
		} else if (calendar == 5) {

			return new DarkBlueCalendar();
		} else if (calendar == 6) {

			return new GrayBlueCalendar();
		} else if (calendar == 7) {

			return new OrangeCalendar();
		} else if (calendar == 8) {

			return new GreenCreamCalendar();
		} else if (calendar == 9) {

			return new IndigoCalendar();
		}
		return new RedBrown();
	}

	/**
	 * Returns false when the checkbox has never been saved.
	 */
	public static boolean getIsHideCompleted(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences
				.getBoolean(context.getResources().getString(
						R.string.preference_is_completed), false);

	}

	/**
	 * The stored value is the entry label, such as "US Dollar [USD]". The text between the
	 * brackets is used as an ISO 4217 code, and Currency resolves it to a symbol for the default
	 * locale. If that lookup throws, "$" is kept. A label without both brackets makes substring
	 * throw before the try block is reached.
	 */
	public static String getCurrencySymbol(Context context) {
		String abbr;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		abbr = preferences.getString(
				context.getResources().getString(R.string.preference_currency),
				"US Dollar [USD]");

		String currencyIsoCode = abbr.substring(abbr.indexOf('[') + 1,
				abbr.indexOf(']'));

		String cur = "$";
		try {
			cur = Currency.getInstance(currencyIsoCode).getSymbol();
		} catch (Exception e) {

		}
		return cur;
	}

	/**
	 * Replaces the default locale's decimal separator with '.', parses the amount, and formats it
	 * with no grouping, at least one integer digit and at most three decimals. For example, in a
	 * locale using ',', "12,50" becomes "12.50", parses to 12.5 and comes out as "12,5", with the
	 * symbol and a space in front. If parsing throws, tmp keeps the text after the replace, so
	 * unparseable input is returned nearly unchanged after the symbol.
	 */
	public static String getFormattedCurrency(Context context, String amount) {
		String currencySymbol = getCurrencySymbol(context);

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		char comma = symbols.getDecimalSeparator();

		String comStr = "" + comma;

		// format the amount with decimal places
		String tmp = amount;
		try {
			tmp = amount.replace(comStr, ".");

			double val = Double.parseDouble(tmp);

			tmp = "" + new DecimalFormat("##0.###").format(val);
			tmp = tmp.replace(".", comStr);
		} catch (Exception e) {
		}
		return currencySymbol + " " + tmp;
	}

	/**
	 * The month is passed to Utils.getMonthShortName minus one, so callers pass 1 to 12; day 5 and
	 * month 3 give "5", the name for index 2, then the year, separated by spaces.
	 */
	public static String getFormattedDate(Context context, int year, int month,
			int day) {
		return day + " " + Utils.getMonthShortName(month - 1, context) + " "
				+ year;
	}

	/**
	 * A stored 0 is handled like a missing key and mapped to CalendarStyle.ID_ALL.
	 */
	public static int getListTypeVisible(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		int visible = preferences
				.getInt(context.getResources().getString(
						R.string.preference_list_type_visible),
						CalendarStyle.ID_ALL);
		if (visible == 0)
			visible = CalendarStyle.ID_ALL;
		return visible;
	}

	public static void setListTypeVisible(Context context, int type) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putInt(context.getResources().getString(
				R.string.preference_list_type_visible), type);
		editor.commit();
	}

	/**
	 * Returns the system default notification sound URI whatever the context.
	 */
	public static Uri getReminderTone(Context context) {
		return RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	/**
	 * Returns a fixed value; no stored preference is read.
	 */
	public static int getReminderDisplay(Context context) {
		return 2;
	}

	public static int getReminderSoundProfile(Context context) {
		return 1;
	}

	/**
	 * Returns true when the key has never been written.
	 */
	public static boolean getIsOverdueRemind(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences
				.getBoolean(context.getResources().getString(
						R.string.preference_remind_overdue), true);
	}

	/**
	 * The snooze list value is parsed as minutes, with 15 when it is unset; non-numeric text would
	 * throw in Integer.valueOf.
	 */
	public static int getSnoozeMins(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String abbr = preferences.getString(
				context.getResources()
						.getString(R.string.preference_snooze), null);
		if (abbr == null)
			return 15;
		return Integer.valueOf(abbr);
	}

	public static boolean getIsShownBackButton(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(context.getResources()
				.getString(R.string.preference_back_button), false);
	}

	public static boolean getIsShowPhNumber(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				context.getResources().getString(
						R.string.preference_bill_ph_number), false);
	}

	/**
	 * Returns true when the key has never been saved; only saveIsAskNotificationPermission changes
	 * it.
	 */
	public static boolean getIsAskNotificationPermission(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				context.getResources().getString(R.string.preference_is_ask_notification_perms), true);
	}

	public static void saveIsAskNotificationPermission(Context context, boolean ask) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms),
				ask);
		editor.commit();
	}

	/**
	 * Returns false when the key has never been saved.
	 */
	public static boolean getNotificationPermission(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				context.getResources().getString(R.string.preference_notification_perms), false);
	}

	public static void saveNotificationPermission(Context context, boolean ask) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putBoolean(context.getResources().getString(R.string.preference_notification_perms),
				ask);
		editor.commit();
	}
	
	/**
	 * For list preferences, finds the label of the chosen value and shows it as the summary. The
	 * currency list also appends the symbol resolved from the bracketed ISO code, or "$" if that
	 * fails. Returning true lets the preference framework save the new value. findIndexOfValue
	 * returns -1 for a value not in the list, and reading the entries array at -1 would throw.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference lp = (ListPreference) preference;
			if (lp.getKey().equals(
					resources.getString(R.string.preference_currency))) {
				int indexOfNewValue = lp.findIndexOfValue(newValue.toString());
				String symbol = (String) lp.getEntries()[indexOfNewValue];
				String currencyIsoCode = symbol.substring(symbol.indexOf('[') + 1,
						symbol.indexOf(']'));

				String cur = "$";
				try {
					cur = Currency.getInstance(currencyIsoCode).getSymbol();
				} catch (Exception e) {

				}

				preference.setSummary(symbol + "  " + cur);
			} else {
				int indexOfNewValue = lp.findIndexOfValue(newValue.toString());
				String abbr = (String) lp.getEntries()[indexOfNewValue];
				preference.setSummary(abbr);
			}
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Reads the stored password each time the screen comes back to the foreground, so the
		// summary reflects any change made while it was paused.
		super.onResume();
		if (Preferences.getPassword(context) == null) {
			password.setSummary(R.string.password_set_false);
		} else {
			password.setSummary(R.string.password_set_true);
		}
	}

	/**
	 * Handles three kinds of return. The ringtone picker (request code 5 with RESULT_OK) has its
	 * URI saved under preference_remind_tone, and the code then tries to show the tone's title.
	 * The settings screen is followed by a fresh permission check instead of a result-code check,
	 * because the permission state itself is what matters. The document picker with RESULT_OK
	 * passes its URI to createBackup.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == Activity.RESULT_OK  && requestCode == 5 ) {
				Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			    if ( uri != null ) {
			        Log.i( "Tag", uri.toString() );
					tone = uri;

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(this.context);
					Editor editor = preferences.edit();
					editor.putString(context.getResources().getString(
									R.string.preference_remind_tone),
							uri.toString());
					editor.commit();
				// Any failure while reading the ringtone title is swallowed, and the summary stays
				// unchanged.
				try {
				Ringtone r = 
				    RingtoneManager.getRingtone(this,tone);
				reminderSound.setSummary(r.getTitle(this));
				}catch(Exception e){}
				

			}
			
			
		}else if(requestCode == REQUEST_PERMISSION_SETTING){
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}

		}else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE
				&& resultCode == Activity.RESULT_OK) {
			if (intent.getData() != null) {
				Uri uri = intent.getData();
				createBackup(uri);
			}
		}
	}
	
	/**
	 * Records whether the storage permission has been requested before, not whether it was
	 * granted. CheckPermissionsForOldVersions uses it to tell a first request apart from a request
	 * the system will no longer prompt for.
	 */
	public static boolean getWritePermission(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getBoolean(
				context.getResources().getString(
						R.string.preference_write_perms), false);
	}

	public static void saveWritePermission(Context context,
			boolean alreadyAsked) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor editor = preferences.edit();
		editor.putBoolean(context.getResources().getString(
				R.string.preference_write_perms), alreadyAsked);
		editor.commit();
	}
	
	/**
	 * On Android 11 (R) and later, backup uses the document picker, which needs no storage
	 * permission, so the flow continues directly; earlier versions check WRITE_EXTERNAL_STORAGE
	 * first.
	 */
	void CheckPermissions(){
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
			proceedAfterPermission();
		} else {
			if (isPermissionGranted()) {
				proceedAfterPermission();
			} else {
				requestPermission();
			}
		}
	}
	private boolean isPermissionGranted() {
		return ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission() {
		CheckPermissionsForOldVersions();
	}

	/**
	 * From API 23, the checks run in this order. If the system asks for a rationale, a dialog
	 * offers to request again. If it does not ask for one but the stored flag shows an earlier
	 * request, the system will not prompt again, so the dialog sends the user to app settings.
	 * Otherwise the permission is requested directly. The flag is then set to true in all three
	 * branches. Below API 23 the permission comes with installation, so the flow proceeds. Any
	 * exception is shown as a toast with its message.
	 */
	void CheckPermissionsForOldVersions() {
		try {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
				if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
					if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
						showPermissionsDialog(true);
					} else {
						if (getWritePermission(context)) {
							showPermissionsDialog(false);
						} else {
							ActivityCompat
									.requestPermissions(
											this,
											new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
											EXTERNAL_STORAGE_PERMISSION_CONSTANT);

						}
					}
					saveWritePermission(context, true);
				} else {
					proceedAfterPermission();
				}
			} else {
				proceedAfterPermission();
			}
		}catch (Exception e) {
			Toast.makeText(getBaseContext(),e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * When doFirstTime is true, the permission is requested again directly. When false, app
	 * details opens under REQUEST_PERMISSION_SETTING, so onActivityResult checks again on return.
	 * Cancel only dismisses the dialog, and operation keeps its value.
	 */
	void showPermissionsDialog(final boolean doFirstTime) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		Resources res = context.getResources();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView text = (TextView) dialog
				.findViewById(R.id.tvmessagedialogtext);

		Button yes = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button no = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		title.setText(R.string.perms_title);
		text.setText(res.getString(R.string.perms_content));
		yes.setText(res.getString(R.string.grant));
		no.setText(res.getString(R.string.cancel));
		yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (doFirstTime)
					ActivityCompat.requestPermissions(Preferences.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				else{
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package",
							getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(),
						"Go to Permissions to Grant Storage",
						Toast.LENGTH_LONG).show();
				}
			}

		});
		no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	/**
	 * Only the SD backup operation does anything. From Android 11 it asks the user to choose a
	 * destination document; before that it exports straight through DBExportImport.exportDb.
	 */
	private void proceedAfterPermission() {
		if (operation == OPERATION_BACKUP_SD) {			
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
				backupFileRequest();
			}else{
				DBExportImport.exportDb(context);
			}
		}
	}
	
	/**
	 * An empty grantResults array, as after an interrupted request, counts as a denial. A denial
	 * that still allows a rationale shows the dialog again; a permanent denial only shows a toast.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
			else {
				 if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
					showPermissionsDialog(true);
				} else {
					 Toast.makeText(getBaseContext(),
							 "Unable to get Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Requests a new openable document of SQLite type with a suggested file name; the chosen URI
	 * comes back to onActivityResult under REQUEST_PERMISSION_FILE_BACKUP_CREATE. The
	 * initial-location extra is added only from Android 8 (O).
	 */
	private void backupFileRequest(){
		Intent addFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		addFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
		addFileIntent.setType("application/x-sqlite3");
		addFileIntent.putExtra(Intent.EXTRA_TITLE, "Bills Monitor Free.db");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			addFileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		
		startActivityForResult(addFileIntent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
	}
	
	/**
	 * Opens the chosen document for writing and copies the app's database file into it with a
	 * channel transfer. The success toast appears only after all streams are closed. Any
	 * IOException, including a missing database file, shows the error toast instead. If
	 * openFileDescriptor returns null, nothing is shown.
	 */
	private void createBackup(Uri uri) {
		try {
			ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
			if (pfd != null) {
				File sd = context.getDatabasePath(DBExportImport.DATABASE_NAME);
				FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
				FileChannel src = new FileInputStream(sd).getChannel();
		        FileChannel dst = fos.getChannel();
		        try {
					src.transferTo(0, src.size(), dst);
				} catch (IOException e) {
					// Rethrows so that finally closes both channels and the outer catch still
					// reports the error.
					throw e;
				} finally {
					if(null != src) {
						src.close();
					}
					if(null != dst) {
						dst.close();
					}
				}
				fos.close();
				pfd.close();
				Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
		}
	}
}
