/*
 * Runs the start-up flows end to end against one TestBackend, which is started once for the whole
 * class. Robolectric only records the intents an activity starts, so each intent is fetched with
 * TestBackend.next. It is then either handed back with receiveResult or used to build the next
 * activity. The helpers chain into a first launch. pickCity taps a city and answers the home-city
 * question, and runUpdate runs UpdateActivity until it finishes. firstLaunch combines both and
 * returns the intent that opens the menu. The tests start from that intent and check the city
 * database, preferences, the logo file and the push-registration preferences.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.lorrifen.letsgo.component.TitledFragmentAdapter;
import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.fragment.HomeFragment;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.utils.GlobalFileManager;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start-up jobs against the backend replacement: first launch, normal start, update, city switch,
 * drawer header, push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * The application context, used for strings, preferences, the city database and files.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // @BeforeClass, so every test and every static helper talks to the same backend.
        TestBackend.start();
    }

    /** Runs UpdateActivity as started by the intent and returns its result code. */
    static int runUpdate(Intent intent) {
        // UpdateActivity works in the background, so the result code is read only after it has
        // called finish itself.
        Activity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        TestBackend.await(update::isFinishing);
        return shadowOf(update).getResultCode();
    }

    /** Taps the city in a CityListManager list once it is filled; "yes" to the home-city question. */
    static Intent pickCity(Activity activity, int city, boolean home) {
        // The lookup runs in whichever activity holds the list: SwitchActivity, or MenuActivity
        // after its switch button.
        ListView cities = activity.findViewById(R.id.listViewCityList);
        TestBackend.await(() -> cities.getCount() > 0);
        // The row is chosen by its item id, which must equal the city id, because the city id and
        // the row position can differ.
        int position = 0;
        while (cities.getItemIdAtPosition(position) != city) position++;
        // Passes the row view, its position and its id, as a real tap on that row would.
        cities.performItemClick(cities.getChildAt(position), position, city);
        AlertDialog homeCity = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be an old one, or there may be none, so the question is answered
        // only when a dialog is actually showing.
        if (homeCity != null && homeCity.isShowing()) {
            homeCity.getButton(home ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        // The update is started for a result, possibly after background work, so the helper waits
        // until that intent has been recorded.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return TestBackend.next(activity);
    }

    /** J1 as the user runs it: the city picked as home city, its update, then the intent of the menu. */
    static Intent firstLaunch(int city) {
        // A new process has no shared city database open yet; the last test's is still cached.
        DBLoader.getCityDB(RuntimeEnvironment.getApplication()).close();
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        Intent update = pickCity(switcher, city, true);
        // The default of -1 makes a missing city extra fail the assertion.
        assertEquals(city, update.getIntExtra("city", -1));
        assertEquals(Activity.RESULT_OK, runUpdate(update));
        // Delivers the update's result back as Android would, so the switcher goes on and starts
        // the menu.
        shadowOf(switcher).receiveResult(update, Activity.RESULT_OK, null);
        return TestBackend.next(switcher);
    }

    @Test
    public void firstLaunchPicksACityUpdatesItAndOpensHome() {
        Intent menu = firstLaunch(1);

        // The city picked as home city is saved as the default city.
        assertEquals(1, new PreferencesTool(c).getDefaultCity());
        DBObject db = DBObject.getCurrentCityDB(c);
        // The database is opened before any query.
        db.open();
        assertFalse(db.getAllEvents().isEmpty());
        assertFalse(db.getAllNews().isEmpty());
        assertFalse(db.getRemarkablePlaces().isEmpty());
        assertTrue(db.hasTourismHouse());
        assertFalse(db.getInformations(0).isEmpty());
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPagerMainFragment);
        // The first page of the menu's pager is the home fragment.
        assertTrue(((TitledFragmentAdapter) pager.getAdapter()).getItem(0) instanceof HomeFragment);
    }

    @Test
    public void townTappedOfflineStoresNothingSoTheNextStartIsAFirstLaunchAgain() {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second start.
        NetworkInfo network = cm.getActiveNetworkInfo();
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        ListView cities = switcher.findViewById(R.id.listViewCityList);
        TestBackend.await(() -> cities.getCount() > 0);
        // The device goes offline only after the list has loaded, so just the tap runs without a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        cities.performItemClick(cities.getChildAt(0), 0, cities.getItemIdAtPosition(0));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued work so the offline toast is shown before it is checked.
        TestBackend.idle();
        assertEquals(c.getString(R.string.welcome_offline_message), ShadowToast.getTextOfLatestToast());
        // A value of -1 means no default city was stored.
        assertEquals(-1, new PreferencesTool(c).getDefaultCity());

        shadowOf(cm).setActiveNetworkInfo(network);
        SwitchActivity again = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        // With no default city, the new start opens nothing else and shows the city list again.
        assertNull(TestBackend.next(again));
        ListView list = again.findViewById(R.id.listViewCityList);
        TestBackend.await(() -> list.getCount() > 0);
    }

    @Test
    public void normalStartOpensTheMenuAtOnceOrUpdatesOlderData() {
        firstLaunch(1);
        SwitchActivity fresh = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), TestBackend.next(fresh).getComponent().getClassName());
        assertTrue(fresh.isFinishing());

        // The last update of city 1 is set to 2 × 60 × 60 × 1000 = 7,200,000 ms ago, which makes
        // this start run UpdateActivity before the menu.
        new PreferencesTool(c).setLastUpdateTime(1, System.currentTimeMillis() - 2 * 60 * 60 * 1000);
        SwitchActivity stale = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        Intent update = TestBackend.next(stale);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, runUpdate(update));
        shadowOf(stale).receiveResult(update, Activity.RESULT_OK, null);
        assertEquals(MenuActivity.class.getName(), TestBackend.next(stale).getComponent().getClassName());

        SwitchActivity checked = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        assertEquals("an update that finds nothing newer counts as done", MenuActivity.class.getName(),
                TestBackend.next(checked).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateFetchesOnlyFeedsWhoseTimestampGrewAndRestartsTheMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, firstLaunch(1)).setup().get();
        DBObject db = DBObject.getCurrentCityDB(c);
        db.open();
        // The local news table is emptied, so any news download during the forced update would
        // show up as rows again.
        db.getDB().delete("news", null, null);
        // The old title is kept so the shared backend can be restored in finally for the later
        // tests.
        String title = db.getEventFromId(1).getName();
        // Changes city 1's events feed on the backend so that event 1 is titled Night market.
        TestBackend.start().update(1, "events", "event 1\ntitle = Night market");
        try {
            menu.findViewById(R.id.imageViewButtonUpdate).performClick();
            Intent update = TestBackend.next(menu);
            // The update button asks for a forced update. The default of false makes a missing
            // extra fail.
            assertTrue(update.getBooleanExtra("force", false));
            assertEquals(Activity.RESULT_OK, runUpdate(update));
            assertEquals("Night market", db.getEventFromId(1).getName());
            assertTrue("news kept its timestamp, so it is not downloaded again", db.getAllNews().isEmpty());

            shadowOf(menu).receiveResult(update, Activity.RESULT_OK, null);
            assertEquals(MenuActivity.class.getName(), TestBackend.next(menu).getComponent().getClassName());
            // After the forced update the menu starts a new copy of itself and finishes the old
            // one.
            assertTrue(menu.isFinishing());
        } finally {
            TestBackend.start().update(1, "events", "event 1\ntitle = " + title);
        }
    }

    @Test
    public void switchingCityFromTheDrawerUpdatesItAndRestartsTheMenuOnIt() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, firstLaunch(1)).setup().get();
        menu.findViewById(R.id.textViewMenuSwitch).performClick();
        // Advances the main looper by one second so work the switch click delayed has run before
        // the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Answers no to the home-city question, so city 2 is only switched to and does not become
        // the home city.
        Intent update = pickCity(menu, 2, false);
        assertEquals(2, update.getIntExtra("city", -1));
        assertEquals(Activity.RESULT_OK, runUpdate(update));
        shadowOf(menu).receiveResult(update, Activity.RESULT_OK, null);

        MenuActivity restarted = Robolectric.buildActivity(MenuActivity.class, TestBackend.next(menu)).setup().get();
        assertEquals("Lessart", ((TextView) restarted.findViewById(R.id.textViewCityName)).getText().toString());
        // Because of the no, the home city stays 1 while the menu shows city 2.
        assertEquals(1, new PreferencesTool(c).getDefaultCity());
    }

    @Test
    public void drawerHeaderShowsNameLevelAndTheLogoDownloadedOnce() {
        Intent start = firstLaunch(1);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, start).setup().get();
        assertEquals("Brunval", ((TextView) menu.findViewById(R.id.textViewCityName)).getText().toString());
        // The status icon is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.icon_city_status_3,
                shadowOf(((ImageView) menu.findViewById(R.id.imageViewCityStatusIcon)).getDrawable()).getCreatedFromResId());
        File logo = GlobalFileManager.getCityLogoFile(c, 1);
        ImageView logoView = menu.findViewById(R.id.imageViewCityLogoMenu);
        // The logo loads in the background. Once the view has a drawable, the download has ended.
        TestBackend.await(() -> logoView.getDrawable() != null);
        assertTrue(logo.exists());

        long written = logo.lastModified();
        // Moving the file time back by 10,000 ms marks it. A second download would write a new
        // time, so the old value would not survive.
        logo.setLastModified(written - 10_000);
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class, start).setup().get();
        assertNotNull(((ImageView) again.findViewById(R.id.imageViewCityLogoMenu)).getDrawable());
        assertEquals("an existing logo is not downloaded again", written - 10_000, logo.lastModified());
    }

    @Test
    public void logoBrokenOffMidwayLeavesNoFileSoTheNextStartDownloadsItAgain() {
        Intent start = firstLaunch(1);
        File logo = GlobalFileManager.getCityLogoFile(c, 1);
        // The file is removed so this start has to download the logo.
        logo.delete();
        ContentValues flag = new ContentValues();
        // Puts the value TestBackend.cutOff returns for logo.png into city 1's flag column. The
        // test relies on this to have the logo transfer broken off midway.
        flag.put("flag", TestBackend.cutOff("logo.png"));
        DBLoader.getCityDB(c).getDB().update("cities", flag, "_id = 1", null);
        Robolectric.buildActivity(MenuActivity.class, start).setup();
        // Background tasks run one after the other: this one runs once the logo download ended.
        AtomicBoolean downloadEnded = new AtomicBoolean();
        // An AtomicBoolean is used because the executor thread sets the flag while the waiting
        // test reads it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> downloadEnded.set(true));
        TestBackend.await(downloadEnded::get);
        assertFalse("a logo broken off midway is not kept", logo.exists());
    }

    @Test
    public void pushRegistrationIsStoredAndRenewedWhenTheHomeCityChanges() {
        Intent start = firstLaunch(1);
        Robolectric.buildActivity(MenuActivity.class, start).setup();
        // Push registration is read from the private preferences file named MenuActivity.
        SharedPreferences gcm = c.getSharedPreferences("MenuActivity", Context.MODE_PRIVATE);
        // A default of 0 means no registration has been stored yet, so the wait ends only once
        // city 1 is recorded.
        TestBackend.await(() -> gcm.getInt(MenuActivity.PROPERTY_REG_CITY, 0) == 1);
        String first = gcm.getString(MenuActivity.PROPERTY_REG_ID, "");
        // The default of an empty string makes a missing registration id fail.
        assertFalse(first.isEmpty());

        // After the home city changes to 2, the next menu start must register again and store a
        // new id for city 2.
        new PreferencesTool(c).setDefaultCity(2);
        Robolectric.buildActivity(MenuActivity.class, start).setup();
        TestBackend.await(() -> gcm.getInt(MenuActivity.PROPERTY_REG_CITY, 0) == 2);
        assertNotEquals(first, gcm.getString(MenuActivity.PROPERTY_REG_ID, ""));
    }
}
