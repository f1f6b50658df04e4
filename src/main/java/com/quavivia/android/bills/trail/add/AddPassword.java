/*
 * Sets, changes or removes the app password and its hint, stored in Preferences. onCreate picks
 * the mode from whether a password is stored. With none, the old-password row is hidden and save
 * sets a new password. With one, save changes it and cancel removes it, and both require the typed
 * old password to match. updatePassword checks the old password and then hands off to
 * savePassword, which validates the new entry and stores it with the hint.
 */
package com.quavivia.android.bills.trail.add;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavivia.android.bills.trail.Preferences;
import com.quavivia.android.bills.trail.R;
import com.quavivia.android.bills.trail.Utils;

public class AddPassword extends Activity {
	EditText newPassword, oldPassword, newPasswordAgain, hint;
	Button save, cancel;
	/**
	 * Fixed once in onCreate; it decides both the button labels and which handler each button
	 * runs.
	 */
	boolean isPasswordProtected = false;
	TableRow oldPasswordRow;
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_password);

		resources = getResources();
		TextView title = (TextView)findViewById(R.id.title);
		Utils.setTitleFont(title, this);
		title.setText(R.string.password);
		Button cart_icon = (Button) findViewById(R.id.recursive_icon);
		Button add_event_icon = (Button) findViewById(R.id.add);
		add_event_icon.setVisibility(View.GONE);
		cart_icon.setVisibility(View.GONE);
		Button back_style = (Button) findViewById(R.id.style);
		if (Preferences.getIsShownBackButton(getBaseContext())) {
			back_style.setBackgroundResource(R.drawable.back);
			back_style.setVisibility(View.VISIBLE);
			back_style.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			back_style.setVisibility(View.GONE);
		}
		oldPasswordRow = (TableRow) findViewById(R.id.old_password_row);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		newPasswordAgain = (EditText) findViewById(R.id.new_password_again);
		hint = (EditText) findViewById(R.id.hint);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		// A null stored password means no protection, which is also the state that removePassword
		// leaves behind.
		if ((Preferences.getPassword(getBaseContext())) == null) {
			isPasswordProtected = false;
		} else {
			isPasswordProtected = true;
		}

		if (isPasswordProtected) {
			save.setText(R.string.change_password);
			cancel.setText(R.string.remove_password);
		} else {
			oldPasswordRow.setVisibility(View.GONE);
			save.setText(R.string.set_password);
			cancel.setText(R.string.cancel);
		}

		save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (isPasswordProtected) {
					updatePassword();
				} else {
					savePassword();
				}
			}
		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (isPasswordProtected) {
					removePassword();
				} else {
					finish();
				}
			}
		});

		// Prefills any saved hint so that saving without editing the hint keeps it.
		String passwordHint = Preferences.getPasswordHint(getBaseContext());
		if (passwordHint != null) {
			hint.setText(passwordHint);
		}
	}

	/**
	 * Checks run in order and the first failure shows its message and returns without saving. An
	 * empty entry fails first, then anything shorter than five characters ("abcd" fails), then a
	 * mismatch with the repeated entry. On success the password and hint are stored and the screen
	 * closes.
	 */
	protected void savePassword() {
		String newPass = newPassword.getText().toString();
		String newPassAgain = newPasswordAgain.getText().toString();
		if (newPass.length() == 0) {
			Toast.makeText(
					getBaseContext(),
					resources.getString(R.string.empty_newpassword),
					Toast.LENGTH_LONG).show();
			return;
		} else if (newPass.length() < 5) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.newpassword_length),
					Toast.LENGTH_LONG).show();
			return;
		} else if (!newPass.equals(newPassAgain)) {
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.newpassword_match),
					Toast.LENGTH_LONG).show();
			return;
		}
		String pwsdHint = hint.getText().toString();
		Preferences.savePassword(getBaseContext(), newPass);
		Preferences.savePasswordHint(getBaseContext(), pwsdHint);
		Toast.makeText(getBaseContext(),
				resources.getString(R.string.newpassword_updated),
				Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * The old password must equal the stored one exactly; only then does the new-password
	 * validation in savePassword run.
	 */
	protected void updatePassword() {
		String oldPass = oldPassword.getText().toString();
		if (oldPass.length() == 0) {
			Toast.makeText(
					getBaseContext(),
					resources.getString(R.string.empty_oldpassword),
					Toast.LENGTH_LONG).show();
		} else if (!Preferences.getPassword(getBaseContext()).equals(oldPass)) {
			Toast.makeText(
					getBaseContext(),
					resources.getString(R.string.incorrect_oldpassword),
					Toast.LENGTH_LONG).show();
		} else {
			savePassword();
		}
	}

	/**
	 * Uses the same old-password checks as updatePassword, then stores null for both password and
	 * hint, which switches the next visit of this screen back to set mode.
	 */
	protected void removePassword() {
		String oldPass = oldPassword.getText().toString();
		if (oldPass.length() == 0) {
			Toast.makeText(
					getBaseContext(),
					resources.getString(R.string.empty_oldpassword),
					Toast.LENGTH_LONG).show();
		} else if (!Preferences.getPassword(getBaseContext()).equals(oldPass)) {
			Toast.makeText(
					getBaseContext(),
					resources.getString(R.string.incorrect_oldpassword),
					Toast.LENGTH_LONG).show();
		} else {
			Preferences.savePassword(getBaseContext(), null);
			Preferences.savePasswordHint(getBaseContext(), null);
			Toast.makeText(getBaseContext(),
					resources.getString(R.string.password_removed),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
