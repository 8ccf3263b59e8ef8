// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Places SDK set-up. Google's Places server can't be reached here: the client answers from the
 * few addresses it holds. A suggestion matches when every word typed is found in its text.
 */
public final class Places {

    /** Place id, street number, route, city, state, zip. */
    private static final String[][] ADDRESSES = {
            {"place-1", "12", "Main Street", "Springfield", "Illinois", "62701"},
            {"place-2", "40", "Oak Avenue", "Springfield", "Illinois", "62704"},
            {"place-3", "25", "Elm Street", "Springfield", "Illinois", "62702"},
            {"place-4", "300", "Monroe Street", "Springfield", "Illinois", "62701"},
            {"place-5", "9", "Lake Road", "Chatham", "Illinois", "62629"},
    };

    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * No initialize check here; the Places SDK throws IllegalStateException when createClient
     * comes before initialize.
     */
    public static PlacesClient createClient(Context context) {
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                // Matching is a local word search, not Google's ranking: "oak spring" splits into
                // oak and spring, and only place-2 holds both; an empty query gives one empty
                // word, which every address holds, so all five come back.
                String[] words = String.valueOf(request.getQuery()).toLowerCase(Locale.US).split("[^\\p{Alnum}]+");
                for (String[] address : ADDRESSES) {
                    String text = fullText(address);
                    boolean matches = true;
                    for (String word : words) {
                        matches &= text.toLowerCase(Locale.US).contains(word);
                    }
                    if (matches) {
                        predictions.add(AutocompletePrediction.builder(address[0]).setFullText(text).build());
                    }
                }
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                for (String[] address : ADDRESSES) {
                    if (address[0].equals(request.getPlaceId())) {
                        List<AddressComponent> parts = Arrays.asList(
                                component(address[1], "street_number"), component(address[2], "route"),
                                component(address[3], "locality"), component(address[4], "administrative_area_level_1"),
                                component(address[5], "postal_code"), component("United States", "country"));
                        // The request's place fields are ignored: id, name and address parts are
                        // always set, where the SDK fills only the fields asked for.
                        return Tasks.forResult(FetchPlaceResponse.newInstance(Place.builder().setId(address[0])
                                .setName(address[1] + " " + address[2]).setAddressComponents(AddressComponents.newInstance(parts)).build()));
                    }
                }
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Place not found")));
            }
        };
    }

    private static String fullText(String[] address) {
        return address[1] + " " + address[2] + ", " + address[3] + ", " + address[4] + " " + address[5] + ", United States";
    }

    private static AddressComponent component(String name, String type) {
        return AddressComponent.builder(name, Arrays.asList(type, "political")).build();
    }
}
