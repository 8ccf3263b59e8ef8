// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-share), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with its text. The stand-in cannot share, so it keeps nothing.
 */
public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent() {
    }

    public static final class Builder {

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            return this;
        }

        public Builder setQuote(String quote) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
