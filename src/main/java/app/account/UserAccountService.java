/*
 * Keeps the signed-in customer account in sync between the server and the device. Most methods
 * build a parameter map with buildParams from the cached profile, send it through callService with
 * an action code and a service code, and read only the first response record. When the server
 * accepts, the result is copied into the user DAO, PrefsHolder contact keys, AppSettings or a
 * private preferences file. Login and registration call clearUserSession before writing the new
 * identity, so order, cart and contact state from a previous session is reset first. Rejections
 * come back as false or null, or as an AppException carrying the server's validationMsg.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.elvania.and.resto.and.ui.MasterAppUserLoginActivityNew;

import java.util.ArrayList;
import java.util.Map;

import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;
import app.database.DatabaseProvider;
import app.database.table.UserDao;
import app.model.ApiRecordList;
import app.model.ApiResponse;
import app.model.Order;
import app.model.ReferralInfo;
import app.model.ReferralItem;
import app.model.ResponseRecord;
import app.model.UserProfile;
import app.session.AppPrefs;

/**
 * Relies on the context field and the buildParams and callService helpers from BaseService and
 * keeps no fields of its own, so methods can create new instances of it freely without losing
 * state.
 */
public class UserAccountService extends BaseService {

    public UserAccountService(Context context) {
        super(context);
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the login screen the only activity in a fresh task,
     * so Back cannot return to earlier screens. NEW_TASK also allows this to start from a
     * non-activity context. The second flag is sent under the extra key "fromLaunch".
     */
    public void startLoginActivity(boolean isFromRestaurantSelection, boolean doNotOpenRestaurantSelectionScreen){
        Intent intent = new Intent(context, MasterAppUserLoginActivityNew.class);
        intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        intent.putExtra("fromLaunch", doNotOpenRestaurantSelectionScreen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Resets per-user state in separate stages selected by flags. clearAll wipes order data, the
     * stored user and the flag-change time. A false isRestaurantChanged prunes old orders and
     * rebinds cart, delivery type and address to the current restaurant. A false isUserRegistered
     * resets saved order times. The contact keys are blanked in every case.
     */
    public void clearUserSession(boolean isFromLogout, boolean isUserRegistered, boolean clearAll, boolean isRestaurantChanged){
        if(clearAll){
            new AppSettings(context).clearOrderData();
            clearStoredUser();
            new AppSettings(context).setLastFlagChangeTime(0);
        }

        if(!isRestaurantChanged) {
            new OrderManager(context).deleteOldOrders(isUserRegistered);

            // Stays null unless the user is registered, the cached settings hold an order id above
            // zero, and findOrder returns that order. The null is then passed to updateCartOrder
            // unchanged.
            String latestOrderStatus = null;
            if(isUserRegistered && AppPrefs.Cache.getSettings(context).getOrderId()>0){
                Order order = DatabaseProvider.getContainer(context).getOrderDao().findOrder(AppPrefs.Cache.getSettings(context).getOrderId(), null, 0, false, 0);
                if(order != null){
                    latestOrderStatus = order.getOrderStatus();
                }
            }

            // Read once so the cart and the address records are both tied to the same restaurant
            // id.
            int restaurantId = AppPrefs.Cache.getSettings(context).getRestaurantId();
            DatabaseProvider.getContainer(context).getCartDao().updateCartOrder(restaurantId, latestOrderStatus);
            DatabaseProvider.getContainer(context).getDeliveryDao().setDeliveryType(0);
            DatabaseProvider.getContainer(context).getAddressDao().setRestaurantId(restaurantId);
        }

        if(!isUserRegistered){
            // Runs only for unregistered users. Registered users keep their stored order times.
            new OrderManager(context).saveOrderTimes(0, 0, "N", true);
        }

        // Both contact keys are overwritten with empty strings rather than removed, so later reads
        // through PrefsHolder see "" and not a missing value.
        new UserAccountService(context).saveContactInfo("", "");
    }

    /**
     * Writes the contact phone and email under the PrefsHolder keys "phoneNo" and "emailId".
     * Callers pass empty strings to clear them.
     */
    public void saveContactInfo(String contactNo, String emailId){
        PrefsHolder.getInstance(context).setString("phoneNo", contactNo);
        PrefsHolder.getInstance(context).setString("emailId", emailId);
    }

    /**
     * Uses a key separate from the contact "emailId", so saveContactInfo never overwrites it.
     * getForgotPwdEmail reads it back.
     */
    public void saveForgotPwdEmail(String emailId){
        PrefsHolder.getInstance(context).setString("emailId4ForgotPwd", emailId);
    }

    /**
     * Uses its own private SharedPreferences file instead of PrefsHolder. commit writes
     * synchronously, so both values are stored before the method returns. getPublicMediaMobile and
     * getPublicMediaEmail read them back with a null default.
     */
    public void savePublicMediaCoupon(String mobileNo, String customerEmail){
        SharedPreferences sharedPrefs = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("mobileForPublicMediaCoupon", mobileNo);
        editor.putString("emailForPublicMediaCoupon", customerEmail);
        editor.commit();
    }

    /**
     * Sends the push key along with the cached person id and app version. Returns true only when
     * the first record's status equals "Y" ignoring case, and false when the record list is empty.
     * Nothing is saved locally.
     */
    public boolean registerGcmKey(String gcmKey){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("gcmKey", gcmKey);
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));

        String[] arr = AppUtil.getAppVersionInfo(context);
        // Joins the first two entries of the version array with a slash. The array must hold at
        // least two entries.
        params.put("andAppVersion", arr[0]+"/" + arr[1]);

        ApiResponse response = callService(params, "a1002", "s2006");
        ApiRecordList recordList = response.getRecords();
        if(!recordList.isEmpty()){
            ResponseRecord record = recordList.getRecord(0);
            return "Y".equalsIgnoreCase(record.get("status"));
        }
        return false;
    }

    /**
     * This will be used to send the registration or update profile information to server.
     * If user is registering first time(not yet created account on server),
     * then the profile should be saved in local database only after it has been
     * successfully registered on server
     */
    public boolean submitRegistration(UserProfile profile, boolean includeDelivery, boolean isRestaurantChanged, String appRegKey, boolean fromOtpPage){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));

        // Normally the passed profile is what gets submitted. On a restaurant switch, the locally
        // stored user replaces it and "_switchRest" marks the request, so the passed profile's
        // fields are ignored.
        UserProfile currentUser = profile;
        if(isRestaurantChanged){
            currentUser = getCurrentUser();

            params.put("_switchRest", "Y");
        }
        // personId is sent only on the includeDelivery path. On the other path the id is read from
        // the response instead and stored through updateUserInfo.
        if(includeDelivery){
            params.put("personId", String.valueOf(currentUser.getPersonId()));
        }
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));

        String deviceUID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String[] arr = AppUtil.getAppVersionInfo(context);

        params.put("andAppVersion", arr[0]+"/" + arr[1]);
        params.put("deviceUID", deviceUID);
        params.put("appRegKey", appRegKey);
        params.put("activationStatus", "Y");
        params.put("personFullName", currentUser.getName());
        params.put("phoneNo", currentUser.getPhone());
        params.put("alternatePhoneNo", currentUser.getAlternatePhoneNo());
        params.put("emailId", currentUser.getEmail());
        params.put("longitude", String.valueOf(currentUser.getLongitude()));
        params.put("latitude", String.valueOf(currentUser.getLatitude()));
        params.put("photoImage", currentUser.getPhotoImage());
        params.put("personType", "SUB");
        params.put("password", currentUser.getPassword());
        // The same flag decides below whether the name, birth date and new-user flag are read back
        // from the response.
        params.put("isFromOtpValidation", fromOtpPage ? "Y" : "N");

        // socialKey and socialSource are added only when they are non-null and non-empty, so the
        // keys are absent for plain sign-ups. Fields such as referalCode are put even when their
        // value is null.
        if(currentUser.getSocialKey()!=null && !currentUser.getSocialKey().equalsIgnoreCase("")){
            params.put("socialKey", currentUser.getSocialKey());
        }
        if(currentUser.getSocialSource()!=null && !currentUser.getSocialSource().equalsIgnoreCase("")){
            params.put("socialSource", currentUser.getSocialSource());
        }
        params.put("referalCode", currentUser.getReferralCode());
        params.put("validateTime",String.valueOf(DateUtils.getCurrentDate(context).getTime()));
        params.put("birthDate", String.valueOf(currentUser.getDob()));
        params.put("commonUserId", String.valueOf(currentUser.getCommonUserId()));

        // Both paths use action a1008. The service code is s004 when includeDelivery is true and
        // s2000 otherwise.
        ApiResponse response = callService(params, "a1008", includeDelivery?"s004":"s2000");
        boolean status = false;
        ApiRecordList recordList = response.getRecords();
        // Needs a non-empty list whose first record has at least one key. An empty list or an
        // empty record falls through to return false. A record whose result is not exactly "Y"
        // throws AppException with validationMsg instead.
        if (!recordList.isEmpty()) {
            ResponseRecord record = recordList.getRecord(0);
            if (record.keySet().iterator().hasNext()) {
                String result = record.get("result");
                if ("Y".equals(result)) {
                    if(includeDelivery){
                        //When registering first time, profile has to be stored here
                        DatabaseProvider.getContainer(context).getUserDao().saveProfile(currentUser);
                        // The contact keys are filled from the submitted profile here, because on
                        // this path the response fields are not read.
                        saveContactInfo(currentUser.getPhone(), currentUser.getEmail());
                    }
                    else{
                        // clearAll is false, so the stored user row survives and is updated just
                        // below with the server's ids. Passing isRestaurantChanged through skips
                        // the cart and address rebinding when the restaurant was switched.
                        clearUserSession(false, true, false, isRestaurantChanged);

                        int personId = AppUtil.parseInt(record.get("personId"));
                        int commonUserId = AppUtil.parseInt(record.get("commonUserId"));
                        String userName = null;
                        // Outside the OTP flow these stay at null and -1 when handed to
                        // updateUserInfo. Only the OTP flow fills them from custName and
                        // birthDate.
                        long birthDate = -1;
                        if(fromOtpPage){
                            userName = record.get("custName");
                            birthDate = StringUtils.parseLong(record.get("birthDate"));

                            new AppSettings(context).setNewUserFlag(record.get("isNewUser"));
                        }

                        DatabaseProvider.getContainer(context).getUserDao().updateUserInfo(personId, record.get("emailId"), record.get("phoneNo"), userName, birthDate, commonUserId);
                        // Phone and email are taken from the response record rather than from the
                        // submitted profile, so the local copies match what the server returned.
                        saveContactInfo(record.get("phoneNo"), record.get("emailId"));
                        new AppSettings(context).saveLogin(personId, record.get("userLoginId"), record.get("userPassword"), record.get("debugMode"));

                        // Saved only when the key is present, so an earlier stored value is kept
                        // if the response omits it.
                        if(record.containsKey("masterReferralFeature")){
                            new AppSettings(context).saveMasterReferralFeature(record.get("masterReferralFeature"));
                        }

                        // The repeating sync is scheduled only when no registration key was
                        // passed. login applies the same blank check.
                        if(StringUtils.isBlank(appRegKey)){
                            new AlarmScheduler(context).scheduleRepeatingSync();
                        }
                    }
                    status = true;
                } else {
                    throw new AppException(record.get("validationMsg"));
                }
            }
        }
        return status;
    }

    /**
     * The local name and email change only after the server returns status "Y". Any other status
     * throws with validationMsg. An empty record list returns false and changes nothing.
     */
    public boolean updateNameAndEmail(String name, String emailId){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        params.put("personName", name);
        params.put("emailId", emailId);

        ApiResponse response = callService(params, "a1008", "s2126");
        ApiRecordList recordList = response.getRecords();
        if(!recordList.isEmpty()){
            ResponseRecord record = recordList.getRecord(0);
            if("Y".equalsIgnoreCase(record.get("status"))){
                DatabaseProvider.getContainer(context).getUserDao().updateNameAndEmail(name, emailId);
                return true;
            }
            throw new AppException(record.get("validationMsg"));
        }

        return false;
    }

    /**
     * Writes the profile straight to the local user table without any server call.
     */
    public void saveUserProfile(UserProfile userProfile) {
        DatabaseProvider.getContainer(context).getUserDao().saveProfile(userProfile);
    }

    /**
     * On success only the birth date is written locally. The referral code is not stored. A
     * non-"Y" status throws, and an empty response returns false.
     */
    public boolean applyReferralCode(String referralCode, long dateInMillis) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        params.put("referralCode", referralCode);
        params.put("birthDate", String.valueOf(dateInMillis));
        params.put("currTime", String.valueOf(DateUtils.getCurrentDate(context).getTime()));

        ApiResponse response = callService(params, "a1008", "s2127");
        ApiRecordList recordList = response.getRecords();
        if(!recordList.isEmpty()){
            ResponseRecord record = recordList.getRecord(0);
            if("Y".equalsIgnoreCase(record.get("status"))){
                DatabaseProvider.getContainer(context).getUserDao().updateBirthDate(dateInMillis);
                return true;
            }
            throw new AppException(record.get("validationMsg"));
        }

        return false;
    }

    /**
     * Sends name, email, referral code and birth date in one request under service s2124. On
     * acceptance, name, email and birth date are updated locally together.
     */
    public boolean submitReferralDetails(String name, String emailId, String referralCode, long dateInMillis) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        params.put("personName", name);
        params.put("emailId", emailId);
        params.put("referralCode", referralCode);
        params.put("birthDate", String.valueOf(dateInMillis));
        params.put("currTime", String.valueOf(DateUtils.getCurrentDate(context).getTime()));

        ApiResponse response = callService(params, "a1008", "s2124");
        ApiRecordList recordList = response.getRecords();
        if(!recordList.isEmpty()){
            ResponseRecord record = recordList.getRecord(0);
            if("Y".equalsIgnoreCase(record.get("status"))){
                DatabaseProvider.getContainer(context).getUserDao().updateReferral(name, emailId, dateInMillis);
                return true;
            }
            throw new AppException(record.get("validationMsg"));
        }

        return false;
    }

    /**
     * This will be used to send to server for login
     * The response will be saved into the local database where user profile can be retrieved
     */
    public String login(String username, String password, String appRegKey) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        String deviceUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("loginId", username);
        params.put("password", password);
        params.put("userType", "SUB");
        params.put("deviceUID", deviceUID);
        params.put("appRegKey", appRegKey);
        params.put("activationStatus", "Y");

        ApiResponse response = callService(params, "a1002", "s1001");
        // parse records
        ApiRecordList recordList = response.getRecords();
        if (!recordList.isEmpty()) {
            ResponseRecord record = recordList.getRecord(0);
            if (record.keySet().iterator().hasNext()) {
                String result = record.get("result");

                // Only the exact result "Y" logs in. Any other result, an empty record or an empty
                // list returns null without throwing, unlike submitRegistration.
                if ("Y".equals(result)) {
                    // Called with clearAll true, so the previous user row and order data are wiped
                    // before the new profile is saved.
                    clearUserSession(false, true, true, false);

                    result = record.get("result");
                    // the person record is a '~'-separated list of profile fields
                    String personStr = record.get("personRecord");
                    // split("~") drops trailing empty fields, and fields are then read by fixed
                    // index, with 1 and 2 skipped. For example, "7~x~y~N~P~~E" gives person id 7,
                    // name N, phone P, an empty alternate phone and email E.
                    String[] personRecord = personStr.split("~");
                    UserProfile profile = new UserProfile();
                    profile.setPersonId(AppUtil.parseInt(AppUtil.getStringAt(personRecord, 0)));
                    profile.setName(AppUtil.getStringAt(personRecord, 3));
                    profile.setPhone(AppUtil.getStringAt(personRecord, 4));
                    profile.setAlternatePhoneNo(AppUtil.getStringAt(personRecord, 5));
                    profile.setEmail(AppUtil.getStringAt(personRecord, 6));
                    profile.setSocialKey(AppUtil.getStringAt(personRecord, 7));
                    profile.setSocialSource(AppUtil.getStringAt(personRecord, 8));
                    profile.setPhotoImage(AppUtil.getStringAt(personRecord, 9));
                    profile.setLongitude(AppUtil.parseDouble(AppUtil.getStringAt(personRecord, 10)));
                    profile.setLatitude(AppUtil.parseDouble(AppUtil.getStringAt(personRecord, 11)));
                    profile.setReferralCode(AppUtil.getStringAt(personRecord, 12));
                    // The decimal value is cast to int, which drops any fractional part.
                    profile.setCommonUserId((int) StringUtils.getDecimal(personRecord, 14));
                    profile.setDeviceId(StringUtils.getString(personRecord, 15));
                    profile.setDob(StringUtils.parseLong(personRecord, 16));
                    DatabaseProvider.getContainer(context).getUserDao().saveUser(profile);
                    saveContactInfo(profile.getPhone(), profile.getEmail());
                    // Stores the username and password the user typed, not values from the
                    // response. Field 13 of the person record is passed as the fourth argument.
                    new AppSettings(context).saveLogin(profile.getPersonId(), username, password, AppUtil.getStringAt(personRecord, 13));

                    // A non-blank key is saved and the method returns before any sync is
                    // scheduled. A blank key schedules the repeating sync instead. Both paths
                    // return "Y".
                    if (StringUtils.isNotBlank(appRegKey)) {
                        new AppSettings(context).saveGcmRegId(appRegKey);
                        return result;
                    } else {
                        new AlarmScheduler(context).scheduleRepeatingSync();
                    }

                    return result;
                }
            }
        }

        return null;
    }

    /**
     * The person id is sent under "userId". The locally saved password changes only when status is
     * exactly "Y". Otherwise the method returns false without throwing.
     */
    public boolean changePassword(String newPassword){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("userId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("newPassword", newPassword);

        ApiResponse response = callService(params, "a1002", "s1005");
        ApiRecordList recordList = response.getRecords();
        boolean status = false;
        if (recordList != null && response.getRecords().size() > 0) {
            String result = response.getRecords().get(0).get("status");
            if ("Y".equals(result)) {
                new AppSettings(context).saveLoginPassword(newPassword);

                status = true;
            }
        }
        return status;
    }

    /**
     * Builds a profile that holds only the phone number. With isRegisterUser false, the session is
     * fully cleared and this profile is saved locally. With isFromOTPPage false, nothing is sent
     * to the server, so the result is saveUser's return value.
     */
    public boolean loginWithProfile(String phone){
        UserProfile profile = new UserProfile();
        profile.setPhone(phone);
        return saveAndRegisterUser(profile, false, false, null, false);
    }

    /**
     * Always passes false as the last argument, so any registration it triggers sends
     * isFromOtpValidation "N" and does not read the name or birth date from the response.
     */
    public boolean saveUserWithOptions(UserProfile profile, boolean isRegisterUser, boolean isFromOTPPage, String appRegKey){
        return saveAndRegisterUser(profile, isRegisterUser, isFromOTPPage, appRegKey, false);
    }

    /**
     * Runs two independent steps. When both run, the registration result replaces the local save
     * result. When neither runs, the result is false. For example, isRegisterUser true with
     * isFromOTPPage true skips the local wipe and calls submitRegistration with includeDelivery
     * true, which saves the profile only after the server accepts.
     */
    public boolean saveAndRegisterUser(UserProfile profile, boolean isRegisterUser, boolean isFromOTPPage, String appRegKey, boolean fromOtpPage){
        boolean status = false;

        if(!isRegisterUser) {
            clearUserSession(false, true, true, false);
            status = DatabaseProvider.getContainer(context).getUserDao().saveUser(profile);
        }

        if(isFromOTPPage) {
            status = submitRegistration(profile, isRegisterUser, false, appRegKey, fromOtpPage);
        }

        return status;
    }

    /**
     * On status "Y", the checked password also replaces the saved login password.
     */
    public boolean verifyPassword(String password) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("password", password);
        ApiResponse response = callService(params, "a1008", "s2047");
        ApiRecordList recordList = response.getRecords();
        boolean verified = false;
        if (recordList != null && response.getRecords().size() > 0) {
            String result = response.getRecords().get(0).get("status");
            if ("Y".equals(result)) {
                new AppSettings(context).saveLoginPassword(password);

                verified = true;
            }
        }
        return verified;
    }

    public void clearStoredUser(){
        DatabaseProvider.getContainer(context).getUserDao().clear();
    }

    /**
     * On status "Y", performs a full local logout with clearAll true but does not open the login
     * screen. A null response, a null record list or an empty record list all return false.
     */
    public boolean deleteAccount(String phone, String emailId, String name) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("registeredPhone", phone);
        params.put("registeredEmail", emailId);
        params.put("fullName", name);

        ApiResponse response = callService(params, "a1008", "s2550");

        boolean deleted = false;

        ResponseRecord record = null;
        if(response!=null && response.getRecords() !=null && response.getRecords().size()>0) {
            record = response.getRecords().get(0);
        }
        if(record!=null) {
            String status = record.get("status");
            if ("Y".equalsIgnoreCase(status)) {
                // Do logout
                new UserAccountService(context).clearUserSession(true, true, true, false);

                deleted = true;
            }
        }

        return deleted;
    }

    /**
     * Returns the raw response unparsed, so callers must read its records themselves.
     */
    public ApiResponse fetchAccountByEmail(String emailId){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("emailId", emailId);
        ApiResponse response = callService(params, "a1002", "s1006");

        return response;
    }

    /**
     * Returns {otp, createdTime}. The defaults "" and "0" are kept when the list is empty or
     * result is not "Y" ignoring case.
     */
    public String[] requestOtp(String phoneNo) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        params.put("hash", "tt9s77ZC8sn");
        params.put("mobileNo", phoneNo);

        ApiResponse apiResponse = callService(params, "a1002", "s2238");
        String[] otpInfo = new String[2];
        otpInfo[0] = "";
        otpInfo[1] = "0";
        if(!apiResponse.getRecords().isEmpty()){
            ResponseRecord responseRecord = apiResponse.getRecords().get(0);
            if("Y".equalsIgnoreCase(responseRecord.get("result"))){
                otpInfo[0] = responseRecord.get("generatedOTP");
                otpInfo[1] = responseRecord.get("OTPCreatedTime");
            }
        }

        return otpInfo;
    }

    /**
     * Reads the value stored by saveForgotPwdEmail.
     */
    public String getForgotPwdEmail(){
        return  PrefsHolder.getInstance(context).getString("emailId4ForgotPwd");
    }

    /**
     * Returns 0 whenever AppUtil reports the app is not in delivery mode. Otherwise it reads
     * through a new UserDao rather than the DatabaseProvider container.
     */
    public int getPersonId() {
        return AppUtil.isDeliveryMode(context)? new UserDao(context).getPersonId() : 0;
    }

    /**
     * isLoggedInVerified treats a null result from this method as not logged in.
     */
    public UserProfile getCurrentUser(){
        return DatabaseProvider.getContainer(context).getUserDao().loadUser();
    }

    /**
     * Returns null if savePublicMediaCoupon never stored an email.
     */
    public String getPublicMediaEmail(){
        SharedPreferences sharedPrefs = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        return sharedPrefs.getString("emailForPublicMediaCoupon", null);
    }

    /**
     * Returns null if savePublicMediaCoupon never stored a mobile number.
     */
    public String getPublicMediaMobile(){
        SharedPreferences sharedPrefs = context.getSharedPreferences("iMenu4u", Context.MODE_PRIVATE);
        return sharedPrefs.getString("mobileForPublicMediaCoupon", null);
    }

    public ReferralInfo fetchReferralInfo(boolean isRefresh, boolean isPromotionFacility){
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));

        // For a promotion facility, fixed facility and restaurant ids are sent in place of the
        // current restaurant, and doNotIncludeMaster becomes "Y".
        if(isPromotionFacility){
            params.put("facilityId", String.valueOf(37));
        }

        if(isPromotionFacility) {
            params.put("restaurantId", String.valueOf(47));
        }
        else{
            params.put("restaurantId", String.valueOf(AppPrefs.Cache.getSettings(context).getRestaurantId()));
        }
        params.put("personId", String.valueOf(AppPrefs.Cache.getProfile(context).getPersonId()));
        params.put("doNotIncludeMaster", isPromotionFacility ? "Y" : "N");
        params.put("isUserLoggedIn", AppUtil.isDeliveryMode(context) ? "Y" : "N");

        ApiResponse apiResponse = callService(params, "a1008", "s2579");

        // Stays null when the list is empty or status is not "Y", so callers get null rather than
        // an exception.
        ReferralInfo referralInfo = null;

        ApiRecordList recordList = apiResponse.getRecords();
        if(!recordList.isEmpty()){
            // The record is used as a raw Map, so every value needs a String cast before it is
            // parsed.
            Map record = recordList.getRecord(0);
            if(record!=null && "Y".equalsIgnoreCase((String)record.get("status"))) {
                referralInfo = new ReferralInfo();
                referralInfo.setTotalAmount(StringUtils.toDouble((String) record.get("ReferralTotalAmount")));
                referralInfo.setBenefit((String) record.get("refBenefit"));
                referralInfo.setMessage((String) record.get("RefMsg"));
                referralInfo.setReferralCode((String) record.get("ReferralCode"));
                referralInfo.setCustomerDiscount(StringUtils.toDouble((String) record.get("RefCustDis")));
                referralInfo.setFriendDiscount(StringUtils.toDouble((String) record.get("RefCustFrndDis")));
                referralInfo.setEndDate(StringUtils.parseLong((String) record.get("ReferralEndDate")));

                ArrayList<ReferralItem> items = new ArrayList<>();
                // Referrals are separated by "##" and the fields of each referral by "~". For
                // example, "N1~P1~E1##N2~P2~E2" yields two items. With no referralList key, the
                // info still gets an empty list rather than null.
                if (record.get("referralList") != null) {
                    String listStr = (String) record.get("referralList");
                    String[] arr = listStr.split("##");
                    String itemStr = null;
                    for (int i = 0; i < arr.length; i++) {
                        itemStr = StringUtils.getString(arr, i);
                        items.add(parseReferral(itemStr.split("~")));
                    }
                }
                referralInfo.setReferralList(items);
            }
        }

        return referralInfo;
    }

    /**
     * Field positions are name at 0, phone at 1 and email at 2. Any further fields are ignored.
     */
    private ReferralItem parseReferral(String[] arr) {
        ReferralItem item = new ReferralItem();
        item.setName(StringUtils.getString(arr, 0));
        item.setPhone(StringUtils.getString(arr, 1));
        item.setEmail(StringUtils.getString(arr, 2));

        return item;
    }

    /**
     * True only when the user state is exactly 1, a stored user exists, and both its phone and
     * email are non-blank. For example, state 1 with a phone but an email of "" gives false.
     */
    public boolean isLoggedInVerified() {
        int userState = AppUtil.getUserState(context);
        boolean isUserRegistered =  userState == 1;

        UserProfile loggedInCustomer = new UserAccountService(context).getCurrentUser();
        boolean isLoggedInVerified = loggedInCustomer != null && isUserRegistered && StringUtils.isNotBlank(loggedInCustomer.getPhone()) && StringUtils.isNotBlank(loggedInCustomer.getEmail());
        return isLoggedInVerified;
    }

    /**
     * Uses the same login-style parameters but with activationStatus "D". No local state is
     * changed. An empty or non-"Y" response returns false.
     */
    public boolean deactivateAccount(String userName, String password) {
        Map<String, String> params = buildParams(AppPrefs.Cache.getProfile(context));
        params.put("loginId", userName);
        params.put("password", password);
        params.put("userType", "SUB");
        params.put("activationStatus", "D");

        ApiResponse response = callService(params, "a1002", "s1003");
        ApiRecordList recordList = response.getRecords();
        if(!recordList.isEmpty()){
            ResponseRecord record = recordList.getRecord(0);
            if("Y".equalsIgnoreCase(record.get("status"))){
                return true;
            }
        }

        return false;
    }

    /**
     * isFromLaunch is passed on as the isFromRestaurantSelection extra, and the "fromLaunch" extra
     * is always false here.
     */
    public void openLoginScreen(boolean isFromLaunch){
        startLoginActivity(isFromLaunch, false);
    }
}
