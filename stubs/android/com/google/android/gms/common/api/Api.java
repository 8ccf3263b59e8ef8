// Stand-in for Google Play services (com.google.android.gms:play-services-base), which this build cannot use.
// Written from the app's own calls; the app only hands these to GoogleApiClient.Builder.
package com.google.android.gms.common.api;

/**
 * Names one Play services API a GoogleApiClient connects to; O is the type of its options.
 */
public final class Api<O> {

    private final String name;

    /**
     * Only a name is kept here; the Play services Api also takes a client builder and a client
     * key.
     */
    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
