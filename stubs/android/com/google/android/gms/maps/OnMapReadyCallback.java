/* A plain stand-in for Google Maps, which no registry serves in a usable form (see README). */
package com.google.android.gms.maps;

/**
 * A plain stand-in for the Google Maps OnMapReadyCallback: the stand-in map fragments call it at
 * once with their map.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
