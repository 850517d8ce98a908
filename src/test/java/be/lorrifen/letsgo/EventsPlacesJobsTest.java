/*
 * Exercises the events and places screens end to end under Robolectric against TestBackend, which
 * is started once for the class, and each test begins from StartupJobsTest.firstLaunch(1). The
 * helpers chain together: section builds MenuActivity and picks a drawer entry, page moves the
 * section's ViewPager, and tap, click and followLink return the next intent a screen started. That
 * intent is read from the shadow activity, which hands each intent out only once. Tests that show
 * an ad pager pause their controller at the end so the rotation timer stops.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static be.lorrifen.letsgo.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.lorrifen.letsgo.component.TitledFragmentAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Events and places jobs against the backend replacement, after city 1 (Brunval) was updated:
 * the two sections, event and place detail, shared links, ads.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsPlacesJobsTest {

    /**
     * The application context, used for the cache directory, the package manager and string
     * resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() {
        // JUnit runs this static method once, before any test of the class.
        TestBackend.start();
    }

    /** City 1 is picked as home city on a first launch and updated from the backend. */
    @Before
    public void updateCity1() {
        StartupJobsTest.firstLaunch(1);
    }


    /** Shows page i of the section and returns its view. */
    private static View page(MenuActivity menu, int i) {
        ViewPager pager = menu.findViewById(R.id.viewPagerMainFragment);
        // idle lets the pager create and lay out the fragment of that page before its view is
        // read.
        pager.setCurrentItem(i);
        idle();
        return ((TitledFragmentAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Opens the menu and picks the drawer item. */
    private static ActivityController<MenuActivity> section(int drawerItem) {
        // setup drives the activity through create, start and resume, so the drawer views exist
        // and can be clicked.
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        menu.get().findViewById(drawerItem).performClick();
        idle();
        return menu;
    }

    /** Taps the row with this item id and returns the intent the screen started. */
    private static Intent tap(Activity activity, ListView list, long id) {
        // Searches by item id instead of by position, so the tests don't depend on the row order.
        int position = 0;
        while (list.getItemIdAtPosition(position) != id) position++;
        list.performItemClick(null, position, id);
        idle();
        // Null when the tap started no screen; the category tests rely on this to tell a row that
        // expands in place from one that opens a detail screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, int id, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0, so an intent without an id fails unless 0 was expected.
        assertEquals(id, intent.getIntExtra("id", 0));
    }

    private static GoogleMap map(MenuActivity menu, int i) {
        // The page is shown first so that its fragment and the child map fragment inside it exist.
        page(menu, i);
        ViewPager pager = menu.findViewById(R.id.viewPagerMainFragment);
        android.app.Fragment f = ((TitledFragmentAdapter) pager.getAdapter()).getItem(i);
        return ((MapFragment) f.getChildFragmentManager().findFragmentById(R.id.fragment_map_map)).getMap();
    }

    private static Marker marker(GoogleMap map, String title) {
        // Returns the first pin whose title matches exactly; a missing pin fails the test, with
        // the title as the message.
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(title)) return m;
        throw new AssertionError(title);
    }

    /** The cell of the day in the calendar: in the shown month, or a trailing cell of the next. */
    private static TextView dayCell(ViewGroup calendar, Calendar day, boolean shownMonth) {
        TextView found = null;
        // Rows 0 and 1 are skipped; rows 2 to 7 are the six week rows of seven cells each.
        for (int row = 2; row < 8; row++) {
            ViewGroup cells = (ViewGroup) calendar.getChildAt(row);
            for (int c = 0; c < 7; c++) {
                TextView cell = (TextView) cells.getChildAt(c);
                boolean inMonth = background(cell) != R.drawable.calendar_outofmonth;
                // A day number can appear twice in the grid, once inside the shown month and once
                // outside it, so the out-of-month background decides which copy is meant; the loop
                // keeps the last match and returns null when none fits.
                if (cell.getText().toString().equals("" + day.get(Calendar.DAY_OF_MONTH)) && inMonth == shownMonth) found = cell;
            }
        }
        return found;
    }

    /** The image of the "your ad here" page, the last page of an ad pager. */
    private static ImageView yourAdHere(ViewPager ads) {
        // The last page of the adapter is the your-ad-here page; idle lets the pager build it.
        ads.setCurrentItem(ads.getAdapter().getCount() - 1);
        idle();
        // ViewPager children are not kept in page order, so every child is checked and the right
        // one is found by the drawable resource it was created from.
        for (int i = 0; i < ads.getChildCount(); i++) {
            ImageView image = ads.getChildAt(i).findViewById(R.id.imageViewAd);
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.image_your_ad_here) return image;
        }
        throw new AssertionError("no your-ad-here page");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** All texts below the view, one per line. */
    private static String texts(View v) {
        // Depth first: a TextView gives its text plus a newline, and any other leaf view gives
        // nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    /** Taps the view and returns the intent the screen started. */
    private static Intent click(Activity a, View v) {
        v.performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static Activity open(Class<? extends Activity> screen, int id) {
        // The id extra is passed the same way a tapped row passes it, and setup runs the screen up
        // to resume.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id)).setup().get();
    }

    /** The ShareDialog stand-in logs what it would share. */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LetsGO");
        // Reads the newest message under the tag; with no message logged, get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    /** Waits for the downloads already started: the app's AsyncTasks run one after another. */
    private static void downloadsDone() {
        // execute() queues this empty task behind the ones already started, so once it is FINISHED
        // every earlier task has finished too.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        TestBackend.await(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void eventsSectionCategoriesListCalendarAndMap() {
        // Opening the events section lands on page 1, the list, not on the categories page.
        ActivityController<MenuActivity> controller = section(R.id.textViewMenuEvent);
        MenuActivity menu = controller.get();
        ViewPager pager = menu.findViewById(R.id.viewPagerMainFragment);
        assertEquals(1, pager.getCurrentItem());

        // List: opens with the first event not finished yet (Old mills, id 3) as the first row
        // seen below the full-height ad pager (events 4 twice and 3 once, then "your ad here"),
        // which advances every 5 s.
        View list = page(menu, 1);
        ListView events = list.findViewById(R.id.listViewEvents);
        int row = 0;
        while (events.getChildAt(row).getBottom() <= list.findViewById(R.id.fixedRatioAdsLayout).getHeight()) row++;
        assertEquals(3, events.getItemIdAtPosition(events.getFirstVisiblePosition() + row));
        TextView count = list.findViewById(R.id.textViewPageCount);
        // Four pages: the three promoted entries plus your-ad-here.
        assertEquals("1/4", count.getText().toString());
        // Waits for the timer to move the pager one page on.
        TestBackend.await(() -> count.getText().toString().equals("2/4"));
        yourAdHere(list.findViewById(R.id.viewpager)).performClick();
        // The your-ad-here page opens the ads screen instead of an item.
        assertEquals(AdsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertOpens(EventDetailActivity2.class, 1, tap(menu, events, 1));

        // Categories: Concerts (1) lists its events; the rock night (4) opens.
        ListView categories = page(menu, 0).findViewById(R.id.listViewCategories);
        // The category row starts no screen; its events appear below it in the same list, with
        // their own ids.
        assertNull(tap(menu, categories, 1));
        assertOpens(EventDetailActivity2.class, 4, tap(menu, categories, 4));

        // Calendar: the rock night's day (in 4 days) is marked; tapped, it lists that event.
        ViewGroup calendar = (ViewGroup) ((ViewGroup) page(menu, 2).findViewById(R.id.calendarContainer)).getChildAt(0);
        Calendar rockDay = Calendar.getInstance();
        rockDay.add(Calendar.DAY_OF_MONTH, 4);
        // Four days ahead can fall in the next month; the shown month then has that day only as a
        // trailing cell, which is not marked, so the marker is checked only when the month is the
        // same.
        boolean sameMonth = rockDay.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH);
        TextView cell = dayCell(calendar, rockDay, sameMonth);
        if (sameMonth) assertEquals(R.drawable.calendar_event, background(cell));
        cell.performClick();
        idle();
        // After the tap the day is looked up as an in-month cell, so the calendar must now show
        // the rock night's month with that day selected.
        assertEquals(R.drawable.calendar_event_selected, background(dayCell(calendar, rockDay, true)));
        ListView day = page(menu, 2).findViewById(R.id.listViewEvents);
        // The page's list is filtered to the tapped day, which holds only the rock night.
        assertEquals(1, day.getCount());
        assertOpens(EventDetailActivity2.class, 4, tap(menu, day, 4));

        // Map: one pin per event; the info window of the market opens it.
        GoogleMap map = map(menu, 3);
        assertEquals(5, map.getMarkers().size());
        map.clickInfoWindow(marker(map, "Farmers' market"));
        // The info-window click starts the detail screen directly, so the intent is read from the
        // menu.
        assertOpens(EventDetailActivity2.class, 2, shadowOf(menu).getNextStartedActivity());
        controller.pause(); // stops the ad timer
    }

    @Test
    public void placesSectionCategoriesListAndMap() {
        ActivityController<MenuActivity> controller = section(R.id.textViewMenuPLaces);
        MenuActivity menu = controller.get();

        // List: the promoted places (3 twice, 4 once) and "your ad here" above all places; an ad
        // opens its place.
        View list = page(menu, 1);
        TextView count = list.findViewById(R.id.textViewPageCount);
        assertEquals("1/4", count.getText().toString());
        TestBackend.await(() -> count.getText().toString().equals("2/4"));
        ViewPager ads = list.findViewById(R.id.viewpager);
        // Child 0 is not necessarily the page on screen, so the next assertion accepts either
        // promoted place.
        ads.getChildAt(0).findViewById(R.id.imageViewAd).performClick();
        Intent ad = shadowOf(menu).getNextStartedActivity();
        assertEquals(PlaceDetailActivity2.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getIntExtra("id", 0) == 3 || ad.getIntExtra("id", 0) == 4);
        assertOpens(PlaceDetailActivity2.class, 5, tap(menu, list.findViewById(R.id.listViewPlaces), 5));

        // Categories: Restaurants (2) lists Le Bateau Ivre (3), which opens.
        ListView categories = page(menu, 0).findViewById(R.id.listViewCategories);
        // Tapping Restaurants opens nothing; the list then holds just its one place, id 3.
        assertNull(tap(menu, categories, 2));
        assertEquals(1, categories.getCount());
        assertOpens(PlaceDetailActivity2.class, 3, tap(menu, categories, 3));

        // Map: one pin per place; an info window opens its place.
        GoogleMap map = map(menu, 2);
        assertEquals(5, map.getMarkers().size());
        map.clickInfoWindow(marker(map, "Book & Tea"));
        // Book & Tea is place 4, one of the promoted places.
        assertOpens(PlaceDetailActivity2.class, 4, shadowOf(menu).getNextStartedActivity());
        controller.pause(); // stops the ad timer
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eventRowWithoutImageShowsADiscOfItsHashtagColour() throws InterruptedException {
        ActivityController<MenuActivity> controller = section(R.id.textViewMenuEvent);
        ListView events = page(controller.get(), 1).findViewById(R.id.listViewEvents);
        int position = 0;
        while (events.getItemIdAtPosition(position) != 5) position++;
        View row = events.getAdapter().getView(position, null, events);
        // The row is built outside the list, so it is measured at the list's width and laid out by
        // hand to give the ImageView a real size.
        row.measure(View.MeasureSpec.makeMeasureSpec(events.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        ImageView image = row.findViewById(R.id.imageViewEventImage);
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        // The centre pixel must have the disc's paint colour, which shows the disc was scaled to
        // fill the view and not drawn at size 0.
        assertEquals(((ShapeDrawable) image.getDrawable()).getPaint().getColor(), drawn.getPixel(image.getWidth() / 2, image.getHeight() / 2));

        // A row still downloading the image of event 1, rebound to event 5, keeps the disc.
        int first = 0;
        while (events.getItemIdAtPosition(first) != 1) first++;
        // Lets the downloads started by the list finish first, so none of them recreates the files
        // deleted next.
        downloadsDone();
        CitiesFilesManager.getEventImageThumbnail(app, (Event) events.getItemAtPosition(first)).delete();
        File download = new File(app.getCacheDir(), "thumb_ev_1.png");
        // With the stored thumbnail and the cached download both gone, binding event 1 has to
        // start a new download.
        download.delete();
        View recycled = events.getAdapter().getView(first, null, events);
        // Polls for up to 20 s (20_000_000_000 ns) until the download file appears, so the view is
        // rebound while that download is already under way.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!download.exists()) {
            assertTrue("no download", System.nanoTime() < end);
            Thread.sleep(10);
        }
        // The same view is rebound to event 5 before the download for event 1 has been applied to
        // it.
        events.getAdapter().getView(position, recycled, events);
        downloadsDone();
        // The late result for event 1 must not replace the disc that event 5's row now shows.
        assertTrue(((ImageView) recycled.findViewById(R.id.imageViewEventImage)).getDrawable() instanceof ShapeDrawable);
        controller.pause(); // stops the ad timer
    }

    /** The databases of city 1 open now, from SQLiteDatabase's own list of them. */
    @SuppressWarnings("unchecked")
    private static List<SQLiteDatabase> openCityDatabases() throws ReflectiveOperationException {
        // getActiveDatabases is a non-public static method of SQLiteDatabase, so it is reached by
        // reflection with access forced.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        List<SQLiteDatabase> open = new ArrayList<>();
        // Only open databases are kept whose file name is DBObject.NAME followed by the city
        // number 1.
        for (SQLiteDatabase db : (List<SQLiteDatabase>) active.invoke(null)) if (db.isOpen() && db.getPath().endsWith("/" + DBObject.NAME + 1)) open.add(db);
        return open;
    }

    @Test
    public void eventDetailShowsTheEventItsPlaceAndShares() throws ReflectiveOperationException {
        List<SQLiteDatabase> before = openCityDatabases();
        Activity detail = open(EventDetailActivity2.class, 3);
        List<SQLiteDatabase> left = openCityDatabases();
        // Removing the databases that were open before leaves only those the detail screen opened
        // and did not close.
        left.removeAll(before);
        assertEquals("databases left open", List.of(), left);
        // The action bar shows the event's hashtag; 103 is also the number that followLink maps to
        // event 3.
        assertEquals("103", detail.getActionBar().getTitle().toString());
        assertEquals("Old mills in pictures", text(detail, R.id.textViewEventName));
        // This field shows the event's category name.
        assertEquals("Exhibitions", text(detail, R.id.textViewEventLocation));
        String schedule = texts(detail.findViewById(R.id.linearLayoutTableSchedule));
        assertTrue(schedule, schedule.contains("10:00") && schedule.contains("18:00"));
        assertEquals("Photographs of the river mills, 1890-1960.", text(detail, R.id.textViewEventDescription));
        assertEquals("Guided tour every Saturday at 14:00.", text(detail, R.id.textViewEventInformations));
        assertEquals("Adultes : 4.00 €\nGratuit pour les enfants\nFree on Sundays", text(detail, R.id.textViewEventPrice));
        // The row is hidden because this event has no phone; the jazz event below has one and
        // shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.linearLayoutPhone).getVisibility());
        // The full-screen image loads in the background, so the test polls until a drawable is
        // set.
        TestBackend.await(() -> ((ImageView) detail.findViewById(R.id.imageViewEventImageFullScreen)).getDrawable() != null);

        // Map tab: the event's marker.
        detail.findViewById(R.id.radioButtonEventDetailMap).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relativeLayoutEventTabMap).getVisibility());
        GoogleMap map = ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap();
        marker(map, "Old mills in pictures");

        // Linked location #301: the old mill's card, typed with its own category, opens it.
        assertEquals("The old mill", text(detail, R.id.textViewEventLinkedPlaceName));
        assertEquals("Heritage", text(detail, R.id.textViewEventLinkedPlaceType));
        // Hashtag 301 stands for remarkable place 1, the same mapping followLink(301) checks.
        assertOpens(RemarkablePlaceDetailActivity.class, 1, click(detail, detail.findViewById(R.id.buttonEventLinkedShowPlace)));

        // Navigate, calendar, Facebook, Twitter and share, with the deep link.
        assertEquals("http://maps.google.com/maps?daddr=50.4688,4.8702&dirflg=d", click(detail, detail.findViewById(R.id.button_navigate)).getDataString());
        Intent agenda = click(detail, detail.findViewById(R.id.buttonEventAddToCalendar));
        assertEquals(Intent.ACTION_EDIT, agenda.getAction());
        assertEquals("Old mills in pictures", agenda.getStringExtra("title"));
        // The deep link for city 1 and hashtag 103, which every share button must carry.
        String link = Constants.makeShareURL(1, 103);
        detail.findViewById(R.id.buttonEventShareOnFacebook).performClick();
        // Only the part up to files/ is compared, so the image file name after it is not checked.
        assertTrue(lastLog().startsWith("Facebook share from EventDetailActivity2: title=Old mills in pictures - LetsGO Brunval, description=Photographs of the river mills, 1890-1960., url="
                + link + ", image=" + Constants.BASE_URL + "files/"));
        Uri tweet = click(detail, detail.findViewById(R.id.buttonEventShareOnTwitter)).getData();
        assertEquals(link, tweet.getQueryParameter("url"));
        // The share button starts a chooser, and the real share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = click(detail, detail.findViewById(R.id.buttonEventShare)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Old mills in pictures - LetsGO Brunval - " + link, share.getStringExtra(Intent.EXTRA_TEXT));

        // Linked location #201: the place card opens the place; contacts are shown.
        Activity jazz = open(EventDetailActivity2.class, 1);
        assertEquals("Restaurants", text(jazz, R.id.textViewEventLinkedPlaceType));
        // The jazz event is linked to hashtag 201, the place with id 3.
        assertOpens(PlaceDetailActivity2.class, 3, click(jazz, jazz.findViewById(R.id.buttonEventLinkedShowPlace)));
        assertEquals("081 11 22 33", text(jazz, R.id.textViewEventPhone));
        assertEquals("jazz@brunval.example", text(jazz, R.id.textViewEventMail));
    }

    @Test
    public void placeDetailShowsThePlaceItsEventsAndShares() {
        Activity detail = open(PlaceDetailActivity2.class, 2);
        // Place 2 has hashtag 2, the same number that makeShareURL(1, 2) uses below.
        assertEquals("2", detail.getActionBar().getTitle().toString());
        assertEquals("Tourism house", text(detail, R.id.textViewPlaceName));
        assertEquals("Public services", text(detail, R.id.textViewPlaceCategory));
        assertEquals("Maps, guided walks and local products.", text(detail, R.id.textViewPlaceDescription));
        String schedule = texts(detail.findViewById(R.id.linearLayoutPlaceTableSchedule));
        assertTrue(schedule, schedule.contains("9:00") && schedule.contains("17:00"));
        Intent dial = click(detail, detail.findViewById(R.id.buttonPlaceCall));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dialling only fills in the number; ACTION_DIAL starts no call.
        assertEquals("tel:081 44 55 66", dial.getDataString());

        // Infos tab, events tab (the rock night is linked to #2), map tab.
        detail.findViewById(R.id.radioButtonPlaceDetailInfos).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLayoutPlaceTabInfos).getVisibility());
        assertEquals("Rue du Marché 5, Brunval", text(detail, R.id.textViewPlaceAddress));
        assertEquals("https://tourism.brunval.example", text(detail, R.id.textViewPlaceWebsite));
        // All of the place's categories, joined with " - ".
        assertEquals("Public services - Culture", text(detail, R.id.textViewPlaceCategories));
        detail.findViewById(R.id.radioButtonPlaceDetailEvents).performClick();
        ListView events = detail.findViewById(R.id.listViewPlaceEvents);
        // Only the rock night is linked to this place.
        assertEquals(1, events.getCount());
        assertOpens(EventDetailActivity2.class, 4, tap(detail, events, 4));
        detail.findViewById(R.id.radioButtonPlaceDetailMap).performClick();
        // The map fragment sits inside the fragment held by this layout, so it is found through
        // the child fragment manager.
        android.app.Fragment place = detail.getFragmentManager().findFragmentById(R.id.frameLayoutFragmentHolder);
        marker(((MapFragment) place.getChildFragmentManager().findFragmentById(R.id.map)).getMap(), "Tourism house");

        // Facebook, Twitter and share carry the deep link.
        String link = Constants.makeShareURL(1, 2);
        detail.findViewById(R.id.buttonPlaceShareOnFacebook).performClick();
        assertTrue(lastLog().contains("title=Tourism house - LetsGO Brunval, description=Maps, guided walks and local products., url=" + link + ", image=" + Constants.BASE_URL + "files/"));
        assertEquals(link, click(detail, detail.findViewById(R.id.buttonPlaceShareOnTwitter)).getData().getQueryParameter("url"));
        Intent share = click(detail, detail.findViewById(R.id.buttonPlaceShare)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tourism house - LetsGO Brunval - " + link, share.getStringExtra(Intent.EXTRA_TEXT));

        // An unknown id closes the screen.
        assertTrue(open(PlaceDetailActivity2.class, 99).isFinishing());
    }

    /** Follows a shared link of city 1 the way Android routes it, and returns what it opened. */
    private Intent followLink(int hashTag) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.letsgo.example/backoffice/consultation/index.php?city=1&hashTag=" + hashTag))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes this browsable URL to URLIntercepterActivity, as Android
        // itself would.
        assertEquals(URLIntercepterActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Activity link = Robolectric.buildActivity(URLIntercepterActivity.class, view).setup().get();
        // The intercepting screen forwards the link and then finishes itself.
        assertTrue(link.isFinishing());
        return shadowOf(link).getNextStartedActivity();
    }

    @Test
    public void sharedLinkOpensTheItemWithItsHashtag() {
        Intent event = followLink(103);
        assertOpens(EventDetailActivity2.class, 3, event);
        assertTrue(event.getBooleanExtra("fromLink", false));
        assertEquals(1, event.getIntExtra("city", 0));
        assertOpens(PlaceDetailActivity2.class, 3, followLink(201));
        assertOpens(RemarkablePlaceDetailActivity.class, 1, followLink(301));
        assertOpens(NewsDetailActivity.class, 1, followLink(401));
        // Hashtag 999 matches nothing, so no screen opens and a toast explains why.
        assertNull(followLink(999));
        assertEquals(app.getString(R.string.text_external_link_no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsPageThroughPromotedPlacesAndOrder() {
        MenuActivity menu = section(R.id.textViewMenuPLaces).get();
        yourAdHere(page(menu, 1).findViewById(R.id.viewpager)).performClick();
        Intent toAds = shadowOf(menu).getNextStartedActivity();
        // The ads screen is built from the intent the menu produced, so it receives the same
        // extras.
        ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class, toAds).setup();
        Activity ads = controller.get();
        // Three pages here, the promoted entries only, with no your-ad-here page.
        assertEquals("1/3", text(ads, R.id.textViewPageCount));
        TestBackend.await(() -> text(ads, R.id.textViewPageCount).equals("2/3"));
        ViewPager pager = ads.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(ads, R.id.textViewPageCount));
        // As in the list, child 0 may be either promoted place.
        Intent place = click(ads, pager.getChildAt(0).findViewById(R.id.imageViewAd));
        assertEquals(PlaceDetailActivity2.class.getName(), place.getComponent().getClassName());
        assertTrue(place.getIntExtra("id", 0) == 3 || place.getIntExtra("id", 0) == 4);
        Intent order = click(ads, ads.findViewById(R.id.buttonAdsPurchaseOrder));
        assertEquals(WebbrowserActivity.class.getName(), order.getComponent().getClassName());
        // The order button opens the in-app browser on the ads order URL.
        assertEquals(Constants.URL_ADS_ORDER, order.getStringExtra("url"));
        controller.pause(); // stops the ad timer
    }
}
