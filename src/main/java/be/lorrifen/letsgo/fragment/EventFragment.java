/*
 * Shows all events of the current city in one list, topped by a rotating pager of promoted-event
 * ads. onCreateView first queues downloads for ad files not yet on disk. It then fills the list
 * behind a fixed-ratio spacer, scrolls near the first event that has not ended and wires the ad
 * pager. A Timer started in onResume and cancelled in onPause advances the pager every five
 * seconds; its ticks reach the main thread through a Handler, and a touch on the pager restarts
 * the countdown. selectedPage is shared by the swipe listener and the timer, so auto-advance
 * continues from the page the user left.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.adapters.AdPagerAdapter;
import be.lorrifen.letsgo.component.AdaptAdHeightListViewScrollListener;
import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Ad;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.list.items.FixedRatioSpacer;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.Downloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

public class EventFragment extends LetsGoTrackingFragment implements TitledView {
	private ListView listView;
	/**
	 * Both the first delay and the interval of the ad rotation, in milliseconds.
	 */
	private static final int TIMER_DELAY=5000;

	private ViewPager pager;


	private AdPagerAdapter itemAdapter;
	private Activity parentActivity;

	private TextView textViewPageCount;

	private Timer adTimer;
	/**
	 * Written by swipes on the main thread and by the timer thread, so volatile lets each see the
	 * other's last page.
	 */
	private volatile int selectedPage=0;
	
	/**
	 * Created on the main thread in onCreateView, so the messages it receives are handled there.
	 */
	private Handler pageChangedHandler;
	private FixedRatioRelativeLayout adsLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(getClass().getName(), "createView");
		View view = inflater.inflate(R.layout.fragment_event, null);
		parentActivity = getActivity();

		this.textViewPageCount = (TextView) view.findViewById(R.id.textViewPageCount);
		this.adsLayout = (FixedRatioRelativeLayout) view.findViewById(R.id.fixedRatioAdsLayout);

		// Must exist before onResume starts the timer, which sends page numbers through it.
		pageChangedHandler = new PageChangeHandler(this);

		pager = (ViewPager) view.findViewById(R.id.viewpager);
		downloadAllMissingAds();
		listView = (ListView) view.findViewById(R.id.listViewEvents);
		DBObject db = DBObject.getCurrentCityDB(parentActivity);
		db.open();
		List<ListAdaptable> items = new ArrayList<ListAdaptable>();
		TypedValue outValue = new TypedValue();
		getResources().getValue(R.dimen.ads_aspect, outValue, true);
		// The spacer, sized by the ads aspect ratio, takes list position 0, so each event's list
		// position is its loop index plus one.
		items.add(0, new FixedRatioSpacer(outValue.getFloat()));
		int firstNotFinishedIndex = -1;
		int i = 0;
		Date now = new Date();
		for (Event event : db.getAllEvents()) {
			items.add(event);
			// Keeps the loop index of the first event whose end date is still in the future.
			if(firstNotFinishedIndex==-1 && now.before(event.getEndDate()))
			{
				firstNotFinishedIndex = i;
			}
			i++;
		}
		// If every event has ended or there are none, the jump goes to the last row: with 3 events
		// the list holds 4 items and index 3 is the last event; with no events it is 0, the
		// spacer.
		if(firstNotFinishedIndex==-1)
		{
			firstNotFinishedIndex = items.size()-1;
		}
		SuperAdapter adapter = new SuperAdapter(parentActivity, items);
		db.close();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent i = new Intent(parentActivity, EventDetailActivity2.class);
				i.putExtra("id", (int)id);
				startActivity(i);
			}
		});
		// The loop index is used as a list position: index 1 selects position 1, the row just
		// above the first unfinished event.
		final int jumpIndex = firstNotFinishedIndex;
		// Deferred with post so the selection and the scroll listener are applied after
		// onCreateView has returned, not on the still unattached list.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(jumpIndex);
				listView.setOnScrollListener(new AdaptAdHeightListViewScrollListener(adsLayout));
			}
		});
		refreshAds();


		return view;
	}

	private void refreshAds()
	{
		DBObject db = new DBObject(parentActivity, PreferencesTool.getCurrentCity(parentActivity));
		db.open();
		// The current time in seconds (milliseconds divided by 1000) is passed to the
		// promoted-events query.
		List<Ad> ads = db.getPromotedEvents(GregorianCalendar.getInstance().getTimeInMillis()/1000l, true);
		db.close();
		Log.d("LetsGO", "ads to display : "+ads.size());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				textViewPageCount.setText((position+1)+"/"+itemAdapter.getCount());
				// Stored so the next timer tick advances from the page the user chose.
				selectedPage=position;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A YOUR_AD_HERE item is always appended, so the pager has at least one page and the
		// counter never reads "1/0".
		ads.add(new Ad("", 0, Ad.AdType.YOUR_AD_HERE));
		itemAdapter = new AdPagerAdapter(ads);
		pager.setAdapter(itemAdapter);
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Null until onResume first runs; after that, each touch replaces the timer, so
				// the next automatic move waits a full delay.
				if(adTimer!=null)
				{
					adTimer.cancel();
					resetTimer();	
				}
				// Returning false leaves the touch to the pager, so swiping still works.
				return false;
			}
		});
		textViewPageCount.setText("1/"+itemAdapter.getCount());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticks while the fragment is paused; a cancelled Timer cannot be rescheduled,
		// so onResume builds a new one.
		adTimer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		resetTimer();
	}

	/**
	 * The task runs on the Timer's own thread, so it only updates selectedPage and hands the page
	 * to the Handler rather than touching the pager. With 3 pages, starting from page 2 the
	 * sequence is 0, 1, 2, 0.
	 */
	private void resetTimer() {
		adTimer=new Timer();
		adTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				selectedPage++;
				if (selectedPage >= itemAdapter.getCount()) {
					selectedPage = 0;
				}

				pageChangedHandler.sendEmptyMessage(selectedPage);

			}
		}, TIMER_DELAY, TIMER_DELAY);
	}



	/**
	 * Checks each promoted event for its ad file on disk and queues downloads only for the missing
	 * ones. The pair name is parsed as the event id, and a non-numeric name throws
	 * NumberFormatException. The pair value is what Downloader.getFile receives, along with the
	 * file name from Constants.
	 */
	private void downloadAllMissingAds()
	{
		List<NameValuePair> missingAds=new ArrayList<NameValuePair>();
		DBObject db = new DBObject(parentActivity, PreferencesTool.getCurrentCity(parentActivity));
		db.open();
		for(NameValuePair pair : db.getAllPromotedEvents())
		{
			File file = CitiesFilesManager.getEventAdFile(parentActivity, Integer.parseInt(pair.getName()));
			if(!file.exists())
			{
				missingAds.add(pair);
			}
			else
			{
				Log.d("LetsGO","WILL NOT DL AD FOR EVENT "+pair.getName());
			}
		}
		db.close();

		if(!missingAds.isEmpty())
		{
			Downloader dl = new Downloader(parentActivity);

			for(NameValuePair pair : missingAds)
			{
				dl.getFile(pair.getValue(), Constants.getEventAdFileName(pair.getName()));
			}
			// The destination is set once, after all files are queued and before execute starts
			// the downloader.
			dl.setCustomDestination(CitiesFilesManager.getCurrentCityFilesDir(parentActivity));
			dl.execute();
		}
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.event_button_list);
	}
	
	/**
	 * Holds the fragment only through a weak reference, so pending page messages do not keep it
	 * from being collected. msg.what carries the page index to scroll to, with smooth scrolling.
	 */
	private static class PageChangeHandler extends Handler{
		private final WeakReference<EventFragment> callback;
		
		public PageChangeHandler(EventFragment dCallback) {
			callback = new WeakReference<EventFragment>(dCallback);
		}
		
		@Override
		public void handleMessage(Message msg) {
			obtainMessage();
			EventFragment fragment = callback.get();
			// A message queued before the fragment was collected is dropped.
			if (fragment != null) {
				fragment.pager.setCurrentItem(msg.what, true);
			}
		}
	}
}
