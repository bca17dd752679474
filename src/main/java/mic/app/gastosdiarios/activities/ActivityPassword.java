/*
 * Decides where to send the user when created. When the "protection" preference is "si", it shows
 * a password form. OK opens ActivityMain if the typed text equals the stored "password"
 * preference, and shows a toast otherwise. Close finishes the screen. The recover link asks for
 * confirmation, then writes a mail subject and a body holding the stored password into preferences
 * and launches GmailApi. Without protection, it goes straight to ActivityWelcome on first open and
 * to ActivityMain afterwards.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Pattern;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.KeyStore;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityPassword extends AppCompatActivity {


	/**
	 * Set on every onCreate and returned by the public getInstance, so it always holds the most
	 * recently created instance.
	 */
	private static Activity activityPassword;

	private Function func;
	private SharedPreferences preferences;
	private CustomDialog dialog;
	private String protection;
	private String password;

	




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new KeyStore(this);
		func = new Function(this);
		dialog = new CustomDialog(this, this);

		activityPassword = this;
		preferences = func.getSharedPreferences();
		// When the keys were never written, protection falls back to "no" and the password to an
		// empty string.
		protection = preferences.getString("protection", "no");
		password = preferences.getString("password", "");



		// A layout is set only in this branch; otherwise the activity shows nothing of its own and
		// only starts the next screen.
		if (protection.equals("si")) {
			setContentView(R.layout.activity_password);

			Theme appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
			appTheme.setRelativeLayout(R.id.relativeLayoutMain);

			new SetAnalytics(this, this, getClass().getSimpleName());


			appTheme.setLayoutMain(R.id.layoutMain);
			appTheme.setScrollMain(R.id.scrollMain);
			appTheme.setTextView(R.id.text1);

			Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(true);
			}

			final ImageView imagePadlock = (ImageView) findViewById(R.id.imagePadlock);
			final EditText editPassword = appTheme.setEditText(R.id.editPassword);
			Button buttonOk = appTheme.setButton(R.id.buttonOk);
			Button buttonClose = appTheme.setButton(R.id.buttonClose);
			TextView textRecover = appTheme.setTextView(R.id.textRecover);


			imagePadlock.setClickable(false);

			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String pass = editPassword.getText().toString();

					// Exact, case-sensitive comparison against the value read in onCreate; a
					// password stored after creation is not seen until the activity is created
					// again.
					if (password.equals(pass)) {
						startActivity(new Intent(ActivityPassword.this, ActivityMain.class));
						overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
					} else {
						func.toast(R.string.message_toast_07);
					}
				}
			});

			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			textRecover.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogAskBeforeSendMail();
				}
			});



		} else {

			// first_open defaults to true, so when the key has never been written the user goes to
			// ActivityWelcome.
			boolean firstOpen = preferences.getBoolean("first_open", true);

			if (firstOpen) {
				startActivityWelcome();
			} else {
				startActivityMain();
			}

		}

	}



	private void startActivityMain() {
		startActivity(new Intent(this, ActivityMain.class));
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}


	private void startActivityWelcome() {
		startActivity(new Intent(this, ActivityWelcome.class));
	}




	private void dialogAskBeforeSendMail() {

		// Only OK sends the mail; both buttons dismiss the dialog.
		final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

		TextView text = dialog.setTextDialog(R.id.textBody);
		Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
		Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

		text.setText(R.string.message_question_07);

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMail();
				dlg.dismiss();
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});


		dlg.show();

	}


	/**
	 * Passes the message to GmailApi through preferences instead of Intent extras, so the values
	 * are applied before startActivity. An empty "mail_send_to" and a false "mail_visible" are
	 * written as they are; the body is the localized password label followed by the stored
	 * password.
	 */
	private void sendMail() {

		SharedPreferences preferences = func.getSharedPreferences();
		SharedPreferences.Editor edit = preferences.edit();

		edit.putBoolean("mail_visible", false);
		edit.putString("mail_send_to", "");
		edit.putString("mail_subject", func.getAppNameAndVersion());
		edit.putString("mail_body", func.getstr(R.string.dialog_password) + ": " + password);
		edit.apply();

		startActivity(new Intent(this, GmailApi.class));

	}


	private String getUserAccount() {
		String user = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			Account[] accounts = AccountManager.get(this).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					user = account.name;
					break;
				}
			}
		}

		return user;
	}



	/**
	 * Returns the most recently created ActivityPassword, or null if none has been created yet in
	 * this process.
	 */
	public static Activity getInstance() {
		return activityPassword;
	}

}
