/*
 * Robolectric tests that each begin with a first launch of city 1 through
 * StartupJobsTest.firstLaunch. They cover settings (log in and out, alert checkboxes, reload,
 * image download and clearing), the advanced place, remarkable and event searches with their list
 * and map results, places near a GPS fix, the remarkable places map, ride files, favourite event
 * reminders and background image downloads. Helpers set a GPS fix on the shadow LocationManager,
 * follow the last started intent into a newly built screen, tap action bar icons by position, and
 * read names from lists and map markers. The tests share the application context, the system
 * service shadows and the current city's database.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static be.lorrifen.letsgo.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.EventDetailSearchData;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.utils.GlobalFileManager;
import be.lorrifen.tools.FileUtilities;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Step G jobs against the backend replacement, each after city 1 (Brunval, level 3) was chosen
 * and updated: settings, advanced searches and their results, the map screens, rides, favourite
 * reminders and background downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSearchMapsJobsTest {

    /**
     * The application context, used for system services, strings, preferences and city files.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so the backend is serving when city1() updates the city.
        TestBackend.start();
    }

    /** The user's first launch: city 1 picked as home city and updated. */
    private void city1() {
        StartupJobsTest.firstLaunch(1);
    }

    /** GPS on, with a fix at the given position. */
    private void gpsAt(double lat, double lng) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first, then the fix is pushed to the listeners registered
        // for it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf(lm).simulateLocation(here);
        // Lets work posted by location listeners run before the caller asserts.
        idle();
    }


    /** Starts the screen the activity started last, as Android would. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Consumes the intent, checks its target class, then builds and sets up that screen with
        // the same intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void assertOpens(Activity from, Class<?> screen, int id) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // -1 is what an intent without an "id" extra gives, so it never matches a real id.
        assertEquals(id, next.getIntExtra("id", -1));
    }

    /** Taps the action-bar icon at the given position. */
    private static void tapActionItem(Activity a, int index) {
        // Idling first lets the action bar menu be inflated before its views are searched.
        idle();
        List<View> found = new ArrayList<>();
        collect(a.getWindow().getDecorView(), ActionMenuView.class, found);
        ((ViewGroup) found.get(0)).getChildAt(index).performClick();
        idle();
    }

    private static void collect(View v, Class<?> type, List<View> found) {
        // Depth-first walk that adds the root itself when it matches, then each child in order.
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    /** The first view whose text contains this text. */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Text matching is a contains test that ignores case; if nothing matches, get(0) throws
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    /** The names of the events, places or remarkable places listed. */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Any item that is neither an Event nor a Place is cast to RemarkablePlace, so any
            // other type throws ClassCastException.
            names.add(item instanceof Event ? ((Event) item).getName() : item instanceof Place ? ((Place) item).getName() : ((RemarkablePlace) item).getName());
        }
        return names;
    }

    private static String text(File f) {
        try {
            return FileUtilities.inputStreamToString(new FileInputStream(f));
        } catch (IOException e) {
            // Turns a read failure into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static GoogleMap map(FragmentActivity a) {
        // The screen must hold a SupportMapFragment with id map.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title)) return m;
        // Fails with the title when no marker has that exact title.
        throw new AssertionError(title);
    }

    // J30

    @Test
    public void settingsFromTheDrawerLogInAndOutKeepAlertsAndReloadAll() {
        city1();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.findViewById(R.id.imageViewButtonSettings).performClick();
        SettingsActivity settings = follow(menu, SettingsActivity.class);
        TextView account = settings.findViewById(R.id.textViewUserInformations);
        assertEquals(c.getString(R.string.text_settings_user_no_connection), account.getText().toString());

        settings.findViewById(R.id.buttonConnectDisconnect).performClick();
        // peek leaves the intent queued for follow() and keeps a copy to return the login result
        // later.
        Intent loginIntent = shadowOf(settings).peekNextStartedActivityForResult().intent;
        LoginActivity login = follow(settings, LoginActivity.class);
        ((EditText) login.findViewById(R.id.editTextUserName)).setText("demo");
        ((EditText) login.findViewById(R.id.editTextPassword)).setText("demo1234");
        login.findViewById(R.id.buttonLogin).performClick();
        // The login finishes only after the backend has answered.
        TestBackend.await(login::isFinishing);
        // Sending the login's result back to settings makes it show the logged-in account.
        shadowOf(settings).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        assertEquals("Name: Dana Demo\nUser name: demo", account.getText().toString());

        // A second tap logs out: the account text resets, the stored user id is cleared and a
        // request ends up in the logout file.
        settings.findViewById(R.id.buttonConnectDisconnect).performClick();
        assertEquals(c.getString(R.string.text_settings_user_no_connection), account.getText().toString());
        assertFalse(new PreferencesTool(c).hasUserId());
        File logout = new File(c.getCacheDir(), "logout");
        // The file is written in the background, so the test waits until it is non-empty.
        TestBackend.await(() -> logout.length() > 0);
        assertEquals("status=0", text(logout));

        // Unticking 2h is persisted: a new settings screen reads it as unchecked while 24h keeps
        // its default tick.
        settings.findViewById(R.id.checkBoxNotify2h).performClick();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkBoxNotify2h)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBoxNotify24h)).isChecked());

        withText(again.getWindow().getDecorView(), c.getString(R.string.button_reload_all)).performClick();
        Intent update = shadowOf(again).getNextStartedActivity();
        // Reload all starts the update with force set, and running that update must end with
        // RESULT_OK.
        assertTrue(update.getBooleanExtra("force", false));
        assertEquals(Activity.RESULT_OK, StartupJobsTest.runUpdate(update));
    }

    @Test
    public void settingsDownloadAllImagesWhereTheReadersLookThenClearThem() {
        city1();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        withText(root, c.getString(R.string.button_download_all_images)).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog cannot be cancelled, and the test waits until it closes itself.
        assertFalse(shadowOf(progress).isCancelable());
        TestBackend.await(() -> !progress.isShowing());

        TextView count = progress.findViewById(R.id.textViewFileCount);
        // The backreference \1 requires the done count to equal the total, for example "Files:
        // 12/12".
        assertTrue(count.getText().toString().matches("Files: (\\d+)/\\1"));
        // the last file is news.png, 2674 bytes
        assertEquals("Current file: 2kB / 2kB", ((TextView) progress.findViewById(R.id.textViewFileProgress)).getText().toString());
        assertEquals(c.getString(R.string.message_images_download_finished),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Ad files and remarkable place images are saved where the detail screens read them.
        assertTrue(CitiesFilesManager.getPlaceAdFile(c, 3).exists());
        assertTrue(CitiesFilesManager.getEventAdFile(c, 4).exists());
        DBObject db = DBObject.getCurrentCityDB(c);
        db.open();
        assertTrue(CitiesFilesManager.getRemarkablePlaceImage(c, db.getRemarkablePlace(1)).exists());

        TextView size = settings.findViewById(R.id.textViewImagesSize);
        // The total is above zero after the download and back to 0kB once the images are cleared.
        assertNotEquals("Total image size: 0kB", size.getText().toString());
        withText(root, c.getString(R.string.button_clear_images)).performClick();
        assertEquals("Total image size: 0kB", size.getText().toString());
    }

    // J24

    @Test
    public void advancedPlaceSearchOpensTheMatchingPlaces() {
        city1();
        PlaceAdvancedSearchActivity form = Robolectric.buildActivity(PlaceAdvancedSearchActivity.class).setup().get();
        // Searching with every field empty shows the empty-fields alert and keeps the form open.
        tapActionItem(form, 0);
        assertEquals(c.getString(R.string.dialog_message_all_fields_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(form.isFinishing());

        Spinner category = form.findViewById(R.id.spinnerCategory1);
        // Selects the spinner entry labelled Culture; if there is none, the selection stays as it
        // was.
        for (int i = 0; i < category.getCount(); i++) {
            if (category.getItemAtPosition(i).toString().equals("Culture")) category.setSelection(i);
        }
        // Adds an opening condition: open on Sunday at 11:00, set through the time picker's OK
        // button.
        form.findViewById(R.id.checkBoxOpenSelection).performClick();
        form.findViewById(R.id.textViewDaySunday).performClick();
        form.findViewById(R.id.checkBoxOpenDay).performClick();
        form.findViewById(R.id.editTextOpenDayHour).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(11, 0);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        tapActionItem(form, 0);
        // With fields filled, the same icon closes the form and starts the results screen.
        assertTrue(form.isFinishing());

        SearchResultsActivity results = follow(form, SearchResultsActivity.class);
        assertEquals(List.of("Tourism house"), rows(results.findViewById(R.id.listViewEvents)));
    }

    // J25

    @Test
    public void advancedRemarkableSearchByDistanceOnlyListsTheRemarkablePlacesNearby() {
        city1();
        // The fix is set before the form is built, so the distance search has a position.
        gpsAt(50.4688, 4.8702);
        RemarkableAdvancedSearchActivity form = Robolectric.buildActivity(RemarkableAdvancedSearchActivity.class).setup().get();
        ((SeekBar) form.findViewById(R.id.seekBarSearchDistance)).setProgress(4);
        tapActionItem(form, 0);

        SearchResultsActivity results = follow(form, SearchResultsActivity.class);
        ListView list = results.findViewById(R.id.listViewEvents);
        assertEquals(List.of("Saint Roch chapel", "The old mill"), rows(list));
        // Position 1, "The old mill", opens remarkable place 1.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertOpens(results, RemarkablePlaceDetailActivity.class, 1);
    }

    // J26

    @Test
    public void eventSearchByItsSecondAndThirdCategoriesListsTheirEvents() {
        city1();
        EventDetailSearchData search = new EventDetailSearchData();
        search.setCategory_2(2);
        search.setCategory_3(3);
        // Builds the results intent directly, with source 0 and categories 2 and 3.
        Intent i = new Intent(c, SearchResultsActivity.class).putExtra("source", 0).putExtra("EventDetailSearchData", search);
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class, i).setup().get();
        assertEquals(List.of("Farmers' market", "Old mills in pictures"), rows(results.findViewById(R.id.listViewEvents)));
    }

    @Test
    public void searchResultsFilterAsYouTypeAndSwitchBetweenListAndMap() {
        city1();
        gpsAt(50.4672, 4.8691);
        PlaceAdvancedSearchActivity form = Robolectric.buildActivity(PlaceAdvancedSearchActivity.class).setup().get();
        ((SeekBar) form.findViewById(R.id.seekBarSearchDistance)).setProgress(1);
        tapActionItem(form, 0);
        SearchResultsActivity results = follow(form, SearchResultsActivity.class);
        ListView list = results.findViewById(R.id.listViewEvents);
        assertEquals(List.of("Book & Tea", "City house", "Le Bateau Ivre"), rows(list));

        ((EditText) results.findViewById(R.id.editTextSearchQuery)).setText("b");
        // The filter ignores case: "b" keeps "Book & Tea" and "Le Bateau Ivre" and drops "City
        // house".
        assertEquals(List.of("Book & Tea", "Le Bateau Ivre"), rows(list));
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Row 0, "Book & Tea", opens place 4.
        assertOpens(results, PlaceDetailActivity2.class, 4);

        // Icon 1 shows the map, whose markers follow the current filter.
        tapActionItem(results, 1);
        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutMap).getVisibility());
        GoogleMap map = map(results);
        assertEquals(List.of("Book & Tea", "Le Bateau Ivre"), titles(map));
        map.clickInfoWindow(marker(map, "Le Bateau Ivre"));
        // The info window of "Le Bateau Ivre" opens place 3.
        assertOpens(results, PlaceDetailActivity2.class, 3);
        ((EditText) results.findViewById(R.id.editTextSearchQuery)).setText("bat");
        // Typing "bat" filters the map markers, and the filter still holds when icon 0 brings the
        // list back.
        assertEquals(List.of("Le Bateau Ivre"), titles(map));
        tapActionItem(results, 0);
        assertEquals(View.VISIBLE, results.findViewById(R.id.layoutList).getVisibility());
        assertEquals(List.of("Le Bateau Ivre"), rows(list));
    }

    // J27

    @Test
    public void placesNearShowsThePlacesWithinTheRadiusOnEachFix() {
        city1();
        PlacesNearActivity near = Robolectric.buildActivity(PlacesNearActivity.class).setup().get();
        GoogleMap map = map(near);
        // The map exists before the fix arrives; the fix places 5 markers inside a 500 m circle.
        gpsAt(50.4672, 4.8691);
        assertEquals(5, map.getMarkers().size());
        assertEquals(500, map.getCircles().get(0).getRadius(), 0);

        SeekBar radius = near.findViewById(R.id.seekBarDistance);
        // Calls the listener's start and stop around setProgress, as a user drag would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(radius).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(radius);
        radius.setProgress(1);
        drag.onStopTrackingTouch(radius);
        // Progress 1 gives a 200 m radius, shown as 0.2 km, with three markers inside it.
        assertEquals(List.of("City house", "Le Bateau Ivre", "Book & Tea"), titles(map));
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);
        assertEquals("0.2 km", ((TextView) near.findViewById(R.id.textViewDistance)).getText().toString());

        map.clickInfoWindow(marker(map, "Book & Tea"));
        // The info window of "Book & Tea" opens place 4.
        assertOpens(near, PlaceDetailActivity2.class, 4);
    }

    // J28

    @Test
    public void remarkablePlacesShowAsPinsOrAListAndOpenTheirDetail() {
        city1();
        RemarkablePlacesMapActivity screen = Robolectric.buildActivity(RemarkablePlacesMapActivity.class).setup().get();
        GoogleMap map = map(screen);
        // Three pins, one for each remarkable place.
        assertEquals(List.of("Heron marsh", "Saint Roch chapel", "The old mill"), titles(map));
        map.clickInfoWindow(marker(map, "The old mill"));
        // "The old mill" opens remarkable place 1.
        assertOpens(screen, RemarkablePlaceDetailActivity.class, 1);

        // Icon 1 shows the list and hides the map; row 0 opens remarkable place 3, and icon 0
        // hides the list again.
        tapActionItem(screen, 1);
        ListView list = screen.findViewById(R.id.listViewLR);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.map).getVisibility());
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertOpens(screen, RemarkablePlaceDetailActivity.class, 3);
        tapActionItem(screen, 0);
        assertEquals(View.GONE, list.getVisibility());
    }

    // J37

    @Test
    public void rideFilesOpenAsPdfInAViewerOrInTheBrowser() {
        city1();
        RidesActivity rides = Robolectric.buildActivity(RidesActivity.class).setup().get();
        ListView list = rides.findViewById(R.id.listViewRides);
        assertEquals(2, list.getCount());
        // Tapping row 0 opens a dialog that lets the user choose between File A and File B.
        list.performItemClick(null, 0, 1);
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(choice, "File B"));
        withText(choice, "File A").performClick();
        // The viewer starts once the file is saved, so the test waits until a start is queued
        // (peek leaves it there) before consuming it.
        TestBackend.await(() -> shadowOf(rides).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(rides).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        File pdf = new File(FileUtilities.getSDpath(), "LetsGO/" + viewer.getData().getLastPathSegment());
        assertEquals("file://" + pdf.getAbsolutePath(), viewer.getDataString());
        assertTrue(pdf.getName().endsWith(".pdf") && pdf.exists());

        list.performItemClick(null, 0, 1);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "File B").performClick();
        TestBackend.await(() -> shadowOf(rides).peekNextStartedActivity() != null);
        Intent browser = shadowOf(rides).getNextStartedActivity();
        assertEquals(WebbrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").matches("file://.*/LetsGO/.*\\.html"));
    }

    // J33

    @Test
    public void favouriteEventRemindersAre24hAnd2hAheadAndOpenTheEventUnlessUntickedInSettings() {
        city1();
        DBObject db = DBObject.getCurrentCityDB(c);
        db.open();
        // A later favourite first: its pending reminders then name the sooner one, favoured next.
        db.favoriteEvent(5, true);
        Robolectric.buildActivity(MenuActivity.class).setup();
        db.favoriteEvent(4, true);
        // Start time of event 4 in milliseconds, from which both reminder times are derived.
        long start = db.getEventFromId(4).getStartDate().getTime();
        // Each menu setup schedules reminders for the favourites.
        Robolectric.buildActivity(MenuActivity.class).setup();
        // This click unticks the 24h reminder, which is ticked by default.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.checkBoxNotify24h).performClick();

        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // The first alarm is 24 × 3,600,000 = 86,400,000 ms before the start.
        assertEquals(start - 24 * 3600_000L, alarms.get(0).getTriggerAtMs());
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(am).fireAlarm(alarms.get(0));
        idle();
        // With 24h unticked, firing that alarm posts no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Each alarm schedules the next reminders again.
        ShadowAlarmManager.ScheduledAlarm twoHours = shadowOf(am).getScheduledAlarms().get(1);
        // The next alarm is 2 × 3,600,000 = 7,200,000 ms before the start.
        assertEquals(start - 2 * 3600_000L, twoHours.getTriggerAtMs());
        shadowOf(am).fireAlarm(twoHours);
        idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The 2h notification names the event, and tapping it opens event 4's detail screen.
        assertEquals("Rock at the tourism house commence dans 2h !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EventDetailActivity2.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("id", -1));
    }

    // J38

    @Test
    public void cityLogoFlagsAndAdImagesDownloadInTheBackground() {
        city1();
        // The country flag downloads in the background after the first launch.
        TestBackend.await(() -> GlobalFileManager.getCountryFlagFile(c, 1).exists());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ImageView logo = menu.findViewById(R.id.imageViewCityLogoMenu);
        // The city logo shows in the menu once its file has downloaded.
        TestBackend.await(() -> logo.getDrawable() != null);
        assertTrue(GlobalFileManager.getCityLogoFile(c, 1).exists());

        menu.findViewById(R.id.textViewMenuEvent).performClick();
        // Opening Events downloads the ads of events 1, 3 and 4, and opening Places downloads
        // those of places 3, 4 and 5.
        TestBackend.await(() -> CitiesFilesManager.getEventAdFile(c, 1).exists()
                && CitiesFilesManager.getEventAdFile(c, 3).exists() && CitiesFilesManager.getEventAdFile(c, 4).exists());
        menu.findViewById(R.id.textViewMenuPLaces).performClick();
        TestBackend.await(() -> CitiesFilesManager.getPlaceAdFile(c, 3).exists()
                && CitiesFilesManager.getPlaceAdFile(c, 4).exists() && CitiesFilesManager.getPlaceAdFile(c, 5).exists());
    }
}
