// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps;

/**
 * Called when a map is ready to use.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
