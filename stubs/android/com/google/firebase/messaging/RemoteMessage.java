// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * A push message and its data payload.
 */
public final class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        private final Map<String, String> data = new HashMap<>();

        /**
         * The recipient is ignored; Firebase's builder keeps it, and the built message returns it
         * from getTo.
         */
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}
