/*
 * Runs the screen that creates or edits one category row through the content provider. onCreate
 * picks the mode: if the intent has an "_id" extra and the query finds that row, the form is
 * filled from it and is_update and Id are set; otherwise the form starts blank with white as the
 * color. The save button calls saveCategory or updateCategory. Each one checks the trimmed name,
 * refuses a name already used by another row (ignoring case), writes ContentValues and finishes.
 * In edit mode an overflow popup and the options menu offer delete, which is refused while only
 * one category exists, and a link to the bills of this category.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.CategoryList;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.ViewBills;
import com.quavivia.android.bills.trail.colorchooser.ColorPickerDialog;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;

import java.util.ArrayList;
import java.util.List;

public class AddCategory extends Activity implements
		AdapterView.OnItemClickListener {

	EditText categoryName;
	EditText categoryDescription;
	TextView categoryColorView;
	Button save;
	Button cancel;
	/**
	 * Set only when onCreate finds the row. It chooses update over insert and decides which menu
	 * items appear.
	 */
	boolean is_update = false;
	/**
	 * Row id of the category being edited. It stays 0 in create mode, and the URIs built from it
	 * append that 0.
	 */
	long Id = 0;
	/**
	 * ARGB color written to the row. It starts as white, is replaced by the stored color unless
	 * that is 0, and then by the picker's choice.
	 */
	int categoryColor = Color.WHITE;
	TextView title;
	PopupWindow popupWindowMenu;
	private Resources resources;
	/**
	 * Each entry has the form "label::resourceId". menuAdapter splits it for display and
	 * onItemClick parses the id back.
	 */
	String[] popUpContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_category);

		final Intent intent = getIntent();
		// With no data URI, Category.CONTENT_URI becomes the base for every later query, update
		// and delete URI.
		if (intent.getData() == null) {
			intent.setData(Category.CONTENT_URI);
		}

		title = (TextView) findViewById(R.id.title);

		Utils.setTitleFont(title, this);
		title.setText(R.string.category);
		Button icon = (Button) findViewById(R.id.recursive_icon);
		Button add = (Button) findViewById(R.id.add);
		// The add view is hidden here and reused below as the overflow button in edit mode.
		add.setVisibility(View.GONE);
		icon.setVisibility(View.GONE);

		Button style = (Button) findViewById(R.id.style);

		if (Preferences.getIsShownBackButton(getBaseContext())) {

			style.setBackgroundResource(R.drawable.back);
			style.setVisibility(View.VISIBLE);
			style.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

				}
			});

		} else {
			style.setVisibility(View.GONE);
		}
		resources = getResources();
		categoryName = (EditText) findViewById(R.id.category_name);
		categoryDescription = (EditText) findViewById(R.id.category_description);
		categoryColorView = (TextView) findViewById(R.id.category_color);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		// The extra is read as a String and placed straight into the selection. If no row matches,
		// the screen stays in create mode.
		if (intent.hasExtra("_id")) {
			String id = getIntent().getStringExtra("_id");
			// Values are looked up with getColumnIndex, so the numbered order in the trailing
			// comments is not relied on.
			String[] reqCols = new String[] { "_id", // 0
					Category.CATERGORY_NAME, // 1
					Category.CATERGORY_TYPE, // 2
					Category.CATERGORY_DESCRIPTION, // 3
					Category.COLOR // 4
			};
			String whereClause = "_id = " + id;
			final Cursor cur = managedQuery(getIntent().getData(), reqCols,
					whereClause, null, Category.DEFAULT_SORT_ORDER);
			if (cur.getCount() > 0) {

				cur.moveToFirst();
				is_update = true;

				categoryName.setText(cur.getString(cur
						.getColumnIndex(Category.CATERGORY_NAME)));
				categoryDescription.setText(cur.getString(cur
						.getColumnIndex(Category.CATERGORY_DESCRIPTION)));

				int color = cur.getInt(cur.getColumnIndex(Category.COLOR));
				// A stored 0 counts as no color. For example, a row holding 0 leaves categoryColor
				// at Color.WHITE.
				if (color != 0)
					categoryColor = color;
				Id = cur.getLong(cur.getColumnIndex("_id"));
				save.setText(resources.getString(R.string.update));

			}
		}

		// Shows either the default or the loaded color before the user touches anything.
		categoryColorView.setBackgroundColor(categoryColor);
		categoryColorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCategoryColorDialog();
			}
		});

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_update) {
					updateCategory();
				} else {
					saveCategory();
				}
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The popup is built only in edit mode, so popupWindowMenu is null otherwise.
		// popUpContents must be filled before popupWindowMenu() runs, because the adapter reads
		// it.
		if (is_update) {

			List<String> contentsList = new ArrayList<String>();
			// The resource id is appended as decimal text so that onItemClick can get it back with
			// Integer.parseInt.
			contentsList.add(getString(R.string.menu_delete) + "::"
					+ R.string.menu_delete);
			contentsList.add(getString(R.string.menu_bills) + "::"
					+ R.string.menu_bills);
			popUpContents = new String[contentsList.size()];
			contentsList.toArray(popUpContents);
			popupWindowMenu = popupWindowMenu();
			TextView button = (TextView) findViewById(R.id.add);
			button.setBackgroundResource(R.drawable.ic_action_overflow);
			button.setVisibility(View.VISIBLE);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowMenu.showAsDropDown(v, -1, 0);

				}
			});
		}
	}

	public void showCategoryColorDialog() {
		final ColorPickerDialog dialog = new ColorPickerDialog(this,
				categoryColor, resources.getString(R.string.pick_bg_color));
		// With the alpha slider on, the chosen color can carry transparency.
		dialog.setAlphaSliderVisible(true);

		dialog.setButton(resources.getString(R.string.ok_label),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The color is taken only on OK. Cancel does nothing, so the earlier color
						// stays.
						categoryColor = dialog.getColor();
						categoryColorView.setBackgroundColor(categoryColor);
					}
				});

		dialog.setButton3(resources.getString(R.string.cancel_label),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
					}
				});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Clearing first stops items from piling up when the menu is built again.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.event_option_menu, menu);

		// Generate any additional actions that other applications offer
		// for this data.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		// Adds items for activities that handle this data under CATEGORY_ALTERNATIVE, with
		// AddEvent as the caller component.
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this, AddEvent.class),
				null, intent, 0, null);

		// Delete is hidden in create mode and bills is shown in edit mode. Share is hidden in
		// both.
		if (!is_update) {
			MenuItem mi = menu.findItem(R.id.menu_delete);
			mi.setEnabled(false);
			mi.setVisible(false);
		} else {
			MenuItem mi = menu.findItem(R.id.menu_bills);
			mi.setVisible(true);
		}

		MenuItem mi = menu.findItem(R.id.menu_share);
		mi.setEnabled(false);
		mi.setVisible(false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Built before the switch. In create mode it ends in id 0.
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);

		switch (item.getItemId()) {

		case R.id.menu_cancel: {
			finish();
			return true;
		}

		case R.id.menu_save: {
			// Goes through the save button's listener, so the choice between insert and update is
			// made in one place.
			save.performClick();
			return true;
		}
		case R.id.menu_delete: {
			// Counts every category. A count of 1 means this is the last one, and deleting it is
			// refused. With two rows, the delete runs and the screen closes.
			Cursor cur = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			if (cur.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
			} else {
				getContentResolver().delete(uri, null, null);
				finish();
			}
			return true;
		}

		case R.id.menu_bills: {
			Intent intent = new Intent(getBaseContext(), ViewBills.class);
			// The id is sent as a String extra, so ViewBills gets the category's row id as text.
			intent.putExtra(Event.CATERGORY_ID, "" + Id);
			startActivity(intent);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// insert category
	public void saveCategory() {
		// Trimming makes "   " empty so it is rejected, and the trimmed name is what gets stored.
		String catName = categoryName.getText().toString().trim();
		if (catName.length() == 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The name is passed as a parameter and compared without regard to ASCII case, as LIKE did,
		// but with no wildcards: "a_b" matches only itself. A match with any existing row blocks
		// the insert.
		final String whereClause = Category.CATERGORY_NAME + " = ? COLLATE NOCASE";
		final Cursor cur = managedQuery(getIntent().getData(), new String[]{"_id"}, whereClause, new String[]{catName},
				Category.DEFAULT_SORT_ORDER);
		// Any matching row cancels the insert and keeps the screen open.
		if (cur.getCount() > 0) {
			Toast.makeText(getBaseContext(), R.string.category_name_exists,
					Toast.LENGTH_SHORT).show();
			return;
		}

		DateSerializer date_serializer = new DateSerializer();
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, catName);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText()
				.toString());
		values.put(Category.COLOR, categoryColor);
		// The creation date is written only here, on insert.
		values.put(Category.CREATED_DATE, date_serializer.getSerializedDate());

		// The insert always goes to Category.CONTENT_URI, whatever data URI the intent carried.
		getContentResolver().insert(Category.CONTENT_URI, values);
		Toast.makeText(getBaseContext(),
                resources.getString(R.string.category_added), Toast.LENGTH_SHORT)
				.show();
		finish();
	}

	// update category
	public void updateCategory() {
		String catName = categoryName.getText().toString().trim();
		if (catName.length() == 0) {
			Toast.makeText(getBaseContext(),
                    resources.getString(R.string.category_name_empty), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Leaving out the row itself lets a change in case alone pass. Renaming "food" to "Food"
		// matches only this row, which the _id check excludes.
		final String whereClause = Category.CATERGORY_NAME + " = ? COLLATE NOCASE AND _id != "+Id;
		final Cursor cur = managedQuery(getIntent().getData(), new String[]{"_id"}, whereClause, new String[]{catName},
				Category.DEFAULT_SORT_ORDER);
		if (cur.getCount() > 0) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.category_name_exists), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Category.CATERGORY_NAME, catName);
		values.put(Category.CATERGORY_DESCRIPTION, categoryDescription.getText()
				.toString());
		values.put(Category.COLOR, categoryColor);
		// CREATED_DATE is left as it is, so the category keeps its original creation date.

		Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
		// Updates by id URI with no selection, so only this row changes.
		getContentResolver().update(uri, values, null, null);
		Toast
				.makeText(getBaseContext(),
                        resources.getString(R.string.category_updated),
						Toast.LENGTH_SHORT).show();
		finish();

	}

	/**
	 * Builds the focusable drop-down used by the overflow button. Its width comes from
	 * Utils.getDipsFromPixel(160) and its height wraps the list, and item clicks go to this
	 * activity's onItemClick.
	 */
	public PopupWindow popupWindowMenu() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);
		// the drop down list is a list view
		ListView listViewMenu = new ListView(this);
		// set our adapter and pass our pop up window contents
		listViewMenu.setAdapter(menuAdapter(popUpContents));
		listViewMenu.setScrollingCacheEnabled(false);
		// set the item click listener
		listViewMenu.setOnItemClickListener(this);
		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(Utils.getDipsFromPixel(160, this.getBaseContext()));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// set the list view as pop up window content
		popupWindow.setContentView(listViewMenu);
		return popupWindow;
	}

	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		return new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// setting the ID and text for every items in the list
				String item = getItem(position);
				// Part [0] is the text shown and part [1] is the resource id as text.
				String[] itemArr = item.split("::");
				String text = itemArr[0];
				String id = itemArr[1];
				// visual settings for the list item
				TextView listItem = new TextView(AddCategory.this);

				listItem.setText(text);
				listItem.setTag(id);
				listItem.setTextSize(20);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		// The cast holds because each item view was created with AddCategory.this as its context.
		AddCategory parentActivity = (AddCategory) view.getContext();
		Animation fadeInAnimation = AnimationUtils.loadAnimation(view
				.getContext(), android.R.anim.fade_in);
		// A 10 ms fade gives brief feedback before the popup closes.
		fadeInAnimation.setDuration(10);
		view.startAnimation(fadeInAnimation);
		// The popup is closed before the action runs, whichever item was chosen.
		parentActivity.popupWindowMenu.dismiss();
		// The tag is turned back into the resource int, which is compared with the R.string
		// constants below.
		int itemId = Integer.parseInt(((TextView) view).getTag().toString());
		if (itemId == R.string.menu_delete) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), Id);
			final Cursor cur = managedQuery(getIntent().getData(),
					CategoryList.PROJECTION, null, null,
					Category.DEFAULT_SORT_ORDER);
			// Same rule as the options-menu delete: the last remaining category cannot be removed.
			if (cur.getCount() == 1) {
				Toast.makeText(getBaseContext(),
						R.string.delete_error_only_one_category,
						Toast.LENGTH_SHORT).show();
			} else {
				getContentResolver().delete(uri, null, null);
				finish();
			}

		} else if (itemId == R.string.menu_bills) {
			Intent intent = new Intent(getBaseContext(), ViewBills.class);
			intent.putExtra(Event.CATERGORY_ID, "" + Id);
			startActivity(intent);
		}
	}

}
