/*
 * Copies the app's SQLite file between internal storage and external storage, as backup and
 * restore. Export writes either to a fixed folder on shared external storage or to the app's own
 * external files folder. Restore first checks that the source opens as a database with a payments
 * table, then asks the user in a dialog and copies only on Yes. Each path reports its outcome by
 * toast, so callers pass a Context that can show UI, and restore builds a Dialog, so it runs on
 * the main thread. All copying goes through copyFile, which overwrites its target.
 */
package com.quavivia.android.bills.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DBExportImport
{

    /**
     * DEBUGGING: Debugging tag
     */
    public static final String TAG = DBExportImport.class.getName();

    /**
     * Name of the database
     */
    public static final String DATABASE_NAME = "smbills.db";

    /**
     * Name of the database table
     */
    public static final String DATABASE_TABLE = "payments";

    /**
     * Name of package
     */
    public static final String PACKAGE_NAME = "com.quavivia.android.bills.trail";

    /**
     * Application name
     */
    public static final String APP_NAME = "Bills Monitor Free";

    // Backup directory on external storage
    protected final static File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_NAME);

    /**
     * Backup database file name
     */
    public static final String IMPORT_FILE_NAME = "Bills Monitor";
    /**
     * Resolves to <external storage>/Bills Monitor Free/Bills Monitor.db, the same path exportDb
     * writes, so restoreDb reads back what exportDb saved. This path and DATABASE_DIRECTORY are
     * both fixed once, when the class is first loaded.
     */
    protected final static File IMPORT_FILE = new File(DATABASE_DIRECTORY, IMPORT_FILE_NAME + ".db");

    /**
     * Attempts to save the database to an external location.
     * 
     * @return a Boolean indicating success (true) or failure (false)
     */
    public static boolean exportDb(Context context)
    {
        // Only the read-write mounted state passes, so no file work is tried when external storage
        // is absent or read-only.
        if (!SdIsPresent())
        {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        File backupDB = DATABASE_DIRECTORY;

        File ExportFile = new File(backupDB, IMPORT_FILE_NAME + ".db");
        File DbFile = context.getDatabasePath(DATABASE_NAME); // Current DB
        // The folder must exist before createNewFile runs, because that call throws an IOException
        // when the parent directory is missing.
        if (!backupDB.exists())
        { // Check to see if the directory exists
            backupDB.mkdirs();
        }
        try
        {
            // Returns false, with no error, when a previous backup is already there. copyFile then
            // overwrites that file.
            ExportFile.createNewFile();
            copyFile(DbFile, ExportFile); // Copy it
            Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Attempts to restore the database from the external location, after the user confirms.
     * 
     * @return a Boolean indicating success (true) or failure (false)
     */
    public static boolean restoreDb(Context context)
    {
        if (!SdIsPresent())
        {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }

        // The Yes listener below captures this, so it must stay effectively final.
        File impFile = IMPORT_FILE;
        final File newFile = context.getDatabasePath(DATABASE_NAME);

        if (!impFile.exists())
        {
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            return false;
        }
        // On failure checkDbIsValid has already shown its own toast, so this branch only returns.
        if (!checkDbIsValid(impFile, context))
        {
            return false;
        }

        // The dialog layout must provide the title, tvmessagedialogtext, bmessageDialogYes and
        // bmessageDialogNo views. If any is missing, findViewById returns null and the setText
        // calls below throw.
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        // Back dismisses the dialog the same way No does, and the database is left untouched.
        dialog.setCancelable(true);
        Resources res = context.getResources();
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button btnOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button btnNO = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.restore_title);
        dialogText.setText(res.getString(R.string.restore_alert));
        btnOK.setText(res.getString(R.string.yes));
        btnNO.setText(res.getString(R.string.no));

        btnOK.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // The dialog is dismissed before the copy, which then runs on the UI thread inside
                // this click. Its outcome is shown only by toast.
                dialog.dismiss();
                try
                {
                    // Makes sure the target exists, then copyFile replaces the current database's
                    // bytes with the backup's.
                    newFile.createNewFile();
                    copyFile(impFile, newFile);
                    Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
                } catch (IOException e)
                {
                    Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnNO.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
        // True only means the dialog was shown. The user may still choose No, and a failed copy is
        // reported by toast alone.
        return true;
    }

    /**
     * Opens impFile read-only and runs a distinct query over every column of the payments table.
     * The cursor is never read, so an empty table still passes. A file that is not SQLite, or that
     * lacks the table, throws, and the method returns false. Each failure shows the
     * no_restore_file toast before returning.
     */
    protected static boolean checkDbIsValid(File impFile, Context context)
    {
        // Test to see if impFile is a valid database file; both are closed whether or not the
        // query succeeds.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(impFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cur = db.query(true, DATABASE_TABLE, null, null, null, null, null, null, null))
        {
        } catch (IllegalArgumentException e)
        {
            Log.d(TAG, "Database valid but not the right type");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (SQLiteException e)
        {
            Log.d(TAG, "Database file is invalid.");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        } catch (Exception e)
        {
            // Any other failure means the file can't be used for a restore
            Log.d(TAG, "checkDbIsValid encountered an exception");
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies src over dst in a single transferTo call, from offset 0 to the source's current size.
     * The input channel opens before the try, so a missing src throws straight to the caller.
     * After that, both channels are closed in finally whether or not the transfer fails, and any
     * IOException reaches the caller.
     */
    private static void copyFile(File src, File dst) throws IOException
    {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            // Opening without append empties dst first, so an existing file is fully replaced, not
            // appended to.
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e)
        {
            throw e;
        } finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Checks if there is an SD card installed on the device
     * 
     * @return a Boolean indicating whether an SD card is installed or not
     */
    public static boolean SdIsPresent()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * get the file where the app data will be stored
     */
    public static File getAppDataDirectoryDBFile(Context context)
    {

        final File dir = context.getExternalFilesDir(null);
        // For a files folder D, this yields D/Bills Monitor Free.db, a name taken from APP_NAME,
        // not from IMPORT_FILE_NAME.
        return new File(dir.getPath() + File.separator + APP_NAME + ".db");
    }

    /**
     * Save the app data directory database
     * 
     * @param showMessage whether to show a message on success
     * @return whether it was able to export or not
     */
    public static boolean exportDbToAppDataDirectory(Context context, boolean showMessage)
    {
        // The target is on external storage, so this uses the same mounted check as exportDb.
        if (!SdIsPresent())
        {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
            return false;
        }
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        File ExportFile = getAppDataDirectoryDBFile(context);
        try
        {
            // Skips createNewFile when an earlier export is present. copyFile overwrites the file
            // either way.
            if (!ExportFile.exists())
            {
                ExportFile.createNewFile();
            }
            copyFile(dbFile, ExportFile); // Copy it
            // showMessage gates only the success toast. The error toast below always appears.
            if (showMessage)
            {
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * restores app data directory database to internal database
     * 
     * @param impFile the database file to restore from
     */
    public static void restoreDBFromAppDataDirectory(File impFile, Context context)
    {
        // Validates before any UI is built, so an unusable file never reaches the confirm dialog.
        if (!checkDbIsValid(impFile, context))
        {
            Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();

            return;
        }
        // The Yes listener captures this. The confirm-then-copy flow that follows is the same as
        // in restoreDb, but this method returns nothing, so callers learn the outcome only from
        // toasts.
        final File newFile = context.getDatabasePath(DATABASE_NAME);

        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources res = context.getResources();
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
        Button btnOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        Button btnNO = (Button) dialog.findViewById(R.id.bmessageDialogNo);

        dialogTitle.setText(R.string.restore_title);
        dialogText.setText(res.getString(R.string.restore_alert));
        btnOK.setText(res.getString(R.string.yes));
        btnNO.setText(res.getString(R.string.no));

        btnOK.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                try
                {
                    newFile.createNewFile();
                    copyFile(impFile, newFile);
                    Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
                } catch (IOException e)
                {
                    Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnNO.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Returns right after showing the dialog. The copy happens later, and only if Yes is
        // clicked.
        dialog.show();

    }

}
