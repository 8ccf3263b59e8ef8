/*
 * Sends delivery-address saves, deletes, listings and deliverability checks to the server through
 * BaseService.request, and mirrors successful results into the local address table. saveAddress
 * and deleteAddress build a parameter map from the stored profile, read the first response record,
 * and touch the DAO only on a "Y" status. fetchAddresses replaces the restaurant's cached rows
 * with the "~"-separated rows the server returns. validateDeliveryAddress needs no server call of
 * its own: it matches an address against locally cached delivery-charge tiers, by zip code first
 * and by driving distance second, and writes the chosen charge onto the address.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.service.BaseService;
import app.core.text.format.StringUtils;
import app.database.DatabaseProvider;
import app.database.table.DeliveryAddressDao;
import app.database.table.DeliveryChargeDao;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.DeliveryAddress;
import app.model.DeliveryCharge;
import app.model.Order;
import app.model.PaymentSettings;
import app.model.ResponseRecord;
import app.session.AppPrefs;
import app.util.AppUtil;

import com.elvania.and.resto.and.ui.AddressDialogFragment;
import com.elvania.and.resto.and.ui.DeliveryAddressActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps delivery addresses in step between the server and the local DeliveryAddressDao. The local
 * store is changed only after the server answers with status "Y".
 */
public class DeliveryAddressService extends BaseService{

	public DeliveryAddressService(Context ctx) {
		super(ctx);
	}

	/**
	 * Posts every editable field plus the signed-in customer id. An address id above 0 is treated
	 * as an edit and updates the local row; 0 or below is treated as new and inserted locally.
	 * Returns false when the response is null, has no records, or its first record's status is not
	 * "Y" (case-insensitive).
	 */
	public boolean saveAddress(DeliveryAddress address) {
		Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
		inParams.put("customerId", String.valueOf(AppPrefs.AppSettings.getProfile(context).getPersonId()));

		inParams.put("deliveryAddressId", String.valueOf(address.getAddressId()));
		inParams.put("Title", address.getTitle());
		inParams.put("Instructions", address.getInstructions());
		inParams.put("AddressLine1", address.getAddressLine1());
		inParams.put("AddressLine2", address.getAddressLine2());
		inParams.put("AddressLine3", address.getAddressLine3());
		inParams.put("City", address.getCity());
		inParams.put("State", address.getState());
		inParams.put("Pin", address.getPin());
		inParams.put("Phone1", address.getPhone1());
		inParams.put("Phone2", address.getPhone2());
		inParams.put("OneTimeUse", address.getOneTimeUse());
		inParams.put("restaurantId", String.valueOf(address.getRestaurantId()));
		inParams.put("addressType", address.getAddressType());
		inParams.put("status", address.getStatus());
		inParams.put("Country", address.getCountry());

		ApiResponse apiResponse = request(inParams, "a1008", "s2044");
		ResponseRecord resp = null;
		if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0){
			resp = apiResponse.getRecords().get(0);
		}
		boolean isSuccess = false;
		if(resp != null){
			if("Y".equalsIgnoreCase(resp.get("status"))){
				isSuccess = true;
				if(address.getAddressId() > 0) {
					DatabaseProvider.getContainer(context).getDeliveryAddressDao().updateAddress(address);
				}else{
					// The server id must be set before the local insert so the stored row carries
					// it. A missing or unparsable id is handled by StringUtils.toInt.
					address.setAddressId(StringUtils.toInt(resp.get("deliveryAddressId")));
					DatabaseProvider.getContainer(context).getDeliveryAddressDao().saveAddress(address);
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Deletes on the server first and removes the local row only on a "Y" status, so a failed call
	 * leaves the cached address in place and returns false.
	 */
	public boolean deleteAddress(int addressId) {
		Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
		inParams.put("deliveryAddressId", String.valueOf(addressId));

		ApiResponse apiResponse = request(inParams, "a1008", "s2041");
		ResponseRecord resp = null;
		if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0){
			resp = apiResponse.getRecords().get(0);
		}
		boolean isSuccess = false;
		if(resp != null){
			if("Y".equalsIgnoreCase(resp.get("status"))){
				isSuccess = true;
				DatabaseProvider.getContainer(context).getDeliveryAddressDao().deleteAddress(addressId);
			}
		}

		return isSuccess;
	}

	public DeliveryAddress findAddress(int addrId){
		return DatabaseProvider.getContainer(context).getDeliveryAddressDao().findAddress(addrId);
	}

	/**
	 * Fetches the restaurant's corporate "LOCATIONS" addresses. The finally block lowers the flag
	 * even if fetchAddresses throws, so it never stays raised after the call.
	 */
	public ArrayList<DeliveryAddress> loadLocationAddresses(){
		// The delivery locations are being replaced while the flag is raised.
		new ChangeFlags(context).setFlag("hasChangesForDelAddrConfig", true);
		try {
			return fetchAddresses("LOCATIONS");
		} finally {
			new ChangeFlags(context).setFlag("hasChangesForDelAddrConfig", false);
		}
	}

	public ArrayList<DeliveryAddress> listAddressesInRange(int startAddrId, int endAddrId){
		return DatabaseProvider.getContainer(context).getDeliveryAddressDao().listAddressesInRange(startAddrId, endAddrId);
	}

	/**
	 * A null type fetches the personal list, so fetchAddresses clears the restaurant's regular
	 * addresses rather than its corporate ones before saving the new rows.
	 */
	public ArrayList<DeliveryAddress> listAddresses(){
		return fetchAddresses(null);
	}

	/**
	 * The addressType string itself is never sent. Any non-empty value only adds
	 * getCorporateAddress=Y to the request and selects which local set is cleared.
	 */
	public ArrayList<DeliveryAddress> fetchAddresses(String addressType) {
		Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
		inParams.put("personId", String.valueOf(AppPrefs.AppSettings.getProfile(context).getPersonId()));
		inParams.put("restaurantId", String.valueOf(AppPrefs.AppSettings.getSettings(context).getRestaurantId()));
		if(StringUtils.isNotEmpty(addressType)){
			inParams.put("getCorporateAddress", "Y");
		}

		ApiResponse apiResponse = request(inParams, "a1008", "s2028");
		ArrayList<DeliveryAddress> rows = new ArrayList<DeliveryAddress>();
		ApiRecordList rSet = apiResponse.getRecords();
		// Local rows are cleared only when the server returns at least one record, so an empty
		// response keeps the existing cache untouched.
		if(!rSet.isEmpty()){
			DeliveryAddressDao dao = DatabaseProvider.getContainer(context).getDeliveryAddressDao();
			if(StringUtils.isNotEmpty(addressType)){
				dao.deleteCorporateAddresses(AppPrefs.AppSettings.getSettings(context).getRestaurantId());
			}else {
				dao.deleteRestaurantAddresses(AppPrefs.AppSettings.getSettings(context).getRestaurantId(), 0);
			}
			// All addresses arrive in the first record, one map entry per address, each value a
			// "~"-separated row for parseAddress. The map keys are not used, and the returned list
			// follows HashMap iteration order.
			HashMap<String, String> record = rSet.getRecord(0);
			for (String pk : record.keySet()) {
				String recordStr = record.get(pk);
				DeliveryAddress address = parseAddress(recordStr.split("~"));
				// The DAO's returned local row id is kept as localId, separate from the server
				// addressId that parseAddress set.
				int id = dao.saveAddress(address);
				address.setLocalId(id);
				rows.add(address);
			}
		}

		return rows;
	}

	public ArrayList<DeliveryAddress> listAddressesForPerson(int personId){
		ArrayList<DeliveryAddress> rows = DatabaseProvider.getContainer(context).getDeliveryAddressDao().listAddressesForPerson(personId);

		return rows;
	}

	/**
	 * Passes the address id and charge figures as extras. CLEAR_TOP brings an existing
	 * DeliveryAddressActivity in the task to the front and closes the activities above it. A
	 * resultCode above 0 starts it for a result with that value as the request code; 0 or negative
	 * starts it without a result.
	 */
	public void openAddressScreen(Activity orderingParent,
			boolean isOrderProcessFlow, int resultCode, int deliveryAddressId,
			float delCharges, float underValDelCharge, double delDistance) {

		Intent intt = null;
		if(isOrderProcessFlow){
			intt = new Intent(orderingParent, DeliveryAddressActivity.class);
		}else {
			intt = new Intent(orderingParent, DeliveryAddressActivity.class);
		}
		intt.putExtra("isOrderProcessFlow", isOrderProcessFlow);
		intt.putExtra("deliveryAddressId", deliveryAddressId);
		intt.putExtra("delCharges", delCharges);
		intt.putExtra("underValDelCharge", underValDelCharge);
		intt.putExtra("delDistance", delDistance);
		intt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if(resultCode > 0){
			orderingParent.startActivityForResult(intt, resultCode);
		}else{
			orderingParent.startActivity(intt);
		}
	}

	public void showDialog(FragmentActivity activity){
		AddressDialogFragment newFragment = new AddressDialogFragment();
		newFragment.show(activity.getSupportFragmentManager(), "");
	}

	/**
	 * The response is ignored, so the caller gets no success signal.
	 */
	public void submitComments(String comments, String purposeCode) {
		Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
		inParams.put("personId", String.valueOf(AppPrefs.AppSettings.getProfile(context).getPersonId()));
		inParams.put("restaurantId", String.valueOf(AppPrefs.AppSettings.getSettings(context).getRestaurantId()));
		inParams.put("purposeCode", purposeCode);
		inParams.put("comments", comments);

		request(inParams, "a1019", "s2103");
	}

	/**
	 * Fields are read by position, 0 to 20. This order must match the server's "~" row layout
	 * exactly.
	 */
	private DeliveryAddress parseAddress(String[] strVals){

		DeliveryAddress address = new DeliveryAddress();
		address.setAddressId(AppUtil.parseInt(AppUtil.getStringAt(strVals, 0)));
		address.setCustomerId(AppUtil.parseInt(AppUtil.getStringAt(strVals, 1)));
		address.setTitle(AppUtil.getStringAt(strVals, 2));
		address.setInstructions(AppUtil.getStringAt(strVals, 3));
		address.setAddressLine1(AppUtil.getStringAt(strVals, 4));
		address.setAddressLine2(AppUtil.getStringAt(strVals, 5));
		address.setAddressLine3(AppUtil.getStringAt(strVals, 6));
		address.setCity(AppUtil.getStringAt(strVals, 7));
		address.setState(AppUtil.getStringAt(strVals, 8));
		address.setPin(AppUtil.getStringAt(strVals, 9));
		address.setPhone1(AppUtil.getStringAt(strVals, 10));
		address.setPhone2(AppUtil.getStringAt(strVals, 11));
		address.setOneTimeUse(AppUtil.getStringAt(strVals, 12));
		address.setDeliveryDistance(AppUtil.parseFloat(AppUtil.getStringAt(strVals, 13)));
		address.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(strVals, 14)));
		address.setAddressType(AppUtil.getStringAt(strVals, 15));
		address.setCreatedTime(AppUtil.getStringAt(strVals, 16));
		address.setStatus(AppUtil.getStringAt(strVals, 17));
		address.setArea(AppUtil.getStringAt(strVals, 18));
		address.setLandmark(AppUtil.getStringAt(strVals, 19));
		address.setCountry(AppUtil.getStringAt(strVals, 20));

		return address;
	}

	/**
	 * For a saved address (id above 0) only the id is sent, under action "a1008". For id 0 the raw
	 * city, state, street, zip and full address are added and action "a1103" is used. A negative
	 * id also takes "a1103", but without those fields. Returns true only when the first record's
	 * status is "Y".
	 */
	public boolean isDeliverable(int restrntId, int addressId, float orderSubtotal, long delTime,
								 String city, String state, String street, String zip, String addrLine1) {

		Map<String,String> inParams = buildParams(AppPrefs.AppSettings.getProfile(context));
		inParams.put("restaurantId", String.valueOf(restrntId));
		inParams.put("deliveryAddressId", String.valueOf(addressId));
		inParams.put("orderSubTotal", String.valueOf(orderSubtotal));
		inParams.put("expDelTime", String.valueOf(delTime));
        if(addressId == 0){
            inParams.put("city", city);
            inParams.put("state", state);
            inParams.put("street", street);
            inParams.put("zipCode", zip);
            inParams.put("fullAddress", addrLine1);
        }

        String actionCode = (addressId > 0) ? "a1008" : "a1103";
		ApiResponse apiResponse = request(inParams, actionCode, "s2562");
		ResponseRecord resp = null;
		if(apiResponse != null && apiResponse.getRecords() != null && apiResponse.getRecords().size() > 0){
			resp = apiResponse.getRecords().get(0);
		}
		boolean isSuccess = false;
		if(resp != null){
			if("Y".equalsIgnoreCase(resp.get("status"))){
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	/**
	 * Returns null when the address is deliverable, otherwise a customer-facing message. The rules
	 * run in order: a selected "LOCATIONS" address skips all checks; no charge configuration at
	 * all falls back to the default charge; then zip-code tiers; then distance tiers after a
	 * driving-distance lookup. On success the charge, under-value charge and distance may be
	 * written onto the passed address.
	 */
	public String validateDeliveryAddress(DeliveryAddress address, boolean isOrderingFlow) {
		String errorMsg = null;
		DeliveryAddress selectedAddr = DatabaseProvider.getContainer(context).getDeliveryAddressDao().findAddress(
				AppPrefs.AppSettings.getSettings(context).getSelectedAddressId());
		// The bypass checks the address stored as selected in settings, not the address passed in.
		if(selectedAddr != null && "LOCATIONS".equalsIgnoreCase(selectedAddr.getAddressType())){
			return errorMsg;
		}

		DeliveryChargeDao dao = DatabaseProvider.getContainer(context).getDeliveryChargeDao();
		HashMap<String, ArrayList<DeliveryCharge>> zipChargesMap = dao.getChargesByZip(AppPrefs.AppSettings.getSettings(context).getRestaurantId());
		LinkedHashMap<Float, ArrayList<DeliveryCharge>> distChargesMap = dao.getChargesByDistance(AppPrefs.AppSettings.getSettings(context).getRestaurantId());

		Order order = null;
		// The order is loaded only in the ordering flow. Without it, a zip or distance match alone
		// makes the address deliverable, and no charge is set.
		if(isOrderingFlow){
			OrderManager orderManager = new OrderManager(context);
			order = orderManager.findOrder(AppPrefs.AppSettings.getSettings(context).getOrderId(), null, -1, false, 0);
		}

		// Example: both maps null, subtotal 8, threshold 10 and fee 2 give the default delivery
		// charge plus an under-value charge of 2; a subtotal of 12 gives 0. With no order, this
		// branch is skipped, and the code later returns the "zipcode" message because there are no
		// distance tiers.
		if((zipChargesMap == null && distChargesMap == null) && order != null){//When there is no configuration of delivery charges
			address.setDeliveryCharge(AppPrefs.AppSettings.getSettings(context).getDefaultDeliveryCharge());
			if(order.getSubtotal() < AppPrefs.AppSettings.getSettings(context).getDeliveryThreshold()){
				address.setUnderValueCharge(AppPrefs.AppSettings.getSettings(context).getDeliveryFee());
			}else {
				address.setUnderValueCharge(0.0f);
			}
			return errorMsg;
		}

		boolean isAddrDelivieble = false;
		if(zipChargesMap != null){
			// The zip match is an exact, case-sensitive string comparison with the address pin.
			for(String zip:zipChargesMap.keySet()){
				if(zip.equals(address.getPin())){
					if(!isOrderingFlow || order == null){
						isAddrDelivieble = true;
						break;
					}else {
						ArrayList<DeliveryCharge> defChargesList = zipChargesMap.get(zip);
						// Tiers are checked in list order, and the first one that decides wins. A
						// tier whose min and max are both 0 or below matches any subtotal;
						// otherwise the subtotal must lie within min to max inclusive.
						for (DeliveryCharge charge : defChargesList) {
							if ((charge.getMinOrderAmount() <= 0.0f && charge.getMaxOrderAmount() <= 0.0f) ||
									((order.getSubtotal() >= charge.getMinOrderAmount() &&
											order.getSubtotal() <= charge.getMaxOrderAmount()))) {
								float chargeVal = charge.getChargeValue();
								if ("P".equalsIgnoreCase(charge.getChargeType())) {
									// "P" is a percentage of the subtotal. For example, a value of
									// 5 on a subtotal of 40 gives 40 × 0.05 = 2.0. Any other type
									// uses the value as a flat amount.
									chargeVal = order.getSubtotal() * (chargeVal / 100f);
								}
								address.setDeliveryCharge(chargeVal);
								if (order.getSubtotal() < AppPrefs.AppSettings.getSettings(context).getDeliveryThreshold()) {
									address.setUnderValueCharge(AppPrefs.AppSettings.getSettings(context).getDeliveryFee());
								} else {
									address.setUnderValueCharge(0.0f);
								}
								isAddrDelivieble = true;
								break;
							} else if (charge.getMinOrderAmount() > 0.0f && order.getSubtotal() < charge.getMinOrderAmount()) {
								//Show message to customer about minimum amount required to make order
								String currSymbol = AppPrefs.AppSettings.getSettings(context).getCurrencySymbol();
								// Example: a minimum of 15 and a subtotal of 10 gives "Minimum 15
								// … Please add 5 to make 15". Each amount goes through
								// StringUtils.formatAmount with the currency symbol.
								errorMsg = "Minimum " + StringUtils.formatAmount(charge.getMinOrderAmount(), currSymbol) + " order is required to request delivery for this location." +
										" Please add " + StringUtils.formatAmount((charge.getMinOrderAmount() - order.getSubtotal()), currSymbol) + " to make " + StringUtils.formatAmount(charge.getMinOrderAmount(), currSymbol);
								break;
							} else if (charge.getMaxOrderAmount() > 0.0f && (defChargesList.indexOf(charge) == (defChargesList.size() - 1)) && order.getSubtotal() > charge.getMaxOrderAmount()) {
								String currSymbol = AppPrefs.AppSettings.getSettings(context).getCurrencySymbol();
								errorMsg = "Maximum " + StringUtils.formatAmount(charge.getMaxOrderAmount(), currSymbol) + " order allowed to request delivery for this location.";
								break;
							}
						}
					}
				}
				// Stops scanning zips as soon as one has produced a match or an error message.
				if(isAddrDelivieble || !AppUtil.isBlank(errorMsg)){
					break;
				}
			}
		}

		// A zip match or a zip-tier message ends validation; distance pricing is used only when no
		// zip rule decided.
		if(isAddrDelivieble){
			return errorMsg;
		}else if(!AppUtil.isBlank(errorMsg)){
			return errorMsg;
		}

		if(distChargesMap != null){
			RestaurantSettingsService helper = new RestaurantSettingsService(context);
			PaymentSettings settings = helper.getPaymentSettings(
					AppPrefs.AppSettings.getSettings(context).getRestaurantId());

			// Both addresses are joined as "line1,city,zip" and URL-encoded as UTF-8 before the
			// lookup. Any exception from encoding or from the lookup returns the "could not be
			// located" message without touching the address.
			String customerAddress = address.getAddressLine1() + "," + address.getCity() + "," + address.getPin();
			String restrntAddress = settings.getAddress() + "," + settings.getCity() + "," + settings.getZipCode();
			double distance = 0.0;
			try {

				String origin = URLEncoder.encode(restrntAddress, "UTF-8");
				String destination = URLEncoder.encode(customerAddress, "UTF-8");
				distance = AppUtil.getDrivingDistance(context, origin, destination);

			}catch (Exception ex){
				errorMsg = "Address could not be located.Please make sure to enter correct address.";
				return errorMsg;
			}

			address.setDeliveryDistance(distance);
			address.setRouteDistance(distance);

			// A distance of 0 or below is treated as an address that could not be resolved.
			if(address.getDeliveryDistance() <= 0) {
				errorMsg = "Address could not be located.Please make sure to enter correct address.";
				return errorMsg;
			}

			// Keys are visited in the LinkedHashMap's insertion order, and the first key at or
			// above the distance is used. For example, keys 5 then 10 with a distance of 7 use the
			// 10 tier.
			for(float distKey:distChargesMap.keySet()){
				if(address.getDeliveryDistance() <= distKey){
					if(!isOrderingFlow || order == null){
						isAddrDelivieble = true;
						break;
					}else {
						ArrayList<DeliveryCharge> defChargesList = distChargesMap.get(distKey);
						for (DeliveryCharge charge : defChargesList) {
							if ((charge.getMinOrderAmount() <= 0.0f && charge.getMaxOrderAmount() <= 0.0f) ||
									((order.getSubtotal() >= charge.getMinOrderAmount() &&
											order.getSubtotal() <= charge.getMaxOrderAmount()))) {
								float chargeVal = charge.getChargeValue();
								if ("P".equalsIgnoreCase(charge.getChargeType())) {
									chargeVal = order.getSubtotal() * (chargeVal / 100f);
								}
								address.setDeliveryCharge(chargeVal);
								if (order.getSubtotal() < AppPrefs.AppSettings.getSettings(context).getDeliveryThreshold()) {
									address.setUnderValueCharge(AppPrefs.AppSettings.getSettings(context).getDeliveryFee());
								} else {
									address.setUnderValueCharge(0.0f);
								}
								isAddrDelivieble = true;
								break;
							} else if (charge.getMinOrderAmount() > 0.0f && order.getSubtotal() < charge.getMinOrderAmount()) {
								//Show message to customer about minimum amount required to make order
								String currSymbol = AppPrefs.AppSettings.getSettings(context).getCurrencySymbol();
								errorMsg = "Minimum " + StringUtils.formatAmount(charge.getMinOrderAmount(), currSymbol) + " order is required to request delivery for this location." +
										" Please add " + StringUtils.formatAmount((charge.getMinOrderAmount() - order.getSubtotal()), currSymbol) + " to make " + StringUtils.formatAmount(charge.getMinOrderAmount(), currSymbol);
								break;
							} else if (charge.getMaxOrderAmount() > 0.0f && (defChargesList.indexOf(charge) == (defChargesList.size() - 1)) && order.getSubtotal() > charge.getMaxOrderAmount()) {
								String currSymbol = AppPrefs.AppSettings.getSettings(context).getCurrencySymbol();
								errorMsg = "Maximum " + StringUtils.formatAmount(charge.getMaxOrderAmount(), currSymbol) + " order allowed to request delivery for this location.";
								break;
							}
						}
					}
				}
				if(isAddrDelivieble || !AppUtil.isBlank(errorMsg)){
					break;
				}
			}
		}else{
			// Reached only when no zip rule decided and no distance tiers are configured.
			errorMsg = "We don't provide delivery for this zipcode.Sorry for inconvenience!!";
			return errorMsg;
		}

		if(isAddrDelivieble){
			return errorMsg;
		}

		// The generic message is used only when no tier produced a more specific one.
		if(AppUtil.isBlank(errorMsg)){
			errorMsg = "We don't provide delivery for this address.Sorry for inconvenience!!";
		}

        // On failure the address charges and distance and the order's delivery charge are reset to
        // 0, so no earlier value remains on them.
        address.setDeliveryCharge(0.0f);
        address.setDeliveryDistance(0.0);
        if(order != null) {
            order.setDeliveryCharges(0.0f);
        }
        address.setUnderValueCharge(0.0f);

		return errorMsg;
	}
}
