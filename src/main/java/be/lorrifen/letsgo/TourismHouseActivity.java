/*
 * Shows the details of one information record for the current city, chosen by the integer "type"
 * extra: address, contact texts, a schedule, a title, a downloaded picture and a map marker.
 * onCreate reads the first matching record from the city database and fills the views. It then
 * starts the picture download through getPic and centres the map on the record's coordinates. It
 * finishes early when there are no extras or no usable record. A touch listener on the transparent
 * image view keeps the ScrollView from taking gestures while a finger is down or moving, and
 * titleTextClick folds and unfolds sections.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.misc.ScheduleConverter;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.List;

public class TourismHouseActivity extends FragmentActivity {

	private GoogleMap map;
	private ActionBar actionBar;
	/**
	 * Set in onCreate before getPic runs, because getPic reads the image name from it.
	 */
	private GlobalInformation info;
	private ImageView transparentImageView;
	private ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_house);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map is used later without a null check, for the marker and the camera.
		map = mMapFragment.getMap();
		map.setMyLocationEnabled(true);

		// finish() only schedules closing and does not stop this method, so the nested else
		// branches are what keep the rest of onCreate from running without data.
		if (getIntent().getExtras() == null)
			finish();
		else {
			int type = getIntent().getExtras().getInt("type");
			DBObject db = new DBObject(this,
					PreferencesTool.getCurrentCity(this));
			// The database is opened for the single query and closed right after; the returned
			// list is used after the close.
			db.open();

			List<GlobalInformation> infos = db.getInformations(type);
			db.close();

			// Either an empty list or a null first entry ends the activity; only the first record
			// is ever shown.
			if (infos.size() == 0)
				finish();
			else {
				info = infos.get(0);

				if (info == null)
					finish();
				else {
					// Set information texts
					TextView addressView = (TextView) findViewById(R.id.textViewAddress);
					addressView.setText(info.getAddress());

					TextView informationsView = (TextView) findViewById(R.id.textViewInformations);
					informationsView.setText(info.getInformations());

					TextView phoneView = (TextView) findViewById(R.id.textViewPhone);
					phoneView.setText(info.getPhone());

					TextView websiteView = (TextView) findViewById(R.id.textViewWebsite);
					websiteView.setText(info.getWebsite());

					TextView mailView = (TextView) findViewById(R.id.textViewMail);
					mailView.setText(info.getEmail());

					TextView textView = (TextView) findViewById(R.id.textViewSchedule);
					// Both arrays get seven entries that makeSchedule fills; when it returns false
					// the table is not added and a fixed fallback text is shown instead.
					int[] startTimes = new int[7];
					int[] endTimes = new int[7];
					if (ScheduleConverter.makeSchedule(info.getSchedule(),
							startTimes, endTimes)) {
						((LinearLayout) findViewById(R.id.linearLayoutScheduleTable))
								.addView(ScheduleConverter.makeScheduleView(
										this, startTimes, endTimes));
						textView.setText(info.getScheduleInfo());
					} else {
						textView.setText("Horaires inconnus");
					}
					//title and hashTag
					textView = (TextView) findViewById(R.id.textViewTitle);
					TextView tvh = (TextView) findViewById(R.id.textViewHashTag);
					// Only types 0 and 4 set the title, the action bar title and the hash tag
					// label, to "1" and "2"; any other type keeps the layout's default texts.
					switch (type) {
					case 0:
						textView.setText(R.string.button_communal_administration);
						actionBar
								.setTitle(R.string.button_communal_administration);
						tvh.setText("1");
						break;
					case 4:
						textView.setText(R.string.text_tourism_house);
						actionBar.setTitle(R.string.text_tourism_house);
						tvh.setText("2");
						break;
					}
					

					// Set image
					getPic();

					sv = (ScrollView) findViewById(R.id.scrollView1);
					transparentImageView = (ImageView) findViewById(R.id.imageViewTransparent);
					transparentImageView
							.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									// DOWN and MOVE block the ScrollView from intercepting and
									// return false, so the event is not consumed here and passes
									// on. UP gives control back to the ScrollView and consumes the
									// event.
									int action = event.getAction();
									switch (action) {
									case MotionEvent.ACTION_DOWN:
										// Disallow ScrollView to intercept
										// touch
										// events.
										sv.requestDisallowInterceptTouchEvent(true);
										// Disable touch on transparent view
										return false;

									case MotionEvent.ACTION_UP:
										// Allow ScrollView to intercept touch
										// events.
										sv.requestDisallowInterceptTouchEvent(false);
										return true;

									case MotionEvent.ACTION_MOVE:
										sv.requestDisallowInterceptTouchEvent(true);
										return false;

									default:
										return true;
									}
								}
							});

					// Set the map position
					LatLng pos = info.getCoordinates();
					// The zoom comes from the current city's settings, not from the record.
					MarkerOptions opt = new MarkerOptions().position(pos);
					map.addMarker(opt);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos,
							CityDBObject.getCurrentCityMapZoom(this)));
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs each time the window gains focus, when views have measured sizes, and adjusts the
		// image container's height with the arguments 4 and 3.
		if (hasFocus) {
			ComponentUtilities.adaptViewHeight(
					findViewById(R.id.relativeLayoutTourismHouseImage), 4, 3);
		}
	}

	/**
	 * Shows the progress bar in place of the image and downloads the record's picture into the
	 * current city's files directory, even when a cached copy exists.
	 */
	private void getPic() {
		findViewById(R.id.progressBarImageLoading).setVisibility(View.VISIBLE);
		findViewById(R.id.imageViewTourismHouse).setVisibility(View.GONE);
		Downloader dl = new Downloader(this);
		dl.setDownloadIfPresentInCache(false);
		dl.setCustomDestination(new CitiesFilesManager(this)
				.getFilesDir(PreferencesTool.getCurrentCity(this)));
		dl.getFile(info.getImage(),
				Constants.getInformationsImageName(info.getImage()));
		// The callback is attached after getFile but before execute, so it is in place when the
		// download starts.
		dl.setCallback(new DownloadCallback() {

			@Override
			public void onPostProgress(int pos, int total) {
			}

			@Override
			public void onListDownloadProgress(int currentItem, int items) {
			}

			@Override
			public void onFileFinished(String source, File dest) {
				ImageView iv = (ImageView) findViewById(R.id.imageViewTourismHouse);
				iv.setImageBitmap(BitmapFactory.decodeFile(dest
						.getAbsolutePath()));
			}

			@Override
			public void onFileDownloadProgress(int pos, int total) {
			}

			@Override
			public void onError(String source) {
			}

			@Override
			public void onAllDownloadsFinished() {
				findViewById(R.id.progressBarImageLoading).setVisibility(
						View.GONE);
				findViewById(R.id.imageViewTourismHouse).setVisibility(
						View.VISIBLE);
			}
		});
		dl.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button closes the screen, and the item is still passed on to the superclass.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles taps on the three section titles: each tap hides or shows the section and sets the
	 * title to bold when it is open and to normal when it is closed.
	 */
	public void titleTextClick(View v) {
		switch (v.getId()) {
		case R.id.textViewInformationsTitle:
			if (findViewById(R.id.linearLayoutInformationsData).getVisibility() == View.VISIBLE) {
				findViewById(R.id.linearLayoutInformationsData).setVisibility(
						View.GONE);
				((TextView) findViewById(R.id.textViewInformationsTitle))
						.setTypeface(null, Typeface.NORMAL);
			} else {
				findViewById(R.id.linearLayoutInformationsData).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.textViewInformationsTitle))
						.setTypeface(null, Typeface.BOLD);
			}
			break;
		case R.id.textViewScheduleTitle:
			// Whether the schedule section counts as open is judged by the table's visibility
			// alone, and the text and the table are hidden together.
			if (findViewById(R.id.linearLayoutScheduleTable).getVisibility() == View.VISIBLE) {
				findViewById(R.id.textViewSchedule).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewScheduleTitle))
						.setTypeface(null, Typeface.NORMAL);
				findViewById(R.id.linearLayoutScheduleTable).setVisibility(
						View.GONE);
			} else {
				// When the section is reopened, the schedule text is shown again only if it holds
				// some text.
				if (!((TextView) findViewById(R.id.textViewSchedule)).getText()
						.equals(""))
					findViewById(R.id.textViewSchedule).setVisibility(
							View.VISIBLE);
				findViewById(R.id.linearLayoutScheduleTable).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.textViewScheduleTitle))
						.setTypeface(null, Typeface.BOLD);
			}
			break;
		case R.id.textViewAddressTitle:
			if (findViewById(R.id.textViewAddress).getVisibility() == View.VISIBLE) {
				findViewById(R.id.textViewAddress).setVisibility(View.GONE);
				((TextView) findViewById(R.id.textViewAddressTitle))
						.setTypeface(null, Typeface.NORMAL);
			} else {
				findViewById(R.id.textViewAddress).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.textViewAddressTitle))
						.setTypeface(null, Typeface.BOLD);
			}
			break;

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking starts here and stops in onStop, matching the activity's visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
