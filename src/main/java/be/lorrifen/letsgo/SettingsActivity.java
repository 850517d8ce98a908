/*
 * Settings screen for the current city: it shows who is signed in, keeps three notification
 * switches in step with PreferencesTool, and lets the user force a data reload, download every
 * image the city database refers to, or delete the downloaded files. onCreate reads the stored
 * preferences once to fill the views, and each handler then changes preferences or files and calls
 * the matching refresh method so the screen follows. Signing in goes through LoginActivity and
 * comes back through onActivityResult, while the image download queues all its files on one
 * Downloader before running it and reports progress into a modal dialog.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsActivity extends Activity {

	private TextView textViewFileCount;
	private TextView textViewFileSize;
	private PreferencesTool prefs;
	/**
	 * Request code for LoginActivity; onActivityResult checks it to know the login screen has
	 * returned.
	 */
	private static final int REQUEST_LOGIN = 42;
	/**
	 * These views and the dialog are bound each time the download dialog opens, and the download
	 * callback writes into them, so they must be set before execute is called.
	 */
	ProgressBar currentFileProgressBar;
	ProgressBar allFilesProgressBar;
	Dialog updateDialog;
	DBObject db;
	Downloader dl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Created before the refresh calls, since each of them reads it.
		prefs = new PreferencesTool(this);
		refreshLoginTextView();
		refreshImagesSize();
		refreshNotifyCheckboxes();

	}

	/**
	 * The same button serves both states: connectionButtonClick reads the same stored user id to
	 * choose between logging out and opening LoginActivity.
	 */
	private void refreshLoginTextView() {
		TextView tv = (TextView) findViewById(R.id.textViewUserInformations);
		Button b = (Button) findViewById(R.id.buttonConnectDisconnect);
		if (prefs.hasUserId()) {
			tv.setText(getResources().getString(R.string.text_settings_user_realname) + " " + prefs.getRealName() + "\n" +
					getResources().getString(R.string.text_settings_user_name) + " " + prefs.getUserName());
			b.setText(R.string.button_disconnect);
		} else {
			tv.setText(R.string.text_settings_user_no_connection);
			b.setText(R.string.button_connection);
		}

	}

	/**
	 * Each box is checked from its stored value before its listener is attached, so this first
	 * setChecked does not write the preference back; after that every toggle is saved at once.
	 */
	private void refreshNotifyCheckboxes() {
		CheckBox cb = (CheckBox) findViewById(R.id.checkBoxPushAlerts);
		cb.setChecked(prefs.hasAlertsEnabled());
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setAlerts(isChecked);
			}
		});
		
		CheckBox cb2 = (CheckBox) findViewById(R.id.checkBoxNotify2h);
		cb2.setChecked(prefs.hasNotifications2h());
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setNotifications2h(isChecked);
			}
		});
		
		CheckBox cb3 = (CheckBox) findViewById(R.id.checkBoxNotify24h);
		cb3.setChecked(prefs.hasNotifications24h());
		cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.setNotifications24h(isChecked);
				
			}
		});
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// The up arrow enabled in onCreate just closes this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Signed in: posts a logout request with the city, user id, token and platform, then clears
	 * the local login and relabels the button. Signed out: opens LoginActivity and waits for its
	 * result.
	 */
	public void connectionButtonClick(View v) {
		PreferencesTool prefs = new PreferencesTool(this);
		if (prefs.hasUserId()) {
			Downloader dl = new Downloader(this);
			dl.setDestination(Downloader.DEST_CACHE);
			dl.setDownloadIfPresentInCache(true);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("city", PreferencesTool.getCurrentCity(this) + ""));
			params.add(new BasicNameValuePair("id", prefs.getUserId() + ""));
			params.add(new BasicNameValuePair("token", prefs.getToken()));
			params.add(Constants.getPlatformPair());
			dl.postFile(Constants.API_LOGOUT, "logout", params);
			dl.execute();
			// Runs only after the parameters are built, since they read the user id and token from
			// the stored login.
			prefs.logout();
			refreshLoginTextView();
		} else {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, REQUEST_LOGIN);
		}
	}

	public void buttonReloadAllClick(View v) {
		reloadAllData();

	}

	/**
	 * The force flag is passed with the current city; no result is awaited, so this screen is not
	 * refreshed afterwards.
	 */
	private void reloadAllData() {
		Intent i = new Intent(this, UpdateActivity.class);
		i.putExtra("city", PreferencesTool.getCurrentCity(SettingsActivity.this));
		i.putExtra("force", true);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login leaves the text as it was.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			refreshLoginTextView();
		}
	}

	/**
	 * Queues on one Downloader every image URL from events, promoted events, places, promoted
	 * places, remarkable places, informations and news, each under its own file-name scheme, in
	 * the current city's files folder. The database is closed before execute, as all URLs are
	 * already queued by then.
	 */
	public void buttonDownloadAllImagesClick(View v) {
		updateDialog = new Dialog(this);
		// Not cancellable: the only way it closes is from onAllDownloadsFinished.
		updateDialog.setCancelable(false);
		updateDialog.setContentView(R.layout.dialog_settings_update);
		updateDialog.setTitle(R.string.dialog_title_updating);
		updateDialog.show();
		textViewFileCount = (TextView) updateDialog.findViewById(R.id.textViewFileCount);
		textViewFileSize = (TextView) updateDialog.findViewById(R.id.textViewFileProgress);
		currentFileProgressBar = (ProgressBar) updateDialog.findViewById(R.id.progressBarCurrentFile);
		allFilesProgressBar = (ProgressBar) updateDialog.findViewById(R.id.progressBarAllFiles);
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		Downloader dl = new Downloader(this);
		dl.setCustomDestination(new CitiesFilesManager(this).getFilesDir(PreferencesTool.getCurrentCity(this)));
		dl.setDownloadIfPresentInCache(false);
		Cursor cr = db.getAllEventsCursor();
		while (cr.moveToNext()) {
			String url = DBObject.getS(cr, "image");
			dl.getFile(url, Constants.getEventFileName(url)); 
		}
		cr.close();
		// The pair's value is the URL fetched; its name only builds the saved file name.
		for (NameValuePair p : db.getAllPromotedEvents()) {
			dl.getFile(p.getValue(), Constants.getEventAdFileName(p.getName()));
		}

		cr = db.getAllPlacesCursor();
		while (cr.moveToNext()) {
			String url = DBObject.getS(cr, "image");
			dl.getFile(url, Constants.getPlaceImageFileName(url));
		}
		cr.close();
		for (NameValuePair p : db.getAllPromotedPlaces()) {
			dl.getFile(p.getValue(), Constants.getPlaceAdFileName(p.getName()));
		}
		List<RemarkablePlace> places = db.getRemarkablePlaces();
		// Remarkable-place images go to the city's visits folder, where their readers look; this
		// creates it when missing.
		CitiesFilesManager.getCurrentCityVisitsDir(this);
		for (RemarkablePlace d : places) {
			// Each remarkable place is read at image indexes 0 to 9, and null or empty slots are
			// skipped.
			for (int i = 0; i < 10; i++) {
				String img = d.getImage(i);
				if (img != null && !img.equals(""))
					dl.getFile(img, "visits/" + Constants.getRemarkableSlideImageName(d.getImage(i)));
			}
		}
		cr = db.getInformationsWithImages();
		while (cr.moveToNext()) {
			String url = DBObject.getS(cr, "image");
			dl.getFile(url, Constants.getInformationsImageName(url));
		}
		cr.close();
		
		cr = db.getNewsCursor();
		while (cr.moveToNext()) {
			String url = DBObject.getS(cr, "image");
			dl.getFile(url, Constants.getNewsImageFileName(url));
		}
		cr.close();
		db.close();
		// Set after queueing and before execute; only list progress, file progress and completion
		// touch the screen, the other events are ignored.
		dl.setCallback(new DownloadCallback() {

			@Override
			public void onPostProgress(int pos, int total) {
			}

			@Override
			public void onListDownloadProgress(int downloaded, int total) {
				// The maximum is set on each call, because the total arrives only with the
				// progress event.
				allFilesProgressBar.setMax(total);
				allFilesProgressBar.setProgress(downloaded);
				textViewFileCount.setText(getResources().getString(R.string.text_file_count_start) + " " + downloaded + "/" + total);
			}

			@Override
			public void onFileFinished(String source, File dest) {
			}

			@Override
			public void onFileDownloadProgress(int pos, int total) {
				currentFileProgressBar.setMax(total);
				currentFileProgressBar.setProgress(pos);
				// Shows both values in whole kB (1024 bytes): 2048 and 5000 show as "2kB / 4kB".
				textViewFileSize.setText(getResources().getString(R.string.text_file_size_progress) + " " + pos/1024 + "kB / "   + total/1024 + "kB");
			}

			@Override
			public void onError(String source) {
			}

			@Override
			public void onAllDownloadsFinished() {
				// The dialog is dismissed here, then refreshImagesSize shows the new total.
				updateDialog.dismiss();
				ComponentUtilities.makeSimpleAlertDialog(SettingsActivity.this, R.string.dialog_title_updating, R.string.message_images_download_finished, R.string.button_ok).show();
				refreshImagesSize();
			}
		});
		dl.execute();

	}

	/**
	 * Deletes only plain files at the top of the city's folder; subfolders such as visits and
	 * their contents stay.
	 */
	public void buttonClearImagesClick(View v) {
		File internal = new CitiesFilesManager(this).getFilesDir(PreferencesTool.getCurrentCity(this));
		for (File f : internal.listFiles()) {
			if (!f.isDirectory())
				f.delete();
		}
		refreshImagesSize();
	}

	/**
	 * Update the total image size (including events ad images) (prints kB)
	 */
	private void refreshImagesSize() {
		long size = 0;
		File cache = new CitiesFilesManager(this).getFilesDir(PreferencesTool.getCurrentCity(this));
		for (File f: cache.listFiles()) {
			// Folders are left out like in buttonClearImagesClick: their own length is no image.
			if (!f.isDirectory())
				size += f.length();
		}
		// Integer division rounds down: 1536 bytes shows as 1kB.
		size /= 1024;

		TextView tv = (TextView) findViewById(R.id.textViewImagesSize);
		tv.setText(getResources().getString(R.string.text_settings_total_images_size) + " " + size + "kB");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics for this screen; onStop ends it, matching the visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
