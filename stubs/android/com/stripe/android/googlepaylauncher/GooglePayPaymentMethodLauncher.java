// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android.googlepaylauncher;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.stripe.android.model.PaymentMethod;

/**
 * Pays through Google Pay and turns the card into a Stripe PaymentMethod. This stand-in is a
 * billing service that cannot be reached: it reports Google Pay ready, and every payment fails as
 * declined unless a test has called setApprovePayments(true). Answers arrive later on the main
 * thread, as with the real service.
 */
public class GooglePayPaymentMethodLauncher {

    /** Error code of a declined payment (the launcher's internal-error code). */
    public static final int ERROR_INTERNAL = 1;

    public static final String DECLINED_MESSAGE = "Your card was declined.";

    private static boolean approvePayments = false;
    private static int paymentMethodCount = 0;

    /**
     * For tests: true makes present() complete with a new payment method, false declines again.
     */
    public static void setApprovePayments(boolean approve) {
        approvePayments = approve;
    }

    public interface ReadyCallback {
        void onReady(boolean isReady);
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public static final class Config {

        private final GooglePayEnvironment environment;
        private final String merchantCountryCode;
        private final String merchantName;

        public Config(GooglePayEnvironment environment, String merchantCountryCode, String merchantName) {
            this.environment = environment;
            this.merchantCountryCode = merchantCountryCode;
            this.merchantName = merchantName;
        }
    }

    public abstract static class Result {

        private Result() {
        }

        public static final class Completed extends Result {
            private final PaymentMethod paymentMethod;

            public Completed(PaymentMethod paymentMethod) {
                this.paymentMethod = paymentMethod;
            }

            public PaymentMethod getPaymentMethod() {
                return paymentMethod;
            }
        }

        public static final class Canceled extends Result {
            public static final Canceled INSTANCE = new Canceled();

            private Canceled() {
            }
        }

        public static final class Failed extends Result {
            private final Throwable error;
            private final int errorCode;

            public Failed(Throwable error, int errorCode) {
                this.error = error;
                this.errorCode = errorCode;
            }

            public Throwable getError() {
                return error;
            }

            public int getErrorCode() {
                return errorCode;
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResultCallback resultCallback;

    public GooglePayPaymentMethodLauncher(ComponentActivity activity, Config config,
                                          final ReadyCallback readyCallback, ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        // Ready is always reported true and the Config is never read; Stripe's launcher first asks
        // Google Pay whether this device can pay.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                readyCallback.onReady(true);
            }
        });
    }

    public void present(String currencyCode, int amount) {
        // The currency and amount are ignored and no payment sheet is shown, so Result.Canceled is
        // never produced here; the real launcher opens Google Pay and reports Canceled when the
        // user backs out.
        final Result result = approvePayments
                ? new Result.Completed(new PaymentMethod("pm_standin_" + (++paymentMethodCount), null))
                : new Result.Failed(new Exception(DECLINED_MESSAGE), ERROR_INTERNAL);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onResult(result);
            }
        });
    }
}
