/*
 * Shows the current city's places in a list, under a header of promoted-place ads that a ViewPager
 * pages through. onCreateView loads the places from the city database and puts a spacer first. It
 * sends item taps to the place detail screen, builds the ad pager and starts downloading ad images
 * not yet on disk. From onResume, a Timer advances the page every five seconds on its own thread
 * and posts the new index to PageChangeHandler, which moves the pager on the UI thread. Touching
 * the pager restarts that timer, and onPause and onDetach cancel it.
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

import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.adapters.AdPagerAdapter;
import be.lorrifen.letsgo.component.AdaptAdHeightListViewScrollListener;
import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Ad;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

public class PlacesFragment extends LetsGoTrackingFragment implements TitledView {
    /**
     * Header that holds the ad pager; the list's scroll listener receives it so the header can
     * follow the list's scrolling.
     */
    private FixedRatioRelativeLayout adsLayout;
    private AdPagerAdapter itemAdapter;
    private Activity activity;
    /**
     * Replaced with a fresh Timer by every resetTimer call and set to null in onDetach, which is
     * why the touch listener checks it for null.
     */
    private Timer adTimer;
    /**
     * Created at the end of onCreateView, before onResume starts the timer whose task posts to it.
     */
    private Handler pageChangedHandler;
    /**
     * Written both by the page listener on the UI thread and by the timer task on the Timer's own
     * thread; volatile, so each sees the other's last page.
     */
    volatile int selectedPage = 0;
    /**
     * Used as both the first delay and the period in milliseconds, so the first automatic page
     * change comes five seconds after resetTimer.
     */
    private static final int TIMER_DELAY = 5000;

    private ViewPager pager;
    private ListView listView;

    private TextView textViewPageCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.activity_places, null);
        activity = this.getActivity();
        textViewPageCount = (TextView) view.findViewById(R.id.textViewPageCount);
        adsLayout = (FixedRatioRelativeLayout) view.findViewById(R.id.fixedRatioAdsLayout);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        listView = (ListView) view.findViewById(R.id.listViewPlaces);
        DBObject db = DBObject.getCurrentCityDB(activity);
        db.open();
        List<ListAdaptable> items = db.getAllPlaces();
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.ads_aspect, outValue, true);
        // Spacer at the top of the list leaves room for the ads header
        items.add(0, new FixedRatioSpacer(outValue.getFloat()));
        db.close();
        listView.setAdapter(new SuperAdapter(activity, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent toDetail = new Intent(PlacesFragment.this.activity, PlaceDetailActivity2.class);
                // The adapter's row id goes to the detail screen as an int extra named "id".
                toDetail.putExtra("id", (int) id);
                PlacesFragment.this.startActivity(toDetail);
            }
        });

        listView.setOnScrollListener(new AdaptAdHeightListViewScrollListener(adsLayout));
        refreshAds();
        downloadAllAds();
        pageChangedHandler = new PageChangeHandler(this);
        return view;
    }

    private void refreshAds() {
        DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
        db.open();
        // The current time is passed in seconds, for example 12345678 ms becomes 12345; the ads
        // read here only build the pager, while image files come from downloadAllAds.
        List<Ad> ads = db.getPromotedPlaces(GregorianCalendar.getInstance().getTimeInMillis() / 1000, true);
        db.close();

        Log.d("LetsGO", "ads to display : " + ads.size());

        class AdPageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page positions start at 0, so position 0 of three pages reads "1/3"; storing the
                // position lets the timer continue from a page the user swiped to.
                textViewPageCount.setText((position + 1) + "/" + itemAdapter.getCount());
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        }

        pager.setOnPageChangeListener(new AdPageChangeListener());

        // A "your ad here" page always comes last, so the pager has at least one page even with no
        // promoted places; two ads give three pages.
        ads.add(new Ad("", 0, Ad.AdType.YOUR_AD_HERE));
        itemAdapter = new AdPagerAdapter(ads);
        pager.setAdapter(itemAdapter);

        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch throws away the running timer and starts a new one, so the next
                // automatic change comes five seconds after the touch; returning false leaves the
                // swipe to the pager.
                if (adTimer != null) {
                    adTimer.cancel();
                    resetTimer();
                }
                return false;
            }
        });

        // Sets the first label directly, because the listener only updates it after a page change.
        textViewPageCount.setText("1/" + itemAdapter.getCount());
    }

    @Override
    public void onPause() {
        super.onPause();
        adTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetTimer();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    /**
     * Each call makes a new Timer, and the previous one is not cancelled here; the touch listener
     * cancels it first, and onPause cancels it before onResume calls this again.
     */
    private void resetTimer() {
        adTimer = new Timer();
        adTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread and wraps at the end; with three pages the index goes
                // 2, then 0.
                selectedPage++;
                if (selectedPage >= itemAdapter.getCount()) {
                    selectedPage = 0;
                }
                // The pager can't be changed from this thread, so the index travels to the UI
                // thread as the message's what value.
                pageChangedHandler.sendEmptyMessage(selectedPage);
            }
        }, TIMER_DELAY, TIMER_DELAY);
    }

    /**
     * Static and holding only a weak reference, so queued messages don't keep the fragment alive;
     * created in onCreateView, it uses the UI thread's looper.
     */
    private static class PageChangeHandler extends Handler {
        private final WeakReference<PlacesFragment> callback;

        public PageChangeHandler(PlacesFragment dCallback) {
            callback = new WeakReference<>(dCallback);
        }

        @Override
        public void handleMessage(Message msg) {
            obtainMessage();

            PlacesFragment fragment = callback.get();
            // A message queued before the fragment was collected is dropped.
            if (fragment != null) {
                // Animates to the page; this fires onPageSelected, which updates the label and
                // selectedPage.
                fragment.pager.setCurrentItem(msg.what, true);
            }
        }
    }

    /**
     * Each pair's name is parsed as the place id to find its ad file, and its value is the source
     * handed to the Downloader. Places whose file exists are skipped. All missing files go into
     * one Downloader aimed at the city files folder and run in a single execute; nothing starts
     * when none are missing.
     */
    private void downloadAllAds() {
        List<NameValuePair> missingAds = new ArrayList<>();
        DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
        db.open();
        for (NameValuePair p : db.getAllPromotedPlaces()) {
            File f = CitiesFilesManager.getPlaceAdFile(activity, Integer.parseInt(p.getName()));
            if (!f.exists()) {
                missingAds.add(p);
            }else{
                Log.d("LetsGO", "WILL NOT DL AD FOR PLACE " + p.getName());
            }
        }
        db.close();

        if (!missingAds.isEmpty()) {
            Downloader dl = new Downloader(activity);
            for (NameValuePair p : missingAds) {
                dl.getFile(p.getValue(), Constants.getPlaceAdFileName(p.getName()));
            }
            dl.setCustomDestination(CitiesFilesManager.getCurrentCityFilesDir(activity));
            dl.execute();
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.event_button_list);
    }
}
