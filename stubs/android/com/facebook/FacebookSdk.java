/* A plain stand-in for the Facebook SDK, which no registry serves in a usable form (see README). */
package com.facebook;

import android.content.Context;

/**
 * A plain stand-in for the Facebook SDK entry point: sdkInitialize only records that the SDK was
 * initialised.
 */
public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
