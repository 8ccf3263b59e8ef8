/*
 * Handles a tap on a place suggestion in the delivery address screen. It fetches the place's
 * address components through the Places client and writes the street, city, state and zip into the
 * owning AddDeliveryAddressActivity's inputs. The activity's addressSearch, cityInput, stateInput,
 * zipCodeInput, placesClient and progressDialog fields are read and written directly, so the
 * listener works only with that activity. The search box is cleared at once and filled again only
 * when the fetch succeeds. Both callbacks close and clear the shared progress dialog.
 */
package com.elvania.and.resto.and.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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

import app.core.text.format.StringUtils;
import app.util.AppUtil;
import app.util.LoadingDialog;

class PlaceSuggestionClickListener implements AdapterView.OnItemClickListener {

    final AddDeliveryAddressActivity activity;

    PlaceSuggestionClickListener(AddDeliveryAddressActivity activity) {
        this.activity = activity;
    }

    /**
     * Callback for when an item has been selected.
     *
     * @param adapterView The AdapterView where the click happened.
     * @param view        The view within the AdapterView that was clicked
     *                    (this will be a view provided by the adapter).
     * @param position    The position of the view in the list.
     * @param id          The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        AppUtil.hideKeyboard(view.getContext(), activity.addressSearch);
        // The adapter behind the list must hold AutocompletePrediction items for this cast to
        // succeed.
        AutocompletePrediction result = (AutocompletePrediction) adapterView.getItemAtPosition(position);

        // Full prediction text with no highlight styling. It is kept as the fallback address when
        // the components build nothing.
        String fullText = result.getFullText(null).toString();

        // Stored on the activity so that whichever callback runs can close it and set it back to
        // null.
        activity.progressDialog = new LoadingDialog(view.getContext()) ;

        // Passing false to setText clears the box without starting a new autocomplete filter, so
        // the suggestion list does not reopen.
        activity.addressSearch.setText("",false);

        String placeId = result.getPlaceId();

        // The response carries only these three fields, and only the address components are used
        // below.
        FetchPlaceRequest request =
                FetchPlaceRequest.builder(placeId,
                                Arrays.asList(Place.Field.ID, Place.Field.NAME,
                                        Place.Field.ADDRESS_COMPONENTS))
                        .build();

        Task<FetchPlaceResponse> responseTask = activity.placesClient.fetchPlace(request);

        responseTask.addOnSuccessListener(new OnSuccessListener<FetchPlaceResponse>() {
            @Override
            public void onSuccess(FetchPlaceResponse fetchPlaceResponse) {
                Place place = fetchPlaceResponse.getPlace();

                HashMap<String,String> addressComponentMap = new HashMap<String, String>();
                List<AddressComponent> componentsList = place.getAddressComponents().asList();

                // Each component is keyed by its first type only. When two components share a
                // first type, the later one overwrites the earlier.
                for(int i=0;i<componentsList.size();i++){
                    String key = componentsList.get(i).getTypes().get(0);
                    String value = componentsList.get(i).getName();
                    addressComponentMap.put(key,value);
                }

                if(activity.progressDialog!=null){
                    activity.progressDialog.close();
                    activity.progressDialog = null;
                }

                // The street line joins street_number, route and neighborhood in that order with a
                // bare comma, skipping empty ones. For example, 12 and Main St with no
                // neighborhood give "12,Main St", and only route and neighborhood give "Main
                // St,Downtown".
                String address = StringUtils.isNotEmpty(addressComponentMap.get("street_number"))? addressComponentMap.get("street_number"):"";

                if(StringUtils.isNotEmpty(addressComponentMap.get("route"))){
                    if(StringUtils.isNotEmpty(address)){
                        address = address +","+addressComponentMap.get("route");
                    }else{
                        address =  addressComponentMap.get("route");
                    }
                }

                if(StringUtils.isNotEmpty(addressComponentMap.get("neighborhood"))){
                    if(StringUtils.isNotEmpty(address)){
                        address = address +","+addressComponentMap.get("neighborhood");
                    }else{
                        address =  addressComponentMap.get("neighborhood");
                    }
                }

                //Now get the full address as well as components
                if(AppUtil.isBlank(address)){
                    address = fullText;
                }

                // false again, so filling the box with the chosen address does not reopen the
                // dropdown.
                activity.addressSearch.setText(address, false);

                // A missing locality, administrative_area_level_1 or postal_code sets the matching
                // field to empty rather than keeping its old text.
                String location = StringUtils.isNotEmpty(addressComponentMap.get("locality")) ? addressComponentMap.get("locality") : "";
                activity.cityInput.setText(location);

                String state = StringUtils.isNotEmpty(addressComponentMap.get("administrative_area_level_1")) ? addressComponentMap.get("administrative_area_level_1") : "";
                activity.stateInput.setText(state);

                String zipCode = StringUtils.isNotEmpty(addressComponentMap.get("postal_code")) ? addressComponentMap.get("postal_code") : "";

                activity.zipCodeInput.setText(zipCode);
                request.getCancellationToken();
            }
        });

        responseTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Every failure closes the loading dialog and leaves the form unchanged. An
                // ApiException shows its own message, any other failure the generic one.
                if(activity.progressDialog!=null){
                    activity.progressDialog.close();
                    activity.progressDialog = null;
                }
                if (exception instanceof ApiException) {
                        Toast.makeText(view.getContext(), "" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(view.getContext(), R.string.errorProcessingRequest, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
