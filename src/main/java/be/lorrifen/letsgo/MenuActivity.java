/*
 * Runs the app's main screen: a navigation drawer, a paged fragment area and an action-bar search,
 * all built around the city stored as current. onCreate loads that city from the city database,
 * fills the drawer header, opens the HOME section and, when Play Services are available, starts
 * push registration. Drawer buttons and back presses go through setAppSection, which builds a list
 * of fragments for the section and hands it to setFragments to put a new adapter on the pager.
 * Sections other than home, events and places need certification level 2 or more and otherwise
 * open a not-available screen. The city switcher panel is grown and shrunk by animating its layout
 * margins, and results from the update or city screens restart the activity so onCreate reads the
 * city again.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import be.lorrifen.letsgo.component.BackAware;
import be.lorrifen.letsgo.component.CityListManager;
import be.lorrifen.letsgo.component.DisablableViewPager;
import be.lorrifen.letsgo.component.TitledFragmentAdapter;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.fragment.CategoriesFragment;
import be.lorrifen.letsgo.fragment.CommunalCollegeFragment;
import be.lorrifen.letsgo.fragment.EventCalendarFragment;
import be.lorrifen.letsgo.fragment.EventFragment;
import be.lorrifen.letsgo.fragment.HomeFragment;
import be.lorrifen.letsgo.fragment.LetsgoMapFragment;
import be.lorrifen.letsgo.fragment.NewsFragment;
import be.lorrifen.letsgo.fragment.NotificationsFragment;
import be.lorrifen.letsgo.fragment.PlaceDetailFragment;
import be.lorrifen.letsgo.fragment.PlacesFragment;
import be.lorrifen.letsgo.fragment.VisitsFragment;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.NotifyManager;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.AppSection;
import be.lorrifen.letsgo.section.enums.MyTownSection;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.letsgo.utils.HashtagUtilities;
import be.lorrifen.tools.ComponentUtilities;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.FileUtilities;
import be.lorrifen.tools.ScreenUtilities;
import be.lorrifen.tools.WebUtilities;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import com.facebook.FacebookSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MenuActivity extends Activity {

    /**
     * Keys in the private GCM preferences file returned by getGcmPreferences; the city key holds
     * the int default-city id, not a string.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_REG_CITY = "registration_city";
    private static final int REQUEST_GPLAYSERVICES = 43;
    /**
     * Request codes told apart in onActivityResult: REQUEST_NOT_ACTIVE_SWITCH comes back from the
     * not-available screen and REQUEST_UPDATE from the forced update screen.
     */
    private static final int REQUEST_NOT_ACTIVE_SWITCH = 44;
    private static final int REQUEST_UPDATE = 45;
    /**
     * Passed to the Play Services error dialog as its request code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Holds the versionCode that was current when the registration id was saved; registerIfNeeded
     * compares it with the running versionCode to register again after an upgrade.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout drawerMenu;
    private DisablableViewPager viewPagerFragments;
    private TitledFragmentAdapter titledFragmentAdapter;
    private PagerTabStrip pagerTabStrip;
    private ListView listViewActionBarSearchResult;
    private View pagerTabUnderline;
    private CityDBObject cityDBObject;
    private CityListManager cityListManager;
    /**
     * Assigned only in onCreate; its certification level gates sections and search, so in this
     * class a different city takes effect through a restart of the activity.
     */
    private City currentCity;
    /**
     * Milliseconds for the switcher grow and shrink animations; onDrawerClosed passes 0 instead to
     * collapse at once.
     */
    private static final int SWITCH_ANIMATION_DURATION = 300;
    private RelativeLayout relativeLayoutMenuSwitch;
    private SearchView searchView;
    private GoogleCloudMessaging gcm;
    /**
     * regid is written from the registration task's background thread.
     */
    private String regid, SENDER_ID = "YOUR_GCM_SENDER_ID";
    private PreferencesTool prefs;
    private MenuItem searchItem;
    private TextView textViewSearchNoResult;
    /**
     * Starts null so the first setAppSection(HOME) from onCreate is not skipped as a repeat of the
     * shown section.
     */
    private AppSection currentSection = null;

    /**
     * Returns this package's versionCode; a NameNotFoundException for the app's own package
     * becomes an unchecked exception rather than a default value.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cityListManager = new CityListManager(this);
        FacebookSdk.sdkInitialize(getApplicationContext());

        prefs = new PreferencesTool(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main_menu);
        // Ties the drawer to the action-bar home button; closing the drawer also resets the city
        // switcher, so a switcher left open is gone before the drawer is seen again.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.icon_hamburger, 0, 0){

            @Override
            public void onDrawerClosed(View view) {
                ComponentUtilities.hideKeyboard(view);
                invalidateOptionsMenu();
                // Duration 0 shrinks the switcher with no visible animation and empties the city
                // list; visibility is set to GONE right away too, not only from the animation's
                // end callback.
                collapseSwitchMenu(0);
                relativeLayoutMenuSwitch.setVisibility(View.GONE);
            }


            @Override
            public void onDrawerOpened(View drawerView) {
                ComponentUtilities.hideKeyboard(drawerView);
                // Invalidating the options menu lets the action-bar items be rebuilt for the new
                // drawer state.
                invalidateOptionsMenu();
            }

        };
        drawerLayout.setDrawerListener(drawerToggle);
        drawerMenu = (RelativeLayout) findViewById(R.id.relativeLayout_main_menu);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        listViewActionBarSearchResult = (ListView)findViewById(R.id.listViewActionBarSearchResult);

        viewPagerFragments = (DisablableViewPager)findViewById(R.id.viewPagerMainFragment);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStripMain);

        pagerTabUnderline = findViewById(R.id.pagerTabUnderline);


        // The current city must be present here: its name, id, flag and certification level are
        // all read below.
        cityDBObject = DBLoader.getCityDB(this);
        currentCity = cityDBObject.getCurrentCity(this);
        final TextView textViewDrawerCityName = (TextView)findViewById(R.id.textViewCityName);

        textViewDrawerCityName.setText(currentCity.getName());

        final ImageView imageViewCityLogo = (ImageView)findViewById(R.id.imageViewCityLogoMenu);
        File logo = GlobalFileManager.getCityLogoFile(this, currentCity.getId());
        // A logo already on disk is decoded directly; otherwise a download is started and the view
        // stays blank until the callback fires.
        if (logo.exists()) {
            imageViewCityLogo.setImageBitmap(BitmapFactory.decodeFile(logo.getAbsolutePath()));
        }else {
            FileFinishedCallback fileFinishedCallback = new FileFinishedCallback() {
                @Override
                public void onFileFinished(String s, File file) {
                    // The bitmap is applied only when the view's tag equals the string the
                    // downloader reports, and the tag is set to the city flag below when the
                    // download starts.
                    if (imageViewCityLogo.getTag().equals(s))
                        try{
                            imageViewCityLogo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        } catch (NullPointerException e) {

                        }
                }
            };

            // The tag is set only when downloadCityLogo returns true; in both branches the image
            // is cleared first.
            if (GlobalFileManager.downloadCityLogo(currentCity, this, fileFinishedCallback, null)) {
                imageViewCityLogo.setImageBitmap(null);
                imageViewCityLogo.setTag(currentCity.getFlag());
            }else
                imageViewCityLogo.setImageBitmap(null);
        }

        final ImageView imageViewCityStatusIcon = (ImageView)findViewById(R.id.imageViewCityStatusIcon);

        // Levels 0 to 3 each pick a status icon; any other value leaves the icon the layout
        // already shows.
        switch (currentCity.getCertificationLevel()) {
            case 0 :
                imageViewCityStatusIcon.setImageResource(R.drawable.icon_city_status_0);
                break;
            case 1 :
                imageViewCityStatusIcon.setImageResource(R.drawable.icon_city_status_1);
                break;
            case 2 :
                imageViewCityStatusIcon.setImageResource(R.drawable.icon_city_status_2);
                break;
            case 3 :
                imageViewCityStatusIcon.setImageResource(R.drawable.icon_city_status_3);
                break;
        }
        TextView textViewMenuSwitch = (TextView)findViewById(R.id.textViewMenuSwitch);
        // Tapping the switch label expands the city switcher with the normal animation.
        textViewMenuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSwitchMenu(SWITCH_ANIMATION_DURATION);
            }
        });



        relativeLayoutMenuSwitch = (RelativeLayout)findViewById(R.id.relativeLayoutMenuSwitch);
        // Hidden before the first expand; expandSwitchMenu makes it visible and sizes it up from
        // zero.
        relativeLayoutMenuSwitch.setVisibility(View.GONE);
        // Builds the home fragment and sets currentSection before any user input.
        setAppSection(AppSection.HOME);


        //display pop-up if Google Play Services are missing
        if (checkPlayServices()) {
            // gcm is kept for registerInBackground, which also creates it itself if it is still
            // null.
            gcm = GoogleCloudMessaging.getInstance(this);
            registerIfNeeded(this);
        }

        // The city list is refreshed only when the device is online, and then only if none is
        // stored yet or the stored one is not recent; both cases make the same call.
        if (WebUtilities.isOnline(this)) {
            if (!prefs.hasCities()) {
                cityListManager.updateCityList();
            }else if(!prefs.hasCityListUpdatedRecently()){
                cityListManager.updateCityList();
            }
        }

        textViewSearchNoResult = (TextView)findViewById(R.id.textViewSearchNoResult);

    }

    /**
     * Shows the switcher and grows it from the centre of the screen to full size, with height
     * taken from the decor view and width from the drawer's measured width. At interpolatedTime
     * 0.5 with a 1000 px decor and a 600 px drawer, topMargin is 250, height 500, leftMargin 150
     * and width 300, so the panel stays centred as it grows.
     */
    private void expandSwitchMenu(int animDuration) {
        relativeLayoutMenuSwitch.setVisibility(View.VISIBLE);
        final int menuHeight = getWindow().getDecorView().getHeight();
        final int menuWidth = drawerMenu.getMeasuredWidth();
        Animation topAnim = new Animation() {
             @Override
             protected void applyTransformation(float interpolatedTime, Transformation t) {
                 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativeLayoutMenuSwitch.getLayoutParams();
                 params.topMargin = (int)((1.0f-interpolatedTime) * menuHeight / 2.0f);
                 params.height = (int)(interpolatedTime * menuHeight);
                 params.leftMargin = (int)((1.0f-interpolatedTime) * menuWidth / 2.0f);
                 params.width = (int)(interpolatedTime * menuWidth);
                 relativeLayoutMenuSwitch.setLayoutParams(params);
             }
         };
        topAnim.setDuration(animDuration);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The city list is filled only after the panel reaches full size, using the
                // country stored in preferences.
                cityListManager.fillCityList(prefs.getCurrentCountry(), null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        relativeLayoutMenuSwitch.startAnimation(topAnim);
        // The loading spinner is shown as soon as the expand starts.
        findViewById(R.id.progressBarSwitchLoading).setVisibility(View.VISIBLE);
    }


    /**
     * Mirror of expandSwitchMenu: margins grow from 0 to half the size while width and height fall
     * to 0, so the panel shrinks into the centre. The city list is emptied at once without waiting
     * for the animation, and the panel is hidden only in onAnimationEnd.
     */
    private void collapseSwitchMenu(int animDuration) {
        final int menuHeight = getWindow().getDecorView().getHeight();
        final int menuWidth = drawerMenu.getMeasuredWidth();
        Animation topAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)relativeLayoutMenuSwitch.getLayoutParams();
                params.topMargin = (int)(interpolatedTime * menuHeight / 2.0f);
                params.height = (int)((1.0f - interpolatedTime) * menuHeight);
                params.leftMargin = (int)(interpolatedTime * menuWidth / 2.0f);
                params.width = (int)((1.0f - interpolatedTime) * menuWidth);
                relativeLayoutMenuSwitch.setLayoutParams(params);
            }
        };
        topAnim.setDuration(animDuration);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayoutMenuSwitch.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        relativeLayoutMenuSwitch.startAnimation(topAnim);
        cityListManager.emptyCityList();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger indicator with the drawer's open or closed state once state restore
        // has run.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes to update its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Shared click handler for drawer buttons, dispatched on the clicked view's id. Section
     * buttons call setAppSection and then close the drawer; settings and update open other
     * activities. The update screen gets the current city with force set, and a RESULT_OK reply
     * restarts this activity in onActivityResult.
     */
    public void menuButtonClick(View v) {
        boolean closeDrawer = true;
        switch (v.getId()) {
            case R.id.textViewCityName:
            case R.id.relativeLayoutCityInfos:
            case R.id.textViewMenuSwitch:
                expandSwitchMenu(SWITCH_ANIMATION_DURATION);
                // The drawer stays open here because onDrawerClosed would collapse and hide the
                // switcher that was just expanded.
                closeDrawer = false;
                break;
            case R.id.imageViewDrawerLogo:
            case R.id.textViewMenuHome:
                setAppSection(AppSection.HOME);
                break;
            case R.id.textViewMenuEvent:
                setAppSection(AppSection.EVENTS);
                break;
            case R.id.textViewMenuPLaces:
                setAppSection(AppSection.PLACES);
                break;
            case R.id.textViewMenuTourism:
                setAppSection(AppSection.TOURISM);
                break;
            case R.id.textViewMenuNews:
                setAppSection(AppSection.NEWS);
                break;
            case R.id.textViewMenuCommunalInformations:
                setAppSection(AppSection.MY_TOWN);
                break;
            case R.id.textViewMenuNotifications:
                setAppSection(AppSection.NOTIFICATIONS);
                break;
            case R.id.imageViewButtonSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.imageViewButtonUpdate:
                Intent i = new Intent(this, UpdateActivity.class);
                i.putExtra("city", PreferencesTool.getCurrentCity(this));
                i.putExtra("force", true);
                startActivityForResult(i, REQUEST_UPDATE);
                break;
        }
        // Every branch except the city-switch ones closes the drawer, including ids that match no
        // case.
        if (closeDrawer)
            drawerLayout.closeDrawer(drawerMenu);
    }


    /**
     * Opens the not-available screen titled with the given string resource; a result code of 1000
     * from it opens the switcher in onActivityResult.
     */
    private void showNotAvailableActivity(int strResId) {
        Intent intent = new Intent(this, NotActiveFunctionActivity.class);
        intent.putExtra("titleRes", strResId);
        startActivityForResult(intent, REQUEST_NOT_ACTIVE_SWITCH);
    }

    /**
     * Inflates the action-bar menu and restyles its SearchView by looking up the framework's own
     * child view ids by name. All of this is skipped if the menu has no search item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchItem = menu.findItem(R.id.menu_search);

        if (searchItem != null ) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setIconifiedByDefault(false);
            // The search field takes the bar less the room of the home and overflow buttons.
            searchView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.search_bar_room_left));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Submitting hands the text to the hashtag parser, while each keystroke runs
                    // the live search in searchEditValidated.
                    HashtagUtilities.parseAndLoadHashtag(MenuActivity.this, s);
                    return true;
                }


                @Override
                public boolean onQueryTextChange(String s) {
                    searchEditValidated(s);
                    return true;
                }
            });

            searchView.setBackgroundResource(R.drawable.background_search_bar);
            searchView.setQueryHint(getResources().getString(R.string.recent_placeholder_quicksearch));
            // The magnifier icon is removed and shrunk to zero size with no margins or padding, so
            // it takes no room in the field.
            int id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_mag_icon", null, null);
            ImageView searchImage = ((ImageView)searchView.findViewById(id));
            searchImage.setImageDrawable(null);
            searchImage.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams paramas = (LinearLayout.LayoutParams)searchImage.getLayoutParams();
            paramas.height = 0;
            paramas.width = 0;
            paramas.bottomMargin = 0;
            paramas.topMargin = 0;
            paramas.leftMargin = 0;
            paramas.rightMargin = 0;
            searchImage.setLayoutParams(paramas);

            id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_plate", null, null);
            // The colour literal has a zero alpha byte, so the plate behind the text draws fully
            // transparent.
            searchView.findViewById(id).setBackgroundColor(0xFFFFFF);

            id = searchView.getContext()
                    .getResources()
                    .getIdentifier("android:id/search_src_text", null, null);
            // The text field is centred vertically both by its own gravity and by its layout
            // gravity inside the plate.
            EditText searchEdit = ((EditText)searchView.findViewById(id));
            searchEdit.setGravity(Gravity.CENTER_VERTICAL);

            paramas = (LinearLayout.LayoutParams)searchEdit.getLayoutParams();
            paramas.gravity = Gravity.CENTER;
            searchEdit.setLayoutParams(paramas);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on every text change. Null or blank text hides the result list and the no-result label.
     * Otherwise the current city's database is opened, searched with the city's certification
     * level, and closed before the adapter is built.
     */
    private void searchEditValidated(String s) {
        if (s == null || s.trim().equals("")) {
            listViewActionBarSearchResult.setVisibility(View.GONE);
            textViewSearchNoResult.setVisibility(View.GONE);
        } else {
            listViewActionBarSearchResult.setVisibility(View.VISIBLE);
            final DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
            db.open();

            final List<ListAdaptable> data = db.searchEverything(s, currentCity.getCertificationLevel());
            // An all-digit query is also tried as a hashtag. For example, typing 12 searches the
            // text "12" and, if hashtag 12 has an item, shows that item first at position 0.
            if (s.matches("[0-9]+")) {
                try {
                    int hashTag = Integer.parseInt(s);
                    ListAdaptable listAdaptable = db.getItemForHashtag(hashTag);
                    if (listAdaptable != null) {
                        data.add(0, listAdaptable);
                    }
                } catch (NumberFormatException e) {
                    // too many digits for a hashtag
                }
            }
            // The database is closed after both lookups, and the adapter gets the merged list.
            db.close();
            SuperAdapter adapter = new SuperAdapter(MenuActivity.this, data);
            adapter.addSetting("menu_search_xml", true);

            // The no-result label reflects the merged list, so a hashtag hit alone still counts as
            // a result.
            if(data.isEmpty()){
                textViewSearchNoResult.setVisibility(View.VISIBLE);
            }else{
                textViewSearchNoResult.setVisibility(View.GONE);
            }

            listViewActionBarSearchResult.setAdapter(adapter);
            // The listener reads from the same list given to the adapter, so a clicked position
            // maps to the same item. Events, places and remarkable places each open their own
            // detail screen with the item id; any other item type does nothing.
            listViewActionBarSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ListAdaptable item = data.get(i);
                    if (item instanceof Event) {
                        Event event = (Event)item;
                        Intent intent = new Intent(MenuActivity.this, EventDetailActivity2.class);
                        intent.putExtra("id", event.getId());
                        startActivity(intent);
                    }else if (item instanceof Place) {
                        Place place = (Place)item;
                        Intent intent = new Intent(MenuActivity.this, PlaceDetailActivity2.class);
                        intent.putExtra("id", place.getId());
                        startActivity(intent);
                    } else if (item instanceof RemarkablePlace) {
                        RemarkablePlace place = (RemarkablePlace) item;
                        Intent intent = new Intent(MenuActivity.this, RemarkablePlaceDetailActivity.class);
                        intent.putExtra("id", place.getId());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read fresh on each resume, so visits pictures are fetched whenever
        // auto-download is on for the current city; favorite notifications are refreshed on each
        // resume too.
        PreferencesTool prefs = new PreferencesTool(this);
        if (prefs.visitsAutoDownload(prefs.getCurrentCity()))
            downloadVisitsPics();

        NotifyManager.refreshFavoritesNotifications(this);
    }

    /**
     * Returns true only when Play Services report SUCCESS. A user-recoverable error shows the
     * library's dialog and any other error is logged; both return false, so onCreate skips push
     * registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("LetsGO", "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    /**
     * Saves the registration id with the current versionCode and default city, the values
     * registerIfNeeded later compares. It runs only after the backend accepts the id, so a failed
     * send leaves the old values, and the next check still sees an empty id or a mismatch and
     * registers again.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences();
        int appVersion = getAppVersion(context);
        Log.i("LetsGO", "Sucessfully registered notifications for app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.putInt(PROPERTY_REG_CITY, PreferencesTool.getDefaultCity(context));
        // commit writes synchronously, so the values are on disk when this returns.
        editor.commit();
    }

    /**
     * Decides whether a new GCM id is needed. A missing version reads as Integer.MIN_VALUE and a
     * missing city as 0. For example, a stored versionCode of 7 with the app now at 8 registers
     * again, and so does a stored city 3 when the default city is now 5.
     */
    private void registerIfNeeded(Context context) {

        final SharedPreferences prefs = getGcmPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty stored id means this device has never completed registration with the backend.
        // That one registration also covers a changed version or city, so none is added below.
        if (registrationId == null || registrationId.isEmpty()) {
            registerInBackground();
            return;
        }

        // Register again when the app version or the default city changed
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        int defaultCity = PreferencesTool.getDefaultCity(this);
        int regCity = prefs.getInt(PROPERTY_REG_CITY, 0);
        if ( registeredVersion != currentVersion || defaultCity != regCity) {
            registerInBackground();
        }
    }

    /**
     * Registers with GCM off the main thread and passes the new id to sendRegistrationIdToBackend.
     * An IOException from register stops the task before anything is sent or stored.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(MenuActivity.this);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend(regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
    /**
     * Private preferences file named after this class's simple name; it holds the registration id,
     * version and city keys.
     */
    private SharedPreferences getGcmPreferences() {
        return getSharedPreferences(MenuActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Posts the push token with city, platform, screen size, type and OS release to the token
     * endpoint; user id and token are added only when a user id is stored. The id is saved locally
     * only if the trimmed response body is exactly "0"; any other body is logged as a warning.
     */
    private void sendRegistrationIdToBackend(final String regId ) {
        final PreferencesTool prefs = new PreferencesTool(this);
        Log.d("LetsGO", "Sending registration id \n" +
                " city is " +
                prefs.getDefaultCity());
        Downloader dl = new Downloader(this);
        dl.setDownloadIfPresentInCache(true);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("city", ""+prefs.getDefaultCity()));
        params.add(Constants.getPlatformPair());
        params.add(new BasicNameValuePair("pushToken", regId));
        params.add(new BasicNameValuePair("width", "" + ScreenUtilities.getScreenWidth(this)));
        params.add(new BasicNameValuePair("height", "" + ScreenUtilities.getScreenHeight(this)));
        params.add(new BasicNameValuePair("type", "Android"));
        params.add(new BasicNameValuePair("version", "" + Build.VERSION.RELEASE));
        if (prefs.hasUserId()) {
            params.add(new BasicNameValuePair("user_id", ""+ prefs.getUserId()));
            params.add(new BasicNameValuePair("token", ""+ prefs.getToken()));
        }


        dl.postFile(Constants.API_PUT_TOKEN, "puttoken", params);
        // The callback is set before execute() runs the post, so it is in place when the post
        // finishes.
        dl.setFileFinishedCallback(new FileFinishedCallback() {
            @Override
            public void onFileFinished(String s, File file) {
                try {
                    String txt = FileUtilities.inputStreamToString(new FileInputStream(file));
                    if (txt.trim().equals("0"))
                        storeRegistrationId(MenuActivity.this, regId);
                    else
                        Log.w("RegistrationToken", "Error when sending token to backend. Message is " + txt.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dl.execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics tracking starts here and stops in onStop, keeping the two calls paired per
        // visible period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }



    /**
     * Queues every missing slide image of the current city's remarkable places on one Downloader
     * and runs it once. Each place is checked at slots 0 to 9; null or empty names are skipped,
     * and a file already in the visits directory is not queued, so repeated resumes fetch only
     * what is missing.
     */
    private void downloadVisitsPics() {
        DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
        db.open();
        List<RemarkablePlace> places = db.getRemarkablePlaces();
        db.close();
        Downloader loader = new Downloader(this);
        File dir = CitiesFilesManager.getCurrentCityVisitsDir(this);
        loader.setCustomDestination(dir);
        loader.setDownloadIfPresentInCache(false);
        for (RemarkablePlace d : places)
            for (int i = 0; i < 10; i++) {
                String img = d.getImage(i);
                if (img != null && !img.equals("")) {
                    File f = new File(dir, Constants.getRemarkableSlideImageName(d.getImage(i)));
                    if (!f.exists()) {
                        loader.getFile(img, Constants.getRemarkableSlideImageName(d.getImage(i)));
                    }
                }
            }
        loader.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; if it consumes the item, nothing else
        // runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_place_advanced_search:
                startActivity(new Intent(this, PlaceAdvancedSearchActivity.class));
                return true;
            case R.id.menu_remarkable_advanced_search:
                startActivity(new Intent(this, RemarkableAdvancedSearchActivity.class));
                return true;
            case R.id.menu_places_near:
                startActivity(new Intent(this, PlacesNearActivity.class));
                return true;
            case R.id.menu_rides:
                startActivity(new Intent(this, RidesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Switches the pager to a section. A null section or the one already shown is ignored, so
     * tapping the current section again does not rebuild it. Levels 2 and up unlock tourism, news,
     * my town and notifications; below that those open the not-available screen. An enum value
     * with no case shows a toast and returns without touching currentSection.
     */
    public void setAppSection(AppSection section) {
        if (section == null || section.equals(currentSection))
            return;
        boolean activeOrBetter = currentCity.getCertificationLevel() >= 2;
        switch (section) {
            case HOME:
                displayHome();
                break;
            case EVENTS:
                displayEvents();
                break;
            case PLACES:
                displayPlaces();
                break;
            case TOURISM:
                if (activeOrBetter)
                    displayVisits();
                else
                    showNotAvailableActivity(R.string.view_title_tourism);
                break;
            case NEWS:
                if (activeOrBetter)
                    displayNews();
                else
                    showNotAvailableActivity(R.string.view_title_news);
                break;
            case MY_TOWN:
                if (activeOrBetter)
                    displayMyTown();
                else
                    showNotAvailableActivity(R.string.view_title_my_town);
                break;
            case NOTIFICATIONS:
                if (activeOrBetter) {
                    setUniqueFragment(new NotificationsFragment());
                } else {
                    showNotAvailableActivity(R.string.left_panel_button_notifications);
                }
                break;
            default:
                Toast.makeText(this, "TBimplemented:"+section.toString(), Toast.LENGTH_SHORT).show();
                return;
        }
        // Only sections that are shown are recorded here. Those answered with the not-available
        // screen leave the shown section current.
        if (activeOrBetter || section == AppSection.HOME || section == AppSection.EVENTS || section == AppSection.PLACES)
            currentSection = section;
    }

    private void displayHome() {
        setUniqueFragment(new HomeFragment());
    }

    /**
     * Events get four pages, namely categories, event list, calendar and map, and open on index 1,
     * the event list. The categories and map fragments share one args Bundle carrying the EVENTS
     * section.
     */
    private void displayEvents() {
        List<Fragment> fragments = new ArrayList<>();

        Bundle args = new Bundle();
        args.putSerializable("section", AppSection.EVENTS);
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        categoriesFragment.setArguments(args);
        fragments.add(categoriesFragment);

        fragments.add(new EventFragment());
        fragments.add(new EventCalendarFragment());
        // backPressed moves the pager one page left, from the map back to the calendar; getContext
        // is overridden to return this activity.
        LetsgoMapFragment mapFragment = new LetsgoMapFragment() {
            @Override
            public void backPressed() {
                viewPagerFragments.setCurrentItem(viewPagerFragments.getCurrentItem() -1);
            }

            @Override
            public Context getContext() {
                return MenuActivity.this;
            }
        };
        mapFragment.setArguments(args);
        fragments.add(mapFragment);
        setFragments(fragments, 1);
    }

    /**
     * Places get three pages, namely categories, place list and map, and open on index 1, the
     * place list; categories and map share the PLACES args Bundle.
     */
    private void displayPlaces() {
        List<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putSerializable("section", AppSection.PLACES);
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        categoriesFragment.setArguments(args);
        fragments.add(categoriesFragment);
        fragments.add(new PlacesFragment());


        LetsgoMapFragment mapFragment = new LetsgoMapFragment() {
            @Override
            public void backPressed() {
                viewPagerFragments.setCurrentItem(viewPagerFragments.getCurrentItem() -1);
            }

            @Override
            public Context getContext() {
                return MenuActivity.this;
            }
        };
        mapFragment.setArguments(args);
        fragments.add(mapFragment);
        setFragments(fragments, 1);
    }

    /**
     * Tourism pages are categories, visits, an optional place detail, then the map, opening on
     * visits at index 1. The detail page is added only when the city database reports a tourism
     * house and shows the place for hashtag 2 with destroyMap set. The map gets its own Bundle, so
     * its arguments hold only the section.
     */
    private void displayVisits() {
        List<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putSerializable("section", AppSection.TOURISM);
        CategoriesFragment categoriesFragment = new CategoriesFragment();
        categoriesFragment.setArguments(args);
        fragments.add(categoriesFragment);
        fragments.add(new VisitsFragment());
        DBObject db = DBObject.getCurrentCityDB(this);
        db.open();
        boolean tourismHouse = db.hasTourismHouse();
        if (tourismHouse) {
            Bundle args1 = new Bundle();
            Place place = db.getPlaceForHashTag(2);
            args1.putSerializable("place", place);

            args1.putBoolean("destroyMap", true);
            PlaceDetailFragment placeFragment = new PlaceDetailFragment();
            placeFragment.setArguments(args1);
            fragments.add(placeFragment);
        }
        db.close();
        LetsgoMapFragment mapFragment = new LetsgoMapFragment() {
            @Override
            public void backPressed() {
                viewPagerFragments.setCurrentItem(viewPagerFragments.getCurrentItem() -1);
            }

            @Override
            public Context getContext() {
                return MenuActivity.this;
            }
        };
        Bundle args1 = new Bundle();
        args1.putSerializable("section", AppSection.TOURISM);
        mapFragment.setArguments(args1);
        fragments.add(mapFragment);
        setFragments(fragments, 1);
    }

    /**
     * News pages are all news, then a headline page when category 0 has news, then one page per
     * category from getNewsCategories(false); the pager opens on the first. With headlines present
     * and two categories, that is four pages.
     */
    private void displayNews() {
        List<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putInt("category", NewsFragment.CATEGORY_ALL);
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        fragments.add(fragment);

        DBObject db = DBObject.getCurrentCityDB(this);
        db.open();
        if (db.hasNewsForCat(0)) {
            Bundle args1 = new Bundle();
            args1.putInt("category", NewsFragment.CATEGORY_HEAD);
            NewsFragment fragment1 = new NewsFragment();
            fragment1.setArguments(args1);
            fragments.add(fragment1);
        }
        List<ItemCategory> newsCategories = db.getNewsCategories(false);
        for (ItemCategory category : newsCategories) {
            Bundle args1 = new Bundle();
            args1.putInt("category", category.getId());
            NewsFragment fragment1 = new NewsFragment();
            fragment1.setArguments(args1);
            fragments.add(fragment1);
        }
        db.close();
        setFragments(fragments);
    }


    /**
     * My-town pages are college, an optional city-house detail, services and council, opening on
     * index 1. With a city house that index is the detail page for hashtag 1 with destroyMap and
     * myTown set; without one it is services.
     */
    private void displayMyTown() {
        List<Fragment> fragments = new ArrayList<>();
        Bundle args = new Bundle();
        args.putSerializable("section", MyTownSection.COLLEGE);
        CommunalCollegeFragment fragment = new CommunalCollegeFragment();
        fragment.setArguments(args);
        fragments.add(fragment);

        DBObject db = DBObject.getCurrentCityDB(this);
        db.open();
        boolean cityHouse = db.hasCityHouse();
        if (cityHouse) {
            Bundle args1 = new Bundle();
            Place place = db.getPlaceForHashTag(1);
            args1.putSerializable("place", place);
            args1.putBoolean("destroyMap", true);
            args1.putBoolean("myTown", true);
            PlaceDetailFragment placeFragment = new PlaceDetailFragment();
            placeFragment.setArguments(args1);
            fragments.add(placeFragment);
        }
        db.close();

        Bundle args1 = new Bundle();
        args1.putSerializable("section", MyTownSection.SERVICES);
        CommunalCollegeFragment fragment1 = new CommunalCollegeFragment();
        fragment1.setArguments(args1);
        fragments.add(fragment1);
        Bundle args2 = new Bundle();
        args2.putSerializable("section", MyTownSection.COUNSIL);
        CommunalCollegeFragment fragment2 = new CommunalCollegeFragment();
        fragment2.setArguments(args2);
        fragments.add(fragment2);
        setFragments(fragments, 1);
    }

    /**
     * setFragments always shows the tabs, so hideTabs must come after it; the single page is shown
     * with no tab strip and no swiping.
     */
    private void setUniqueFragment(Fragment fragment) {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment);
        setFragments(fragments);
        hideTabs();
    }

    private void setFragments(List<Fragment> fragments) {
        setFragments(fragments, 0);
    }

    /**
     * Puts a new adapter over the given list on the pager and selects a page. An index greater
     * than the list size falls back to 0; for example 1 on a four-page list selects the second
     * page.
     */
    private void setFragments(List<Fragment> fragments, int currentFragment) {
        titledFragmentAdapter = new TitledFragmentAdapter(
                getFragmentManager(),
                fragments,
                this
        );

        viewPagerFragments.setAdapter(titledFragmentAdapter);
        viewPagerFragments.setCurrentItem(currentFragment > fragments.size()? 0 : currentFragment);
        showTabs();
    }

    /**
     * Back handles things in order: an expanded switcher, visible search results (clearing the
     * query), then an open drawer. After that the shown fragment may consume it if it implements
     * BackAware; otherwise a non-home section returns to HOME, and only from HOME does the default
     * handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (relativeLayoutMenuSwitch.getVisibility() == View.VISIBLE) {
            collapseSwitchMenu(SWITCH_ANIMATION_DURATION);
        }else if (listViewActionBarSearchResult.getVisibility() == View.VISIBLE) {
            searchView.setQuery("", false);
            listViewActionBarSearchResult.setVisibility(View.GONE);
            textViewSearchNoResult.setVisibility(View.GONE);
        }else if (drawerLayout.isDrawerOpen(drawerMenu)) {
            drawerLayout.closeDrawer(drawerMenu);
        } else {
            //check if current fragment has an inner element to unfocus first
            if (titledFragmentAdapter.getItem(viewPagerFragments.getCurrentItem()) instanceof BackAware) {
                BackAware backAware = (BackAware)titledFragmentAdapter.getItem(viewPagerFragments.getCurrentItem());
                if (backAware.onBackPressed())
                    return;
            }
            if (!AppSection.HOME.equals(currentSection))
                setAppSection(AppSection.HOME);
            else
                super.onBackPressed();
        }
    }

    /**
     * Tab strip, underline and swiping are turned on together, and hideTabs turns the same three
     * off.
     */
    public void showTabs() {
        pagerTabStrip.setVisibility(View.VISIBLE);
        viewPagerFragments.setSwipeEnabled(true);
        pagerTabUnderline.setVisibility(View.VISIBLE);
    }

    public void hideTabs() {
        pagerTabStrip.setVisibility(View.GONE);
        viewPagerFragments.setSwipeEnabled(false);
        pagerTabUnderline.setVisibility(View.GONE);
    }


    public void noDataFound() {
    }

    /**
     * A city-list update result, or an update screen returning RESULT_OK, restarts the activity so
     * onCreate reloads the current city and its views. The checks are separate ifs, and the
     * superclass is called for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CityListManager.REQUEST_UPDATE_CITIES) {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
        }
        // When the not-available screen returns
        // 1000, the drawer opens and the city switcher expands.
        if (requestCode == REQUEST_NOT_ACTIVE_SWITCH && resultCode == 1000) {
            drawerLayout.openDrawer(drawerMenu);
            expandSwitchMenu(SWITCH_ANIMATION_DURATION);
        }
        if ( requestCode == REQUEST_UPDATE && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MenuActivity.class));
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
