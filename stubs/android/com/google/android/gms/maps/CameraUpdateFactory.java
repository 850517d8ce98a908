/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain stand-in for the Google Maps CameraUpdateFactory: builds the stand-in CameraUpdate.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
