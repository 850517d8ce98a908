package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import be.lorrifen.letsgo.backend.Backend;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement once per test JVM and points Constants.BASE_URL at it, before any
 * test touches Constants; waits for the app's background downloads.
 */
public final class TestBackend {

    private TestBackend() {
    }

    public static Backend start() {
        try {
            Backend backend = Backend.shared();
            if (System.getProperty("letsgo.base_url") == null) {
                System.setProperty("letsgo.base_url", backend.getBaseUrl());
            }
            return backend;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The intent of the activity started last. Robolectric lists each start twice, as started and
     * as started for a result: both entries are taken, so the next call sees the start before.
     */
    public static Intent next(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.intent;
    }

    /** Runs what is due on the main looper, as after a click. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
