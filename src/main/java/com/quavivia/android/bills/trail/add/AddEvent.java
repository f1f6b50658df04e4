/*
 * Lets the user create a bill event or edit an existing one, and stores it through the Event
 * content provider. onCreate sets up the form and fills it from three sources: the stored row when
 * the intent carries an _ID extra (this switches on update mode), otherwise from the "date",
 * amount and category extras; a chosen template can later overwrite most fields. The dates are
 * kept as separate int day, month and year fields, which the date pickers change and the
 * update*Date methods show as text. saveEvent turns spinner labels back into stored constants,
 * inserts or updates the row and then asks the home-screen widget to refresh. Partial payments
 * live in their own table: updatePendingAmount copies their total into paidAmountValue and
 * isPartialPayment, and saveEvent and onPause use these to mark the bill paid once the payments
 * reach the amount.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.CalendarStyle;
import com.quavivia.android.bills.trail.CategoryList;
import com.quavivia.android.bills.trail.PartialPaymentList;
import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.SimpleCursorAdapterCategoryList;
import com.quavivia.android.bills.trail.SimpleCursorAdapterEventList;
import com.quavivia.android.bills.trail.Templates;
import com.quavivia.android.bills.trail.Utils;
import com.quavivia.android.bills.trail.WidgetProvider;
import com.quavivia.android.bills.trail.calc.Calculator;
import com.quavivia.android.bills.trail.db.Category;
import com.quavivia.android.bills.trail.db.DBProvider;
import com.quavivia.android.bills.trail.db.DateSerializer;
import com.quavivia.android.bills.trail.db.Event;
import com.quavivia.android.bills.trail.db.PartialPayment;
import com.quavivia.android.bills.trail.db.Template;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnItemClickListener so that it can serve as the click handler of the overflow popup
 * list built in popupWindowMenu; onItemClick turns the tapped row into a share or delete.
 */
public class AddEvent extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Row id of the event being edited, set only when onCreate finds the row. For a new event it
     * stays 0, yet showPartialPayments still sends it as the event key.
     */
    long eventId;
    /**
     * Labels for the overflow popup, built in onCreate only in update mode; menuAdapter splits
     * each entry, so the field is null for new events.
     */
    String[] popUpContents;
    /**
     * Created only in update mode; the overflow button shows it, and onItemClick dismisses it
     * through the activity instance.
     */
    PopupWindow popupWindowMenu;

    Button save, cancel, template;
    EditText eventTitle, date, description, amount, referenceNo, phNumber;
    EditText categoryName, doneDate;
    TextView pendingAmount;
    EditText dueDate;

    /**
     * The months are zero based, as Calendar and DatePicker use them. dueYear == 0 is the marker
     * for "no invoice due date", and updateDueDate, the due picker, saveEvent and shareBill all
     * test for it.
     */
    int day, month, year, doneDay, doneMonth, doneYear, dueDay, dueMonth, dueYear;
    /**
     * saveEvent reads the selected label text, not the index, and compares it with string
     * resources. onCreate and the template picker select by index, so the list order and the
     * resource texts must stay in step.
     */
    Spinner type, remindBefore, status;

    ImageView categoryIcon, amountIcon, phNumberIcon;
    Context context;
    /**
     * 0 until a category is picked or loaded; saveEvent stores whatever value it holds.
     */
    long categoryId = 0;
    /**
     * Kept in a field because the category list's click listener walks this cursor to find the
     * tapped row.
     */
    Cursor allCategoriesCursor;

    Cursor templateCursor;
    Button partialPayment;

    CheckBox autoPayCheckBox;

    private Resources resources;

    /**
     * is_update is true only once the _ID query has returned a row; it selects update over insert
     * and turns on the overflow menu, the onPause write-back and the onResume refresh.
     * isPartialPayment becomes true once at least one partial payment row exists for the event.
     */
    boolean is_update, isPartialPayment = false;

    TableRow doneDateRow, PhNumberRow;

    /**
     * Total of the event's partial payments as given by DBProvider.getPaidPartialAmount. It is
     * refreshed in updatePendingAmount and written by saveEvent and onPause.
     */
    double paidAmountValue = 0;

    /**
     * The default locale's decimal separator as a one-character string, for example "," in locales
     * that write 12,5. On-screen amounts use it, while parsing and other screens use '.'.
     */
    String decimalSeperator = "";

    /**
     * Stores the picked event date and redraws its field. The picker passes a zero-based month,
     * which is kept unchanged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int pyear, int pMonth, int pday) {
            year = pyear;
            month = pMonth;
            day = pday;
            updateDate();
        }
    };

    /**
     * Same as the event date listener, but for the paid ("done") date shown once the status is
     * paid.
     */
    private DatePickerDialog.OnDateSetListener doneDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int pyear, int pMonth, int pday) {
            doneYear = pyear;
            doneMonth = pMonth;
            doneDay = pday;
            updateDoneDate();
        }
    };

    /**
     * Picking a date replaces the dueYear == 0 marker, so the due field shows text from now on.
     */
    private DatePickerDialog.OnDateSetListener dueDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int pyear, int pMonth, int pday) {
            dueYear = pyear;
            dueMonth = pMonth;
            dueDay = pday;
            updateDueDate();
        }
    };

    /**
     * Fills the form with defaults, then overwrites them from the stored row or the extras, then
     * attaches the listeners. The date fields are drawn only after every source has had its turn.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.add_event);
        final Intent intent = getIntent();
        // Falls back to Event.CONTENT_URI so that the later managedQuery and
        // ContentUris.withAppendedId calls always have a base URI, even when the caller gave none.
        if (intent.getData() == null) {
            intent.setData(Event.CONTENT_URI);
        }

        context = this;
        resources = getResources();

        // Built with the default locale, so the separator follows the device language.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        char seperator = symbols.getDecimalSeparator();

        decimalSeperator = seperator + "";

        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, context);
        title.setText(R.string.event);

        // The shared title bar's extra buttons are hidden. R.id.add is shown again near the end of
        // onCreate as the overflow button in update mode.
        Button add = (Button) findViewById(R.id.recursive_icon);
        Button add_to_list = (Button) findViewById(R.id.add);
        add_to_list.setVisibility(View.GONE);
        add.setVisibility(View.GONE);

        Button back = (Button) findViewById(R.id.style);

        // The back button shows only if the preference allows it; otherwise the screen is left by
        // Cancel or the system back key.
        if (Preferences.getIsShownBackButton(context)) {
            back.setBackgroundResource(R.drawable.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AddEvent.this.finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }


        TableRow referenceRow = (TableRow) findViewById(R.id.reference_row);
        referenceRow.setVisibility(View.VISIBLE);

        // Only the row's visibility depends on the preference. The phone field is still read and
        // saved when the row is hidden.
        if (Preferences.getIsShowPhNumber(context)) {
            PhNumberRow = (TableRow) findViewById(R.id.ph_number_row);
            PhNumberRow.setVisibility(View.VISIBLE);
        } else {
            PhNumberRow = (TableRow) findViewById(R.id.ph_number_row);
            PhNumberRow.setVisibility(View.GONE);
        }


        eventTitle = (EditText) findViewById(R.id.event_title);
        date = (EditText) findViewById(R.id.event_date);
        dueDate = (EditText) findViewById(R.id.invoice_due);
        doneDate = (EditText) findViewById(R.id.event_done_date);
        doneDateRow = (TableRow) findViewById(R.id.event_done_row);
        doneDateRow.setVisibility(View.GONE);

        categoryName = (EditText) findViewById(R.id.category_name);
        categoryIcon = (ImageView) findViewById(R.id.category_icon);

        // Shown until a category is chosen; in that state categoryId stays 0.
        categoryName.setText(R.string.no_category);

        categoryName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategoriesList();
            }
        });

        categoryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCategoriesList();
            }
        });


        amount = (EditText) findViewById(R.id.amount);
        amountIcon = (ImageView) findViewById(R.id.amount_icon);

        amountIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalculator();
            }
        });

        referenceNo = (EditText) findViewById(R.id.reference_no);
        description = (EditText) findViewById(R.id.description);
        phNumber = (EditText) findViewById(R.id.ph_number);
        phNumberIcon = (ImageView) findViewById(R.id.ph_icon);

        phNumberIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialer opens only for a non-empty number. Uri.encode escapes characters such
                // as '#' that would otherwise break the tel: URI. ACTION_DIAL only fills in the
                // dialer and places no call. If no app handles it, startActivity throws and a
                // toast is shown.
                if (phNumber.getText().toString().trim().length() > 0) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);

                        callIntent.setData(Uri.parse("tel:" + Uri.encode(phNumber.getText().toString().trim())));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(callIntent);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The list order defines the spinner indices used when a stored reminder is loaded: 0 no
        // reminder, 1 same day, 2 to 6 for one to five days, 7 a week. Index 1, same day, is the
        // default for new events.
        remindBefore = (Spinner) findViewById(R.id.remind);
        List<String> categories = new ArrayList<String>();
        categories.add(resources.getString(R.string.remind_before_no_reminder));
        categories.add(resources.getString(R.string.remind_before_same_day));
        categories.add(resources.getString(R.string.remind_before_one_day));
        categories.add(resources.getString(R.string.remind_before_two_days));
        categories.add(resources.getString(R.string.remind_before_three_days));
        categories.add(resources.getString(R.string.remind_before_four_days));
        categories.add(resources.getString(R.string.remind_before_five_days));
        categories.add(resources.getString(R.string.remind_before_week));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remindBefore.setAdapter(dataAdapter);
        remindBefore.setSelection(1);


        save = (Button) findViewById(R.id.save);
        cancel = (Button) findViewById(R.id.cancel);
        template = (Button) findViewById(R.id.template);


        // A new event starts with today as both its event date and its paid date; all three due
        // fields at 0 mean "not set".
        Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        doneYear = year;
        doneMonth = month;
        doneDay = day;
        dueYear = 0;
        dueDay = 0;
        dueMonth = 0;


        // Index 0 is unpaid and index 1 is paid. Choosing paid shows the paid-date row, and
        // choosing unpaid hides it again.
        status = (Spinner) findViewById(R.id.task_status);
        List<String> statusList = new ArrayList<String>();
        statusList.add(resources.getString(R.string.status_unpaid));
        statusList.add(resources.getString(R.string.status_paid));
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        status.setAdapter(statusAdapter);
        status.setSelection(0);
        status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                if (position == 0) {
                    doneDateRow.setVisibility(View.GONE);
                } else {
                    doneDateRow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // The adapter colors the drop-down rows, payable (index 0) in one color and receivable
        // (index 1) in another. The cast works because the simple_spinner_dropdown_item row is a
        // CheckedTextView.
        type = (Spinner) findViewById(R.id.type);
        List<String> typeList = new ArrayList<String>();
        typeList.add(resources.getString(R.string.payable));
        typeList.add(resources.getString(R.string.receivable));
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, typeList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                CheckedTextView tv = (CheckedTextView) view;
                if (tv != null) {
                    if (position == 0) {
                        tv.setTextColor(resources.getColor(R.color.payable));
                    } else if (position == 1) {
                        tv.setTextColor(resources.getColor(R.color.receivable));
                    }
                    return tv;
                } else {
                    return view;
                }
            }
        };
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(typeAdapter);
        type.setSelection(0);

        autoPayCheckBox = (CheckBox) findViewById(R.id.auto_pay);
        partialPayment = (Button) findViewById(R.id.partial_payment);
        pendingAmount = (TextView) findViewById(R.id.pending_payment);

        partialPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPartialPayments();
            }
        });


        // Edit path: the row whose _ID equals the extra is loaded. Only when a row comes back does
        // the screen enter update mode; otherwise the form stays as for a new event.
        if (intent.hasExtra(BaseColumns._ID)) {
            String where = BaseColumns._ID + " = " + getIntent().getStringExtra(BaseColumns._ID);

            Cursor cursor = managedQuery(getIntent().getData(),
                    CalendarStyle.PROJECTION, where, null, Event.DEFAULT_SORT_ORDER);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                is_update = true;

                eventId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

                eventTitle.setText(cursor.getString(cursor.getColumnIndex(Event.TITLE)));
                DateSerializer dateSerializer = new DateSerializer(cursor.getLong(cursor.getColumnIndex(Event.EVENT_DATE)));
                year = dateSerializer.getYear();
                month = dateSerializer.getMonth();
                day = dateSerializer.getDay();

                int statusValue = cursor.getInt(cursor.getColumnIndex(Event.STATUS));
                int typeValue = cursor.getInt(cursor.getColumnIndex(Event.TYPE));
                // A stored paid date of 0 or less means the bill was never paid, so the paid
                // picker starts at the event date instead.
                long mDoneDateLong = cursor.getLong(cursor.getColumnIndex(Event.PAID_DATE));
                if (mDoneDateLong > 0) {
                    DateSerializer doneDeserializer = new DateSerializer(mDoneDateLong);
                    doneYear = doneDeserializer.getYear();
                    doneMonth = doneDeserializer.getMonth();
                    doneDay = doneDeserializer.getDay();
                } else {
                    doneYear = year;
                    doneMonth = month;
                    doneDay = day;
                }

                // The due date fields are set only from a positive stored value; otherwise they
                // keep the 0 marker and the field stays blank.
                long mInvoiceDue = cursor.getLong(cursor.getColumnIndex(Event.INVOICE_DUE));
                if (mInvoiceDue > 0) {
                    DateSerializer dueDeSerializer = new DateSerializer(mInvoiceDue);
                    dueYear = dueDeSerializer.getYear();
                    dueMonth = dueDeSerializer.getMonth();
                    dueDay = dueDeSerializer.getDay();
                }

                // For unpaid bills the pending text and the partial-payment button are shown; for
                // paid ones they are hidden. Any other stored status is shown as unpaid, with
                // those two views left as the layout sets them.
                if (statusValue == Utils.TASK_STATE_UNPAID) {
                    status.setSelection(0);
                    doneDateRow.setVisibility(View.GONE);
                    pendingAmount.setVisibility(View.VISIBLE);
                    partialPayment.setVisibility(View.VISIBLE);
                } else if (statusValue == Utils.TASK_STATE_PAID) {
                    status.setSelection(1);
                    doneDateRow.setVisibility(View.VISIBLE);
                    pendingAmount.setVisibility(View.GONE);
                    partialPayment.setVisibility(View.GONE);
                } else {
                    doneDateRow.setVisibility(View.GONE);
                    status.setSelection(0);
                }

                if (typeValue == Utils.TYPE_PAYABLE) {
                    type.setSelection(0);
                } else if (typeValue == Utils.TYPE_RECEIVABLE) {
                    type.setSelection(1);
                } else {
                    type.setSelection(0);
                }


                // If the category row no longer exists, the name stays "no category" while
                // categoryId keeps the stored id, which is saved again.
                categoryId = cursor.getLong(cursor.getColumnIndex(Event.CATERGORY_ID));
                String categoryWhere = BaseColumns._ID + "=" + categoryId;
                Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, categoryWhere, null, Category.DEFAULT_SORT_ORDER);
                if (categoryCursor.getCount() > 0) {
                    categoryCursor.moveToFirst();
                    categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
                }


                double amountDoubleValue = cursor.getDouble(cursor.getColumnIndex(Event.AMOUNT));

                // The pattern keeps at most three fraction digits and drops trailing zeros,
                // without grouping. For example 40.0 gives "40", 12.5 gives "12.5" and 1.23456
                // gives "1.235". DecimalFormat built from a pattern uses the default locale's
                // symbols.
                DecimalFormat doubleformat = new DecimalFormat("###.###");
                String eventAmount = (doubleformat.format(amountDoubleValue)) + "";


                eventAmount = eventAmount.replace(".", decimalSeperator);

                amount.setText(eventAmount);

                description.setText(cursor.getString(cursor.getColumnIndex(Event.DESCRIPTION)));

                // Each stored reminder constant maps to the spinner index that matches the label
                // order. A value that matches none leaves the default, same day.
                int remindBeforeValue = cursor.getInt(cursor.getColumnIndex(Event.REMIND_BEFORE));
                if (remindBeforeValue == Utils.REMINDER_BEFORE_NO_REMINDER) {
                    remindBefore.setSelection(0);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_SAME_DAY) {
                    remindBefore.setSelection(1);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_ONE_DAY) {
                    remindBefore.setSelection(2);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_TWO_DAYS) {
                    remindBefore.setSelection(3);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_THREE_DAYS) {
                    remindBefore.setSelection(4);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_FOUR_DAYS) {
                    remindBefore.setSelection(5);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_FIVE_DAYS) {
                    remindBefore.setSelection(6);
                } else if (remindBeforeValue == Utils.REMINDER_BEFORE_WEEK) {
                    remindBefore.setSelection(7);
                }

                int is_auto_pay = cursor.getInt(cursor.getColumnIndex(Event.IS_AUTO_PAY));

                // The box is only ever checked here, so any value other than AUTO_PAY_YES leaves
                // it unticked.
                if (is_auto_pay == Utils.AUTO_PAY_YES) {
                    autoPayCheckBox.setChecked(true);
                }

                String referenceNumber = cursor.getString(cursor.getColumnIndex(Event.REFERENCE_NUMBER));
                referenceNo.setText(referenceNumber);
                phNumber.setText(cursor.getString(cursor.getColumnIndex(Event.PH_NUMBER)));

                // When partial payments exist, the pending text is computed and both controls are
                // shown, whatever the status branch above decided.
                if (cursor.getInt(cursor.getColumnIndex(Event.HAS_PARTIAL_PAYMENT)) == Utils.HAS_PARTIAL_PAYMENTS_YES) {
                    updatePendingAmount();
                    pendingAmount.setVisibility(View.VISIBLE);
                    partialPayment.setVisibility(View.VISIBLE);
                }

                save.setText(resources.getString(R.string.update));


            }

        }
        // The "date" extra holds a DateSerializer long written as a decimal string. It sets both
        // the event date and the paid date, and since it runs after the edit path it also
        // overrides a loaded row's dates.
        if (intent.hasExtra("date")) {

            long date = Long.parseLong(intent.getStringExtra("date"));


            DateSerializer dateSerializer = new DateSerializer(date);
            year = dateSerializer.getYear();
            month = dateSerializer.getMonth();
            day = dateSerializer.getDay();

            doneYear = year;
            doneMonth = month;
            doneDay = day;
        }
        // The amount extra arrives with '.' as the separator and is converted to the on-screen
        // separator.
        if (intent.hasExtra(Event.AMOUNT)) {
            String eventAmount = intent.getStringExtra(Event.AMOUNT);

            eventAmount = eventAmount.replace(".", decimalSeperator);

            amount.setText(eventAmount);
        }
        // Applied only if the category row exists, in which case both the shown name and
        // categoryId come from that row.
        if (intent.hasExtra(Event.CATERGORY_ID)) {
            String categoryWhere = BaseColumns._ID + "=" + getIntent().getStringExtra(Event.CATERGORY_ID);
            Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, categoryWhere, null, Category.DEFAULT_SORT_ORDER);
            if (categoryCursor.getCount() > 0) {
                categoryCursor.moveToFirst();

                categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
                categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex(BaseColumns._ID));
            }
        }
        // Each tap opens a fresh picker at the current field values, so it always starts at the
        // last chosen date.
        date.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener,
                        year, month, day);
                dialog.setTitle(R.string.event_date);
                dialog.show();
            }
        });

        doneDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog doneDateDialog = new DatePickerDialog(context, doneDateSetListener,
                        doneYear, doneMonth, doneDay);
                doneDateDialog.setTitle(R.string.event_done_date);
                doneDateDialog.show();
            }
        });

        // With no due date yet (dueYear 0), the picker starts at the event date rather than at the
        // 0 marker.
        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dueYear == 0) {
                    DatePickerDialog dueDateDialog = new DatePickerDialog(context, dueDateSetListener,
                            year, month, day);
                    dueDateDialog.setTitle(R.string.invoice_due);
                    dueDateDialog.show();
                } else {
                    DatePickerDialog dueDateDialog = new DatePickerDialog(context, dueDateSetListener,
                            dueYear, dueMonth, dueDay);
                    dueDateDialog.setTitle(R.string.invoice_due);
                    dueDateDialog.show();
                }

            }
        });

        // Both branches go through the same save routine, whose is_update check picks update or
        // insert. The screen closes only on a true result, so a missing title or a bad amount
        // keeps it open with the user's input.
        save.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (is_update) {
                    boolean value = updateEvent();
                    if (value == true) {
                        AddEvent.this.finish();
                    }
                } else {
                    boolean value = saveEvent();
                    if (value == true) {
                        AddEvent.this.finish();
                    }
                }
            }
        });

        cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AddEvent.this.finish();

            }
        });

        // Opens the template chooser; picking one overwrites most of the form's fields.
        template.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTemplatesList();
            }

        });

        // These run last so the text reflects whichever source (stored row, extras or defaults)
        // set the date fields; an unset due date renders as empty.
        updateDate();
        updateDoneDate();

        updateDueDate();

        // The share and delete popup exists only in update mode, because a new event has no stored
        // row to share or delete.
        if (is_update) {
            List<String> optionsList = new ArrayList<String>();
            // Each entry is "label::resourceId", which menuAdapter splits and onItemClick reads
            // back from the tag.
            optionsList.add(getString(R.string.menu_share) + "::" + R.string.menu_share);
            optionsList.add(getString(R.string.menu_delete) + "::" + R.string.menu_delete);

            popUpContents = new String[optionsList.size()];
            popUpContents = optionsList.toArray(popUpContents);
            // Must come after popUpContents is filled, since menuAdapter is built from that array.
            popupWindowMenu = popupWindowMenu();

            TextView addView = (TextView) findViewById(R.id.add);
            addView.setBackgroundResource(R.drawable.ic_action_overflow);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The popup drops down from the overflow button, shifted one pixel to the
                    // left.
                    popupWindowMenu.showAsDropDown(v, -1, 0);
                }
            });
        }
    }

    /**
     * Opens the partial payment list for this event, passing its id and current title as strings.
     * When the user comes back, onResume reloads the paid total and pending text.
     */
    void showPartialPayments() {

        Intent i = new Intent(context, PartialPaymentList.class);
        i.putExtra(PartialPayment.EVENT_ID, eventId + "");
        i.putExtra(Event.TITLE, eventTitle.getText().toString().trim());
        startActivity(i);
    }


    /**
     * Opens the calculator prefilled with the current amount converted to '.' form, for example
     * "12,5" becomes "12.5". The result comes back through onActivityResult under CALC_REQUEST.
     */
    private void showCalculator() {
        Intent i = new Intent(context, Calculator.class);

        i.putExtra(Utils.CALC_FROM_PAYMENT, 1);

        if (amount.getText().toString().length() > 0) {

            String amountValue = amount.getText().toString().replace(decimalSeperator, ".");

            i.putExtra(Event.AMOUNT, amountValue);
        }

        startActivityForResult(i, Utils.CALC_REQUEST);
    }

    /**
     * Only a calculator result with CALC_RESPONSE is used. Its "value" extra is a '.'-separated
     * string, converted to the local separator before it replaces the amount text. Other request
     * or result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Utils.CALC_REQUEST) {
            if (resultCode == Utils.CALC_RESPONSE) {
                String extrasAmount = (String) data.getExtras().get("value");

                extrasAmount = extrasAmount.replace(".", decimalSeperator);

                amount.setText(extrasAmount);
            }
        }
    }

    /**
     * Shows the date as day, short month name and year separated by two spaces each, for example
     * "5  <month>  " followed by the year; the month name comes from Utils.getMonthShortName for
     * the zero-based month.
     */
    private void updateDate() {
        String monthLabel = Utils.getMonthShortName(month, context);

        String showDate = day + "  " + monthLabel + "  " + year;
        date.setText(showDate);
    }

    private void updateDoneDate() {
        String monthLabel = Utils.getMonthShortName(doneMonth, context);

        String showDate = doneDay + "  " + monthLabel + "  " + doneYear;
        doneDate.setText(showDate);
    }


    /**
     * The 0 marker renders as an empty field, so a blank due field means no due date will be
     * saved.
     */
    private void updateDueDate() {
        if (dueYear == 0) {
            dueDate.setText("");
        } else {
            String monthLabel = Utils.getMonthShortName(dueMonth, context);

            String showDate = dueDay + "  " + monthLabel + "  " + dueYear;
            dueDate.setText(showDate);
        }

    }

    /**
     * Shows every category in a dialog built from the shared list layout, re-querying each time it
     * opens. Tapping a row copies its name and id into the form and closes the dialog. The
     * layout's add button opens AddCategory.
     */
    protected void showCategoriesList() {
        // Shadows the context field; both refer to this activity.
        Context context = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_layout,
                (ViewGroup) findViewById(R.id.list_layout));
        Button addToList = (Button) layout.findViewById(R.id.add);
        Button addTemplate = (Button) layout.findViewById(R.id.recursive_icon);
        addToList.setVisibility(View.GONE);
        addTemplate.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button back = (Button) layout.findViewById(R.id.style);

        if (Preferences.getIsShownBackButton(this.context)) {
            back.setBackgroundResource(R.drawable.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        ListView listView = (ListView) layout.findViewById(R.id.list);
        String[] from = new String[]{Category.CATERGORY_NAME};

        allCategoriesCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, null,
                null, Category.DEFAULT_SORT_ORDER);

        allCategoriesCursor.moveToFirst();

        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapterCategoryList(this, R.layout.list_item,
                allCategoriesCursor, from, new int[]{android.R.id.text1,
                android.R.id.text2});
        listView.setAdapter(cursorAdapter);

        // Divider height of 8 is passed through Utils.getDipsFromPixel before use.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider))); //set color
        listView.setDividerHeight(Utils.getDipsFromPixel(8, context)); //set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The id given to onItemClick is the row's _ID column, as cursor adapters report
                // it, so the loop scans the cursor for that row. If no row matches, the form is
                // left unchanged but the dialog still closes.
                allCategoriesCursor.moveToFirst();
                for (int i = 0; i < allCategoriesCursor.getCount(); i++) {

                    long catId = allCategoriesCursor.getLong(allCategoriesCursor.getColumnIndex(BaseColumns._ID));

                    if (id == catId) {
                        categoryName.setText(allCategoriesCursor.getString(allCategoriesCursor.getColumnIndex(Category.CATERGORY_NAME)));
                        categoryId = catId;
                        break;

                    } else {
                        allCategoriesCursor.moveToNext();
                    }

                }

                dialog.dismiss();
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.title);
        Utils.setTitleFont(title, this.context);
        title.setText(R.string.category);
        Button addCategory = (Button) layout.findViewById(R.id.add_to_list);
        addCategory.setText(R.string.add_category);
        addCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddCategory.class);

                startActivity(intent);

            }
        });

        cursorAdapter.notifyDataSetChanged();

        dialog.show();
    }


    /**
     * Same dialog pattern as the category list, filled from templates. A picked template
     * overwrites the title, event and paid dates, status, type, category, description, amount,
     * reminder and auto-pay. The reference number, phone and due date stay as they were.
     */
    private void showTemplatesList() {
        Context context = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_layout,
                (ViewGroup) findViewById(R.id.list_layout));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);

        final Dialog dialog = builder.create();

        Button addToList = (Button) layout.findViewById(R.id.add);
        Button addTemplate = (Button) layout.findViewById(R.id.recursive_icon);
        addToList.setVisibility(View.GONE);
        addTemplate.setVisibility(View.GONE);

        Button back = (Button) layout.findViewById(R.id.style);

        if (Preferences.getIsShownBackButton(this.context)) {
            back.setBackgroundResource(R.drawable.back);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });
        } else {
            back.setVisibility(View.GONE);
        }

        ListView listView = (ListView) layout.findViewById(R.id.list);
        String[] from = new String[]{Template.TITLE};

        templateCursor = managedQuery(Template.CONTENT_URI, Templates.PROJECTION, null,
                null, Template.DEFAULT_SORT_ORDER);

        templateCursor.moveToFirst();

        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapterEventList(this, R.layout.list_item,
                templateCursor, true, false, from, new int[]{android.R.id.text1,
                android.R.id.text2});
        listView.setAdapter(cursorAdapter);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider))); //set color
        listView.setDividerHeight(Utils.getDipsFromPixel(8, context)); //set height

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                templateCursor.moveToFirst();
                for (int i = 0; i < templateCursor.getCount(); i++) {

                    long templateColumnId = templateCursor.getLong(templateCursor.getColumnIndex(BaseColumns._ID));

                    if (id == templateColumnId) {
                        eventTitle.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.TITLE)));


                        // The template's event date becomes both the event date and the paid date.
                        DateSerializer dateSerializer = new DateSerializer(templateCursor.getLong(templateCursor.getColumnIndex(Event.EVENT_DATE)));
                        year = dateSerializer.getYear();
                        month = dateSerializer.getMonth();
                        day = dateSerializer.getDay();

                        doneYear = year;
                        doneMonth = month;
                        doneDay = day;

                        int statusValue = templateCursor.getInt(templateCursor.getColumnIndex(Event.STATUS));
                        int typeValue = templateCursor.getInt(templateCursor.getColumnIndex(Event.TYPE));

                        if (statusValue == Utils.TASK_STATE_UNPAID) {
                            status.setSelection(0);
                        } else if (statusValue == Utils.TASK_STATE_PAID) {
                            status.setSelection(1);
                        } else {
                            status.setSelection(0);
                        }


                        if (typeValue == Utils.TYPE_PAYABLE) {
                            type.setSelection(0);
                        } else if (typeValue == Utils.TYPE_RECEIVABLE) {
                            type.setSelection(1);
                        } else {
                            type.setSelection(0);
                        }


                        // The category id comes from the template and is confirmed against the
                        // category table; the name is filled in only when that row exists.
                        categoryId = templateCursor.getLong(templateCursor.getColumnIndex(Template.CATERGORY_ID));

                        String categoryWhere = BaseColumns._ID + "=" + categoryId;

                        Cursor categoryCursor = managedQuery(Category.CONTENT_URI, CategoryList.PROJECTION, categoryWhere, null, Category.DEFAULT_SORT_ORDER);
                        if (categoryCursor.getCount() > 0) {
                            categoryCursor.moveToFirst();
                            categoryName.setText(categoryCursor.getString(categoryCursor.getColumnIndex(Category.CATERGORY_NAME)));
                            categoryId = categoryCursor.getLong(categoryCursor.getColumnIndex(BaseColumns._ID));
                        }


                        description.setText(templateCursor.getString(templateCursor.getColumnIndex(Event.DESCRIPTION)));


                        // Formatted like the loaded amount in onCreate: at most three decimals,
                        // trailing zeros dropped.
                        double amountDoubleValue = templateCursor.getDouble(templateCursor.getColumnIndex(Template.AMOUNT));

                        DecimalFormat doubleformat = new DecimalFormat("###.###");
                        String eventAmount = (doubleformat.format(amountDoubleValue)) + "";


                        eventAmount = eventAmount.replace(".", decimalSeperator);

                        amount.setText(eventAmount);

                        int remindBeforeValue = templateCursor.getInt(templateCursor.getColumnIndex(Template.REMIND_BEFORE));
                        if (remindBeforeValue == Utils.REMINDER_BEFORE_NO_REMINDER) {
                            remindBefore.setSelection(0);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_SAME_DAY) {
                            remindBefore.setSelection(1);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_ONE_DAY) {
                            remindBefore.setSelection(2);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_TWO_DAYS) {
                            remindBefore.setSelection(3);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_THREE_DAYS) {
                            remindBefore.setSelection(4);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_FOUR_DAYS) {
                            remindBefore.setSelection(5);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_FIVE_DAYS) {
                            remindBefore.setSelection(6);
                        } else if (remindBeforeValue == Utils.REMINDER_BEFORE_WEEK) {
                            remindBefore.setSelection(7);
                        }

                        // A template can tick the auto-pay box; one without auto-pay leaves the
                        // box as it was.
                        int is_auto_pay = templateCursor.getInt(templateCursor.getColumnIndex(Template.IS_AUTO_PAY));

                        if (is_auto_pay == Utils.AUTO_PAY_YES) {
                            autoPayCheckBox.setChecked(true);
                        }

                        // Redraws the two dates this template changed; the due date is not
                        // touched.
                        updateDate();
                        updateDoneDate();
                        break;

                    } else {
                        templateCursor.moveToNext();
                    }
                }
                dialog.dismiss();
            }
        });
        TextView title = (TextView) layout.findViewById(R.id.title);
        Utils.setTitleFont(title, this.context);
        title.setText(R.string.templates);
        Button addTemplateButton = (Button) layout.findViewById(R.id.add_to_list);
        addTemplateButton.setText(R.string.add_template);
        addTemplateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddTemplate.class);

                startActivity(intent);

            }
        });

        cursorAdapter.notifyDataSetChanged();

        dialog.show();
    }


    /**
     * Checks the input, builds the full row and writes it. It returns false, after a toast and
     * without writing, when the title is blank or the amount does not parse. Otherwise it inserts
     * or updates, refreshes the widget and returns true.
     */
    private boolean saveEvent() {
        String title = eventTitle.getText().toString().trim();
        if (title.length() == 0) {
            Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Built with no arguments and used only for CREATED_DATE on insert.
        DateSerializer dateSerializer = new DateSerializer();

        ContentValues values = new ContentValues(10);
        values.put(Event.TITLE, title);

        // A blank amount is saved as "0". The local separator is swapped for '.', so in a locale
        // using "," the text "12,5" becomes "12.5" and parses to 12.5. Text such as "1,2,3"
        // becomes "1.2.3", fails to parse and aborts the save. The column receives the converted
        // string, not the double.
        String eventAmount = amount.getText().toString().trim();

        if (eventAmount.trim().equals("")) {
            eventAmount = "0";
        }
        eventAmount = eventAmount.replace(decimalSeperator, ".");
        double dEventAmount = 0;
        try {
            dEventAmount = Double.parseDouble(eventAmount);
            values.put(Event.AMOUNT, eventAmount);
        } catch (Exception e) {
            Toast.makeText(context, R.string.invalid_amount, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Both values are as last loaded by updatePendingAmount; for a new event they are still 0
        // and false.
        values.put(Event.PAID_AMOUNT, paidAmountValue);
        if (isPartialPayment) {
            values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_YES);
        } else {
            values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_NO);
        }


        // Dates are serialized with hour and minute set to 0, so only the day part counts.
        DateSerializer dateSerializer2 = new DateSerializer(year, month, day, 0, 0);

        values.put(Event.EVENT_DATE, dateSerializer2.getSerializedDate());

        DateSerializer doneDateSerializer = new DateSerializer(doneYear, doneMonth, doneDay, 0, 0);

        // The paid date is written even when the status is unpaid; in that case it holds the event
        // date or whatever was last picked.
        values.put(Event.PAID_DATE, doneDateSerializer.getSerializedDate());

        values.put(Event.CATERGORY_ID, categoryId);

        // The status is recovered from the shown label text, so a label that matches neither
        // resource string is saved as unpaid.
        String taskStatus = status.getSelectedItem().toString();
        if (taskStatus.equals(resources.getString(R.string.status_unpaid))) {
            values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
        } else if (taskStatus.equals(resources.getString(R.string.status_paid))) {
            values.put(Event.STATUS, Utils.TASK_STATE_PAID);
        } else {
            values.put(Event.STATUS, Utils.TASK_STATE_UNPAID);
        }

        String taskType = type.getSelectedItem().toString();
        if (taskType.equals(resources.getString(R.string.payable))) {
            values.put(Event.TYPE, Utils.TYPE_PAYABLE);
        } else if (taskType.equals(resources.getString(R.string.receivable))) {
            values.put(Event.TYPE, Utils.TYPE_RECEIVABLE);
        } else {
            values.put(Event.TYPE, Utils.TYPE_PAYABLE);
        }

        values.put(Event.REFERENCE_NUMBER, referenceNo.getText().toString());
        values.put(Event.DESCRIPTION, description.getText().toString().trim());
        values.put(Event.PH_NUMBER, phNumber.getText().toString().trim());

        // Label-to-constant mapping, the reverse of the index mapping in onCreate; unmatched text
        // is saved as no reminder.
        String mRemindBefore = remindBefore.getSelectedItem().toString();
        if (mRemindBefore.equals(resources.getString(R.string.remind_before_no_reminder))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);

        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_same_day))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_SAME_DAY);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_one_day))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_ONE_DAY);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_two_days))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_TWO_DAYS);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_three_days))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_THREE_DAYS);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_four_days))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FOUR_DAYS);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_five_days))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_FIVE_DAYS);
        } else if (mRemindBefore.equals(resources.getString(R.string.remind_before_week))) {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_WEEK);
        } else {
            values.put(Event.REMIND_BEFORE, Utils.REMINDER_BEFORE_NO_REMINDER);
        }

        // The reminder timestamp is derived by Utils.calculateReminderDate from the reminder
        // constant just stored and the serialized event date, so it must come after both.
        long reminder_date = Utils.calculateReminderDate(values.getAsInteger(Event.REMIND_BEFORE), dateSerializer2.getSerializedDate());
        values.put(Event.REMINDER_DATE, reminder_date);

        // An update keeps the bill's original creation date.
        if (!is_update)
            values.put(Event.CREATED_DATE, dateSerializer.getSerializedDate());


        // Partial payments override the chosen status. For example, with an amount of 100 and
        // payments totalling 100 or more, the bill is stored as paid even if the spinner says
        // unpaid. Without partial payments the spinner's choice stands.
        if (paidAmountValue >= dEventAmount && isPartialPayment) {
            values.put(Event.STATUS, Utils.TASK_STATE_PAID);
        }

        // An unset due date is stored as 0, which onCreate reads back as "no due date".
        if (dueYear == 0) {
            values.put(Event.INVOICE_DUE, 0);
        } else {
            DateSerializer dueDateSerializer = new DateSerializer(dueYear, dueMonth, dueDay, 0, 0);
            values.put(Event.INVOICE_DUE, dueDateSerializer.getSerializedDate());
        }

        if (autoPayCheckBox.isChecked()) {
            values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_YES);
        } else {
            values.put(Event.IS_AUTO_PAY, Utils.AUTO_PAY_NO);
        }


        // An update targets the row at the intent's data URI plus eventId; an insert always goes
        // to Event.CONTENT_URI.
        if (is_update) {
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);

            getContentResolver().update(uri, values, null, null);
        } else {
            getContentResolver().insert(Event.CONTENT_URI, values);
        }
        // The widget refresh runs after every successful insert or update.
        updateWidget();

        return true;
    }

    /**
     * Shares saveEvent's body; the is_update check inside saveEvent makes this path update the
     * row.
     */
    private boolean updateEvent() {
        return saveEvent();

    }

    /**
     * Inflates the option menu and adds any alternative-category activities for this event's data
     * URI. For a new event, delete and share are hidden and disabled, since no row exists yet.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.event_option_menu, menu);


        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, AddEvent.class), null, intent, 0, null);


        if (!is_update) {
            MenuItem delete = menu.findItem(R.id.menu_delete);
            delete.setEnabled(false);
            delete.setVisible(false);

            MenuItem share = menu.findItem(R.id.menu_share);
            share.setEnabled(false);
            share.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The URI is built before the switch; in the delete case it names the edited row. Save goes
     * through the Save button's click handler, so its validation and closing apply. Delete removes
     * the row, refreshes the widget and closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);

        switch (item.getItemId()) {

            case R.id.menu_save:
                save.performClick();
                return true;

            case R.id.menu_delete:
                getContentResolver().delete(uri, null, null);
                updateWidget();
                finish();
                return true;

            case R.id.menu_cancel:
                finish();
                return true;
            case R.id.menu_share:
                shareBill();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Broadcasts APPWIDGET_UPDATE to WidgetProvider with the ids of all of its placed widgets, so
     * each one redraws with the changed data.
     */
    void updateWidget() {

        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Each pause runs Utils.updateAutoPayEvents. In update mode, if partial payments now cover the
     * on-screen amount, the amount, paid status, paid total, flag and paid date are written to the
     * row at once, even without pressing Save. Otherwise nothing is written here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Utils.updateAutoPayEvents(getBaseContext());

        if (is_update) {
            ContentValues values = new ContentValues();

            String eventAmount = amount.getText().toString().trim();

            if (eventAmount.trim().equals("")) {
                eventAmount = "0";
            }
            // Same amount conversion as in saveEvent; an amount that fails to parse ends the
            // method without writing anything.
            eventAmount = eventAmount.replace(decimalSeperator, ".");
            double dEventAmount = 0;
            try {
                dEventAmount = Double.parseDouble(eventAmount);
                values.put(Event.AMOUNT, eventAmount);
            } catch (Exception e) {
                return;
            }
            if (paidAmountValue >= dEventAmount && isPartialPayment) {
                values.put(Event.STATUS, Utils.TASK_STATE_PAID);
                values.put(Event.PAID_AMOUNT, paidAmountValue);

                if (isPartialPayment) {
                    values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_YES);
                } else {
                    values.put(Event.HAS_PARTIAL_PAYMENT, Utils.HAS_PARTIAL_PAYMENTS_NO);
                }
                DateSerializer doneDateSerializer = new DateSerializer(doneYear, doneMonth, doneDay, 0, 0);

                values.put(Event.PAID_DATE, doneDateSerializer.getSerializedDate());

                Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
                getContentResolver().update(uri, values, null, null);

            }

        }
    }

    /**
     * onResume also runs after onCreate, so the pending text is computed on the first start as
     * well as on return from the partial payment list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Tag", "Resume");
        if (is_update) {
            updatePendingAmount();
        }
    }

    /**
     * paidAmountValue and isPartialPayment follow the event's partial payment rows. With none,
     * for example after the last one was deleted, they go back to 0 and false.
     */
    private void updatePendingAmount() {
        // The query is used only to test whether any partial payment row exists; the sum itself
        // comes from DBProvider.getPaidPartialAmount. startManagingCursor ties the cursor to the
        // activity lifecycle.
        if (is_update) {
            String where = PartialPayment.EVENT_ID + " = " + eventId;

            Cursor cursor = context.getContentResolver().query(PartialPayment.CONTENT_URI, PartialPaymentList.PROJECTION, where,
                    null, PartialPayment.DEFAULT_SORT_ORDER);
            startManagingCursor(cursor);

            if (cursor.getCount() > 0) {
                paidAmountValue = DBProvider.getPaidPartialAmount(context, eventId);
                isPartialPayment = true;
            } else {
                paidAmountValue = 0;
                isPartialPayment = false;
            }
            updatePendingAmountText();
        } else {
            return;
        }

    }

    /**
     * Shows the pending text only in update mode with partial payments; in every other case it
     * clears the text.
     */
    private void updatePendingAmountText() {
        if (is_update) {
            if (isPartialPayment) {
                // The amount is taken from the text field rather than from the stored row, so the
                // message reflects unsaved edits once it is recomputed.
                String eventAmount = amount.getText().toString() + "";
                if (eventAmount.trim().equals("")) {
                    eventAmount = "0";
                }
                eventAmount = eventAmount.replace(decimalSeperator, ".");
                double eventAmountValue = 0;
                try {
                    eventAmountValue = Double.parseDouble(eventAmount);
                } catch (Exception e) {
                    // an unparsable amount counts as zero
                }
                // With amount 100 and 120 paid, the result is -20; it is negated to 20.0 and the
                // text reports the overpayment. With 60 paid, "40.0" is shown as
                // pending. An exact match shows that the total is paid.
                double actualPendingAmount = eventAmountValue - paidAmountValue;
                if (actualPendingAmount < 0) {
                    // The difference is turned into a string and formatted by
                    // Preferences.getFormattedCurrency; the sign is dropped first for the overpaid
                    // case.
                    String formatedPaidText = Preferences.getFormattedCurrency(context, (-actualPendingAmount) + "");
                    pendingAmount.setText("Paid " + formatedPaidText + " more");
                } else if (actualPendingAmount > 0) {
                    String formatedPendingText = Preferences.getFormattedCurrency(context, actualPendingAmount + "");
                    pendingAmount.setText("Pending " + formatedPendingText + " more");
                } else {
                    pendingAmount.setText("Paid Total Amount");
                }

            } else {
                pendingAmount.setText("");
            }

        } else {
            pendingAmount.setText("");
        }
    }

    /**
     * Builds a focusable popup, 160 units wide as converted by Utils.getDipsFromPixel, whose list
     * lists popUpContents. Its rows send clicks to this activity's onItemClick.
     */
    public PopupWindow popupWindowMenu() {

        PopupWindow popupWindow = new PopupWindow(this);
        ListView listView = new ListView(this);
        listView.setAdapter(menuAdapter(popUpContents));
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(this);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(Utils.getDipsFromPixel(160, getBaseContext()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listView);
        return popupWindow;
    }

    /**
     * Each row is a new white, 20-size TextView holding the label, with the resource id string in
     * its tag. The "::" split requires labels that do not themselves contain "::".
     */
    private ArrayAdapter<String> menuAdapter(String menuArray[]) {
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray) {
            public View getView(int position, View convertView, ViewGroup parent) {
                String name_id[] = getItem(position).split("::");
                String name = name_id[0];
                String id = name_id[1];
                TextView tv = new TextView(AddEvent.this);
                tv.setText(name);
                tv.setTag(id);
                tv.setTextSize(20);
                tv.setPadding(10, 10, 10, 10);
                tv.setTextColor(Color.WHITE);
                return tv;
            }
        };
    }

    /**
     * The tapped row plays a brief 10 ms fade, the popup closes, and the resource id in the row's
     * tag selects the action: delete removes the row, refreshes the widget and finishes; share
     * opens the share chooser.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The cast holds because menuAdapter creates the row views with AddEvent.this as their
        // context.
        AddEvent parentactivity = (AddEvent) view.getContext();
        Animation fadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        fadeInAnimation.setDuration(10);
        view.startAnimation(fadeInAnimation);
        parentactivity.popupWindowMenu.dismiss();


        final int selectedId = Integer.parseInt(((TextView) view).getTag().toString());


        if (selectedId == R.string.menu_delete) {
            Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
            getContentResolver().delete(uri, null, null);
            updateWidget();
            finish();
        } else if (selectedId == R.string.menu_share) {
            shareBill();
        }
    }

    /**
     * Builds a plain-text summary from the current form, including unsaved edits, and sends it
     * through a chooser with the title as subject. Dates print as day-month-year with the month
     * shifted to one based: day 5 with month index 2 prints as "5-3-" and the year.
     */
    void shareBill() {
        String name = "Name : " + eventTitle.getText().toString() + "\n";
        String mDate = "Date : " + day + "-" + (month + 1) + "-" + year + "\n";
        String mAmount = "Amount : " + amount.getText().toString() + "\n";
        String mCategory = "Category : " + categoryName.getText().toString() + "\n";
        String mStatus = "Status : " + status.getSelectedItem().toString() + "\n";
        String mDoneDate = "";
        // The paid date line appears only when the status spinner shows the paid label.
        if (status.getSelectedItem().toString().equals(resources.getString(R.string.status_paid))) {
            mDoneDate = "Paid Date : " + doneDay + "-" + (doneMonth + 1) + "-" + doneYear + "\n";
        }

        String mType = "Type : " + type.getSelectedItem().toString() + "\n";
        String mInvoiceDue = "";
        // The due date line appears only when a due date is set, that is when dueYear is above 0.
        if (dueYear > 0) {
            mInvoiceDue = "Last Date : " + dueDay + "-" + (dueMonth + 1) + "-" + dueYear + "\n";
        }

        String mPhNumber = "";

        // The phone line needs both the show-phone preference and a non-empty number.
        if (Preferences.getIsShowPhNumber(context) && phNumber.getText().toString().trim().length() > 0) {
            mPhNumber = "Ph Number : " + phNumber.getText().toString() + "\n";
        }

        // The description comes last, after a blank line.
        String desc = "\n" + description.getText().toString();

        String messageSubject = eventTitle.getText().toString();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, name + mDate + mAmount + mCategory + mStatus
                + mDoneDate + mType + mInvoiceDue + mPhNumber + desc);
        share.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)));
    }
}
