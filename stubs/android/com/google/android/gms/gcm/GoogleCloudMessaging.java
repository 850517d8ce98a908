/* A plain stand-in for Google Cloud Messaging, which no registry serves in a usable form (see README). */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * A plain stand-in for GoogleCloudMessaging: no server is contacted; register hands out a new
 * random registration id (a UUID string) on every call.
 */
public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}
