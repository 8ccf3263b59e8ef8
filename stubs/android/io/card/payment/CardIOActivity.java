// Stand-in for card.io (io.card:android-sdk), which this build cannot use.
// Written from the app's own calls; the app only starts it for a result.
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

/**
 * The card scanner screen. There is no camera scanner in the stand-in: the screen closes at once,
 * cancelled, without a "io.card.payment.scanResult" extra.
 */
public class CardIOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
