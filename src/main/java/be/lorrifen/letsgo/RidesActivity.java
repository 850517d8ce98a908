/*
 * Lists the current city's rides from a database cursor. A tap on a ride opens a dialog with one
 * button for each of the ride's files. Picking a file hands its location to downloadFile, which
 * shows a progress dialog, downloads the file to external storage through a Downloader and then
 * opens it according to its extension. The list's database connection is held open for the
 * activity's whole life and released in onDestroy. createDialogForRide opens a second, short-lived
 * connection just to read one ride.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import be.lorrifen.letsgo.adapters.RideAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RideData;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.WebUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class RidesActivity extends Activity {
	private ActionBar actionBar;
	/**
	 * Holds the most recently built ride dialog. The button listeners dismiss whatever this field
	 * holds when they run.
	 */
	private Dialog rideDlg;
	private ProgressBar pdfDownloadBar;
	private Dialog downloadPDFDialog;
	private DBObject dbObj;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rides);
		this.actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		ListView lv = (ListView) findViewById(R.id.listViewRides);
		dbObj = new DBObject(this, PreferencesTool.getCurrentCity(this));
		// The database stays open because the adapter reads its rows from this cursor. Both are
		// closed in onDestroy.
		dbObj.open();
		lv.setAdapter(new RideAdapter(this, dbObj.getRidesCursor()));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row id is taken as the ride id passed to getRide.
				createDialogForRide((int)id);	
			}
		});

	}
	/**
	 * The dialog is built in code because the number of buttons depends on how many file slots the
	 * ride fills. If no slot is filled, the dialog is built but never shown, so the tap has no
	 * visible effect.
	 */
	private void createDialogForRide(int id) {
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		RideData ride = db.getRide(id);
		db.close();
		int fileCount = 0;
		rideDlg = new Dialog(this);
		rideDlg.setTitle(R.string.dialog_title_ride_selection);
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		Button b;
		String s;
		View.OnClickListener rideListener = new View.OnClickListener() {
			public void onClick(View v) {
				String s = (String) v.getTag();
				downloadFile(s);
				rideDlg.dismiss();
			}
		};
		// One button per available file, labelled A, B, C, ...
		for(int j=0; j<RideData.MAX_RIDES;j++) {
			s=ride.getFile(j);
			// Unused slots hold an empty string and do not advance fileCount, so the letters stay
			// consecutive. For example, slots "", "x", "y" give buttons A and B, since 65+0 is
			// 'A'.
			if(!s.equals("")) {
				b = new Button(this);
				b.setText(getResources().getString(R.string.button_ride_file) + " " + (char)(65+fileCount));
				// The tag carries the file location to the shared listener, which downloads the
				// file and closes the dialog.
				b.setTag(s);
				b.setOnClickListener(rideListener);
				contentLayout.addView(b);
				fileCount++;
			}
		}
		if(fileCount!=0) {
			b = new Button(this);
			b.setText(R.string.button_cancel);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rideDlg.dismiss();
				}
			});
			contentLayout.addView(b);
			rideDlg.setContentView(contentLayout);
			rideDlg.show();
		}
	}

	private void downloadFile(String source) {
		this.downloadPDFDialog = new Dialog(this);
		downloadPDFDialog.setContentView(R.layout.dialog_pdf_download);
		downloadPDFDialog.setTitle(R.string.text_loading_pdf);
		this.pdfDownloadBar = (ProgressBar) downloadPDFDialog.findViewById(R.id.progressBarCurrentFile);
		// Not cancellable, so the user waits until onAllDownloadsFinished dismisses it.
		downloadPDFDialog.setCancelable(false);
		downloadPDFDialog.show();
		Downloader dl = new Downloader(this);
		dl.setDestination(Downloader.DEST_SD);
		dl.setDownloadIfPresentInCache(false);
		// The local name is the part of source from its last slash, slash included: ".../r/a.pdf"
		// gives "/a.pdf". Source must contain a slash, since substring(-1) throws.
		dl.getFile(source, source.substring(source.lastIndexOf("/")));
		dl.setDownloadSubfolder("LetsGO");
		dl.setCallback(new DownloadCallback() {
			@Override
			public void onPostProgress(int pos, int total) {
			}
			@Override
			public void onListDownloadProgress(int currentItem, int items) {
			}
			@Override
			public void onFileFinished(String source, File dest) {
				// Files ending in ".pdf" (in any case), or with no dot at all in their name, go to an
				// external viewer. Everything else opens in the in-app browser.
				String uriString = "file://" + dest.getAbsolutePath();
				// For example, "route.PDF" has the suffix ".PDF", which matches once lowercased,
				// and goes to the external viewer. "route.html" opens in WebbrowserActivity.
				int lastDot = dest.getName().lastIndexOf('.');
				if(lastDot<0) {
					WebUtilities.openExternalUri(RidesActivity.this, uriString);
				} else {
					String suffix = dest.getName().substring(lastDot);
					if(suffix.toLowerCase().equals(".pdf")) {
						WebUtilities.openExternalUri(RidesActivity.this, uriString);
					} else {
						Intent i = new Intent(RidesActivity.this, WebbrowserActivity.class);
						i.putExtra("url", uriString);
						RidesActivity.this.startActivity(i);
					}
				}

			}
			@Override
			public void onFileDownloadProgress(int pos, int total) {
				// The maximum is set on every update, so the bar follows whatever total the
				// downloader reports.
				RidesActivity.this.pdfDownloadBar.setMax(total);
				RidesActivity.this.pdfDownloadBar.setProgress(pos);
			}
			@Override
			public void onError(String source) {
				ComponentUtilities.makeSimpleAlertDialog(RidesActivity.this, R.string.dialog_title_error,
						R.string.message_error_unknown_try_again_later, R.string.button_ok).show();
			}
			@Override
			public void onAllDownloadsFinished() {
				RidesActivity.this.downloadPDFDialog.dismiss();
			}
		});
		dl.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics tracker records this screen's
		// visible span.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the adapter's cursor before the database it reads from.
		super.onDestroy();
		((RideAdapter) ((ListView) findViewById(R.id.listViewRides)).getAdapter()).getCursor().close();
		dbObj.close();
	}
}
