/*
 * Sends one delivery-demand report from a background thread. The constructor keeps the address and
 * the message, and doInBackground builds the text and submits it through DeliveryAddressService
 * with the tag "NDA".
 */
package app.async;

import android.content.Context;
import android.os.AsyncTask;

import app.account.DeliveryAddressService;
import app.exception.AppException;
import app.model.DeliveryAddress;

/**
 * Tells the restaurant, once and in the background, that an order could not be delivered to the
 * address, with the reason the user was shown, so it learns where delivery is wanted.
 */
public class SendOrderTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final DeliveryAddress address;
    private final String errorMessage;

    public SendOrderTask(Context context, DeliveryAddress address, String errorMessage) {
        this.context = context;
        this.address = address;
        this.errorMessage = errorMessage;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The text reads "line1, city pin: message"; a null address field or message appears
            // in it as the word null.
            new DeliveryAddressService(context).submitComments("Delivery asked for " + address.getAddressLine1() + ", "
                    + address.getCity() + " " + address.getPin() + ": " + errorMessage, "NDA");
        } catch (AppException ignored) {
            // Only a report: the user has already been told why the address cannot be used.
        }
        return null;
    }
}
