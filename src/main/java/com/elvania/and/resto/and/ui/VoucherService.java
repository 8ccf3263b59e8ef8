/*
 * Sends a voucher purchase request after the payment has produced a token. It adds the buyer
 * details from the same argument Bundle the payment form received, plus the card number, person id
 * and restaurant id. It returns the first response record's payment status and code, or throws
 * AppException if the request is not accepted.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import app.account.AppSettings;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Order;
import app.model.ResponseRecord;
import app.service.BaseService;
import app.util.AppUtil;

/**
 * Buying a meal voucher of the restaurant (a1063/s2636), paid before through the payment form.
 */
public class VoucherService extends BaseService {

    public VoucherService(Context context) {
        super(context);
    }

    /**
     * Buys a voucher worth args' "totalAmt" for the buyer "buyerName" / "buyerEmail" /
     * "buyerMobile", paid by paymentToken. The result holds "paymentStatus" ("D" done) and the
     * voucher's code as "voucherCode".
     */
    public Bundle buyVoucher(Order order, String paymentToken, Bundle args) throws AppException {
        // The common parameters come first, and the entries below are added to that map.
        Map<String, String> params = addCommonParams(null);
        params.put("token", paymentToken);
        // The amount is sent as Java's float text, so 25 becomes "25.0".
        params.put("totalAmt", String.valueOf(args.getFloat("totalAmt")));
        params.put("buyerName", args.getString("buyerName"));
        params.put("buyerEmail", args.getString("buyerEmail"));
        params.put("buyerMobile", args.getString("buyerMobile"));
        params.put("cardNumber", order.getCardNumber());
        params.put("customerId", String.valueOf(AppSettings.getUserSettings(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        ApiRecordList records = request(params, "a1063", "s2636").getRecords();
        // Only the first record is used, and an empty list counts as a failure.
        ResponseRecord record = records.isEmpty() ? null : records.getRecord(0);
        // The status check ignores case. A missing record or any other status throws, using the
        // record's validationMsg when present and the fixed text otherwise.
        if (record == null || !"Y".equalsIgnoreCase(record.get("status"))) {
            throw new AppException(record == null || AppUtil.isBlank(record.get("validationMsg"))
                    ? "Vouchers cannot be bought right now." : record.get("validationMsg"));
        }
        Bundle result = new Bundle();
        result.putString("paymentStatus", record.get("paymentStatus"));
        result.putString("voucherCode", record.get("voucherCode"));
        return result;
    }
}
