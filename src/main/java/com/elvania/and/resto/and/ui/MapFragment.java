/*
 * onCreateView places a new SupportMapFragment in the container and asks for the map
 * asynchronously; all further work happens in onMapReady. There the stored restaurants are
 * filtered to those with coordinates, each becomes a marker carrying its MenuItem2 as tag, and the
 * info-window listener reads that tag back to report the choice to the host, which must implement
 * SelectionCallback.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.AppSettings;
import app.account.MenuSyncManager;
import app.model.MenuItem2;

/**
 * The map tab of the restaurant selection: a marker for each stored restaurant (with the saved
 * cuisine filters); tapping a marker's title selects the restaurant. When no restaurant can be
 * shown the host hears that there is no service in the area.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Implemented by the screen showing the map.
	 */
	public interface Listener {
		void onServiceUnavailable(boolean unavailable);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_restaurant_map, container, false);
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		// A fresh child map goes in on every onCreateView, replacing any earlier one in the
		// container.
		getChildFragmentManager().beginTransaction().replace(R.id.restaurantMapContainer, mapFragment).commit();
		mapFragment.getMapAsync(this);
		return rootView;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map can become ready after the fragment has left its activity; then nothing is
		// drawn.
		if (getActivity() == null) {
			return;
		}
		ArrayList<MenuItem2> restaurants = new ArrayList<MenuItem2>();
		for (MenuItem2 item : new MenuSyncManager(getActivity()).queryItems(0, null, null,
				AppSettings.getInstance(getActivity()).getCuisineFilters(), null)) {
			// A restaurant is dropped only when both coordinates are 0; one zero alone still
			// places it.
			if (item.getLatitude() != 0 || item.getLongitude() != 0) {
				restaurants.add(item);
			}
		}
		// With no placeable restaurant the map stays empty and the host, if it implements
		// Listener, is told true.
		if (restaurants.isEmpty()) {
			if (getActivity() instanceof Listener) {
				((Listener) getActivity()).onServiceUnavailable(true);
			}
			return;
		}
		for (MenuItem2 item : restaurants) {
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(item.getLatitude(), item.getLongitude())).title(item.getName()));
			marker.setTag(item);
		}
		// The camera centres on the first restaurant in query order, at zoom 12.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(restaurants.get(0).getLatitude(), restaurants.get(0).getLongitude()), 12));
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				((SelectionCallback) getActivity()).onRestaurantSelected((MenuItem2) marker.getTag());
			}
		});
	}
}
