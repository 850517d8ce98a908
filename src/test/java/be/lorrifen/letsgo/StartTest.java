/*
 * Starts SwitchActivity with no active network and checks the result. It expects a dialog with the
 * need-internet message that can't be cancelled, and expects that pressing its positive button
 * finishes the activity.
 */
package be.lorrifen.letsgo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: the launcher screen on a first launch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchOfflineBlocksUntilOkClosesTheApp() {
        Context c = RuntimeEnvironment.getApplication();
        // The network is removed before the activity is built, so its start-up already sees the
        // device as offline.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SwitchActivity activity = Robolectric.buildActivity(SwitchActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.getString(R.string.message_need_internet_on_first_launch), shadowOf(dialog).getMessage().toString());
        // A dialog that can't be cancelled ignores back and outside taps, which leaves the button
        // as the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever work the click posted to the main looper before the finishing state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
