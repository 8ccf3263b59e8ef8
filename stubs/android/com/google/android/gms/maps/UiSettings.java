// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps;

/**
 * The map's controls. The stand-in map draws none.
 */
public final class UiSettings {

    UiSettings() {
    }

    /**
     * Ignored in this stub.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
