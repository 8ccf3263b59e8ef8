// Stand-in for Google Maps (com.google.android.gms:play-services-maps), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map. The stand-in draws nothing: markers are kept as objects, and no taps or drags come
 * from the screen; a test's own call taps a point, drags a marker or taps a marker's info window,
 * as a device would, and the listeners the app gave hear it.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnMapClickListener mapClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        // Only the position and title are kept; the other marker options are dropped.
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing here, where the real map throws SecurityException when true is passed without
     * location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Test-only: a finger taps the map at this point. */
    public void tap(LatLng point) {
        // These test calls throw NullPointerException when the app set no listener, whereas a real
        // tap with no listener is simply ignored.
        mapClickListener.onMapClick(point);
    }

    /** Test-only: a finger drags this marker to a point and lets go. */
    public void drag(Marker marker, LatLng to) {
        markerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        markerDragListener.onMarkerDrag(marker);
        markerDragListener.onMarkerDragEnd(marker);
    }

    /** Test-only: a finger taps the info window of the marker with this title. */
    public void tapInfoWindow(String title) {
        for (Marker marker : markers) {
            if (title.equals(marker.getTitle())) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        }
    }
}
