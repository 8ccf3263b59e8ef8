package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.net.PlacesClient;
import com.imenu4u.us.masterapp.R;

import app.account.DeliveryAddressService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.DeliveryAddress;
import app.util.AppUtil;
import app.util.LoadingDialog;

/**
 * The address form as a fragment, for screens that show it inside their own layout: the same
 * fields and place suggestions (PlaceSuggestionClickListener) as AddDeliveryAddressActivity.
 * Argument "deliveryAddressId" above 0 edits that address. Once saved, a host implementing
 * ActivityCallbacks gets onDataSaved("address", the address id).
 */
public class AddressFormFragment extends Fragment {

	AutoCompleteTextView addressAutoComplete;
	LoadingDialog loadingDialog;
	PlacesClient placesClient;
	EditText cityInput;
	EditText stateInput;
	EditText zipInput;
	EditText titleInput;
	EditText addressLine2Input;
	int addressId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_address_form, container, false);
		addressId = getArguments() != null ? getArguments().getInt("deliveryAddressId", 0) : 0;
		addressAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteAddress);
		cityInput = (EditText) rootView.findViewById(R.id.editTxtCity);
		stateInput = (EditText) rootView.findViewById(R.id.editTxtState);
		zipInput = (EditText) rootView.findViewById(R.id.editTxtZipcode);
		titleInput = (EditText) rootView.findViewById(R.id.editTxtAddressTitle);
		addressLine2Input = (EditText) rootView.findViewById(R.id.editTxtAddressLine2);
		// Picking on a map needs an activity result, which the activity form handles.
		rootView.findViewById(R.id.btnPickOnMap).setVisibility(View.GONE);

		placesClient = AddDeliveryAddressActivity.createPlacesClient(getActivity());
		addressAutoComplete.setAdapter(new AddDeliveryAddressActivity.PredictionAdapter(getActivity(), placesClient));
		addressAutoComplete.setOnItemClickListener(new PlaceSuggestionClickListener(this));

		if (addressId > 0) {
			DeliveryAddress address = new DeliveryAddressService(getActivity()).findAddress(addressId);
			if (address != null) {
				titleInput.setText(address.getTitle());
				addressAutoComplete.setText(address.getAddressLine1(), false);
				addressLine2Input.setText(address.getAddressLine2());
				cityInput.setText(address.getCity());
				stateInput.setText(address.getState());
				zipInput.setText(address.getPin());
			}
		}
		rootView.findViewById(R.id.btnSaveAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeliveryAddress address = AddDeliveryAddressActivity.buildAddress(getActivity(), addressId, titleInput,
						addressAutoComplete, addressLine2Input, cityInput, stateInput, zipInput);
				if (address != null) {
					new SaveAddressTask(getActivity(), address).execute();
				}
			}
		});
		return rootView;
	}

	public class SaveAddressTask extends AsyncLoader {

		DeliveryAddress address;
		boolean saved;
		String errorMessage;

		public SaveAddressTask(Activity activity, DeliveryAddress address) {
			super(activity, true);
			this.address = address;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				saved = new DeliveryAddressService(appContext).saveAddress(address);
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			if (!saved) {
				Toast.makeText(getActivity(), AppUtil.isBlank(errorMessage) ? getString(R.string.screens_request_failed) : errorMessage, Toast.LENGTH_LONG).show();
				return;
			}
			addressId = address.getAddressId();
			Toast.makeText(getActivity(), getString(R.string.screens_address_saved), Toast.LENGTH_SHORT).show();
			if (getActivity() instanceof ActivityCallbacks) {
				((ActivityCallbacks) getActivity()).onDataSaved("address", String.valueOf(addressId));
			}
		}
	}
}
