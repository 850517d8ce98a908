/* A plain stand-in for Google Analytics v3, which no registry serves in a usable form (see README). */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * A plain stand-in for the Google Analytics v3 EasyTracker: one Tracker for the app that logs a
 * screen view, named after the activity class, when an activity starts, and logs its stop.
 */
public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private EasyTracker() {
        super(null);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        set("&cd", activity.getClass().getCanonicalName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "Analytics activity stop " + activity.getClass().getCanonicalName());
    }
}
