// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Client of the Places server: place suggestions for typed text, and one place's details.
 * Places.createClient gives the stand-in's client.
 */
public interface PlacesClient {

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);

    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
