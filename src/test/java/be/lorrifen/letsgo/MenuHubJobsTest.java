/*
 * Robolectric tests that first run a first launch with a chosen city through
 * StartupJobsTest.firstLaunch and then drive MenuActivity. They cover the home slideshow and
 * recent list, the drawer sections and their tabs, the order in which back closes things, the
 * not-active screen for city 2, quick search and hashtag submission, the easter egg, the settings
 * and overflow entries, analytics log lines and the Facebook SDK start. TestBackend.start runs
 * once before any test, and each test must update its city before it builds the menu, because the
 * menu reads that city's database and files. Helpers read the pager adapter, the options menu and
 * the shadow activity's queue of started intents. Because getNextStartedActivity removes the
 * intent it returns, each check consumes exactly the start it caused.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static be.lorrifen.letsgo.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import be.lorrifen.letsgo.component.TitledFragmentAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.fragment.HomeFragment;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Menu hub jobs against the backend replacement: home, sections and back, the not-active screen,
 * quick search, hashtag jump, town hall / tourist office, easter egg, settings entry, analytics
 * and Facebook start.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuHubJobsTest {

    /** The tab titles of Events, Places, Tourism, News and My town in Brunval. */
    private static final List<List<String>> SECTION_TITLES = Arrays.asList(
            Arrays.asList("Categories", "List", "Calendar", "Map"),
            Arrays.asList("Categories", "List", "Map"),
            Arrays.asList("Categories", "List", "Tourism house", "Map"),
            Arrays.asList("All news", "Headlines", "Works", "Culture"),
            Arrays.asList("College", "My town", "Services", "Council"));

    /**
     * The application context from Robolectric, used to locate the current city's files and to
     * read string resources for the toast checks.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The city is picked as home city on a first launch and updated. */
    private void updateCity(int city) {
        // Every test that builds MenuActivity calls this first, so the city database and
        // downloaded files exist before onCreate reads them.
        StartupJobsTest.firstLaunch(city);
    }

    /** The menu as it opens after the update, once Home has shown its recent list. */
    private MenuActivity menuAfterUpdate(int city) {
        updateCity(city);
        // setup() takes the activity through create, start and resume, and homeLoaded then blocks
        // until Home's list is filled.
        return homeLoaded(Robolectric.buildActivity(MenuActivity.class).setup().get());
    }

    /** Home's recent list arrives in the background. */
    private static MenuActivity homeLoaded(MenuActivity menu) {
        ListView recent = menu.findViewById(R.id.listViewRecent);
        // The adapter is set from background work, so it can still be null when setup() returns;
        // later row counts and clicks depend on this wait.
        TestBackend.await(() -> recent.getAdapter() != null);
        return menu;
    }


    /** Draws frames for 600 ms, so the drawer's slide animation settles. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which setup() has already given it;
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 passes of 20 ms each make 600 ms: each pass draws the window and then advances the
        // main looper clock, so animation steps run.
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static TitledFragmentAdapter pages(MenuActivity menu) {
        // Throws ClassCastException if the main pager holds any other adapter type.
        return (TitledFragmentAdapter) ((ViewPager) menu.findViewById(R.id.viewPagerMainFragment)).getAdapter();
    }

    private static List<String> titles(MenuActivity menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages(menu).getCount(); i++) {
            // String.valueOf turns a null page title into "null", so a single untitled page gives
            // the list ["null"], as the drawer test expects for notifications and home.
            titles.add(String.valueOf(pages(menu).getPageTitle(i)));
        }
        return titles;
    }

    private static SearchView searchView(MenuActivity menu) {
        return (SearchView) shadowOf(menu).getOptionsMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The items a list shows, as "Class id". */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Every row must implement ListAdaptable, or the cast throws ClassCastException.
            items.add(item.getClass().getSimpleName() + " " + ((ListAdaptable) item).getId());
        }
        return items;
    }

    private static String screen(Intent started) {
        // Only the app's root package is stripped, so "be.lorrifen.letsgo.EventDetailActivity2"
        // becomes "EventDetailActivity2".
        return started.getComponent().getClassName().replace("be.lorrifen.letsgo.", "");
    }

    /** Taps the list row and returns the started screen as "Class id". */
    private static String tap(Activity activity, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        // Consumes the queued intent; if the click started nothing, this is null and screen()
        // throws NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // -1 is the value when the intent has no "id" extra, so it never equals a real item id in
        // the asserts.
        return screen(started) + " " + started.getIntExtra("id", -1);
    }

    /** Submits the text in the quick search box and returns the screen it started, or null. */
    private static Intent submit(MenuActivity menu, String text) {
        // Passing true submits the query as the keyboard's search key would, and idle() then runs
        // the work the submit posted.
        searchView(menu).setQuery(text, true);
        idle();
        // Null when the submit started no screen, for example when it only showed a toast.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void homeShowsSlideshowRecentItemsAndOpensSectionsFromItsIcons() {
        MenuActivity menu = menuAfterUpdate(1);
        File slides = new File(CitiesFilesManager.getCurrentCityFilesDir(app), "slideshow");
        // The city update left exactly three slideshow files.
        assertEquals(3, slides.list().length);
        Bitmap shown = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.imageViewBottomImage)).getDrawable()).getBitmap();
        // The shown bitmap's source path must sit in that slideshow folder, which proves Home
        // decoded a downloaded slide.
        assertEquals(slides, new File(shadowOf(shown).getCreatedFromPath()).getParentFile());
        // scrollAuto with scrollAutoTime 5: the next slide comes after 5 s.
        ViewSwitcher switcher = menu.findViewById(R.id.switcher);
        // Child 1 is the switcher's second view, so this wait passes only after the first slide
        // change.
        TestBackend.await(() -> switcher.getDisplayedChild() == 1);

        ListView recent = menu.findViewById(R.id.listViewRecent);
        // Ten rows: one spacer at position 0 plus nine items.
        TestBackend.await(() -> recent.getCount() == 10);
        // Below the spacer: the three newest events, places and news the backend names, shuffled.
        assertEquals(new HashSet<>(Arrays.asList("Event 3", "Event 4", "Event 5", "Place 3", "Place 4", "Place 5",
                "News 2", "News 3", "News 4")), new HashSet<>(items(recent).subList(1, 10)));
        // Starts at 1 to skip the spacer row at position 0.
        for (int i = 1; i < recent.getCount(); i++) {
            ListAdaptable item = (ListAdaptable) recent.getItemAtPosition(i);
            // Each item type maps to its detail screen; any type other than Event, Place or News
            // is expected to open RemarkablePlaceDetailActivity.
            String screen = item instanceof Event ? "EventDetailActivity2" : item instanceof Place ? "PlaceDetailActivity2"
                    : item instanceof News ? "NewsDetailActivity" : "RemarkablePlaceDetailActivity";
            assertEquals(screen + " " + item.getId(), tap(menu, recent, i));
        }

        int[] icons = {R.id.imageViewTabIconEvents, R.id.imageViewTabIconPlaces, R.id.imageViewTabIconTourism,
                R.id.imageViewTabIconNews, R.id.imageViewTabIconMyTown};
        // Each icon must show its section's tabs, and back must restore HomeFragment at page 0, so
        // every icon is tapped from Home.
        for (int i = 0; i < icons.length; i++) {
            menu.findViewById(icons[i]).performClick();
            idle();
            assertEquals(SECTION_TITLES.get(i), titles(menu));
            menu.onBackPressed();
            idle();
            assertTrue(pages(menu).getItem(0) instanceof HomeFragment);
        }
    }

    @Test
    public void homeSlideshowStartsAgainAtItsFirstImageWhenItCameBackShorter() {
        updateCity(1);
        // The controller is kept so the test can pause, resume and destroy the same activity.
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        ViewSwitcher switcher = homeLoaded(controller.get()).findViewById(R.id.switcher);
        DBObject db = DBObject.getCurrentCityDB(app);
        db.open();
        // Index 0 of the database's slideshow list is the image Home should restart on.
        String first = db.getSlideshowImages().get(0);
        // Builds the absolute path that the decoded bitmap reports, so it can be compared with
        // shownPath.
        String firstPath = new File(CitiesFilesManager.getCurrentCityFilesDir(app), Constants.getSlideshowFileName(first)).getAbsolutePath();
        // A random first slide, then the next one every 5 s: wait for one after the first.
        TestBackend.await(() -> !firstPath.equals(shownPath((ImageView) switcher.getCurrentView())));
        // The town's slideshow now has one image when the user comes back to Home.
        db.clearSlideshow();
        db.insertSlideshowImage(first);
        db.close();
        // Leaving and coming back to the screen; on resume Home must show that first image again.
        controller.pause().resume();
        assertEquals(firstPath, shownPath((ImageView) controller.get().findViewById(R.id.imageViewBottomImage)));
        controller.pause().stop().destroy(); // stops the slide timer
    }

    private static String shownPath(ImageView image) {
        // Returns null when the view holds no BitmapDrawable, so only decoded slides give a path.
        return image.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath() : null;
    }

    @Test
    public void drawerItemsShowTheirSectionsPagesWithTabTitles() {
        MenuActivity menu = menuAfterUpdate(1);
        View tabs = menu.findViewById(R.id.pagerTabStripMain);
        int[] items = {R.id.textViewMenuEvent, R.id.textViewMenuPLaces, R.id.textViewMenuTourism, R.id.textViewMenuNews,
                R.id.textViewMenuCommunalInformations, R.id.textViewMenuNotifications, R.id.textViewMenuHome};
        // Copies the five section lists and adds single-page entries for notifications and home,
        // so there are seven entries for the seven drawer items.
        List<List<String>> expected = new ArrayList<>(SECTION_TITLES);
        expected.add(Arrays.asList("null"));
        expected.add(Arrays.asList("null"));
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            idle();
            // Like Home's, the notifications list must arrive before the page is left.
            if (items[i] == R.id.textViewMenuNotifications) {
                ListView notifications = menu.findViewById(R.id.listViewNotifications);
                // Two notifications come from the backend.
                TestBackend.await(() -> notifications.getCount() == 2);
            }
            assertEquals(expected.get(i), titles(menu));
            // The tab strip shows only when a section has more than one page.
            assertEquals(expected.get(i).size() > 1 ? View.VISIBLE : View.GONE, tabs.getVisibility());
        }
    }

    @Test
    public void backClosesSwitcherSearchDrawerInnerPageThenGoesHomeAndLeavesOnlyFromHome() {
        MenuActivity menu = menuAfterUpdate(1);
        menu.findViewById(R.id.textViewMenuEvent).performClick();
        idle();
        ((ViewPager) menu.findViewById(R.id.viewPagerMainFragment)).setCurrentItem(0);
        idle();
        View categories = pages(menu).getItem(0).getView();
        // Opening the first category shows the category name bar, which is one of the layers back
        // must close later.
        shadowOf((ListView) categories.findViewById(R.id.listViewCategories)).performItemClick(0);
        View categoryBar = categories.findViewById(R.id.relativeLayoutCategoryName);
        assertEquals(View.VISIBLE, categoryBar.getVisibility());
        // Passing false only types the query, which shows the results list without submitting.
        searchView(menu).setQuery("house", false);
        idle();
        // android.R.id.home opens the drawer; frames() lets its slide finish before isDrawerOpen
        // is read.
        shadowOf(menu).clickMenuItem(android.R.id.home);
        frames(menu);
        // Opening the switch panel adds the top layer, so there are now five: switch panel, search
        // results, drawer, category bar and the Events section.
        menu.findViewById(R.id.textViewMenuSwitch).performClick();
        idle();
        DrawerLayout drawer = menu.findViewById(R.id.drawer_main_menu);
        View drawerMenu = menu.findViewById(R.id.relativeLayout_main_menu);
        View switchPanel = menu.findViewById(R.id.relativeLayoutMenuSwitch);
        View results = menu.findViewById(R.id.listViewActionBarSearchResult);
        assertEquals(View.VISIBLE, switchPanel.getVisibility());
        assertTrue(drawer.isDrawerOpen(drawerMenu));

        // Each back press closes one layer, topmost first, and the menu finishes only once Home is
        // showing.
        menu.onBackPressed();
        idle();
        assertEquals(View.GONE, switchPanel.getVisibility());
        assertEquals(View.VISIBLE, results.getVisibility());
        menu.onBackPressed();
        idle();
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(drawer.isDrawerOpen(drawerMenu));
        menu.onBackPressed();
        frames(menu);
        assertFalse(drawer.isDrawerOpen(drawerMenu));
        assertEquals(View.VISIBLE, categoryBar.getVisibility());
        menu.onBackPressed();
        idle();
        assertEquals(View.GONE, categoryBar.getVisibility());
        assertFalse(pages(menu).getItem(0) instanceof HomeFragment);
        menu.onBackPressed();
        idle();
        assertTrue(pages(menu).getItem(0) instanceof HomeFragment);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void levelOneCityOpensNotActiveScreenWhoseChooseAnotherCityOpensTheSwitcher() {
        // City 2 is updated instead of city 1; for it these drawer items start the not-active
        // screen instead of a section.
        MenuActivity menu = menuAfterUpdate(2);
        int[] items = {R.id.textViewMenuTourism, R.id.textViewMenuNews, R.id.textViewMenuCommunalInformations,
                R.id.textViewMenuNotifications};
        String[] titles = {"Tourism", "News", "My town", "Notifications"};
        Intent notActive = null;
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            idle();
            // The screen is started for a result, so the menu gets that screen's outcome back
            // through onActivityResult.
            notActive = shadowOf(menu).getNextStartedActivityForResult().intent;
            assertEquals("NotActiveFunctionActivity", screen(notActive));
            Activity screen = Robolectric.buildActivity(NotActiveFunctionActivity.class, notActive).setup().get();
            // Each section's name shows as the not-active screen's action bar title, in the order
            // of the titles array.
            assertEquals(titles[i], screen.getActionBar().getTitle());
        }
        // The refused sections never replace Home at page 0.
        assertTrue(pages(menu).getItem(0) instanceof HomeFragment);

        // A new not-active screen is built from the last intent, the one for notifications.
        Activity screen = Robolectric.buildActivity(NotActiveFunctionActivity.class, notActive).setup().get();
        screen.findViewById(R.id.buttonChooseAnotherCity).performClick();
        assertTrue(screen.isFinishing());
        // Sends the screen's result code back to the menu, just as the system would after the
        // screen finishes.
        shadowOf(menu).receiveResult(notActive, shadowOf(screen).getResultCode(), null);
        frames(menu);
        // That result opens the drawer with the city switcher panel showing.
        assertTrue(((DrawerLayout) menu.findViewById(R.id.drawer_main_menu)).isDrawerOpen(menu.findViewById(R.id.relativeLayout_main_menu)));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.relativeLayoutMenuSwitch).getVisibility());
    }

    @Test
    public void refusedSectionIsNotRecordedSoItOpensAgainAndBackOnHomeLeaves() {
        MenuActivity menu = menuAfterUpdate(2);
        // Tapping twice proves the first refusal did not mark Tourism as the current section,
        // since the second tap must start the screen again.
        for (int i = 0; i < 2; i++) {
            menu.findViewById(R.id.textViewMenuTourism).performClick();
            idle();
            ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
            assertNotNull(started);
            assertEquals("NotActiveFunctionActivity", screen(started.intent));
        }
        // Still on Home, a single back press finishes the menu.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void quickSearchShowsMatchingItemsHashtagFirstNoResultLabelAndOpensDetail() {
        MenuActivity menu = menuAfterUpdate(1);
        ListView results = menu.findViewById(R.id.listViewActionBarSearchResult);
        TextView noResult = menu.findViewById(R.id.textViewSearchNoResult);
        SearchView search = searchView(menu);
        // Typing without submitting filters as the user types; idle() lets the search run.
        search.setQuery("mill", false);
        idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        // "mill" matches one event and one remarkable place, listed in this order.
        assertEquals(Arrays.asList("Event 3", "RemarkablePlace 1"), items(results));
        // Position 1 is the remarkable place, so the detail screen opens with id 1.
        assertEquals("RemarkablePlaceDetailActivity 1", tap(menu, results, 1));
        search.setQuery("house", false);
        assertEquals(Arrays.asList("Event 4", "Place 1", "Place 2"), items(results));
        assertEquals("PlaceDetailActivity2 2", tap(menu, results, 2));
        // A number such as "202" lists only Place 4, and the no-result label stays hidden.
        search.setQuery("202", false);
        assertEquals(Arrays.asList("Place 4"), items(results));
        assertEquals(View.GONE, noResult.getVisibility());
        // A query with no match shows the no-result label.
        search.setQuery("zzz", false);
        assertEquals(View.VISIBLE, noResult.getVisibility());
    }

    @Test
    public void quickSearchLeavesOutRemarkablePlacesBelowLevelTwo() {
        MenuActivity menu = menuAfterUpdate(2);
        searchView(menu).setQuery("bridge", false);
        // For city 2, "bridge" lists only Event 1.
        assertEquals(Arrays.asList("Event 1"), items(menu.findViewById(R.id.listViewActionBarSearchResult)));
    }

    @Test
    public void submittingAHashtagOpensItsItemOrShowsItsToast() {
        MenuActivity menu = menuAfterUpdate(1);
        // Each pair holds a hashtag number and the detail screen its submit must start.
        String[][] cases = {{"104", "EventDetailActivity2"}, {"203", "PlaceDetailActivity2"},
                {"301", "RemarkablePlaceDetailActivity"}, {"404", "NewsDetailActivity"}};
        for (String[] c : cases) {
            assertEquals(c[1], screen(submit(menu, c[0])));
        }
        Intent townHall = submit(menu, "1");
        assertEquals("TourismHouseActivity", screen(townHall));
        // Hashtag "1" opens TourismHouseActivity with type 0, and "2" opens it with type 4.
        assertEquals(0, townHall.getIntExtra("type", -1));
        assertEquals(4, submit(menu, "2").getIntExtra("type", -1));
        // Text that is not a hashtag number starts nothing and shows the incorrect-hashtag toast;
        // "999" starts nothing and shows the unknown-hashtag toast.
        assertNull(submit(menu, "mill"));
        assertEquals(app.getString(R.string.message_incorrect_hashtag), ShadowToast.getTextOfLatestToast());
        assertNull(submit(menu, "999"));
        assertEquals(app.getString(R.string.message_unknown_hashtag), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hashtagTwoShowsTheTouristOffice() {
        MenuActivity menu = menuAfterUpdate(1);
        // Builds the screen from the intent that submitting "2" returned.
        TourismHouseActivity house = Robolectric.buildActivity(TourismHouseActivity.class, submit(menu, "2")).setup().get();
        assertEquals("Tourist office", house.getActionBar().getTitle());
        assertEquals("Rue du Marché 5, Brunval", ((TextView) house.findViewById(R.id.textViewAddress)).getText().toString());
        assertEquals("081 44 55 66", ((TextView) house.findViewById(R.id.textViewPhone)).getText().toString());
        assertEquals("tourism@brunval.example", ((TextView) house.findViewById(R.id.textViewMail)).getText().toString());
        // The schedule table has one row.
        assertEquals(1, ((ViewGroup) house.findViewById(R.id.linearLayoutScheduleTable)).getChildCount());
        ImageView image = house.findViewById(R.id.imageViewTourismHouse);
        // The photo is loaded in the background and becomes visible only when it arrives.
        TestBackend.await(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
        SupportMapFragment map = (SupportMapFragment) house.getSupportFragmentManager().findFragmentById(R.id.map);
        // One marker on the map for the office.
        assertEquals(1, map.getMap().getMarkers().size());
        View address = house.findViewById(R.id.textViewAddress);
        // Tapping the address title hides the address, and tapping it again shows it.
        house.findViewById(R.id.textViewAddressTitle).performClick();
        assertEquals(View.GONE, address.getVisibility());
        house.findViewById(R.id.textViewAddressTitle).performClick();
        assertEquals(View.VISIBLE, address.getVisibility());
    }

    @Test
    public void easterEggKeywordOpensItsPictureAndSound() {
        MenuActivity menu = menuAfterUpdate(1);
        // Registers the raw resource's URI with a 1000 ms duration and no preparation delay, so
        // the shadow player accepts that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.egg_love),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from now on, so the one the easter egg screen creates
        // can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Intent egg = submit(menu, "Amour");
        // The keyword "Amour" is passed on in lower case.
        assertEquals("amour", egg.getStringExtra("keyword"));
        EasterEgg screen = Robolectric.buildActivity(EasterEgg.class, egg).setup().get();
        ImageView image = screen.findViewById(R.id.imageViewEgg);
        assertEquals(R.drawable.egg_amour, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(R.raw.egg_love, shadowOf(players.get(0)).getSourceResId());
        // The sound is from R.raw.egg_love and is already playing right after setup.
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void settingsIconOpensSettings() {
        MenuActivity menu = menuAfterUpdate(1);
        menu.findViewById(R.id.imageViewButtonSettings).performClick();
        // The settings icon starts SettingsActivity directly.
        assertEquals("SettingsActivity", screen(shadowOf(menu).getNextStartedActivity()));
    }

    @Test
    @Config(qualifiers = "w360dp")
    public void overflowItemsOpenTheSearchesPlacesNearAndRides() {
        // With no hardware menu key, the action bar shows an overflow button, which the w360dp
        // width leaves room for.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        MenuActivity menu = menuAfterUpdate(1);
        // The search field leaves the overflow button its full width (56 dp) in the bar.
        ArrayList<View> overflow = new ArrayList<>();
        // Finds the overflow button by its content description, the only text it carries.
        menu.getWindow().getDecorView().findViewsWithText(overflow, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(56, overflow.get(0).getWidth());
        overflow.get(0).performClick();
        idle();
        // The overflow popup's content is a ListView with four entries.
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, popup.getCount());
        int[] items = {R.id.menu_place_advanced_search, R.id.menu_remarkable_advanced_search, R.id.menu_places_near, R.id.menu_rides};
        Class<?>[] screens = {PlaceAdvancedSearchActivity.class, RemarkableAdvancedSearchActivity.class, PlacesNearActivity.class, RidesActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs each item's handler and returns true when the item was
            // handled.
            assertTrue(shadowOf(menu).getOptionsMenu().performIdentifierAction(items[i], 0));
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Building each target screen from its intent checks that it starts without error.
            Robolectric.buildActivity((Class<? extends Activity>) screens[i], started).setup();
        }
    }

    @Test
    public void screensAndSectionPagesReportToAnalytics() {
        updateCity(1);
        // Clears earlier log lines so only this test's reports are read.
        ShadowLog.clear();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        homeLoaded(controller.get()).findViewById(R.id.textViewMenuEvent).performClick();
        idle();
        // Stopping the activity makes it log an activity stop line after the hits.
        controller.stop();
        // The stand-in logs each hit with its screen name ("&cd") and each stop.
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("LetsGO")) {
            // Captures the value of &cd up to the next comma or closing brace.
            Matcher screen = Pattern.compile("Analytics hit .*&cd=([^,}]*)").matcher(log.msg);
            if (screen.find()) {
                reports.add(screen.group(1));
            } else if (log.msg.startsWith("Analytics activity stop")) {
                reports.add(log.msg);
            }
        }
        // The menu, then Home, then the three Events pages as they are created, then the stop.
        assertEquals(Arrays.asList("be.lorrifen.letsgo.MenuActivity", "HomeFragment", "CategoriesFragment", "EventFragment",
                "EventCalendarFragment", "Analytics activity stop be.lorrifen.letsgo.MenuActivity"), reports);
    }

    @Test
    public void menuStartsTheFacebookSdk() {
        // The stand-in's flag outlives a test in the shared sandbox.
        ReflectionHelpers.setStaticField(FacebookSdk.class, "initialized", false);
        menuAfterUpdate(1);
        // Building the menu must initialize the SDK again.
        assertTrue(FacebookSdk.isInitialized());
    }
}
