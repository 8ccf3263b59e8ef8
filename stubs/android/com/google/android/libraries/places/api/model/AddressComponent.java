// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One part of an address (e.g. "route", "locality", "postal_code") and its text.
 */
public final class AddressComponent {

    private final String name;
    private final List<String> types;

    private AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public static Builder builder(String name, List<String> types) {
        return new Builder(name, types);
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }

    public static final class Builder {

        private final String name;
        private final List<String> types;

        private Builder(String name, List<String> types) {
            this.name = name;
            this.types = new ArrayList<>(types);
        }

        public AddressComponent build() {
            return new AddressComponent(name, types);
        }
    }
}
