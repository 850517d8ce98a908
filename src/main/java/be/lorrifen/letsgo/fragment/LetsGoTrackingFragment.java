/*
 * Base fragment that reports a screen view to Google Analytics each time a subclass resumes, named
 * by its simple class name unless getTrackingName is overridden.
 */
package be.lorrifen.letsgo.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public abstract class LetsGoTrackingFragment extends Fragment
{
    private Tracker tracker;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        tracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // "&cd" is the Analytics screen name field; the tracker was set in onActivityCreated,
        // which runs before onResume.
        tracker.set("&cd", getTrackingName());
        tracker.send(MapBuilder.createAppView().build());
    }

    public String getTrackingName()
    {
        return getClass().getSimpleName();
    }
}
