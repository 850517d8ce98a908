/*
 * Collects a user name, a password and, when signing up, a real name, and posts them with the city
 * and platform to the login or signup endpoint through a Downloader. The reply is written to a
 * cache file and read back in the callback, which turns its lines into a map and decides on
 * "status" alone. Every failure path, whether a bad status, an unreadable file or a download
 * error, goes through showError. The fields are found in onCreate before send can run.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.FileUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Logs the user in, or signs up a new account when "new account" is checked (which asks for the
 * real name too). The server replies one "key=value" a line; "status=0" means success and comes
 * with id, token, realname and username, which are stored in the preferences. The screen then
 * returns RESULT_OK. Any other reply shows an error and leaves the screen open.
 */
public class LoginActivity extends Activity {

	/**
	 * Set once in onCreate; send reads their current text on every tap.
	 */
	private EditText editTextUserName;
	private EditText editTextPassword;
	private EditText editTextRealName;
	private CheckBox checkBoxSignUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		editTextRealName = (EditText) findViewById(R.id.editTextRealName);
		checkBoxSignUp = (CheckBox) findViewById(R.id.checkBoxSignUp);

		// The real name is only asked when signing up.
		checkBoxSignUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editTextRealName.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});

		findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Read at send time, so it picks both the required fields and the endpoint.
		boolean signUp = checkBoxSignUp.isChecked();
		String userName = editTextUserName.getText().toString();
		String password = editTextPassword.getText().toString();
		String realName = editTextRealName.getText().toString();

		// The real name is only required when signing up; a hidden field may still hold text, but
		// it is neither checked nor sent on login. Any empty field shows a dialog and sends
		// nothing.
		if (userName.equals("") || password.equals("") || (signUp && realName.equals(""))) {
			ComponentUtilities.makeSimpleAlertDialog(this, R.string.dialog_title_error,
					R.string.dialog_message_login_fields_empty, R.string.button_ok).show();
			return;
		}

		Downloader dl = new Downloader(this);
		dl.setDestination(Downloader.DEST_CACHE);
		dl.setDownloadIfPresentInCache(true);
		dl.setCallback(new DownloadCallback() {

			@Override
			public void onPostProgress(int pos, int total) {
			}

			@Override
			public void onListDownloadProgress(int currentItem, int items) {
			}

			@Override
			public void onFileFinished(String source, File dest) {
				try {
					// The whole reply is read into one string before parsing.
					String res = FileUtilities.inputStreamToString(new FileInputStream(dest));
					// One "key=value" a line
					Map<String, String> values = new HashMap<String, String>();
					for (String line : res.split("\n")) {
						// A line needs '=' after at least one character: "status = 0" gives status
						// to "0", while "=x" or a line without '=' is skipped. Keys and values are
						// trimmed, which also drops a trailing '\r', and a repeated key keeps its
						// last value.
						int eq = line.indexOf('=');
						if (eq > 0) {
							values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
						}
					}
					// A reply without a status line gives null here and counts as failure.
					if ("0".equals(values.get("status"))) {
						PreferencesTool prefs = new PreferencesTool(LoginActivity.this);
						// A success reply must carry a numeric id, or parseInt throws.
						prefs.setUserId(Integer.parseInt(values.get("id")));
						prefs.setToken(values.get("token"));
						prefs.setRealName(values.get("realname"));
						prefs.setUserName(values.get("username"));
						// Counts as a fresh check, so LoginChecker does not ask the server again
						// right away.
						prefs.setLastLoginTime(Calendar.getInstance().getTimeInMillis());
						// Callers see RESULT_OK only on this path; closing through Up leaves the
						// default result.
						setResult(RESULT_OK);
						finish();
					} else {
						showError();
					}
				} catch (IOException e) {
					showError();
				}
			}

			@Override
			public void onFileDownloadProgress(int pos, int total) {
			}

			@Override
			public void onError(String source) {
				showError();
			}

			@Override
			public void onAllDownloadsFinished() {
			}
		});

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The city id is sent as text.
		params.add(new BasicNameValuePair("city", "" + PreferencesTool.getCurrentCity(this)));
		params.add(new BasicNameValuePair("username", userName));
		params.add(new BasicNameValuePair("password", password));
		params.add(Constants.getPlatformPair());
		if (signUp) {
			// The real name is sent only on signup, and only then is the signup endpoint used.
			params.add(new BasicNameValuePair("realname", realName));
			dl.postFile(Constants.API_SIGNUP, "signup", params);
		} else {
			dl.postFile(Constants.API_LOGIN, "login", params);
		}
		// Starts the request; the callback runs later, when the reply file or an error arrives.
		dl.execute();
	}

	/**
	 * One generic message serves every failure, so the user is not told which one happened.
	 */
	private void showError() {
		ComponentUtilities.makeSimpleAlertDialog(this, R.string.dialog_title_error,
				R.string.message_error_unknown_try_again_later, R.string.button_ok).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
