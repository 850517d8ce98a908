/*
 * Shows one news item chosen by the "id" intent extra, and closes at once if the extra is missing.
 * onCreate reads the item from the current city's database, fills the text views and starts a
 * Downloader for the news image, with this activity as its callback. Later, onFileFinished shows
 * the image or onError shows a placeholder, and onAllDownloadsFinished hides the progress bar. The
 * action bar adds text zoom out and zoom in buttons, which act on the description through
 * changeZoom, and a share button.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.DownloadCallback;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ScreenUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

public class NewsDetailActivity extends Activity implements DownloadCallback {

	private News news;
	/**
	 * Description text size in dp, seeded from the view's current size and then changed by
	 * changeZoom.
	 */
	private float currentZoom;
	private TextView textViewNewsDescription;
	private ActionBar actionBar;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Retrieve the news ID passed in the intent
		if (getIntent().getExtras() == null) {
			finish();
		} else {
			int id = getIntent().getExtras().getInt("id", -1);
			if (id == -1) {
				finish();
			} else {
				// Search for the news and fill the views with content
				DBObject db = new DBObject(this, PreferencesTool
						.getCurrentCity(this));
				db.open();
				news = db.getNews(id);
				db.close();
				TextView title = (TextView) findViewById(R.id.textViewNewsTitle);
				TextView date = (TextView) findViewById(R.id.textViewNewsDate);
				textViewNewsDescription = (TextView) findViewById(R.id.textViewNewsDescription);
				TextView hash = (TextView) findViewById(R.id.textViewNewsHashtag);

				title.setText(news.getTitle());
				textViewNewsDescription.setText(news.getDescription());
				date.setText(DateTimeUtilities.dateToString(news.getDate(),
						true));
				// Concatenating with "" makes the value a String, so the text overload of setText
				// is used whatever type getHashtag returns.
				hash.setText("" + news.getHashtag());
				// getTextSize reports pixels, so it is converted to dp to match the unit
				// changeZoom applies. For example, 28 px at density 2 gives 14 dp.
				currentZoom = ScreenUtilities.pxToDp(this,
						textViewNewsDescription.getTextSize());
				// Ask for downloading the image
				Downloader dl = new Downloader(this);
				// The image is saved under the current city's files directory, with a name derived
				// from the news image reference.
				dl.setCustomDestination(new CitiesFilesManager(this)
						.getFilesDir(PreferencesTool.getCurrentCity(this)));
				dl.getFile(news.getImage(),
						Constants.getNewsImageFileName(news.getImage()));
				dl.setCallback(this);
				dl.setDownloadIfPresentInCache(false);
				dl.execute();
				pb = (ProgressBar) findViewById(R.id.progressBarNewsLoading);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the time the window gains focus the view has been laid out, so its width is known and
		// its height can be set to keep the NEWS_IMAGE_WIDTH to NEWS_IMAGE_HEIGHT ratio.
		if (hasFocus) {
			// Adapt the image height to its width keeping the same ratio
			ComponentUtilities.adaptViewHeight(findViewById(R.id.imageViewNews),
					Constants.NEWS_IMAGE_WIDTH, Constants.NEWS_IMAGE_HEIGHT);
		}
	}

	// Manage click on options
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

	// Create the menu items zoom in/out/share
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item1 = menu.add("");
		item1.setIcon(R.drawable.icon_zoom_minus).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// true means reduce, so the minus icon shrinks the description text.
						changeZoom(true);
						return false;
					}
				});
		item1.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem item2 = menu.add("");
		item2.setIcon(R.drawable.icon_zoom_plus).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						changeZoom(false);
						return false;
					}
				});
		item2.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem item = menu.add("");
		item.setIcon(R.drawable.icon_share).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The city name is looked up on each share from the city database, using the city
				// id stored in preferences.
				CityDBObject db = new CityDBObject(NewsDetailActivity.this);
				db.open();
				int cityId = PreferencesTool.getCurrentCity(NewsDetailActivity.this);
				String cityName = db.getCity(cityId).getName();
				db.close();
				// The share text is built from the news title and hashtag plus the city id and
				// name, and is sent as plain text through the system chooser.
				String message = Constants.makeShareFullText(news.getTitle(), cityId, cityName, news.getHashtag());
				intent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(Intent.createChooser(intent, "Share with"));
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Progress is shown only by the indeterminate bar, so the step-by-step progress callbacks do
	 * nothing.
	 */
	@Override
	public void onFileDownloadProgress(int pos, int total) {	}

	@Override
	public void onPostProgress(int pos, int total) {	}

	@Override
	public void onListDownloadProgress(int currentItem, int items) {	}

	@Override
	public void onFileFinished(String source, File dest) {
		// Set the image when it has finished its download
		Bitmap bmp = BitmapFactory.decodeFile(dest.getAbsolutePath());
		ImageView image = (ImageView) findViewById(R.id.imageViewNews);
		image.setImageBitmap(bmp);
	}

	@Override
	public void onAllDownloadsFinished() {
		pb.setVisibility(View.GONE);
	}

	/**
	 * The size is set in dp, the unit currentZoom holds, so each step is 1 dp: 14 becomes 13 or 15.
	 * A decrease that falls below 1 is set back to 1, and there is no upper bound.
	 */
	private void changeZoom(boolean reduce) {
		if (reduce) {
			currentZoom -= 1;
			if (currentZoom < 1) {
				currentZoom = 1;
			}
		} else {
			currentZoom += 1;
		}
		textViewNewsDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentZoom);
	}

	@Override
	public void onError(String source) {
		// Show a placeholder image when the download failed
		ImageView image = (ImageView) findViewById(R.id.imageViewNews);
		image.setImageResource(R.drawable.image_not_found);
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
