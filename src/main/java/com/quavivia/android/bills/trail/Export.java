/*
 * Exports the user's events to a CSV or HTML file chosen from a two-item grid. onCreate queries
 * the event rows once, ordered by event date and optionally filtered by a "where" extra. A tap
 * stores the grid position and starts the permission checks. proceedAfterPermission then builds
 * the file from the shared cursor. Before Android R the text is written at once by
 * Utils.SaveToFile after WRITE_EXTERNAL_STORAGE is granted; from R on it is kept in fileContent
 * while the document picker opens, and onActivityResult writes it to the chosen document through
 * createInvoice.
 */
package com.quavivia.android.bills.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Export extends Activity  {

	/**
	 * Base file name without an extension. It defaults to the app name, is replaced by the "title"
	 * extra when a filter is given, and gets ".csv" or ".html" appended when saved.
	 */
	String fileName = "";
	/**
	 * Holds the generated text between opening the document picker and receiving its result, on
	 * Android R and later; createInvoice writes whatever this holds at that moment.
	 */
	String fileContent="";
	Resources resources;
	Context context;
	/**
	 * True when the screen was opened with a "where" filter; in that case the screen closes once
	 * the export has run.
	 */
	boolean hasWhereCondition = false;
	/**
	 * Stays -1 until a grid item is tapped. It must be set before the permission checks begin,
	 * because proceedAfterPermission may run later from a permission or settings callback and
	 * reads it then.
	 */
	int gridClickedPosition = -1;
	/**
	 * Event rows from onCreate's query, shared by both exporters and read from the first row on
	 * each export.
	 */
	Cursor cursor;
	AdView mAdView;

	/**
	 * Request codes that tell apart the system permission request, the return from app settings
	 * and the return from the document picker.
	 */
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE= 2296;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tools);

		MobileAds.initialize(this.getBaseContext(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Any exception during ad setup is printed and swallowed, so the title, buttons and grid
		// below are still set up.
		try {
			mAdView = (AdView) findViewById(R.id.adView);
		// The ad view stays hidden until onAdLoaded makes it visible, and is hidden again when
		// loading fails.
		mAdView.setVisibility(View.GONE);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
			}

			public void onAdFailedToLoad(int errorCode) {
				mAdView.setVisibility(View.GONE);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		TextView tv = (TextView) findViewById(R.id.title);
		Utils.setTitleFont(tv, this);
		tv.setText(R.string.export);

		Intent i = this.getIntent();
		resources = getResources();
		context = this;

		// The shared title bar's add buttons have no use on this screen and are hidden.
		Button plusbutton = (Button)findViewById(R.id.recursive_icon);
		Button plusbutton2 = (Button)findViewById(R.id.add);
		plusbutton2.setVisibility(View.GONE);
		plusbutton.setVisibility(View.GONE);
		Button b = (Button) findViewById(R.id.style);
		// The back button is shown only when the preference asks for it; otherwise leaving relies
		// on the system back key.
		if(Preferences.getIsShownBackButton(context)){
			b.setBackgroundResource(R.drawable.back);
			b.setVisibility(View.VISIBLE);
			b.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View v) {
					Export.this.finish();
				}
			});
		}
		else{
			b.setVisibility(View.GONE);
		}

		fileName = resources.getString(R.string.app_name);

		// Parallel lists: entry i of menuItemId pairs with entry i of menuItemIcon. Position 0 is
		// CSV and 1 is HTML, which the switch in proceedAfterPermission depends on.
		ArrayList<Integer> menuItemId = new ArrayList<Integer>();
		ArrayList<Integer> menuItemIcon = new ArrayList<Integer>();

		menuItemId.add(R.string.export_csv);
		menuItemId.add(R.string.export_html);

		menuItemIcon.add(R.drawable.csv_icon);
		menuItemIcon.add(R.drawable.html_icon);

		String where = null;
	    // With a "where" extra, only matching events are queried and the "title" extra names the
	    // file; without it, every event is exported under the app name.
	    if (i.hasExtra("where")) {
	        where = i.getStringExtra("where");
	        fileName = i.getStringExtra("title");
	        hasWhereCondition = true;
	    }


		String SQL_ORDER_BY =  Event.EVENT_DATE+" ASC ";
	    // Sorting ascending by event date puts rows in date order in both file formats.
	    cursor = managedQuery(Event.CONTENT_URI, CalendarStyle.PROJECTION, where, null, SQL_ORDER_BY);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new GridListAdapter(this, menuItemId, menuItemIcon));

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				// The position is stored before checking permissions so the right format is still
				// known when the export resumes from a callback.
				gridClickedPosition = position;
				CheckPermissions();
			}
		});

	}

	/**
	 * Builds the CSV in memory: a category lookup, one header line, then one line per event row,
	 * and saves it. A cursor with no rows produces a toast and no file.
	 */
	void exportCSV(Cursor cursor)
	{
		HashMap<Long, String> categoryNamesList = new HashMap<Long, String>();

		String SQL_ORDER_BY = Category.DEFAULT_SORT_ORDER;
		// Category names are loaded once into a map keyed by _id, so each event row finds its name
		// without another query.
		Cursor cursor2 = getContentResolver().query(Category.CONTENT_URI,CategoryList.PROJECTION, null, null,SQL_ORDER_BY);
		cursor2.moveToFirst();
		for(int i=0; i<cursor2.getCount(); i++)
		{
			long id = cursor2.getLong(cursor2.getColumnIndex("_id"));
			String categoryName = cursor2.getString(cursor2.getColumnIndex(Category.CATERGORY_NAME));
			categoryNamesList.put(id, categoryName);
			cursor2.moveToNext();
		}
		if(cursor2!=null)
			cursor2.close();

		String dbContent= "";

		//table header
		dbContent = resources.getString(R.string.event_title)+","+resources.getString(R.string.event_date)+","+resources.getString(R.string.category)+","+
		resources.getString(R.string.amount)+","+ resources.getString(R.string.status)+"," +resources.getString(R.string.event_done_date)+","+
		resources.getString(R.string.type)+","+resources.getString(R.string.description);
		dbContent += "\n";


		// With zero event rows nothing is saved and the empty-content toast is shown.
		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{

				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
				// An event whose category id is not in the map gets an empty category cell.
				String categoryName = categoryNamesList.get(categoryId);
				if(categoryName==null)
					categoryName = "";


				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String typeStr = "";
				// A type other than payable or receivable leaves the type cell empty.
				if(type==Utils.TYPE_PAYABLE) {
					typeStr = resources.getString(R.string.payable);
				}
				else if(type==Utils.TYPE_RECEIVABLE) {
					typeStr = resources.getString(R.string.receivable);
				}

				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				String statusStr = "";
				// Any status other than paid is written as unpaid, so an unknown value shows the
				// same as an unpaid one.
				if(status == Utils.TASK_STATE_UNPAID) {
					statusStr = resources.getString(R.string.status_unpaid);
				}
				else if(status == Utils.TASK_STATE_PAID) {
					statusStr = resources.getString(R.string.status_paid);
				}else{
					statusStr = resources.getString(R.string.status_unpaid);
				}


				long ld = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
				DateSerializer date = new DateSerializer(ld);
				int year = date.getYear();
				int month = date.getMonth();
				int day = date.getDay();
				// The month from DateSerializer is passed one higher, so a month value of 0
				// reaches getFormattedDate as 1.
				String eventDate = Preferences.getFormattedDate(context,year, (month+1), day);

				String paidDateStr = "";
				// The paid date is read only for paid rows; every other row gets an empty cell in
				// that column.
				if(status == Utils.TASK_STATE_PAID)
				{
					long paidDate = cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE));
					DateSerializer tdDate = new DateSerializer(paidDate);
					int tdYear = 0, tdMonth = 0, tdDay = 0;
					tdYear = tdDate.getYear();
					tdMonth = tdDate.getMonth();
					tdDay = tdDate.getDay();
					paidDateStr = Preferences.getFormattedDate(context,tdYear, tdMonth+1, tdDay);
				} else{
					paidDateStr = "";
				}

				String description = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));

				// amount+"" turns the double into text before formatting, e.g. 12.5 becomes
				// "12.5".
				// Free-text fields go through csvField, so a comma or line break in them stays in
				// its column.
				dbContent += csvField(title)+","+eventDate+","+csvField(categoryName)+","+Preferences.getFormattedCurrency(context,amount+"")+","+statusStr+","+paidDateStr+","+typeStr+","+csvField(description);
				dbContent += "\n";

			// Advancing here keeps the loop index and the cursor row in step; the loop runs
			// exactly getCount times.
			cursor.moveToNext();
			}

			//saving csv file
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R) {
				fileContent = dbContent;
				SaveToFile_API30(fileName+".csv", "text/csv");
			}
			else {
				Utils.SaveToFile(getBaseContext(), resources, fileName + ".csv", dbContent);
			}
		}
		else { Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();}
	}


	/**
	 * Reads the same values per row as exportCSV but writes an HTML page with a colored header row
	 * and a striped table. No rows gives the toast and no file.
	 */
	void exportHTML(Cursor cursor)
	{
		HashMap<Long, String> categoryNamesList = new HashMap<Long, String>();

		String SQL_ORDER_BY = Category.DEFAULT_SORT_ORDER;
		Cursor cursor2 = getContentResolver().query(Category.CONTENT_URI,CategoryList.PROJECTION, null, null,SQL_ORDER_BY);
		cursor2.moveToFirst();
		for(int i=0; i<cursor2.getCount(); i++)
		{
			long id = cursor2.getLong(cursor2.getColumnIndex("_id"));
			String categoryName = cursor2.getString(cursor2.getColumnIndex(Category.CATERGORY_NAME));
			categoryNamesList.put(id, categoryName);
			cursor2.moveToNext();
		}
		if(cursor2!=null)
			cursor2.close();

		String dbContent= "";
		// The page heading always shows the app name, even when the file name comes from the
		// "title" extra.
		dbContent = "<html><body><center><h1 style='color:#168da5;'>"+resources.getString(R.string.app_name)+"</h1><br/><br/>";

		//table header
		dbContent += "<table style='border:1px solid #e3e3e3;border-collapse:collapse;' cellpadding='10' cellspacing='0'>";
		dbContent += "<tr  bgcolor='#168da5' style='color: white;'>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.event_title)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.event_date)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.category)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.amount)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.status)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.event_done_date)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.type)+"</b></td>";
		dbContent += "<td style='border:1px solid #e3e3e3;'><b>"+resources.getString(R.string.description)+"</b></td>";
		dbContent += "</tr>";


		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++)
			{

				String title = cursor.getString(cursor.getColumnIndex(Event.TITLE));
				long categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
				String categoryName = categoryNamesList.get(categoryId);
				if(categoryName==null)
					categoryName = "";
				double amount = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));
				int type = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
				String typeStr = "";
				if(type==Utils.TYPE_PAYABLE) {
					typeStr = resources.getString(R.string.payable);
				}
				else if(type==Utils.TYPE_RECEIVABLE) {
					typeStr = resources.getString(R.string.receivable);
				}

				int status = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
				String statusStr = "";
				if(status == Utils.TASK_STATE_UNPAID) {
					statusStr = resources.getString(R.string.status_unpaid);
				}
				else if(status == Utils.TASK_STATE_PAID) {
					statusStr = resources.getString(R.string.status_paid);
				}else{
					statusStr = resources.getString(R.string.status_unpaid);
				}

				long ld = cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE));
				DateSerializer date = new DateSerializer(ld);
				int year = date.getYear();
				int month = date.getMonth();
				int day = date.getDay();
				String eventDate = Preferences.getFormattedDate(context,year, (month+1), day);

				String paidDateStr = "";
				if(status == Utils.TASK_STATE_PAID)
				{
					long paidDate = cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE));
					DateSerializer tdDate = new DateSerializer(paidDate);
					int tdYear = 0, tdMonth = 0, tdDay = 0;
					tdYear = tdDate.getYear();
					tdMonth = tdDate.getMonth();
					tdDay = tdDate.getDay();
					paidDateStr = Preferences.getFormattedDate(context,tdYear, tdMonth+1, tdDay);
				} else{
					paidDateStr = "";
				}

				String description = cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION));

				// Rows alternate by index: even rows white, odd rows light grey, e.g. row 0 white,
				// row 1 grey, row 2 white.
				if(i%2==0) { dbContent += "<tr bgcolor='#ffffff'>"; }
				else { dbContent += "<tr bgcolor='#f6f6f6'>"; }

				// Free text is escaped, so a "<" or "&" in it shows as written.
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(""+title)+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+eventDate+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(categoryName)+"</td>";
				// The formatted amount is parsed as HTML into styled text and converted back to
				// HTML markup, so any markup in it is emitted as HTML rather than escaped.
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+Html.toHtml(Html.fromHtml(Preferences.getFormattedCurrency(context,amount+"")))+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+statusStr+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+paidDateStr+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+typeStr+"</td>";
				dbContent += "<td style='border:1px solid #e3e3e3;'>"+TextUtils.htmlEncode(""+description)+"</td>";
				dbContent += "</tr>";

				cursor.moveToNext();
			}

			// The table and page are closed only when at least one row was written; the empty case
			// never saves.
			dbContent += "</table>";
			dbContent += "</center></body></html>";

			//saving html file
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R) {
				fileContent = dbContent;
				SaveToFile_API30(fileName+".html", "text/html");
			}else{
				Utils.SaveToFile(getBaseContext(), resources, fileName + ".html", dbContent);
			}
		}
		else { Toast.makeText(getBaseContext(), R.string.empty_file_content, Toast.LENGTH_SHORT).show();}
	}

	void exportPDF(final Cursor cursor)
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker writes nothing. Because of short-circuiting, data is dereferenced
		// only when the result is RESULT_OK.
		if(requestCode==REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE){
			if (resultCode == RESULT_OK && data.getData()!=null ) {
				createInvoice(data.getData());
			}
			// A filtered export closes the screen whether the file was saved or the picker was
			// cancelled.
			if(hasWhereCondition) {
				finish();
			}
		}
		else if (requestCode == REQUEST_PERMISSION_SETTING) {
			// Back from app settings, the export resumes only if the permission is now granted;
			// otherwise nothing happens and the user must tap again.
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			}
		}
	}



	/**
	 * Entry point from a grid tap. Below R it proceeds when storage permission is already held and
	 * otherwise starts the request flow.
	 */
	void CheckPermissions(){
		// From Android R on, the file is saved through the document picker, so no storage permission is needed
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.R) {
			proceedAfterPermission();
		}
		else{
			if (isPermissionGranted()) {
				proceedAfterPermission();
			} else {
				requestPermission();
			}
		}
	}

	/**
	 * Before M, storage permission is granted at install, so the export runs at once. From M on,
	 * without the permission, one of three request paths is chosen.
	 */
	void CheckPermissionsForOldVersions()
	{
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
							PackageManager.PERMISSION_GRANTED) {


				// With a rationale due, a dialog re-runs the system request; if asked before with
				// no rationale due, a dialog leads to app settings; on the first attempt, the
				// system request runs directly.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else if (Preferences.getWritePermission(context)) {
					showPermissionsDialog(false);
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}
				// The flag is stored after any of the three paths, so a later refusal without a
				// rationale sends the user to the settings dialog.
				Preferences.saveWritePermission(context, true);
			} else {
				proceedAfterPermission();
			}
		}catch (Exception e){
			// Any exception is reported as a toast with its message, and the export does not run.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}




	private boolean isPermissionGranted(){
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermission(){
		CheckPermissionsForOldVersions();
	}

	/**
	 * With IsGiveAction true, OK repeats the system request, whose answer arrives in
	 * onRequestPermissionsResult. With false, OK opens this app's settings page, whose return
	 * arrives in onActivityResult under REQUEST_PERMISSION_SETTING. Cancel only closes the dialog.
	 */
	void showPermissionsDialog(boolean IsGiveAction) {

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		final boolean finalIsGiveAction = IsGiveAction;

		Resources res = context.getResources();
		TextView titleTV = (TextView) dialog.findViewById(R.id.title);
		TextView messageTV = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		Button okBtn = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button cancelBtn = (Button) dialog.findViewById(R.id.bmessageDialogNo);

		titleTV.setText(R.string.perms_title);
		messageTV.setText(res.getString(R.string.perms_content));
		okBtn.setText(res.getString(R.string.grant));
		cancelBtn.setText(res.getString(R.string.cancel));

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					dialog.dismiss();
				if (finalIsGiveAction) {
					ActivityCompat.requestPermissions(Export.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);

				} else {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
		/**
		 * Runs the export for the stored grid position. It is reached from a direct tap or after a
		 * permission grant, and can run several times for a single tap.
		 */
		private void proceedAfterPermission() {
//			Generate Selected Format
			 Toast.makeText(getBaseContext(), R.string.reading_data, Toast.LENGTH_LONG).show();
			// A position of -1 matches no case, so nothing is exported if this runs before any
			// tap.
			switch(gridClickedPosition){
				case 0:
					exportCSV(cursor);
					// When launched with a "where" filter, the screen closes right after the
					// export call; from R on, once the picker has returned (onActivityResult).
					if(hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						finish();
					}
					break;
				case 1:
					exportHTML(cursor);
					if(hasWhereCondition && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
						finish();
					}
					break;
				case 2:
					exportPDF(cursor);
					if(hasWhereCondition) {
						finish();
					}
					break;
			}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
			// Check if the only required permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
			} else {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showPermissionsDialog(true);
				} else {
					Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Opens the system picker to create a new document with the suggested name and MIME type. The
	 * chosen location arrives in onActivityResult under
	 * REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE. The fileName parameter shadows the field of the
	 * same name.
	 */
	private void SaveToFile_API30(String fileName, String type){
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_TITLE,fileName);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// EXTRA_INITIAL_URI exists only from API 26, so the starting location hint is added
			// just on O and later.
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}
		startActivityForResult(intent,REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);

	}
	/** A CSV field, quoted with its quotes doubled when it holds a comma, quote or line break. */
	private static String csvField(String value) {
		// For example, Paid, late becomes "Paid, late" and 12" pipe becomes "12"" pipe". A value
		// with none of these characters, or null, is returned unchanged.
		if (value != null && (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")))
			return "\"" + value.replace("\"", "\"\"") + "\"";
		return value;
	}

	/**
	 * Opens the picked document in write mode and writes fileContent as bytes in the platform
	 * default charset, showing "Saved" only after the write finishes. An IOException is printed
	 * with no toast. The stream is closed before the descriptor.
	 */
	private void createInvoice(Uri uri){
		try (ParcelFileDescriptor pfd = getContentResolver().
					openFileDescriptor(uri, "w")) {
			if (pfd != null) {

				try (FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
					fileOutputStream.write(fileContent.getBytes());
				}
				Toast.makeText(context,"Saved",Toast.LENGTH_SHORT).show();
			}
		} catch (
				IOException e) {
			e.printStackTrace();
		}
	}

	}
