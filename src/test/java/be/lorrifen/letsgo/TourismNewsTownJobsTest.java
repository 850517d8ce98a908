/*
 * Robolectric tests that drive the app's tourism, comment, login, news, town and notification
 * screens after city 1 has been updated from the backend replacement that TestBackend starts. Each
 * test builds activities from intents and clicks their views. It runs queued main-looper work
 * through idle, or polls with TestBackend.await while downloads finish in the background. It then
 * checks the visible texts, started intents, database rows and stored preferences. The static
 * helpers share Robolectric's global records, so order matters: next pops the latest started
 * intent, and the latest-dialog lookups only see the dialog opened last. Login state lives in
 * preferences and carries from one helper call to the next within a test.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static be.lorrifen.letsgo.TestBackend.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.TextView;

import be.lorrifen.letsgo.adapters.EventAdsAdapter;
import be.lorrifen.letsgo.component.TitledFragmentAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.android.gms.maps.MapFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tourism, remarkable places, comments and login, news, my town and notifications, each run after
 * Brunval (city 1, level 3) was updated from the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TourismNewsTownJobsTest {

    /**
     * Runs once before any test of the class. TestBackend.start only sets the base-URL system
     * property when none is set yet, so a URL given from outside takes precedence.
     */
    @BeforeClass
    public static void backend() {
        // The returned backend is not kept, because tests reach it only through the base URL the
        // app reads.
        TestBackend.start();
    }

    @Test
    public void tourismListsCategoriesPlacesTourismHouseAndMap() {
        MenuActivity menu = openBrunval();
        ViewPager pager = section(menu, R.id.textViewMenuTourism);
        assertEquals(4, pager.getAdapter().getCount());
        // The section opens on its second page, the visits page, not on the first.
        assertEquals(1, pager.getCurrentItem());

        // The header shows a random place with its first image; a tap opens it.
        View visits = page(pager, 1);
        // The header image loads in the background, so the test polls the looper until the
        // progress bar is gone rather than checking at once.
        TestBackend.await(() -> visits.findViewById(R.id.progressBarRemarkableLoading).getVisibility() == View.GONE);
        assertTrue(((ImageView) visits.findViewById(R.id.imageViewRemarkable)).getDrawable() instanceof BitmapDrawable);
        visits.findViewById(R.id.imageViewRemarkable).performClick();
        // detailId pops the intent the header tap started and checks it targets the detail screen.
        // The place is then read from the database to get the pitch and hashtag the header should
        // show.
        RemarkablePlace header = remarkablePlace(detailId(menu));
        // texts on the pitch's parent joins every visible TextView, each followed by a newline.
        // Equality therefore also proves that nothing but the pitch and the hashtag is visible
        // there.
        assertEquals(header.getPitch() + "\n" + header.getHashtag() + "\n", texts((View) visits.findViewById(R.id.textViewRemarkablePitch).getParent()));
        ListView places = visits.findViewById(R.id.listViewRemarkablePlaces);
        assertEquals(4, places.getCount());
        click(places, 1);
        // The row tapped and the place opened must agree: the row's first text is the name of the
        // place whose id the started intent carries.
        assertTrue(texts(places.getChildAt(1)).startsWith(remarkablePlace(detailId(menu)).getName() + "\n"));

        // Categories, then the places of one, then a place
        ListView categories = page(pager, 0).findViewById(R.id.listViewCategories);
        // Exact equality: only the two category names are visible before a tap.
        assertEquals("Heritage\nNature\n", texts(categories));
        click(categories, 1);
        // After the tap, the same list shows the places of the second category in place of the
        // category names.
        assertTrue(texts(categories).startsWith("Heron marsh\nNature\n303\n"));
        click(categories, 0);
        // Tapping the first place of that category opens the detail screen for place 3.
        assertEquals(3, detailId(menu));

        // The tourism house (the place with hashtag 2) and the map with one pin per place
        assertEquals("Tourism house", ((TextView) page(pager, 2).findViewById(R.id.textViewPlaceName)).getText().toString());
        // Its tabs switch on each view made again when the pager brings the page back, which
        // shows the tab chosen last, alone.
        View house = page(pager, 2);
        house.findViewById(R.id.radioButtonPlaceDetailInfos).performClick();
        assertEquals(View.VISIBLE, house.findViewById(R.id.linearLayoutPlaceTabInfos).getVisibility());
        // Moving the pager two pages away and back makes page 2 come back through the pager again;
        // the tab picked last must survive that.
        page(pager, 1);
        page(pager, 0);
        house = page(pager, 2);
        assertEquals(View.VISIBLE, house.findViewById(R.id.linearLayoutPlaceTabInfos).getVisibility());
        // Only the chosen tab is visible: the home tab is hidden, not merely covered.
        assertEquals(View.GONE, house.findViewById(R.id.relativeLayoutPlaceTabHome).getVisibility());
        page(pager, 3);
        // The map fragment lives in the child fragment manager of the fourth page's fragment, not
        // in the activity's manager.
        Fragment map = ((TitledFragmentAdapter) pager.getAdapter()).getItem(3).getChildFragmentManager().findFragmentById(R.id.fragment_map_map);
        // Three markers, one per remarkable place of the city.
        assertEquals(3, ((MapFragment) map).getMap().getMarkers().size());
    }

    @Test
    public void headerDrawsEveryRemarkablePlaceAlike() {
        // Only the database is needed, so no screen is built.
        updateBrunval();
        DBObject db = DBObject.getCurrentCityDB(context());
        db.open();
        // Indexed by place id, so only ids 0 to 3 fit; index 0 stays unused. An id above 3 would
        // throw ArrayIndexOutOfBoundsException.
        int[] drawn = new int[4];
        for (int i = 0; i < 300; i++) {
            drawn[db.getRandomRemarkablePlace().getId()]++;
        }
        db.close();
        // Three places with images, 100 draws each on average: the first one came twice as often.
        for (int id = 1; id <= 3; id++) {
            // A uniform draw gives about 100 per place out of 300. With weights of 2:1:1, the
            // first place would expect 300 × 2/4 = 150, which the exclusive upper bound rejects.
            assertTrue("place " + id + " drawn " + drawn[id] + " times", drawn[id] > 50 && drawn[id] < 150);
        }
    }

    @Test
    public void remarkablePlaceShowsItsDetailsImagesSlideshowAndComments() {
        updateBrunval();
        // The font scale is set before the activity is built, so the screen starts from a size
        // above the default.
        RuntimeEnvironment.setFontScale(1.3f);
        RemarkablePlaceDetailActivity detail = detail(1);
        // Reads the whole window as visible texts: name, hashtag, address, comment count, the
        // comment button label and the history text, in layout order.
        assertTrue(texts(detail.getWindow().getDecorView()).startsWith("The old mill\n301\nRue du Moulin 3, Brunval\n2 comments\n"
                + detail.getString(R.string.dialog_title_comment) + "\nBuilt by the abbey in 1742, restored in 1998.\n"));
        // The detail map carries a single marker, the place itself.
        assertEquals(1, ((MapFragment) detail.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().size());

        // Three images, downloaded into the visits folder
        LinearLayout strip = detail.findViewById(R.id.linearLayoutSlideshow);
        assertEquals(3, strip.getChildCount());
        TestBackend.await(() -> ((ImageView) strip.getChildAt(0)).getDrawable() != null
                && ((ImageView) strip.getChildAt(1)).getDrawable() != null && ((ImageView) strip.getChildAt(2)).getDrawable() != null);
        // Each downloaded image leaves one file in the city's visits folder, three in all.
        assertEquals(3, CitiesFilesManager.getCurrentCityVisitsDir(detail).list().length);

        // A tap opens the full-screen slideshow on that image; its button or Back close it.
        ViewPager slideshow = detail.findViewById(R.id.viewpager);
        strip.getChildAt(1).performClick();
        // The tap's effect is posted to the main looper, so it is run before checking.
        idle();
        assertEquals(View.VISIBLE, slideshow.getVisibility());
        // The slideshow opens on the tapped image, index 1, not on the first one.
        assertEquals(1, slideshow.getCurrentItem());
        assertFalse(detail.getActionBar().isShowing());
        Fragment image = ((EventAdsAdapter) slideshow.getAdapter()).getItem(1);
        // find walks the fragment's view depth-first and returns the first zoomable image view.
        assertNotNull(find(image.getView(), ImageViewTouch.class).getDrawable());
        detail.findViewById(R.id.imageButtonClosePager).performClick();
        idle();
        assertEquals(View.GONE, slideshow.getVisibility());
        assertTrue(detail.getActionBar().isShowing());
        strip.getChildAt(0).performClick();
        // Back closes the slideshow instead of the activity; the next assertion checks that the
        // activity did not start finishing.
        detail.onBackPressed();
        assertEquals(View.GONE, slideshow.getVisibility());
        assertFalse(detail.isFinishing());

        // Text zoom
        TextView history = detail.findViewById(R.id.textViewHistory);
        float size = history.getTextSize();
        tapAction(detail, 1);
        assertTrue(history.getTextSize() > size);
        // After one enlarge, two shrinks must leave the text smaller than it started.
        tapAction(detail, 0);
        tapAction(detail, 0);
        assertTrue(history.getTextSize() < size);

        // Information dialog
        detail.findViewById(R.id.imageViewInformations).performClick();
        // The information button opens an alert dialog holding the place's opening hours.
        assertEquals("Open on weekends, 10:00-17:00.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The comment count opens the comments
        detail.findViewById(R.id.buttonCommentCount).performClick();
        Intent comments = next(detail);
        assertEquals(RemarkableCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the place id under "place_id", not "id" as the detail
        // screen does.
        assertEquals(1, comments.getIntExtra("place_id", -1));
    }

    @Test
    public void commentAsksForLoginThenIsPostedAndCounted() {
        updateBrunval();
        RemarkablePlaceDetailActivity detail = detail(2);
        Button count = detail.findViewById(R.id.buttonCommentCount);
        // The count label begins with the number followed by a space, for example "2 comments"
        // gives 2.
        int before = Integer.parseInt(count.getText().toString().split(" ")[0]);

        // Not logged in: the login screen first, then the dialog
        View comment = commentButton(detail);
        comment.performClick();
        // Runs the click's queued work so that the login screen has been started before logIn pops
        // its intent.
        idle();
        // logIn completes the login and hands its result code back to the detail screen, which
        // then opens the comment dialog.
        logIn(detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // An empty comment only gives its toast
        dialog.findViewById(R.id.buttonPublishComment).performClick();
        // An empty text is refused locally: only a toast, and the dialog stays open.
        assertEquals(detail.getString(R.string.message_comment_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.editTextComment)).setText("Quiet and lovely.");
        dialog.findViewById(R.id.buttonPublishComment).performClick();
        // Waits for the success alert from the backend round trip and dismisses it.
        awaitMessage(R.string.message_comment_send);
        assertFalse(dialog.isShowing());
        assertTrue(count.getText().toString().startsWith((before + 1) + " "));
        // The count rises by one both on the button and in the local database.
        assertEquals(before + 1, remarkablePlace(2).getCommentsCount());

        // The backend has it: the comments screen lists it
        count.performClick();
        // The comments screen is loaded from the backend, so the new comment appearing there
        // proves the backend stored it.
        RemarkableCommentsActivity comments = comments(next(detail));
        assertTrue(texts(comments.findViewById(R.id.listViewComments)).contains("Quiet and lovely."));

        // Logged in: the dialog opens at once, emptied
        comment.performClick();
        idle();
        // No started intent means no login screen was asked for this time.
        assertNull(next(detail));
        assertTrue(dialog.isShowing());
        // The same dialog is shown again with its text field emptied after the earlier post.
        assertEquals("", ((EditText) dialog.findViewById(R.id.editTextComment)).getText().toString());
    }

    @Test
    public void moreMenuSharesRoutesLinksEventsAndMailsTheTown() {
        updateBrunval();
        RemarkablePlaceDetailActivity detail = detail(1);
        ShadowActivity started = shadowOf(detail);
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);

        more(detail).findViewById(R.id.buttonShare).performClick();
        String text = chosen(next(detail)).getStringExtra(Intent.EXTRA_TEXT);
        // The port is matched with digits because the backend replacement listens on whatever port
        // it was given. The link is the address of the place's first visit image.
        assertTrue(text, text.matches("The old mill - LetsGO - http://127\\.0\\.0\\.1:\\d+/files/c1-visit-1-1-visit\\.png"));

        // GPS off: its dialog; on: the route from the last fix
        LocationManager gps = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        more(detail).findViewById(R.id.buttonGPS).performClick();
        // With the GPS provider off, the route button only shows the need-GPS dialog and starts
        // nothing.
        assertEquals(detail.getString(R.string.message_error_need_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.46);
        here.setLongitude(4.86);
        // Gives the location manager a last fix, which becomes the route's start point.
        shadowOf(gps).simulateLocation(here);
        more(detail).findViewById(R.id.buttonGPS).performClick();
        // The maps intent goes from the simulated fix to the place's coordinates, with driving
        // directions.
        assertEquals("http://maps.google.com/maps?saddr=50.46,4.86&daddr=50.4688,4.8702&dirflg=d", next(detail).getDataString());

        more(detail).findViewById(R.id.buttonLinkedEvents).performClick();
        Intent events = next(detail);
        assertEquals(EventsForHashtagActivity.class.getName(), events.getComponent().getClassName());
        // The linked events screen is opened for the place's hashtag, 301.
        assertEquals(301, events.getIntExtra("hashtag", -1));

        // A picture from the camera, then one from the gallery, mailed to the town
        more(detail).findViewById(R.id.buttonSendPicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPickCamera).performClick();
        Intent camera = next(detail);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result carries no data intent; the app must fall back on the file it asked the
        // camera to write.
        started.receiveResult(camera, Activity.RESULT_OK, null);
        // MediaScanner.scanned is the file the provider call received while the camera was being
        // started, so the mail must attach that file's URI.
        assertMailToTown(detail, chosen(next(detail)), Uri.fromFile(MediaScanner.scanned));
        more(detail).findViewById(R.id.buttonSendPicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonPickGallery).performClick();
        Intent gallery = next(detail);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A gallery result carries its picture as the data URI of the returned intent.
        started.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        // The mail attaches exactly the URI the gallery returned.
        assertMailToTown(detail, chosen(next(detail)), picture);

        more(detail).findViewById(R.id.buttonContribute).performClick();
        // The contribute mail goes to the same town address but carries no attachment.
        assertMailToTown(detail, chosen(next(detail)), null);
    }

    @Test
    public void commentsComeFromTheBackendAndTakeOneDownVoteEach() {
        updateBrunval();
        // Built by hand, since this test starts the comments screen without going through the
        // detail screen.
        Intent intent = new Intent(context(), RemarkableCommentsActivity.class).putExtra("place_id", 1);
        RemarkableCommentsActivity comments = comments(intent);
        ListView list = comments.findViewById(R.id.listViewComments);
        String shown = texts(list);
        assertTrue(shown, shown.startsWith("Tom\n") && shown.contains("\nClosed when we came by on a Tuesday, check the hours.\n")
                && shown.contains("\nMarie\n") && shown.contains("\nThe miller showed us how the flour is made. Lovely!\n"));
        // Loading the comments leaves the place's stored count at 2, matching the two comments
        // listed.
        assertEquals(2, remarkablePlace(1).getCommentsCount());

        // Not logged in: the login screen, then the vote
        voteButton(list, 0).performClick();
        // Runs the vote click so that the login screen has been started before logIn pops it.
        idle();
        logIn(comments);
        awaitMessage(R.string.message_comment_vote_ok);
        // The voted row, recycled for the other comment, takes its vote
        assertTrue(list.getAdapter().getView(1, list.getChildAt(0), list).findViewById(R.id.imageButtonVoteNeg).isEnabled());
        // Logged in: at once
        voteButton(list, 1).performClick();
        // Already logged in, so the vote goes out with no login screen between.
        awaitMessage(R.string.message_comment_vote_ok);
        DBObject db = DBObject.getCurrentCityDB(context());
        db.open();
        // Both votes are recorded in the local database, which is what the later refusal relies
        // on.
        assertTrue(db.hasVotedForComment(1) && db.hasVotedForComment(2));
        db.close();

        // A second vote on the same comment is refused before any request
        list = comments(intent).findViewById(R.id.listViewComments);
        voteButton(list, 0).performClick();
        // Only idle, no await: the refusal must come without any request to the backend.
        idle();
        assertEquals(context().getString(R.string.message_comment_already_voted), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void logInStoresTheAccountWrongPasswordFailsSignUpCreatesOne() {
        updateBrunval();
        PreferencesTool prefs = new PreferencesTool(context());
        typeLogin(new Intent(context(), LoginActivity.class), "demo", "", null);
        // An empty password is rejected before any request is sent.
        assertEquals(context().getString(R.string.dialog_message_login_fields_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        LoginActivity wrong = typeLogin(new Intent(context(), LoginActivity.class), "demo", "demo4321", null);
        awaitMessage(R.string.message_error_unknown_try_again_later);
        // A wrong password leaves the login screen open and stores no account.
        assertFalse(wrong.isFinishing());
        assertFalse(prefs.hasUserId());

        LoginActivity right = typeLogin(new Intent(context(), LoginActivity.class), "demo", "demo1234", null);
        // Login answers asynchronously; the screen finishes once the account is stored.
        TestBackend.await(right::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        assertEquals(1, prefs.getUserId());
        assertEquals("demo", prefs.getUserName());
        assertEquals("Dana Demo", prefs.getRealName());
        // A non-empty token is all that is checked, since its value comes from the backend.
        assertFalse(prefs.getToken().isEmpty());

        // The nanoTime suffix makes the user name differ from one run to the next, so sign-up
        // never meets a name the shared backend already holds.
        String name = "walker" + System.nanoTime();
        LoginActivity signUp = typeLogin(new Intent(context(), LoginActivity.class), name, "pass5678", "Wendy Walker");
        TestBackend.await(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        assertEquals(name, prefs.getUserName());
        assertEquals("Wendy Walker", prefs.getRealName());
        // The new account replaces the demo one in preferences, with an id other than 1.
        assertNotEquals(1, prefs.getUserId());
    }

    @Test
    public void loggingOutAsksForTheLoginAgainAtOnce() {
        updateBrunval();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View connection = settings.findViewById(R.id.buttonConnectDisconnect);
        // While logged out, the first tap starts the login screen, which logIn completes.
        connection.performClick();
        logIn(settings);
        // The second tap, now logged in, logs out.
        connection.performClick();

        // Comments would go out with user id -1 if the last check still counted.
        RemarkablePlaceDetailActivity detail = detail(2);
        // After logging out, the comment button must ask for the login again instead of opening
        // the dialog.
        commentButton(detail).performClick();
        idle();
        Intent login = next(detail);
        assertNotNull("no login asked", login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void newsPagesListTheNewsAndOpenTheirDetail() {
        MenuActivity menu = openBrunval();
        ViewPager pager = section(menu, R.id.textViewMenuNews);
        PagerAdapter pages = pager.getAdapter();
        // Four pages: all news, headlines, then one page per news category.
        assertEquals(4, pages.getCount());
        assertEquals(menu.getString(R.string.menu_news_all), pages.getPageTitle(0));
        assertEquals(menu.getString(R.string.menu_news_headline), pages.getPageTitle(1));
        assertEquals("Works", pages.getPageTitle(2));
        assertEquals("Culture", pages.getPageTitle(3));
        ListView all = page(pager, 0).findViewById(R.id.listViewNews);
        assertEquals(4, all.getCount());
        assertEquals(2, ((ListView) page(pager, 1).findViewById(R.id.listViewNews)).getCount());
        ListView works = page(pager, 2).findViewById(R.id.listViewNews);
        assertEquals(2, works.getCount());
        assertTrue(texts(works).startsWith("Bridge works start on Monday\n"));
        assertEquals(1, ((ListView) page(pager, 3).findViewById(R.id.listViewNews)).getCount());

        click(page(pager, 0).findViewById(R.id.listViewNews), 0);
        // The intent is popped before the font scale changes, so only the detail screen is built
        // at the larger scale.
        Intent open = next(menu);
        // A device font size above the default
        RuntimeEnvironment.setFontScale(1.3f);
        // The news detail is built from the intent the list tap started.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        // The date is computed as yesterday relative to the test run, in the same day/month/year
        // form the screen shows.
        assertTrue(texts(detail.getWindow().getDecorView()).startsWith("Brunval wins the flower town award\n"
                + date(-1) + "\n404\nThe jury praised the riverside gardens.\n"));
        ImageView image = detail.findViewById(R.id.imageViewNews);
        // The news image downloads in the background and is awaited as a bitmap.
        TestBackend.await(() -> image.getDrawable() instanceof BitmapDrawable);

        TextView text = detail.findViewById(R.id.textViewNewsDescription);
        float size = text.getTextSize();
        tapAction(detail, 1);
        assertTrue(text.getTextSize() > size);
        tapAction(detail, 0);
        tapAction(detail, 0);
        assertTrue(text.getTextSize() < size);
        // The third action shares the news through a chooser.
        tapAction(detail, 2);
        String share = chosen(next(detail)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the link Constants builds from 1 and 404, the values this news
        // is tied to.
        assertTrue(share, share.endsWith(Constants.makeShareURL(1, 404)));
    }

    @Test
    public void newsActivityStartsOnHeadlinesAndSwitchesCategory() {
        updateBrunval();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.listViewNews);
        // The news screen opens on the headlines, two items.
        assertEquals(2, list.getCount());
        assertTrue(texts(list).startsWith("Brunval wins the flower town award\n"));
        tapAction(news, 0);
        // The first action opens a dialog; its list of categories is found by walking the dialog's
        // window.
        ListView categories = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(news.getString(R.string.menu_news_all) + "\n" + news.getString(R.string.menu_news_headline) + "\nWorks\nCulture\n", texts(categories));
        click(categories, 2);
        assertEquals(2, list.getCount());
        assertTrue(texts(list).startsWith("Bridge works start on Monday\n"));
        // The chosen category becomes the label of the first action-bar item.
        assertEquals("Works", ((TextView) find(news.getWindow().getDecorView(), ActionMenuView.class).getChildAt(0)).getText().toString());
    }

    @Test
    public void myTownShowsCollegeCityHouseServicesAndCouncil() {
        MenuActivity menu = openBrunval();
        ViewPager pager = section(menu, R.id.textViewMenuCommunalInformations);
        assertEquals(4, pager.getAdapter().getCount());
        ListView college = page(pager, 0).findViewById(R.id.listViewCommunalInformations);
        // Each council member row shows role, name and duties; startsWith checks the first row and
        // the start of the second.
        assertTrue(texts(college).startsWith("Mayor\nAnne Dupont\nPolice, finance, tourism.\nAlderman\nMarc Leroy\n"));
        // Photos load in the background, and each photo view turns visible only once its image is
        // in place.
        TestBackend.await(() -> college.getChildAt(0).findViewById(R.id.imageViewPhoto).getVisibility() == View.VISIBLE
                && college.getChildAt(1).findViewById(R.id.imageViewPhoto).getVisibility() == View.VISIBLE);
        assertEquals("City house", ((TextView) page(pager, 1).findViewById(R.id.textViewPlaceName)).getText().toString());

        ListView services = page(pager, 2).findViewById(R.id.listViewCommunalInformations);
        // Exact equality: the second service shows its name only, with no address line.
        assertEquals("Population office\nPlace de l'H\u00f4tel de Ville 1, Brunval\nEnvironment service\n", texts(services));
        click(services, 0);
        // next(menu) pops the intent the service tap started, and the service screen is built from
        // it.
        CommunalServiceActivity office = Robolectric.buildActivity(CommunalServiceActivity.class, next(menu)).setup().get();
        assertEquals("Mon-Fri 8:30-12:00", ((TextView) office.findViewById(R.id.textViewSchedule)).getText().toString());
        click(services, 1);
        CommunalServiceActivity service = Robolectric.buildActivity(CommunalServiceActivity.class, next(menu)).setup().get();
        assertTrue(texts(service.getWindow().getDecorView()).startsWith("Environment service\nBulky waste pick-up on request.\n"));
        assertEquals(View.GONE, service.findViewById(R.id.linearLayoutAddress).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.linearLayoutSchedule).getVisibility());
        // Sections without data are removed from the layout, not left empty.
        assertEquals(View.GONE, service.findViewById(R.id.linearLayoutComposition).getVisibility());

        ListView council = page(pager, 3).findViewById(R.id.listViewCommunalInformations);
        assertTrue(texts(council).startsWith("Sophie Lambert\n0470 11 11 11\ns.lambert@brunval.example\nKarim Benali\n"));
    }

    @Test
    public void notificationsListTheCityPushes() {
        MenuActivity menu = openBrunval();
        View page = page(section(menu, R.id.textViewMenuNotifications), 0);
        ListView list = page.findViewById(R.id.listViewNotifications);
        // Notifications arrive asynchronously, so the test waits until both rows exist.
        TestBackend.await(() -> list.getChildCount() == 2);
        // The pushes are dated yesterday and the day before, newest first.
        assertEquals("Market moved\nTuesday's market takes place on the Quai des Bateliers.\n" + date(-1)
                + "\nStorm warning\nStrong winds tonight: the Heron marsh boardwalks are closed.\n" + date(-2) + "\n", texts(list));
    }

    // Helpers

    /** Picks Brunval on a first launch and runs its update; returns the intent of the Home screen. */
    static Intent updateBrunval() {
        return StartupJobsTest.firstLaunch(1);
    }

    static MenuActivity openBrunval() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MenuActivity.class, updateBrunval()).setup().get();
    }

    static RemarkablePlaceDetailActivity detail(int id) {
        // The detail screen reads the place id from the "id" extra.
        Intent intent = new Intent(context(), RemarkablePlaceDetailActivity.class).putExtra("id", id);
        return Robolectric.buildActivity(RemarkablePlaceDetailActivity.class, intent).setup().get();
    }

    /** Starts the comments screen and waits for its list. */
    static RemarkableCommentsActivity comments(Intent intent) {
        RemarkableCommentsActivity comments = Robolectric.buildActivity(RemarkableCommentsActivity.class, intent).setup().get();
        // The list loads from the backend; the progress bar is hidden once loading ends.
        TestBackend.await(() -> comments.findViewById(R.id.progressBarLoading).getVisibility() == View.GONE);
        // One more idle runs work posted along with hiding the bar, such as list layout.
        idle();
        return comments;
    }

    static RemarkablePlace remarkablePlace(int id) {
        DBObject db = DBObject.getCurrentCityDB(context());
        db.open();
        // Opened and closed around the read, so each call sees what is currently stored.
        RemarkablePlace place = db.getRemarkablePlace(id);
        db.close();
        return place;
    }

    /** The id the remarkable place detail screen started by the activity is given. */
    static int detailId(Activity activity) {
        Intent intent = next(activity);
        assertEquals(RemarkablePlaceDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Returns -1 when the intent carries no id.
        return intent.getIntExtra("id", -1);
    }

    /** The latest screen the activity started, taken off both of Robolectric's lists. */
    static Intent next(Activity activity) {
        // TestBackend.next pops both of Robolectric's entries for the start, so the following call
        // reaches the start before.
        return TestBackend.next(activity);
    }

    /** The comment button of the detail screen: the one below the comment count. */
    static View commentButton(Activity detail) {
        View count = detail.findViewById(R.id.buttonCommentCount);
        ViewGroup parent = (ViewGroup) count.getParent();
        // Depends on layout order: the comment button must be the count button's next sibling in
        // the same parent.
        return parent.getChildAt(parent.indexOfChild(count) + 1);
    }

    static View voteButton(ListView list, int row) {
        // getChildAt counts visible rows, so the row must be on screen.
        return list.getChildAt(row).findViewById(R.id.imageButtonVoteNeg);
    }

    /** Fills the login screen the intent starts and sends it; a real name signs up. */
    static LoginActivity typeLogin(Intent intent, String user, String password, String realName) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        if (realName != null) {
            // Ticking sign-up must reveal the real-name field before it can be filled.
            login.findViewById(R.id.checkBoxSignUp).performClick();
            assertEquals(View.VISIBLE, login.findViewById(R.id.editTextRealName).getVisibility());
            ((EditText) login.findViewById(R.id.editTextRealName)).setText(realName);
        }
        // The result arrives asynchronously; callers await isFinishing or a message.
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    /** Logs in as demo on the login screen the caller started and hands the result back. */
    static void logIn(Activity caller) {
        Intent intent = next(caller);
        // The demo account's correct password, which the login test shows is accepted.
        LoginActivity login = typeLogin(intent, "demo", "demo1234", null);
        TestBackend.await(login::isFinishing);
        // Robolectric does not return results between activities by itself, so the login's result
        // code is handed to the caller here with no data.
        shadowOf(caller).receiveResult(intent, shadowOf(login).getResultCode(), null);
        // Runs whatever the caller queued in reaction to the result, such as opening the comment
        // dialog or sending the vote.
        idle();
    }

    /** Waits for a dialog showing this message, then taps its button. */
    static void awaitMessage(int message) {
        String text = context().getString(message);
        // The dialog must be showing and hold exactly this message; an older dialog with another
        // message keeps the wait going.
        TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the button tap.
        idle();
    }

    /** Taps the action-bar item at this index. */
    static void tapAction(Activity activity, int index) {
        // Runs pending layout first, so the action menu view exists before it is searched.
        idle();
        find(activity.getWindow().getDecorView(), ActionMenuView.class).getChildAt(index).performClick();
        // Runs the work queued by the tap.
        idle();
    }

    /** Opens the "more" dialog of the remarkable place detail. */
    static Dialog more(Activity detail) {
        // The third action-bar item opens the dialog.
        tapAction(detail, 2);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        return more;
    }

    static void click(ListView list, int position) {
        // Turns the adapter position into a child index by subtracting the first visible position.
        // For example, position 5 with 3 first visible is child 2. The item id comes from the
        // adapter.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The intent a chooser was started with. */
    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is read back from the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void assertMailToTown(Context c, Intent mail, Uri picture) {
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@brunval.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(c.getString(R.string.text_history_of) + " The old mill", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A null picture asserts that the mail carries no attachment.
        assertEquals(picture, mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps a drawer item and returns the pager showing the section. */
    static ViewPager section(MenuActivity menu, int drawerItem) {
        menu.findViewById(drawerItem).performClick();
        idle();
        // Every drawer section is shown in the same pager.
        return menu.findViewById(R.id.viewPagerMainFragment);
    }

    static View page(ViewPager pager, int position) {
        pager.setCurrentItem(position);
        // Runs the page change so that the page's fragment has a view before it is read.
        idle();
        // Returns the view of the fragment the adapter gives for that position.
        return ((TitledFragmentAdapter) pager.getAdapter()).getItem(position).getView();
    }


    static Context context() {
        // The application Robolectric built for the current test.
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The system's media provider, which Robolectric lacks: Android has it scan the file a camera
     * intent is to write (apps targeting below 30) and hands the camera the content URI it answers.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static so the test can read what the app passed in; it keeps the last path across tests
         * and is null before any camera flow.
         */
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is taken as the path of the file to scan, whatever the method name is.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // The answer is the external files content URI with id 1, under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", 1));
            return out;
        }

        @Override
        public boolean onCreate() {
            // true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The remaining operations are stubs, because the flows under test only use call.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The day so many days from today, as the lists show it. */
    static String date(int days) {
        // A negative number of days goes back, for example -1 gives yesterday, formatted
        // day/month/year with two-digit day and month.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** The texts of the visible text views below v, one a line. */
    static String texts(View v) {
        // Depth-first and in child order, so the lines follow the layout top to bottom.
        StringBuilder out = new StringBuilder();
        // A hidden view drops its whole subtree, even children that are marked visible.
        if (v.getVisibility() == View.VISIBLE) {
            // Buttons and edit texts are TextViews, so their labels and contents appear too.
            if (v instanceof TextView) {
                out.append(((TextView) v).getText()).append('\n');
            }
            if (v instanceof ViewGroup) {
                // Children are walked in index order; for example, a visible layout holding a
                // visible "A" and a gone "B" gives "A\n".
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /**
     * Pre-order search: the view itself is checked before its children, so the first match in
     * layout order is returned.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // No view of the type anywhere below v gives null.
        return null;
    }
}
