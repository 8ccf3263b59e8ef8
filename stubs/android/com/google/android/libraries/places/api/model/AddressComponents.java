// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a place's address.
 */
public final class AddressComponents {

    private final List<AddressComponent> components;

    private AddressComponents(List<AddressComponent> components) {
        this.components = components;
    }

    public static AddressComponents newInstance(List<AddressComponent> components) {
        return new AddressComponents(new ArrayList<>(components));
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
