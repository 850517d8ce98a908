package be.lorrifen.letsgo;

import android.os.Looper;

import be.lorrifen.letsgo.backend.Backend;
import be.lorrifen.letsgo.db.DBLoader;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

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
     * DBLoader keeps the city DB in a static field, which outlives a test's application: closed,
     * it is opened again by the next DBLoader.getCityDB, on the files of the test then running.
     */
    public static void closeCityDb() {
        DBLoader.getCityDB(RuntimeEnvironment.getApplication()).close();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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
