package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import be.lorrifen.letsgo.backend.Backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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

    /**
     * The address of a file whose transfer breaks off midway: one request is answered with the
     * start of a longer body, then the connection closes.
     */
    public static String cutOff(String file) {
        try {
            ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            Thread answer = new Thread(() -> {
                try (ServerSocket s = server; Socket client = s.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    while (!request.readLine().isEmpty()) {
                    }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npart".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            answer.setDaemon(true);
            answer.start();
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + file;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
