package com.quavivia.android.bills.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * On SDK 35 files are saved through ACTION_CREATE_DOCUMENT: this answers the picker an activity
 * started with a file of the test's own, as the user picking a place would.
 */
final class Documents {
	static File answer(Activity activity, String title, String type) throws IOException {
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
		assertEquals(title, picker.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(type, picker.getType());
		File file = File.createTempFile("document", null);
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return file;
	}
}
