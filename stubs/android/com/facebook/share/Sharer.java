// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-share), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.share;

/**
 * Sharing to Facebook.
 */
public interface Sharer {

    /**
     * Outcome of a completed share.
     */
    class Result {

        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
