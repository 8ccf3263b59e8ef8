/*
 * A form for adding a delivery address, or for editing one when deliveryAddressId is above 0. The
 * street field uses PredictionAdapter for Places suggestions while typing; the map screen returns
 * parts that onActivityResult copies into the fields. Save runs buildAddress, which checks the
 * required fields and fills a DeliveryAddress, then SaveAddressTask, which saves it on the server.
 * When an order is open, the task also checks the address for that order. On success the screen
 * returns the address id and its delivery charges and closes; on failure it stays open with a
 * toast.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.imenu4u.us.masterapp.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.account.AppSettings;
import app.account.DeliveryAddressService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.DeliveryAddress;
import app.util.AppUtil;
import app.util.LoadingDialog;

/**
 * The form to add a delivery address, or to change one (extra "deliveryAddressId" above 0). The
 * street field suggests places as the user types (AddressSuggestionListener fills city, state and
 * zip from the pick); the address can also be picked on a map. Once the server has saved it, the
 * result carries "deliveryAddressId" and, when a cart exists, the address's "delCharges" and
 * "underValDelCharge".
 */
public class AddDeliveryAddressActivity extends BaseActivity {

	/**
	 * Request code for the map screen, matched in onActivityResult.
	 */
	static final int REQUEST_MAP = 160;

	AutoCompleteTextView addressSearch;
	LoadingDialog progressDialog;
	PlacesClient placesClient;
	EditText cityInput;
	EditText stateInput;
	EditText zipCodeInput;
	EditText titleInput;
	EditText addressLine2Input;
	/**
	 * 0 means a new address; above 0 means the form edits that stored address.
	 */
	int addressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_delivery_address);
		setupToolbar();
		addressId = getIntent().getIntExtra("deliveryAddressId", 0);
		setToolbarTitle(getString(addressId > 0 ? R.string.screens_edit_address_title : R.string.screens_add_address_title));

		addressSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteAddress);
		cityInput = (EditText) findViewById(R.id.editTxtCity);
		stateInput = (EditText) findViewById(R.id.editTxtState);
		zipCodeInput = (EditText) findViewById(R.id.editTxtZipcode);
		titleInput = (EditText) findViewById(R.id.editTxtAddressTitle);
		addressLine2Input = (EditText) findViewById(R.id.editTxtAddressLine2);

		// The Places client must exist before the adapter, which keeps it for its queries.
		placesClient = createPlacesClient(this);
		addressSearch.setAdapter(new PredictionAdapter(this, placesClient));
		addressSearch.setOnItemClickListener(new AddressSuggestionListener(this));

		// An id with no stored address leaves the form empty, and buildAddress later creates a new
		// object carrying that id.
		if (addressId > 0) {
			DeliveryAddress address = new DeliveryAddressService(this).findAddress(addressId);
			if (address != null) {
				titleInput.setText(address.getTitle());
				// The false argument sets the text without filtering, so prefilling does not open
				// the suggestion list.
				addressSearch.setText(address.getAddressLine1(), false);
				addressLine2Input.setText(address.getAddressLine2());
				cityInput.setText(address.getCity());
				stateInput.setText(address.getState());
				zipCodeInput.setText(address.getPin());
			}
		}

		findViewById(R.id.btnPickOnMap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddDeliveryAddressActivity.this, PickAddressFrmMapActivity.class), REQUEST_MAP);
			}
		});
		findViewById(R.id.btnSaveAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeliveryAddress address = buildAddress(AddDeliveryAddressActivity.this, addressId, titleInput, addressSearch,
						addressLine2Input, cityInput, stateInput, zipCodeInput);
				// A null result means a required field was marked; nothing is sent.
				if (address != null) {
					new SaveAddressTask(AddDeliveryAddressActivity.this, address).execute();
				}
			}
		});
	}

	/**
	 * Places runs with the maps key of the app's configuration.
	 */
	static PlacesClient createPlacesClient(Context context) {
		// Places is initialised once per process with the configured maps key; later calls reuse
		// it and only create a client.
		if (!Places.isInitialized()) {
			Places.initialize(context.getApplicationContext(), AppSettings.getAppConfig(context).getMapsApiKey());
		}
		return Places.createClient(context);
	}

	/**
	 * The address from the form's fields, or null after marking the first empty required field
	 * (street, city, state and zip are required).
	 */
	static DeliveryAddress buildAddress(Context context, int addressId, EditText title, EditText line1, EditText line2,
			EditText city, EditText state, EditText zip) {
		// Checked in this order, and only the first empty field gets the error and focus: with
		// street and zip both empty, only street is marked.
		EditText[] required = { line1, city, state, zip };
		for (EditText field : required) {
			// Whitespace-only text counts as empty.
			if (field.getText().toString().trim().length() == 0) {
				field.setError(context.getString(R.string.screens_required_field));
				field.requestFocus();
				return null;
			}
		}
		// When editing, the stored object is reused, so fields the form doesn't show keep their
		// stored values.
		DeliveryAddress address = addressId > 0 ? new DeliveryAddressService(context).findAddress(addressId) : null;
		if (address == null) {
			address = new DeliveryAddress();
			// Type, status, one-time-use flag and customer id are set only on a new object; an
			// edited address keeps its own.
			address.setAddressId(addressId);
			address.setAddressType("E");
			address.setStatus("A");
			address.setOneTimeUse("N");
			address.setCustomerId(AppSettings.getInstance(context).getPersonId());
		}
		String mobile = AppSettings.getInstance(context).getMobileNumber();
		address.setTitle(title.getText().toString().trim());
		address.setAddressLine1(line1.getText().toString().trim());
		address.setAddressLine2(line2.getText().toString().trim());
		address.setCity(city.getText().toString().trim());
		address.setState(state.getText().toString().trim());
		address.setPin(zip.getText().toString().trim());
		// The phone is set only when the stored mobile is numeric, after
		// AppUtil.normalizePhoneNumber; otherwise it is "".
		address.setPhone1(mobile != null && AppUtil.isNumeric(mobile) ? AppUtil.normalizePhoneNumber(mobile) : "");
		address.setCountryCode(AppSettings.getInstance(context).getCountryCode());
		// the restaurant's country, which the form doesn't ask
		address.setCountry(AppSettings.getInstance(context).getCountryCode());
		// Always the current restaurant's id, even when an address is edited.
		address.setRestaurantId(AppSettings.getInstance(context).getRestaurantId());
		return address;
	}

	/**
	 * The map screen returns the picked address in parts; its street comes in lines, joined here
	 * into one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map screen or one with no data leaves the fields as they were.
		if (requestCode == REQUEST_MAP && resultCode == RESULT_OK && data != null) {
			String line = data.getStringExtra("addressLine");
			// A street sent as "12 Main St\nApt 4" becomes "12 Main St Apt 4"; false again keeps
			// the suggestion list closed.
			addressSearch.setText(line == null ? null : line.replace('\n', ' ').trim(), false);
			cityInput.setText(data.getStringExtra("addressCity"));
			stateInput.setText(data.getStringExtra("addressState"));
			zipCodeInput.setText(data.getStringExtra("addressPin"));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		// Both actions are hidden so the user can't leave the form through them.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Saves the address on the server (and locally); with a cart open, the charges for delivering
	 * the cart there are worked out too.
	 */
	public class SaveAddressTask extends AsyncLoader {

		DeliveryAddress address;
		/**
		 * Stays false unless saveAddress returns true; a thrown AppException also leaves it false.
		 */
		boolean saved;
		String errorMessage;
		/**
		 * Text from the delivery check, set only when an order is open; the screen shows it but
		 * still closes.
		 */
		String deliveryMessage;

		public SaveAddressTask(Activity activity, DeliveryAddress address) {
			super(activity, true);
			this.address = address;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DeliveryAddressService service = new DeliveryAddressService(appContext);
				saved = service.saveAddress(address);
				// The delivery check runs only after a successful save and only when an order id
				// above 0 is set.
				if (saved && AppSettings.getInstance(appContext).getOrderId() > 0) {
					// The result data later reads the delivery charges from this same address
					// object.
					deliveryMessage = service.validateDeliveryAddress(address, true);
				}
			} catch (AppException e) {
				// May be null or blank; onPostExecute then shows the generic request-failed text.
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When the activity is finishing, no toast, result or finish call is made.
			if (isFinishing()) {
				return;
			}
			if (!saved) {
				// A failed save keeps the form open so the user can retry.
				Toast.makeText(AddDeliveryAddressActivity.this, AppUtil.isBlank(errorMessage) ? getString(R.string.screens_request_failed) : errorMessage, Toast.LENGTH_LONG).show();
				return;
			}
			if (!AppUtil.isBlank(deliveryMessage)) {
				Toast.makeText(AddDeliveryAddressActivity.this, deliveryMessage, Toast.LENGTH_LONG).show();
			}
			Intent data = new Intent();
			// The id and both charges are read from the saved object, so the caller receives what
			// the save and the check left in it.
			data.putExtra("deliveryAddressId", address.getAddressId());
			data.putExtra("delCharges", address.getDeliveryCharge());
			data.putExtra("underValDelCharge", address.getUnderValueCharge());
			setResult(RESULT_OK, data);
			// The result is set before finish so the caller gets it in its onActivityResult.
			finish();
		}
	}

	/**
	 * Suggests places for the typed text (at least three characters), asked off the main thread
	 * while filtering.
	 */
	static class PredictionAdapter extends ArrayAdapter<AutocompletePrediction> {

		final PlacesClient placesClient;

		PredictionAdapter(Context context, PlacesClient placesClient) {
			// Uses the one-line dropdown row; text1 is the TextView that getView fills.
			super(context, android.R.layout.simple_dropdown_item_1line, android.R.id.text1);
			this.placesClient = placesClient;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super builds or reuses the row, and the prediction's full text then replaces
			// whatever text it set.
			View row = super.getView(position, convertView, parent);
			((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
			return row;
		}

		@Override
		public Filter getFilter() {
			// A new Filter on every call; the widget calls performFiltering on a worker thread and
			// publishResults on the UI thread.
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Fewer than three characters, or none, return empty results, and
					// publishResults then clears the list.
					if (constraint == null || constraint.length() < 3) {
						return results;
					}
					try {
						FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
								.setQuery(constraint.toString()).build();
						// Tasks.await blocks the filter thread for up to 10 seconds; a timeout or
						// a failed query throws and is caught below.
						List<AutocompletePrediction> predictions = Tasks.await(
								placesClient.findAutocompletePredictions(request), 10, TimeUnit.SECONDS).getAutocompletePredictions();
						results.values = predictions;
						results.count = predictions.size();
					} catch (Exception e) {
						// No suggestions; the address can still be typed in full.
					}
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Old suggestions are cleared first, so an empty result leaves an empty list
					// instead of stale entries.
					clear();
					if (results.values != null) {
						addAll((List<AutocompletePrediction>) results.values);
					}
					notifyDataSetChanged();
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// The text put into the street field when a suggestion is picked: the
					// prediction's full description, without styling.
					return ((AutocompletePrediction) resultValue).getFullText(null);
				}
			};
		}
	}
}
