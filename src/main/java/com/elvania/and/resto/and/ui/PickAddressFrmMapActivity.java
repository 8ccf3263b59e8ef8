/*
 * Lets the user pick a delivery location on a Google map and returns its reverse-geocoded address
 * to the caller. onMapReady sets up the map and centres it on the "latlng" extra. Without that
 * extra, it connects a GoogleApiClient whose onConnected centres the map on the last known
 * location. Tapping the map places or moves a single draggable marker, and each tap or drag end
 * runs GeocodeTask, which refills the shared addressComponents map. The pick button returns that
 * map's fields and the marker position with RESULT_OK, and shows a toast instead while
 * addressComponents is null.
 */
package com.elvania.and.resto.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.async.AsyncLoader;
import app.util.AppUtil;
import app.util.CustomizationUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imenu4u.us.masterapp.R;

import java.io.IOException;
import java.util.Map;

public class PickAddressFrmMapActivity extends BaseActivity
		implements OnMapReadyCallback, ActivityCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	
	/**
	 * Set in onMapReady; the listeners, the permission handler and moveCamera all read it
	 * afterwards.
	 */
	GoogleMap googleMap;
	/**
	 * Built only when no "latlng" extra is given, so it can be null; onDestroy disconnects it only
	 * when it exists.
	 */
	GoogleApiClient apiClient;
	/**
	 * The single marker the user places. It is null until the first map tap; later taps move it
	 * instead of adding another.
	 */
	Marker selectedMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickaddressonmap);
		setupToolbar();
		setToolbarTitle("Pick Address");
		Button btn = (Button)findViewById(R.id.btnPickLocation);
		btn.setBackgroundColor(CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR"));
		btn.setTextColor(CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR"));
		MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, where all map setup happens.
        mapFragment.getMapAsync(this);
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results){
		super.onRequestPermissionsResult(requestCode, permissions, results);
		// 1010: my-location layer on the map, 111: move to the current location
		if (requestCode == 1010 || requestCode == 111) {
			// Only the first result is checked, which is the fine-location entry in both requests
			// made here. A denial shows a toast, and the user can still tap the map to pick a
			// point.
			if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
				if(requestCode == 1010) {
                    googleMap.setMyLocationEnabled(true);
                }else if(requestCode == 111) {
                    // Code 111 is requested only from onConnected, so apiClient is already built
                    // and connected here.
                    Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if(mLastLocation != null){
                        moveCamera(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                    }
                }
			}else{
				Toast.makeText(this, "Grant location permisssion to select your delivery address.", Toast.LENGTH_LONG).show();
			}
		} 
	}

	@Override
	public void onMapReady(GoogleMap map){
		googleMap = map;

        // Either fine or coarse permission is enough to turn on the my-location layer; with
        // neither granted, both are requested under code 1010.
        if (androidx.core.content.ContextCompat.checkSelfPermission(PickAddressFrmMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(PickAddressFrmMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1010);
        }else {
            googleMap.setMyLocationEnabled(true);
        }
		googleMap.getUiSettings().setZoomControlsEnabled(true);

		Toast.makeText(this, getResources().getString(R.string.msgPickAddressAlert), Toast.LENGTH_LONG).show();

		LatLng targetLocation = getIntent().getParcelableExtra("latlng");
		if(targetLocation!=null){
			moveCamera(targetLocation);
		}else{
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // With both providers off the user is warned, but the client still connects and may
            // find no last location.
            if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )) {
                Toast.makeText(this, getResources().getString(R.string.msgLocServiceWarning), Toast.LENGTH_LONG).show();
            }
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
            apiClient.connect();
		}

		googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragEnd(Marker marker) {
				// A drag end stores the dragged marker and looks up its new position.
				selectedMarker = marker;
				new GeocodeTask(PickAddressFrmMapActivity.this, true, marker.getPosition()).execute();
			}
			@Override
			public void onMarkerDrag(Marker arg0) {
			}
			@Override
			public void onMarkerDragStart(Marker arg0) {
			}
        });

		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// The first tap creates a draggable marker, and later taps reposition the same
				// one.
				if(selectedMarker == null){
					MarkerOptions markerOptions = new MarkerOptions();
				    markerOptions.position(point);
					selectedMarker = googleMap.addMarker(markerOptions);
					selectedMarker.setDraggable( true );
				}else{
					selectedMarker.setPosition(point);
				}
				// Each tap starts a new lookup, which clears and refills addressComponents.
				new GeocodeTask(PickAddressFrmMapActivity.this, true, point).execute();
            }
        });
	}
	
	/**
	 * Filled by GeocodeTask off the main thread. It is null until a lookup returns a map, and
	 * again while a later lookup runs or after it fails; the pick button requires it to be
	 * non-null.
	 */
	Map<String, String> addressComponents = null;
	
	@Override
	public void onValuesSelected(String deliveryAddressId, String cardToken) {
	}

	public void onClickOfPickLocBtn(View view){
		if(addressComponents != null){
			returnAddress(addressComponents);
		}else{
			Toast.makeText(this, "Please select location first.", Toast.LENGTH_LONG).show();
		}
	}

	private void moveCamera(LatLng location){
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
	}

	private void returnAddress(Map<String, String> addressComponents){
		// Writes the result into the launching intent itself, so the caller also gets its original
		// extras back, with "latlng" replaced by the marker's position.
		Intent returnIntent = getIntent();
		returnIntent.putExtra("addressState", addressComponents.get("addressState"));
		returnIntent.putExtra("addressPin", addressComponents.get("addressPin"));
		returnIntent.putExtra("addressCity", addressComponents.get("addressCity"));
		returnIntent.putExtra("addressLine", addressComponents.get("addressLine"));
		// selectedMarker is non-null here because a lookup only starts after a marker exists.
		returnIntent.putExtra("latlng", selectedMarker.getPosition());
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onProgressUpdate(int whatProgress, int status, int actionToTake) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides two menu items that the base activity's menu provides.
		MenuItem item = menu.findItem(R.id.action_home);
		item.setVisible(false);
		MenuItem item2 = menu.findItem(R.id.action_review_order);
		item2.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onDialogResult(boolean isPositveButtonClicked) {
	}

	@Override
	protected void onDestroy() {
		if(apiClient != null) {
			apiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle arg0) {
		// This is the same permission check as in onMapReady, but it uses code 111 so that the
		// result handler moves the camera instead of enabling the layer.
		if (androidx.core.content.ContextCompat.checkSelfPermission(PickAddressFrmMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			androidx.core.app.ActivityCompat.requestPermissions(PickAddressFrmMapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
		}else {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // When no last location is known, the camera stays where it is.
            if(mLastLocation != null){
                moveCamera(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
            }
        }
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
	}

	@Override
	public void onConnectionSuspended(int arg0) {
	}


	/**
	 * Reverse-geocodes one LatLng in the background, then updates the marker on the main thread;
	 * blocking is passed unchanged to AsyncLoader.
	 */
	public class GeocodeTask extends AsyncLoader{

		LatLng target;
		
		public GeocodeTask(Activity activity, boolean blocking, LatLng target) {
			super(activity, blocking);
			this.target = target;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Cleared first, so a failed lookup leaves it null rather than the earlier point's
			// address.
			addressComponents = null;
			try {
				// Any exception is printed and leaves addressComponents null, which blocks the
				// pick button.
				addressComponents = AppUtil.reverseGeocodeDetails(getApplicationContext(), target.latitude, target.longitude);
			} catch (IOException e) {
				  e.printStackTrace();
			} catch (Exception e) {
			 	  e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both paths that start this task set selectedMarker first. On success, the marker's
			// info window shows the "formatted_address" entry and the camera recentres on it at
			// zoom 15.
			if(addressComponents != null && addressComponents.size() > 0){
				selectedMarker.setTitle(addressComponents.get("formatted_address"));
				selectedMarker.showInfoWindow();
				moveCamera(selectedMarker.getPosition());
			}else{
				Toast.makeText(context, "Could not locate address.try again", Toast.LENGTH_LONG).show();
			}
			
		}

	}
}
