/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A plain stand-in for the Google Maps MapFragment (a platform Fragment). Its view is an empty
 * FrameLayout; its map is the in-memory stand-in GoogleMap, handed out at once by getMap and
 * getMapAsync.
 */
public class MapFragment extends Fragment {

    private GoogleMap map;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getActivity());
        }
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getMap());
    }
}
