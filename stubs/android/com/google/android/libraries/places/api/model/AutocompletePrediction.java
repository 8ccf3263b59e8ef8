// Stand-in for the Google Places SDK (com.google.android.libraries.places:places), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * One place suggestion.
 */
public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;

    private AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public static Builder builder(String placeId) {
        return new Builder(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The whole suggestion text, styled with matchStyle (if given) over its full length. */
    public SpannableString getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle != null) {
            // The style covers every character here; in the Places SDK only the parts of the text
            // that match the query are styled.
            text.setSpan(CharacterStyle.wrap(matchStyle), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static final class Builder {

        private final String placeId;
        private String fullText = "";

        private Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setFullText(String fullText) {
            this.fullText = fullText;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(placeId, fullText);
        }
    }
}
