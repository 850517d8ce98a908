package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.fragment.HomeFragment;
import be.lorrifen.letsgo.misc.PreferencesTool;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start-up jobs against the backend replacement: first launch, normal start, update, city switch,
 * drawer header, push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    @BeforeClass
    public static void backend() {
        TestBackend.start();
    }

    /** The shared city DB is static: the one of an earlier test in this sandbox must not be reused. */
    @Before
    public void closeSharedCityDB() {
        DBLoader.getCityDB(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs UpdateActivity as started by the intent and returns its result code. */
    static int runUpdate(Intent intent) {
        Activity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        TestBackend.await(update::isFinishing);
        return shadowOf(update).getResultCode();
    }

    @Test
    public void firstLaunchPicksACityUpdatesItAndOpensHome() {
        SwitchActivity switcher = Robolectric.buildActivity(SwitchActivity.class).setup().get();
        ListView cities = switcher.findViewById(R.id.listViewCityList);
        TestBackend.await(() -> cities.getCount() > 0);
        int position = 0;
        while (cities.getItemIdAtPosition(position) != 1) position++;
        cities.performItemClick(cities.getChildAt(position), position, 1);

        AlertDialog homeCity = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        homeCity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.await(() -> shadowOf(switcher).peekNextStartedActivityForResult() != null);
        Intent update = shadowOf(switcher).getNextStartedActivityForResult().intent;
        assertEquals(1, update.getIntExtra("city", -1));
        assertEquals(Activity.RESULT_OK, runUpdate(update));

        Context c = RuntimeEnvironment.getApplication();
        assertEquals(1, new PreferencesTool(c).getDefaultCity());
        DBObject db = DBObject.getCurrentCityDB(c);
        db.open();
        assertFalse(db.getAllEvents().isEmpty());
        assertFalse(db.getAllNews().isEmpty());
        assertFalse(db.getRemarkablePlaces().isEmpty());
        assertTrue(db.hasTourismHouse());

        shadowOf(switcher).receiveResult(update, Activity.RESULT_OK, null);
        Intent menu = shadowOf(switcher).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        MenuActivity home = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewPagerMainFragment);
        assertTrue(((be.lorrifen.letsgo.component.TitledFragmentAdapter) pager.getAdapter()).getItem(0) instanceof HomeFragment);
    }
}
