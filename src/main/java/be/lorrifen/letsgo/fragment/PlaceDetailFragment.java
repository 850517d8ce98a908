/*
 * Shows one place in a scrolling detail screen: name, categories, schedule, contact details,
 * events from the current city's database, a map and a banner picture. setArguments stores the
 * place and two flags, then onCreateView inflates the layout, wires the tab radio buttons, the
 * full-screen picture and the map touch overlay, and calls loadPlace to fill the tabs. The
 * DBObject opened in loadPlace stays open until onDestroyView closes it, because the events list
 * keeps reading from its cursor. Scrolling slides the banner up through a negative top margin, and
 * setTab resets both the scroll and the banner on every tab switch.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.adapters.EventSearchAdapter;
import be.lorrifen.letsgo.component.FixedRatioRelativeLayout;
import be.lorrifen.letsgo.component.ObservableScrollView;
import be.lorrifen.letsgo.component.ScrollableListener;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.utils.CityDBUtils;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.utils.BitmapUtils;
import be.lorrifen.letsgo.utils.DevelopUtils;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.InterAppCommunicationUtilities;
import be.lorrifen.tools.MapUtilities;
import be.lorrifen.tools.StringUtils;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Place detail fragment, displaying a given place detail.
 */
public class PlaceDetailFragment extends LetsGoTrackingFragment implements TitledView {
    /**
     * Argument to pass to the fragment: place to display.
     */
    public static final String ARG_PLACE_OBJECT = "place";

    /**
     * Argument to know if we must destroy the map or not when removing the fragment.
     */
    public static final String ARG_DESTROY_MAP = "destroyMap";

    /**
     * Argument to know if the place represents the current city (used for the title, which is a static resource).
     */
    public static final String ARG_MY_TOWN = "myTown";

    /**
     * Banner container whose top margin the scroll listener changes; it sits in a RelativeLayout,
     * so its layout params are cast to RelativeLayout.LayoutParams.
     */
    private FixedRatioRelativeLayout imageLayout;

    private ObservableScrollView scrollViewPlaceDetail;

    private ImageView imageViewPlaceImage;
    private ImageView imageViewPlaceImageFullScreen;

    private Place place;
    private View view;

    /**
     * How far the banner may slide up, in pixels; 0 means it has not been measured yet, so the
     * scroll listener computes it on first use.
     */
    private int startDeltaHeight = 0;

    /**
     * Read only by getTitle, to return a fixed string resource instead of the place name.
     */
    private boolean myTownPlace = false;

    /**
     * Scroll view listener, sliding the place picture up as the content scrolls.
     */
    private ScrollableListener scrollViewListener = new ScrollableListener(){
        @Override
        public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
            // The delta is computed lazily because the layout has no measured height before it is
            // laid out; while the measured height is still 0 the scroll is ignored and nothing
            // moves. Example: a measured height of 600 px and a banner dimension of 200 px give a
            // delta of 400 px.
            if (startDeltaHeight == 0) {
                final int imageLayoutHeight = imageLayout.getMeasuredHeight();
                if (imageLayoutHeight == 0) {
                    return;
                }
                startDeltaHeight = imageLayoutHeight - getResources().getDimensionPixelSize(R.dimen.place_detail_banner_height); // The delta between the default and the less height.
            }

            // The margin follows the scroll position but is capped at the delta. With a delta of
            // 400, y = 150 gives a top margin of -150, and y = 500 gives -400, so at least the
            // banner height stays visible.
            if (y >= startDeltaHeight) {
                RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                imgLayoutParams.topMargin = -startDeltaHeight;
                imageLayout.setLayoutParams(imgLayoutParams);
            } else {
                RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) imageLayout.getLayoutParams();
                imgLayoutParams.topMargin = -y;
                imageLayout.setLayoutParams(imgLayoutParams);
            }
        }
    };

    /**
     * The arguments bundle must not be null because containsKey is called on it directly. The
     * place must arrive here before onCreateView, since loadPlace dereferences it without a check.
     */
    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        if (arguments.containsKey(ARG_PLACE_OBJECT)) {
            place = (Place) arguments.getSerializable(ARG_PLACE_OBJECT);
            // A place key holding null returns early, so destroyMap and myTownPlace keep their
            // previous values.
            if (place == null) {
                return;
            }
        }

        if (arguments.containsKey(ARG_DESTROY_MAP)) {
            destroyMap = arguments.getBoolean(ARG_DESTROY_MAP, false);
        }
        if (arguments.containsKey(ARG_MY_TOWN)) {
            myTownPlace = arguments.getBoolean(ARG_MY_TOWN, false);
        }
    }

    /**
     * Only acted on in onDestroyView, and only on systems older than Lollipop.
     */
    private boolean destroyMap = false;

    /**
     * Opened by loadPlace; it stays open while the events list reads from its cursor, until the
     * view is destroyed.
     */
    private DBObject db;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because loadPlace, hideOrFillWithText and the image download callbacks
        // all look up child views through it.
        view = inflater.inflate(R.layout.activity_place_detail_v2, null);

        scrollViewPlaceDetail = (ObservableScrollView) view.findViewById(R.id.scrollViewPlaceDetail);
        imageLayout = (FixedRatioRelativeLayout) view.findViewById(R.id.fixedRatioLayoutImage);

        scrollViewPlaceDetail.setOnScrollListener(scrollViewListener);

        imageViewPlaceImage = (ImageView) view.findViewById(R.id.imageViewPlaceImage);
        imageViewPlaceImageFullScreen = (ImageView) view.findViewById(R.id.imageViewPlaceImageFullScreen);

        // A tap fades the full-screen picture out over 400 ms. It is set to GONE only when the
        // animation ends; otherwise the view would disappear at once and no fade would be seen.
        imageViewPlaceImageFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) { }
                    @Override public void onAnimationEnd(Animation animation) {
                        imageViewPlaceImageFullScreen.setVisibility(View.GONE);
                    }
                    @Override public void onAnimationRepeat(Animation animation) { }
                });
                imageViewPlaceImageFullScreen.startAnimation(animation);
            }
        });

        // Fill-in tabs
        radioButtonHome = (RadioButton) view.findViewById(R.id.radioButtonPlaceDetailHome);
        // Each button calls setTab only when it becomes checked. Its index must match the order in
        // which loadPlace adds views to detailViews: 0 home, 1 infos, 2 events, 3 map.
        radioButtonInfos = (RadioButton) view.findViewById(R.id.radioButtonPlaceDetailInfos);
        radioButtonMap = (RadioButton) view.findViewById(R.id.radioButtonPlaceDetailMap);
        radioButtonEvents = (RadioButton) view.findViewById(R.id.radioButtonPlaceDetailEvents);

        radioButtonHome.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTab(0);
                }
            }
        });

        radioButtonInfos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTab(1);
                }
            }
        });

        radioButtonEvents.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTab(2);
                }
            }
        });

        radioButtonMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setTab(3);
                }
            }
        });

        // Transparent overlay above the map. On down and move, the scroll view is told not to
        // intercept, so map drags are not taken as page scrolls, and returning false passes the
        // event on to the views beneath. On up, interception is allowed again and the event is
        // consumed.
        view.findViewById(R.id.imageViewTransparent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tell parent to ignore touch events.
                        scrollViewPlaceDetail.requestDisallowInterceptTouchEvent(true);
                        return false;
                    case MotionEvent.ACTION_UP:
                        // Allow parent to handle touch events again
                        scrollViewPlaceDetail.requestDisallowInterceptTouchEvent(false);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        scrollViewPlaceDetail.requestDisallowInterceptTouchEvent(true);
                        return false;
                    default:
                        return true;
                }
            }
        });

        view.findViewById(R.id.button_navigate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a route to the place's stored coordinates through MapUtilities.
                MapUtilities.showGoogleMapsRoute(place.getCoordinates(), getActivity());
            }
        });

        // Runs last because loadPlace and loadBitmap use the view, the image views and the scroll
        // view assigned above.
        loadPlace();

        return view;
    }

    /**
     * Destroy the map if we've been asked to, and if we're on a pre-Lollipop system.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in loadPlace, which also ends the data source behind the
        // events adapter's cursor.
        db.close();

        // Before Lollipop, loadPlace looks up the map fragment in the activity's fragment manager
        // rather than a child manager. Removing it therefore needs an explicit transaction, done
        // only when the destroyMap argument asked for it.
        if (destroyMap && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.map);
            if (f != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(f);
                ft.commit();
            }
        }
    }

    private void loadPlace() {
        // Opened for the city saved in preferences and kept in the field so onDestroyView can
        // close it.
        db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
        db.open();

        TextView tv = (TextView) view.findViewById(R.id.textViewPlaceName);
        tv.setText(place.getName());

        tv = (TextView) view.findViewById(R.id.textViewPlaceCategory);
        tv.setText(db.getPlaceCategory(place.getCategory_1()));

        // The action bar shows the hashtag, converted with String.valueOf, while getTitle supplies
        // the place name.
        getActivity().getActionBar().setTitle(String.valueOf(place.getHashtag()));

        // The order here defines the tab indices used by setTab and the radio buttons: 0 home, 1
        // infos, 2 events, 3 map. Reordering these lines without changing the listeners shows the
        // wrong tab. A view made again (the fragment added back) drops the old views and starts on
        // the home tab, as the layout does.
        detailViews.clear();
        currentView = 0;
        detailViews.add(view.findViewById(R.id.relativeLayoutPlaceTabHome));
        detailViews.add(view.findViewById(R.id.linearLayoutPlaceTabInfos));
        detailViews.add(view.findViewById(R.id.relativeLayoutPlaceTabEvents));
        detailViews.add(view.findViewById(R.id.relativeLayoutPlaceTabMap));

        // The same id is passed twice, so an empty description hides the text view itself rather
        // than a surrounding row.
        hideOrFillWithText(R.id.textViewPlaceDescription, R.id.textViewPlaceDescription, place.getDescription());

        // Making schedule view.
        ((LinearLayout) view.findViewById(R.id.linearLayoutPlaceTableSchedule)).addView(place.makeScheduleView(getActivity()));

        // Button call
        Button button = (Button) view.findViewById(R.id.buttonPlaceCall);
        // The call button is hidden for a null phone number or one made only of spaces, because
        // trim turns "  " into "". Otherwise a tap dials the number.
        if (place.getContactPhone() == null || place.getContactPhone().trim().equals("")) {
            button.setVisibility(View.GONE);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InterAppCommunicationUtilities.call(getActivity(), place.getContactPhone());
                }
            });
        }

        // Loading social media buttons.
        view.findViewById(R.id.buttonPlaceShare).setOnClickListener(socialButtonClickListener);
        view.findViewById(R.id.buttonPlaceShareOnFacebook).setOnClickListener(socialButtonClickListener);
        view.findViewById(R.id.buttonPlaceShareOnTwitter).setOnClickListener(socialButtonClickListener);

        // Loading infos tab.
        hideOrFillWithText(R.id.textViewPlaceAddress, R.id.linearLayoutPlaceAddress, place.getAddress());
        hideOrFillWithText(R.id.textViewPlacePhone, R.id.linearLayoutPlacePhone, place.getContactPhone());
        hideOrFillWithText(R.id.textViewPlaceMail, R.id.linearLayoutPlaceMail, place.getContactMail());
        hideOrFillWithText(R.id.textViewPlaceWebsite, R.id.linearLayoutPlaceWebsite, place.getWebsite());
        hideOrFillWithText(R.id.textViewPlaceInformations, R.id.textViewPlaceInformations, place.getInformation());

        // Category names are joined with " - ", and ids 2 and 3 are skipped when they are 0.
        // Example: ids 4, 0 and 7 give "name4 - name7".
        StringBuilder builder = new StringBuilder(db.getPlaceCategory(place.getCategory_1()));
        if (place.getCategory_2() != 0) {
            builder.append(" - ").append(db.getPlaceCategory(place.getCategory_2()));
        }
        if (place.getCategory_3() != 0) {
            builder.append(" - ").append(db.getPlaceCategory(place.getCategory_3()));
        }
        hideOrFillWithText(R.id.textViewPlaceCategories, R.id.linearLayoutPlaceCategories, builder.toString());

        // Loading events tab
        Cursor cursor = db.getEventsForHashtag(place.getHashtag());
        // With no events the empty message is shown, the list gets no adapter and the cursor is
        // closed. Otherwise the cursor stays open as the adapter's data.
        if (cursor.getCount() == 0) {
            // With no events, the empty message is shown and the list gets no adapter; the cursor
            // is closed here because nothing else will read it.
            cursor.close();
            view.findViewById(R.id.textViewPlaceEventsEmpty).setVisibility(View.VISIBLE);
        } else {
            ListView lv = (ListView) view.findViewById(R.id.listViewPlaceEvents);
            // The adapter takes ownership of the open cursor. A tapped row's id is cast to int and
            // passed as the "id" extra to the event detail activity.
            EventSearchAdapter adapter = new EventSearchAdapter(getActivity(), cursor);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent i = new Intent(getActivity(), EventDetailActivity2.class);
                    i.putExtra("id", (int) id);
                    startActivity(i);
                }
            });
        }

        // Loading map
        FragmentManager fragmentManager;
        // The manager chosen here must match the one onDestroyView searches when removing the map
        // before Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fragmentManager = getFragmentManager();
        } else {
            fragmentManager = getChildFragmentManager();
        }

        MapFragment mFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map);
        GoogleMap map = mFragment.getMap();

        // The city record is read from a separate city database that is opened and closed at once.
        // It gives the fallback map center and the radius used for the zoom.
        CityDBObject cdb = new CityDBObject(getActivity());
        cdb.open();
        City city = cdb.getCity(PreferencesTool.getCurrentCity(getActivity()));
        cdb.close();

        LatLng zoomCenter = null;
        // If place has coordinates, we add them to the map, and use them for centering the map
        if (place.getCoordinates() != null) {
            zoomCenter = place.getCoordinates();
            MarkerOptions marker = new MarkerOptions().position(place.getCoordinates()).title(place.getName());
            map.addMarker(marker).showInfoWindow();
        } else { // else, we use current city coordinates.
            zoomCenter = city.getLatLng();
        }

        // The circle is hidden and exists only so calculateZoomLevel can size the view to the city
        // radius around the chosen center.
        Circle circle = map.addCircle(new CircleOptions()
                .center(zoomCenter)
                .radius(city.getRadiusInMeter()));
        circle.setVisible(false);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomCenter,
                MapUtilities.calculateZoomLevel(circle)));

        // Load the image
        ImageView imageViewPlaceImage = (ImageView) view.findViewById(R.id.imageViewPlaceImage);
        // An empty image name leaves a placeholder color keyed on the hashtag. Otherwise the file
        // saved in the city's folder is used if it exists, or is downloaded there while a progress
        // bar shows.
        if (!place.getImage().equals("")) {
            File pictureFile = new File(new CitiesFilesManager(getActivity()).getFilesDir(
                    PreferencesTool.getCurrentCity(getActivity())), Constants.getPlaceImageFileName(place.getImage()));
            if (pictureFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
                loadBitmap(bitmap);
            } else {
                BitmapUtils.setNullImageColor(imageViewPlaceImage, place.getHashtag());
                view.findViewById(R.id.progressBarPlaceImageLoading).setVisibility(View.VISIBLE);
                Downloader imageDownloader = new Downloader(getActivity());
                // On success, the downloaded file is decoded and shown and the progress bar is
                // hidden. On error, only the progress bar is hidden, so the placeholder color
                // stays.
                imageDownloader.setFileFinishedCallback(new FileFinishedCallback() {
                    @Override
                    public void onFileFinished(String url, File file) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        loadBitmap(bitmap);
                        view.findViewById(R.id.progressBarPlaceImageLoading).setVisibility(View.GONE);
                    }
                });
                imageDownloader.setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(String url) {
                        view.findViewById(R.id.progressBarPlaceImageLoading).setVisibility(View.GONE);
                    }
                });
                // The destination is the same city folder that the existence check above looks in,
                // so a finished download is found locally the next time the place opens.
                imageDownloader.setCustomDestination(new CitiesFilesManager(getActivity()).getFilesDir(PreferencesTool
                        .getCurrentCity(getActivity())));
                imageDownloader.getFile(place.getImage(), Constants.getPlaceImageFileName(place.getImage()));
                imageDownloader.setDownloadIfPresentInCache(false);
                imageDownloader.execute();
            }
        } else {
            BitmapUtils.setNullImageColor(imageViewPlaceImage, place.getHashtag());
        }
    }

    /**
     * One listener serves the three share buttons and tells them apart by view id.
     */
    private View.OnClickListener socialButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            City city = CityDBUtils.getCurrentCity(getActivity());

            switch (v.getId()) {
                case R.id.buttonPlaceShareOnFacebook:
                    ShareDialog shareDialog = new ShareDialog(getActivity());
                    // When the share dialog cannot show link content, the tap does nothing.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        // Shorten long descriptions to 100 characters
                        String description = place.getDescription();
                        // Descriptions longer than 100 characters are cut to their first 100
                        // characters plus "..."; for example, 250 characters become 103.
                        if (description.length() > 100) {
                            description = description.substring(0, 100) + "...";
                        }
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(Constants.makeShareTitle(place.getName(), city.getName()))
                                .setContentDescription(description)
                                .setContentUrl(Uri.parse(Constants.makeShareURL(city.getId(), place.getHashtag())))
                                .setImageUrl(Uri.parse(place.getImage()))
                                .build();
                        shareDialog.show(linkContent);
                    }
                    break;
                case R.id.buttonPlaceShareOnTwitter:
                    // The tweet gets the same title and URL as the Facebook link, built from the
                    // place name, city name, city id and hashtag.
                    InterAppCommunicationUtilities.sendTweet(getActivity(),
                            Constants.makeShareTitle(place.getName(), city.getName()),
                            Constants.makeShareURL(city.getId(), place.getHashtag()));
                    break;
                case R.id.buttonPlaceShare:
                    city = CityDBUtils.getCurrentCity(getActivity());

                    // The generic share sends one combined text built from the place and city
                    // values.
                    String fullText = Constants.makeShareFullText(place.getName(), city.getId(), city.getName(), place.getHashtag());
                    InterAppCommunicationUtilities.share(getActivity(),
                            getResources().getString(R.string.detailed_event_button_share), null, fullText);
                    break;
                default:
                    // Any other id that reaches this listener only triggers the to-be-implemented
                    // notice.
                    DevelopUtils.toBeImplemented(getActivity());
                    break;
            }
        }
    };


    /**
     * Puts the same bitmap in the banner and in the full-screen view. The banner's tap listener is
     * attached only here, so a banner showing the placeholder color opens nothing. A tap fades the
     * full-screen copy in over 400 ms, and the listener set in onCreateView fades it out again.
     */
    public void loadBitmap(Bitmap bitmap) {
        imageViewPlaceImage.setImageBitmap(bitmap);
        imageViewPlaceImageFullScreen.setImageBitmap(bitmap);
        imageViewPlaceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(400);
                imageViewPlaceImageFullScreen.startAnimation(animation);
                imageViewPlaceImageFullScreen.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * toHideId can be the text view itself or the row that contains it. Empty text, as judged by
     * StringUtils.isEmpty, hides that view; nothing here ever makes a view visible again.
     */
    private void hideOrFillWithText(int textViewId, int toHideId, String text) {
        if (StringUtils.isEmpty(text)) {
            view.findViewById(toHideId).setVisibility(View.GONE);
        } else {
            TextView tv = (TextView) view.findViewById(textViewId);
            tv.setText(text);
        }
    }


    /**
     * Index into detailViews of the visible tab. setTab skips hiding when it is -1.
     */
    private int currentView = 0;
    private List<View> detailViews = new ArrayList<>();

    private RadioButton radioButtonHome;
    private RadioButton radioButtonInfos;
    private RadioButton radioButtonMap;
    private RadioButton radioButtonEvents;

    /**
     * Out-of-range ids are ignored; with four tabs, 4 or -1 does nothing. The previous tab is
     * hidden, the new one is shown, the page returns to the top, and the listener is called with y
     * = 0 so the banner's top margin goes back to 0.
     */
    private void setTab(int id) {
        if (id < 0 || id >= detailViews.size()) {
            return;
        }

        if (currentView != -1) {
            detailViews.get(currentView).setVisibility(View.GONE);
        }
        currentView = id;
        detailViews.get(currentView).setVisibility(View.VISIBLE);

        // Scroll back to the top and reset the banner image position
        scrollViewPlaceDetail.scrollTo(0, 0);
        scrollViewListener.onScrollChanged(scrollViewPlaceDetail, 0, 0, 0, 0);
    }

    @Override
    public String getTitle(Context c) {
        // The my-town case returns a fixed resource string. Otherwise the place name is returned,
        // or null when no place has been set through setArguments.
        if (myTownPlace) {
            return c.getResources().getString(R.string.left_panel_button_my_city);
        } else {
            return place != null ? place.getName() : null;
        }
    }

}
