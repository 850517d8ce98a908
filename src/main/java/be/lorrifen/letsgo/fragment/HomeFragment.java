/*
 * Runs the home screen: a slideshow of the current city's images, the city logo that grows or
 * shrinks on tap, five tab icons that switch the hosting MenuActivity's section, and a list of
 * recently added or updated items. onCreateView wires the views and either downloads the recent
 * list first or loads it from the database once layout is done. onResume reloads the logo and
 * slideshow and restarts the auto-scroll timer. Timer ticks run on the Timer's own thread, so they
 * go through PageChangeHandler, which runs doSlideTransition on the main thread; currentSlide,
 * imagePaths and isTopImageVisible are shared by these paths.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.MenuActivity;
import be.lorrifen.letsgo.NewsDetailActivity;
import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.RemarkablePlaceDetailActivity;
import be.lorrifen.letsgo.component.AdaptAdHeightListViewScrollListener;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.utils.CityDBUtils;
import be.lorrifen.letsgo.db.xml.XMLManager;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.list.items.FixedHeightSpacer;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.AppSection;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.ScreenUtilities;
import be.lorrifen.tools.WebUtilities;
import be.lorrifen.tools.dlcallback.AllDownloadsFinishedCallback;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends LetsGoTrackingFragment {
    /**
     * Length of the logo resize animation in milliseconds, the unit Animation.setDuration takes.
     */
    private static final int LOGO_ANIMATION_DURATION = 500;

    /**
     * Set in onCreateView and used later by refreshSlideshow, refreshTimer and doSlideTransition,
     * so those must not run before onCreateView.
     */
    private Activity activity;

    /**
     * The two slideshow images; doSlideTransition loads the next bitmap into whichever one is
     * hidden, then flips the switcher to it.
     */
    private ImageView imageViewTop;
    private ImageView imageViewBottom;

    /**
     * ImageView that contains the logo of our current city.
     */
    private ImageView imageViewCityLogo;

    /**
     * ListView that contains the recently added and updated events, places, remarkable places and news.
     */
    private ListView listViewRecent;

    /**
     * Progress bar that shows when the recent items are being downloaded.
     */
    private ProgressBar progressBarRecent;

    /**
     * Paths to all the slideshow images.
     */
    private List<String> imagePaths;

    /**
     * Current slide index.
     */
    private int currentSlide = -1;

    /**
     * True while the switcher shows imageViewTop; it starts false because refreshSlideshow puts
     * the first image into imageViewBottom, and it is flipped after every transition.
     */
    private boolean isTopImageVisible = false;

    /**
     * Timer that automatically scrolls the slideshow.
     */
    private Timer slideTimer;

    /**
     * Toggled by resizeCityLogo on each tap to pick the direction of the next animation.
     */
    private boolean cityLogoExpanded = false;

    /**
     * Created in onCreateView on the main thread, so messages sent from the Timer thread are
     * handled there, where views may be changed.
     */
    private Handler pageChangedHandler;

    /**
     * Its measured height sizes the leading spacer of the recent list, and it is handed to the
     * list's scroll listener.
     */
    private RelativeLayout relativeLayoutHomeScroll;

    /**
     * Its measured height becomes the scroll listener's forced margin.
     */
    private LinearLayout linearLayoutHomeButtons;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = HomeFragment.this.getActivity();
        View view = inflater.inflate(R.layout.fragment_home, null);

        imageViewBottom = (ImageView) view
                .findViewById(R.id.imageViewBottomImage);
        imageViewTop = (ImageView) view.findViewById(R.id.imageViewTopImage);

        imageViewCityLogo = (ImageView) view
                .findViewById(R.id.imageViewCommuneLogo);

        listViewRecent = (ListView) view.findViewById(R.id.listViewRecent);
        progressBarRecent = (ProgressBar) view
                .findViewById(R.id.progressBarRecentLoading);

        // Downloads the recent list only when online and not refreshed recently; otherwise the
        // stored list is shown. Both paths end in loadRecent.
        if (WebUtilities.isOnline(getActivity())
                && !new PreferencesTool(getActivity())
                .hasRecentUpdatedRecently()) {
            updateRecent();
        } else {
            /*
             * Delay loading until the layout is finished
			 *
			 * Loading the recent items uses the height of relativeLayoutHomeScroll, which can only be
			 * known once the layout is finished.
			 */
            listViewRecent.post(new Runnable() {
                @Override
                public void run() {
                    loadRecent();
                }
            });
        }

        // One listener is shared by the logo and both slideshow images, so a tap anywhere on the
        // slideshow toggles the logo size.
        View.OnClickListener logoAnimationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resizeCityLogo();
            }
        };

        imageViewCityLogo.setOnClickListener(logoAnimationListener);
        imageViewBottom.setOnClickListener(logoAnimationListener);
        imageViewTop.setOnClickListener(logoAnimationListener);

        pageChangedHandler = new PageChangeHandler(this);

        // Maps each tab icon id to its app section; any other id is ignored.
        View.OnClickListener tabSectionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imageViewTabIconEvents:
                        setSection(AppSection.EVENTS);
                        break;
                    case R.id.imageViewTabIconPlaces:
                        setSection(AppSection.PLACES);
                        break;
                    case R.id.imageViewTabIconTourism:
                        setSection(AppSection.TOURISM);
                        break;
                    case R.id.imageViewTabIconNews:
                        setSection(AppSection.NEWS);
                        break;
                    case R.id.imageViewTabIconMyTown:
                        setSection(AppSection.MY_TOWN);
                        break;
                }
            }
        };

        view.findViewById(R.id.imageViewTabIconEvents).setOnClickListener(
                tabSectionListener);
        view.findViewById(R.id.imageViewTabIconPlaces).setOnClickListener(tabSectionListener);
        view.findViewById(R.id.imageViewTabIconTourism).setOnClickListener(tabSectionListener);
        view.findViewById(R.id.imageViewTabIconNews).setOnClickListener(tabSectionListener);
        view.findViewById(R.id.imageViewTabIconMyTown).setOnClickListener(tabSectionListener);

        relativeLayoutHomeScroll = (RelativeLayout) view.findViewById(R.id.relativeLayoutHomeScroll);

        linearLayoutHomeButtons = (LinearLayout) view.findViewById(R.id.linearLayoutHomeButtons);

        return view;
    }

    /**
     * Reloads the city logo and the slideshow images.
     */
    private void refreshSlideshow() {
        City currentCity = CityDBUtils.getCurrentCity(activity);

        File root = CitiesFilesManager.getCurrentCityFilesDir(activity);

        // A logo file on disk is decoded at once; otherwise a download is started and the callback
        // only shows the file whose source equals the view's tag, so a finished download for
        // another city does not replace the logo.
        File logo = GlobalFileManager.getCityLogoFile(activity, currentCity.getId());
        if (logo.exists()) {
            imageViewCityLogo.setImageBitmap(BitmapFactory.decodeFile(logo
                    .getAbsolutePath()));
        } else {
            FileFinishedCallback fileFinishedCallback = new FileFinishedCallback() {
                @Override
                public void onFileFinished(String source, File destination) {
                    if (imageViewCityLogo.getTag().equals(source)) {
                        try {
                            imageViewCityLogo.setImageBitmap(BitmapFactory
                                    .decodeFile(destination.getAbsolutePath()));
                        } catch (NullPointerException e) {

                        }
                    }
                }
            };

            // Both branches clear the old bitmap so a previous city's logo does not stay on
            // screen; only the true branch sets the tag the callback compares against.
            if (GlobalFileManager.downloadCityLogo(currentCity, activity, fileFinishedCallback, null)) {
                imageViewCityLogo.setImageBitmap(null);
                imageViewCityLogo.setTag(currentCity.getFlag());
            } else {
                imageViewCityLogo.setImageBitmap(null);
            }
        }

        // Slideshow URLs come from the current city's database and are mapped to local files, e.g.
        // root "/files/city" plus Constants.getSlideshowFileName(url) after a slash.
        DBObject db = new DBObject(activity, PreferencesTool.getCurrentCity(activity));
        db.open();
        List<String> images = db.getSlideshowImages();
        db.close();

        // With no images, imagePaths and currentSlide stay as they were; on the first load
        // currentSlide then stays -1, which makes onResume skip advancing and the timer.
        if (images.size() != 0) {
            imagePaths = new ArrayList<>();
            for (String url : images) {
                imagePaths.add(root.getAbsolutePath() + "/"
                        + Constants.getSlideshowFileName(url));
            }

            // Only on the first successful load; later calls keep the current position, unless
            // the list has become shorter than it, then the slideshow starts again at the first.
            if (currentSlide >= imagePaths.size()) {
                currentSlide = 0;
            }
            // A negative index means no slideshow has loaded yet. Example of the reset above: the
            // list shrinks from 5 to 3 images while currentSlide is 4, so it goes back to 0.
            if (currentSlide < 0) {
                currentSlide = 0;

                // If scroll on app opening, generate a different starting slide
                if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("scrollOnAppOpening", false)) {
                    Random random = new Random();
                    // Picks an index from 0 to size - 1, e.g. 0 to 3 for four images.
                    currentSlide = random.nextInt(imagePaths.size());
                }

                refreshTimer();
            }

            // decodeFile returns null for a missing or unreadable file; then the previous image
            // stays.
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(currentSlide));
            if (bmp != null) {
                imageViewBottom.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Reloads the slideshow. After that, if scroll on return is enabled, go to the next slide.
     *
     * To be called when the user returns to HomeFragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshSlideshow();

        // -1 means no slideshow image has ever loaded, so there is nothing to advance. Restarting
        // the timer here also makes the next automatic tick count from the moment of return.
        if (currentSlide != -1) {
            if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("scrollOnHomeReturn", false)) {
                nextSlide();
            }

            refreshTimer();
        }
    }

    /**
     * Cancels any running timer first, so at most one timer schedules slides at a time.
     */
    private void refreshTimer() {
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("scrollAuto", false)) {
            // Value in seconds; both the first delay and the period are autoTime * 1000 ms, e.g. 5
            // gives a tick after 5000 ms and every 5000 ms after that. A missing or non-positive
            // value leaves no timer.
            int autoTime = prefs.getInt("scrollAutoTime", -1);
            if (autoTime > 0) {
                slideTimer = new Timer();
                slideTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        nextSlide();
                    }
                }, autoTime * 1000, autoTime * 1000);
            }
        }
    }

    /**
     * Called from the Timer thread and from onResume; the message's what carries currentSlide, but
     * the handler does not read it.
     */
    private void nextSlide() {
        pageChangedHandler.sendEmptyMessage(currentSlide);
    }

    /**
     * Must run on the main thread because it changes views. The index wraps: with 3 images, slide
     * 2 becomes 3 and is reset to 0.
     */
    private void doSlideTransition() {
        currentSlide++;

        if (currentSlide >= imagePaths.size()) {
            currentSlide = 0;
        }

        ViewSwitcher switcher = (ViewSwitcher) activity.findViewById(R.id.switcher);
        // The bitmap goes into the view that is hidden now, and showPrevious or showNext then
        // brings that view into sight, so the visible image is never replaced in place.
        if (isTopImageVisible) {
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(currentSlide));
            if (bmp != null) {
                imageViewBottom.setImageBitmap(bmp);
            }

            switcher.showPrevious();
        } else {
            Bitmap bmp = BitmapFactory.decodeFile(imagePaths.get(currentSlide));
            if (bmp != null) {
                imageViewTop.setImageBitmap(bmp);
            }

            switcher.showNext();
        }

        isTopImageVisible = !isTopImageVisible;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops ticks once the fragment leaves its activity; messages already queued are dropped
        // by PageChangeHandler's isAdded check.
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
    }

    /**
     * Switch to the given section in the MenuActivity HomeFragment is added to.
     *
     * @param section App section to switch to
     */
    private void setSection(AppSection section) {
        // If the host is not a MenuActivity, the tap does nothing.
        if (getActivity() instanceof MenuActivity) {
            MenuActivity activity = (MenuActivity) getActivity();
            activity.setAppSection(section);
        }
    }

    /**
     * Loads the recently added and updated items from the database and creates a SuperAdapter from them.
     */
    private void loadRecent() {
        // Also hides the progress bar when loadRecent runs without a download, and after a
        // finished or failed download.
        progressBarRecent.setVisibility(ProgressBar.GONE);
        DBObject db = DBObject.getCurrentCityDB(getActivity());
        db.open();
        final List<ListAdaptable> recent = db.getRecentItems();
        db.close();

        // Both branches put the spacer first, so the first real item starts as many pixels down as
        // relativeLayoutHomeScroll is tall. The height is 0 if layout has not finished, which is
        // why onCreateView posts this call.
        if (recent.isEmpty()) {
            recent.add(new FixedHeightSpacer(relativeLayoutHomeScroll.getMeasuredHeight()));
        } else {
            recent.add(0, new FixedHeightSpacer(relativeLayoutHomeScroll.getMeasuredHeight()));
        }

        SuperAdapter adapter = new SuperAdapter(getActivity(), recent);
        listViewRecent.setAdapter(adapter);
        listViewRecent
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View view,
                                            int position, long id) {
                        // The adapter was built from this same list, so the clicked position
                        // indexes it directly; the spacer at 0 matches none of the types and does
                        // nothing.
                        ListAdaptable item = recent.get(position);
                        // Each item type opens its own detail activity, passing the item id under
                        // "id".
                        if (item instanceof Event) {
                            Event event = (Event) item;

                            Intent intent = new Intent(getActivity(),
                                    EventDetailActivity2.class);
                            intent.putExtra("id", event.getId());
                            startActivity(intent);
                        } else if (item instanceof Place) {
                            Place place = (Place) item;

                            Intent intent = new Intent(getActivity(),
                                    PlaceDetailActivity2.class);
                            intent.putExtra("id", place.getId());
                            startActivity(intent);
                        } else if (item instanceof RemarkablePlace) {
                            RemarkablePlace place = (RemarkablePlace) item;

                            Intent intent = new Intent(getActivity(),
                                    RemarkablePlaceDetailActivity.class);
                            intent.putExtra("id", place.getId());
                            startActivity(intent);
                        } else if (item instanceof News) {
                            News news = (News) item;

                            Intent intent = new Intent(getActivity(),
                                    NewsDetailActivity.class);
                            intent.putExtra("id", news.getId());
                            startActivity(intent);
                        }
                    }
                });

        // Built after the adapter so the measured heights of the scroll area and the buttons bar
        // are read once layout is done.
        AdaptAdHeightListViewScrollListener adaptAdHeightListViewScrollListener = new AdaptAdHeightListViewScrollListener(relativeLayoutHomeScroll);
        adaptAdHeightListViewScrollListener.setForcedMarginPixels(linearLayoutHomeButtons.getMeasuredHeight());

        listViewRecent.setOnScrollListener(adaptAdHeightListViewScrollListener);
    }

    /**
     * Downloads the list of recently added and updated items from the API and calls loadRecent().
     */
    private void updateRecent() {
        progressBarRecent.setVisibility(ProgressBar.VISIBLE);

        // The request posts language, platform and current city id to the recent-items address,
        // and the reply is saved as recent.xml in the cache.
        Downloader downloader = new Downloader(getActivity());
        downloader.setDownloadIfPresentInCache(true);
        downloader.setDestination(Downloader.DEST_CACHE);
        downloader.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String source, File destination) {
                // Home may have been left while the list was downloading.
                if (!isAdded()) return;
                try {
                    List<Integer> recent = XMLManager
                            .parseRecent(new FileInputStream(destination));

                    DBObject db = DBObject.getCurrentCityDB(getActivity());
                    db.open();
                    db.updateRecent(recent);
                    db.close();

                    new PreferencesTool(getActivity())
                            .setLastRecentUpdateTime(System.currentTimeMillis());
                    loadRecent();
                } catch (IOException e) {
                    loadRecent();
                }
            }
        });
        downloader
                .setAllDownloadsFinishedCallback(new AllDownloadsFinishedCallback() {
                    @Override
                    public void onAllDownloadsFinished() {
                        // Hides the progress bar whether the download succeeded or failed.
                        progressBarRecent.setVisibility(ProgressBar.GONE);
                    }
                });
        downloader.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String source) {
                // On a failed download the list already in the database is shown instead.
                if (isAdded()) loadRecent();
            }
        });

        List<NameValuePair> params = new ArrayList<>();
        params.add(Constants.getLanguagePair());
        params.add(Constants.getPlatformPair());
        params.add(new BasicNameValuePair("city", String.valueOf(PreferencesTool.getCurrentCity(getActivity()))));

        downloader.postFile(Constants.XML_RECENT, "recent.xml", params);
        downloader.execute();
    }

    /**
     * Expands the city logo. If it's already resized, it will resize it back down.
     */
    private void resizeCityLogo() {
        // Captured before cityLogoExpanded is flipped at the end, so the animation keeps its
        // direction even if the flag changes while it runs.
        final boolean expanding = !cityLogoExpanded;

        final int baseSize = (int) ScreenUtilities.dpToPx(getActivity(), 150);
        final int maxWidth = imageViewTop.getMeasuredWidth();
        final int maxHeight = imageViewTop.getMeasuredHeight();

        Animation resizeAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                ViewGroup.LayoutParams relativeParams = imageViewCityLogo
                        .getLayoutParams();

                if (expanding) {
                    // Size moves linearly between 150dp and the top image's measured size, e.g.
                    // base 300px, max width 1080px, t 0.5 gives 300 + 780 * 0.5 = 690px; shrinking
                    // uses 1 - t to run from max back to base.
                    relativeParams.width = (int) (baseSize + (maxWidth - baseSize)
                            * interpolatedTime);
                    relativeParams.height = (int) (baseSize + (maxHeight - baseSize)
                            * interpolatedTime);
                } else {
                    relativeParams.width = (int) (baseSize + (maxWidth - baseSize)
                            * (1 - interpolatedTime));
                    relativeParams.height = (int) (baseSize + (maxHeight - baseSize)
                            * (1 - interpolatedTime));
                }

                imageViewCityLogo.setLayoutParams(relativeParams);
            }
        };
        resizeAnimation.setDuration(LOGO_ANIMATION_DURATION);
        imageViewCityLogo.startAnimation(resizeAnimation);

        cityLogoExpanded = !cityLogoExpanded;
    }

    /**
     * Static and holding only a weak reference, so messages still in the queue do not keep the
     * fragment in memory.
     */
    private static class PageChangeHandler extends Handler {
        private final WeakReference<HomeFragment> callback;

        public PageChangeHandler(HomeFragment dCallback) {
            callback = new WeakReference<>(dCallback);
        }

        @Override
        public void handleMessage(Message msg) {
            obtainMessage();
            HomeFragment fragment = callback.get();

            // A message queued before the fragment was collected or left its activity is dropped.
            if (fragment != null && fragment.isAdded()) {
                fragment.doSlideTransition();
            }
        }
    }
}
