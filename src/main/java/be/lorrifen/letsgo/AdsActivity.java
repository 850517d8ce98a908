/*
 * Shows the promoted ads in a swipeable pager that moves to the next ad every five seconds and
 * keeps a "current/total" counter under it. onStart loads the ads for the current time from the
 * current city's database and installs the adapter and listeners. onResume starts a Timer whose
 * background task advances selectedPage, wrapping to zero, and posts the index to a Handler that
 * moves the pager on the main thread. Touching the pager restarts the timer, and onPause cancels
 * it. selectedPage is shared by the timer task, the page listener and the handler.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import be.lorrifen.letsgo.adapters.AdPagerAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Ad;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.lang.ref.WeakReference;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsActivity extends Activity {
	ViewPager pager;
	AdPagerAdapter itemAdapter;
	/**
	 * Index of the page on screen; written by the page listener on the main thread and by the
	 * timer task on the timer thread.
	 */
	int selectedPage;
	private Handler pageChangedHandler;
	private Timer adTimer;
	/**
	 * In milliseconds; used as both the first delay and the period between advances.
	 */
	private static final int TIMER_DELAY = 5000;
	private TextView textViewPageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		textViewPageCount = (TextView) findViewById(R.id.textViewPageCount);

		// Created here, on the main thread, so its messages are handled where views may be
		// changed.
		pageChangedHandler = new PageChangeHandler(AdsActivity.this);

		findViewById(R.id.buttonAdsPurchaseOrder).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AdsActivity.this,
								WebbrowserActivity.class);
						intent.putExtra("url",
								Constants.URL_ADS_ORDER);
						startActivity(intent);
					}
				});

		pager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshAds();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			ComponentUtilities.adaptViewHeight(
					findViewById(R.id.viewpager),
					Constants.AD_IMAGE_WIDTH, Constants.AD_IMAGE_HEIGHT);
		}
	}

	private void refreshAds() {
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();

		// The time is passed in seconds: 1,700,000,000,000 ms becomes 1,700,000,000.
		List<Ad> ads = db.getPromotedPlaces(GregorianCalendar.getInstance()
				.getTimeInMillis() / 1000, true);
		db.close();

		Log.d("LetsGO", "ads to display : " + ads.size());

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so position 2 of 5 ads shows "3/5"; storing it lets
				// the timer continue from a page the user swiped to.
				textViewPageCount.setText((position + 1) + "/"
						+ itemAdapter.getCount());
				selectedPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		itemAdapter = new AdPagerAdapter(ads);
		pager.setAdapter(itemAdapter);

		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A cancelled Timer cannot be scheduled again, so resetTimer builds a new one;
				// returning false leaves the touch to the pager so swiping still works.
				if (adTimer != null) {
					adTimer.cancel();
					resetTimer();
				}

				return false;
			}
		});

		// The pager starts on page 0, before any onPageSelected call.
		textViewPageCount.setText("1/" + itemAdapter.getCount());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timer thread while the activity is hidden; onResume creates a fresh timer.
		adTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resetTimer();
	}

	private void resetTimer() {
		adTimer = new Timer();
		adTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				selectedPage += 1;
				// Wraps to the first ad: with 3 ads, page 2 becomes 3 and is reset to 0.
				if (selectedPage >= itemAdapter.getCount()) {
					selectedPage = 0;
					
				}
				
				// The page index travels in Message.what, since the timer thread must not touch
				// the pager itself.
				pageChangedHandler.sendEmptyMessage(selectedPage);
			}

		}, TIMER_DELAY, TIMER_DELAY);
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
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Static, holding the activity only through a weak reference, so queued messages do not keep
	 * the activity alive.
	 */
	private static class PageChangeHandler extends Handler {
		private final WeakReference<AdsActivity> callback;

		public PageChangeHandler(AdsActivity dCallback) {
			callback = new WeakReference<AdsActivity>(dCallback);
		}

		@Override
		public void handleMessage(Message msg) {
			obtainMessage();
			AdsActivity a = callback.get();
			// Smooth-scrolls to the page; the page change also fires onPageSelected, which updates
			// the counter.
			a.pager.setCurrentItem(msg.what, true);
		}
	}
}
