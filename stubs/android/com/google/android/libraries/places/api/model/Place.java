// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api.model;

/**
 * A place and the fields that were asked for.
 */
public final class Place {

    public enum Field { ID, NAME, ADDRESS_COMPONENTS }

    private final String id;
    private final String name;
    private final AddressComponents addressComponents;

    private Place(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.addressComponents = builder.addressComponents;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    public static final class Builder {

        private String id;
        private String name;
        private AddressComponents addressComponents;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAddressComponents(AddressComponents addressComponents) {
            this.addressComponents = addressComponents;
            return this;
        }

        public Place build() {
            return new Place(this);
        }
    }
}
