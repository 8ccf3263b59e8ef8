/*
 * onCreateDialog builds the view and two routes. Set location checks for text and starts
 * GeocodeTask, which looks the text up off the main thread and, on success, writes the coordinates
 * to AppSettings, closes the dialog and notifies the host. Use current location switches the GPS
 * setting on and, when the host is RestaurantSelectionActivity, asks it to check the permission.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;
import app.async.AsyncLoader;
import app.util.AppUtil;

/**
 * Sets the user's location by hand: the typed address, city or zip code is geocoded and saved as
 * the location the restaurant lists are sorted by (GPS use is switched off). The host hears of it
 * through Callback.onLocationChanged. Or the current location is chosen: GPS use is switched on
 * and the restaurant selection asks for the device's position.
 */
public class LocationDialogFragment extends DialogFragment {

	/**
	 * Implemented by the screen that opens the dialog.
	 */
	public interface Callback {
		/** The restaurant data should be loaded again. */
		void onRetry();

		/** A new location was saved. */
		void onLocationChanged();
	}

	EditText locationInput;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_location, null);
		locationInput = (EditText) content.findViewById(R.id.editTxtLocation);
		String street = AppSettings.getInstance(getActivity()).getStreet();
		// The field starts with the saved street, or the city when no street is stored.
		locationInput.setText(AppUtil.isBlank(street) ? AppSettings.getInstance(getActivity()).getCity() : street);
		content.findViewById(R.id.btnSetLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = locationInput.getText().toString().trim();
				if (text.length() == 0) {
					locationInput.setError(getString(R.string.screens_enter_location));
					return;
				}
				AppUtil.hideKeyboard(getActivity(), locationInput);
				// The dialog stays open during the lookup, so a failed lookup leaves the text in
				// place to be edited.
				new GeocodeTask(getActivity(), text).execute();
			}
		});
		content.findViewById(R.id.btnUseCurrentLocation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written first, so the setting holds even when the host is not
				// RestaurantSelectionActivity and no check follows.
				AppSettings.getInstance(getActivity()).setGpsLocation(true);
				if (getActivity() instanceof RestaurantSelectionActivity) {
					((RestaurantSelectionActivity) getActivity()).checkLocationPermission();
				}
				dismissAllowingStateLoss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_set_location_title)
				.setView(content);
		// Without the cancel button a non-cancelable dialog closes only by setting a location or
		// choosing the current one.
		if (isCancelable()) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		return builder.create();
	}

	public class GeocodeTask extends AsyncLoader {

		String query;
		String[] geocode;

		public GeocodeTask(Activity activity, String query) {
			super(activity, true);
			this.query = query;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// [0] formatted address, [1] latitude, [2] longitude; 0.0 for both when not found.
			geocode = AppUtil.geocodeAddress(appContext, query, "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			double latitude = AppUtil.parseDouble(geocode[1]);
			double longitude = AppUtil.parseDouble(geocode[2]);
			// Both coordinates 0 is the not-found result; nothing is saved and the dialog stays
			// open.
			if (latitude == 0 && longitude == 0) {
				Toast.makeText(appContext, R.string.screens_location_not_found, Toast.LENGTH_LONG).show();
				return;
			}
			AppSettings settings = AppSettings.getInstance(appContext);
			settings.setGpsLocation(false);
			// The formatted address is saved as the name when the lookup gives one, else the typed
			// text; the typed text is also passed as the last argument.
			settings.saveCoordinates(AppUtil.isBlank(geocode[0]) ? query : geocode[0], latitude, longitude, query);
			// The task can outlive the dialog, so it dismisses only while the fragment is still
			// added; the host is notified either way.
			if (isAdded()) {
				dismissAllowingStateLoss();
			}
			if (activity instanceof Callback) {
				((Callback) activity).onLocationChanged();
			}
		}
	}
}
