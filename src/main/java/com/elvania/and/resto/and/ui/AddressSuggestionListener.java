/*
 * Fills the delivery-address form when the user picks an address suggestion. A tap hides the
 * keyboard, clears the search box and asks the activity's Places client for the chosen place's ID,
 * name and address components. On success, each component's name is stored under its first type.
 * The street line, city, state and postal code are then built from that map and written into the
 * activity's inputs. Both the success and failure listeners close and clear the activity's loading
 * dialog before touching the form or showing a message.
 */
package com.elvania.and.resto.and.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.imenu4u.us.masterapp.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtil;
import app.util.LoadingDialog;
import app.core.text.format.StringUtils;

class AddressSuggestionListener implements AdapterView.OnItemClickListener {

    /**
     * Host activity whose search box, inputs, Places client and loading-dialog slot this listener
     * reads and writes.
     */
    final AddDeliveryAddressActivity activity;

    AddressSuggestionListener(AddDeliveryAddressActivity activity) {this.activity = activity;}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppUtil.hideKeyboard(view.getContext(),activity.addressSearch);
        AutocompletePrediction item = (AutocompletePrediction) parent.getItemAtPosition(position);
        // Full prediction text, kept as the street-line fallback when the fetched components give
        // no street parts.
        String primaryText = item.getFullText(null).toString();

        activity.progressDialog = new LoadingDialog(view.getContext());
        // The false argument stops the AutoCompleteTextView from filtering on this change, so
        // clearing the box does not reopen the dropdown.
        activity.addressSearch.setText("",false);

        // Specify the fields to return.
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS_COMPONENTS);

        // Construct a request object, passing the place ID and fields array.
        FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields)
                .build();

        // Add a listener to handle the response.

        Task<FetchPlaceResponse> fetchPlaceResponse = activity.placesClient.fetchPlace(request);
        fetchPlaceResponse.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(@NonNull FetchPlaceResponse response) {

                // Each component is keyed by its first type only. A later component with the same
                // first type overwrites an earlier one, and its other types are ignored.
                List<AddressComponent> addressList = response.getPlace().getAddressComponents().asList();
                Map<String, String> address_map = new HashMap<>();
                for (int i=0; i<addressList.size(); i++){
                    address_map.put(addressList.get(i).getTypes().get(0), addressList.get(i).getName());
                }

                if(activity.progressDialog!=null){
                    activity.progressDialog.close();
                    activity.progressDialog = null;
                }

                // The street line joins street_number, route and neighborhood with commas and no
                // spaces, skipping empty parts. For example, "12" and "Main St" with no
                // neighborhood give "12,Main St", and a lone route "Main St" gives "Main St".
                String addr1 = "";

                if(StringUtils.isNotEmpty(address_map.get("street_number"))){
                    addr1 = address_map.get("street_number");
                }

                if(StringUtils.isNotEmpty(address_map.get("route"))){
                    if(StringUtils.isNotEmpty(addr1)) {
                        addr1 += ","+address_map.get("route");
                    }else {
                        addr1 = address_map.get("route");
                    }
                }

                if(StringUtils.isNotEmpty(address_map.get("neighborhood"))){
                    if(StringUtils.isNotEmpty(addr1)) {
                        addr1 += ","+address_map.get("neighborhood");
                    }else {
                        addr1 = address_map.get("neighborhood");
                    }
                }

                // If no street part was found, the full suggestion text fills the box instead.
                if(AppUtil.isBlank(addr1)){
                    addr1 = primaryText;
                }

                activity.addressSearch.setText(addr1,false);
                // City, state and zip start empty and are always written back, so a place without
                // a part clears the value left by an earlier pick.
                String city="",state="",zipcode="";

                if(StringUtils.isNotEmpty(address_map.get("locality"))){
                    city = address_map.get("locality");
                }

                activity.cityInput.setText(city);

                if(StringUtils.isNotEmpty(address_map.get("administrative_area_level_1"))){
                    state = address_map.get("administrative_area_level_1");
                }

                activity.stateInput.setText(state);

                if(StringUtils.isNotEmpty(address_map.get("postal_code"))){
                    zipcode = address_map.get("postal_code");
                }

                activity.zipCodeInput.setText(zipcode);

                request.getCancellationToken();
            }
        });

        fetchPlaceResponse.addOnFailureListener(new OnFailureListener(){
            @Override
            public void onFailure(@NonNull Exception e){
                // Every failure closes the loading dialog; one that is not an ApiException shows
                // the generic message.
                if(activity.progressDialog!=null){
                    activity.progressDialog.close();
                    activity.progressDialog = null;
                }
                if (e instanceof ApiException){
                    // Concatenating with "" turns the message into a String, so a null message
                    // shows as the text "null".
                    Toast.makeText(view.getContext(),""+e.getMessage(),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(view.getContext(), R.string.errorProcessingRequest, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
