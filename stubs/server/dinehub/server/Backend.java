// Stand-in for the app's backend, which can't be had here (see README, "Stand-ins"): a replacement
// server on 127.0.0.1 that computes every answer from its own stored data.
package dinehub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The data and the rules of the replacement server. Every table is a list of flat string
 * records, seeded from seed.json and changed by the requests. answer() takes an action code, a
 * service code and the request's parameters and gives the reply's records. A "no" the app
 * expects is a record ("status" or "result" other than "Y", with "validationMsg"); a request the
 * server cannot take at all throws Refusal, which goes back as HTTP 400 with its message.
 */
public final class Backend {

    /** A request the server will not take; its message is shown to the user. */
    static final class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    interface Handler {
        List<Map<String, String>> handle(Map<String, String> p);
    }

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, String> master;
    private final Map<String, String> masterConfig;
    private final Map<String, String> referral;
    private final Map<String, Map<String, String>> restaurantConfig = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final Geo geo;

    @SuppressWarnings("unchecked")
    Backend(String seedJson) {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedJson);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Object o : (List<Object>) e.getValue()) {
                    rows.add(new LinkedHashMap<>((Map<String, String>) o));
                }
                tables.put(e.getKey(), rows);
            }
        }
        master = (Map<String, String>) seed.get("master");
        masterConfig = (Map<String, String>) seed.get("masterConfig");
        referral = (Map<String, String>) seed.get("referral");
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("restaurantConfig")).entrySet()) {
            restaurantConfig.put(e.getKey(), (Map<String, String>) e.getValue());
        }
        geo = new Geo(table("places"));
        registerAccount();
        registerAddresses();
        registerFeedback();
        registerRestaurants();
        registerMenu();
        registerComments();
        registerOrders();
        registerPromotions();
    }

    /** The live rows of a table (users, restaurants, menu, orders, addresses, feedback, ...). */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The live settings the server sends for a restaurant (FEATURE_WIFI, WIFI_SSID, ...). */
    public synchronized Map<String, String> config(String restaurantId) {
        return restaurantConfig.get(restaurantId);
    }

    synchronized List<Map<String, String>> answer(String action, String service, Map<String, String> p) {
        if (blank(action) || blank(service)) {
            throw new Refusal("The request names no action or service.");
        }
        Handler h = handlers.get(action + "/" + service);
        if (h == null) {
            throw new Refusal("The server does not offer " + action + "/" + service + ".");
        }
        return h.handle(p);
    }

    void on(String action, String service, Handler h) {
        handlers.put(action + "/" + service, h);
    }

    // ---------------------------------------------------------------- accounts (a1002, a1008)

    private void registerAccount() {
        on("a1002", "s1001", p -> {
            Map<String, String> user = findLogin(s(p, "loginId"));
            if (user == null || !s(p, "password").equals(user.get("password"))) {
                return result("N", "validationMsg", "The login id or password is not correct.");
            }
            if ("Y".equals(s(p, "activationStatus"))) {
                user.put("status", "Y");
            }
            if ("D".equals(user.get("status"))) {
                return result("N", "validationMsg", "This account has been deactivated.");
            }
            if (!blank(s(p, "deviceUID"))) {
                user.put("deviceUid", s(p, "deviceUID"));
            }
            putIfGiven(user, "gcmKey", s(p, "appRegKey"));
            return result("Y", "personRecord", row(user, "personId", "emailId", "personType", "fullName", "phoneNo",
                    "alternatePhoneNo", "emailId", "socialKey", "socialSource", "photoImage", "longitude", "latitude",
                    "referralCode", "debugMode", "commonUserId", "deviceUid", "birthDate"));
        });
        on("a1002", "s1003", p -> {
            Map<String, String> user = findLogin(s(p, "loginId"));
            if (user == null || !s(p, "password").equals(user.get("password"))) {
                return status("N", "validationMsg", "The login id or password is not correct.");
            }
            user.put("status", "D");
            return status("Y");
        });
        on("a1002", "s1005", p -> {
            Map<String, String> user = find("users", "personId", s(p, "userId"));
            if (user == null) {
                return status("N", "validationMsg", "No such account.");
            }
            if (s(p, "newPassword").length() < 4) {
                return status("N", "validationMsg", "The password must have at least 4 characters.");
            }
            user.put("password", s(p, "newPassword"));
            return status("Y");
        });
        on("a1002", "s1006", p -> {
            Map<String, String> user = findLogin(s(p, "emailId"));
            if (user == null) {
                return status("N", "validationMsg", "No account uses this email or mobile number.");
            }
            String to = blank(user.get("emailId")) ? "mobile number " + user.get("phoneNo") : user.get("emailId");
            table("outbox").add(rec("to", to, "personId", user.get("personId"), "subject", "Your login details"));
            return status("Y", "personId", user.get("personId"), "fullName", user.get("fullName"),
                    "phoneNo", user.get("phoneNo"), "emailId", user.get("emailId"),
                    "validationMsg", "Your login details have been sent to " + to + ".");
        });
        on("a1002", "s2006", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            if (user == null || blank(s(p, "gcmKey"))) {
                return status("N", "validationMsg", "No such account.");
            }
            user.put("gcmKey", s(p, "gcmKey"));
            user.put("appVersion", s(p, "andAppVersion"));
            return status("Y");
        });
        on("a1002", "s2238", p -> {
            String mobile = digits(s(p, "mobileNo"));
            if (mobile.length() < 7) {
                return result("N", "validationMsg", "Please enter a valid mobile number.");
            }
            int length = Integer.parseInt(master.get("otpLength"));
            String otp = String.format(Locale.US, "%0" + length + "d", random.nextInt((int) Math.pow(10, length)));
            otps.put(mobile, otp);
            table("outbox").add(rec("to", mobile, "text", "Your DineHub code is " + otp + ". " + s(p, "hash")));
            return result("Y", "generatedOTP", otp, "OTPCreatedTime", String.valueOf(System.currentTimeMillis()));
        });
        on("a1008", "s2000", p -> register(p, null));
        on("a1008", "s004", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            if (user == null) {
                return result("N", "validationMsg", "No such account.");
            }
            return register(p, user);
        });
        on("a1008", "s2047", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            boolean ok = user != null && s(p, "password").equals(user.get("password"));
            return ok ? status("Y") : status("N", "validationMsg", "The password is not correct.");
        });
        on("a1008", "s2126", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            if (user == null) {
                return status("N", "validationMsg", "No such account.");
            }
            if (emailTaken(s(p, "emailId"), user)) {
                return status("N", "validationMsg", "This email is already registered to another account.");
            }
            user.put("fullName", s(p, "personName"));
            putIfGiven(user, "emailId", s(p, "emailId"));
            return status("Y");
        });
        on("a1008", "s2127", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            Map<String, String> referrer = findBy("referralCode", s(p, "referralCode"));
            if (user == null || (!blank(s(p, "referralCode")) && (referrer == null || referrer == user))) {
                return status("N", "validationMsg", "This referral code is not valid.");
            }
            if (referrer != null && !blank(user.get("referredBy"))) {
                return status("N", "validationMsg", "A referral code has already been applied to this account.");
            }
            if (referrer != null) {
                user.put("referredBy", referrer.get("referralCode"));
            }
            if (lng(s(p, "birthDate")) > 0) {
                user.put("birthDate", s(p, "birthDate"));
            }
            return status("Y");
        });
        on("a1008", "s2124", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            if (user == null) {
                return status("N", "validationMsg", "No such account.");
            }
            Map<String, String> referrer = blank(s(p, "referralCode")) ? null : findBy("referralCode", s(p, "referralCode"));
            if (!blank(s(p, "referralCode")) && (referrer == null || referrer == user)) {
                return status("N", "validationMsg", "This referral code is not valid.");
            }
            if (emailTaken(s(p, "emailId"), user)) {
                return status("N", "validationMsg", "This email is already registered to another account.");
            }
            user.put("fullName", s(p, "personName"));
            putIfGiven(user, "emailId", s(p, "emailId"));
            user.put("birthDate", s(p, "birthDate"));
            if (referrer != null && blank(user.get("referredBy"))) {
                user.put("referredBy", referrer.get("referralCode"));
            }
            return status("Y");
        });
        on("a1008", "s2550", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            String phone = digits(s(p, "registeredPhone"));
            String email = s(p, "registeredEmail");
            if (user == null || !((!phone.isEmpty() && phone.equals(digits(user.get("phoneNo"))))
                    || (!email.isEmpty() && email.equalsIgnoreCase(user.get("emailId"))))) {
                return status("N", "validationMsg", "No account is registered with these details.");
            }
            table("users").remove(user);
            return status("Y");
        });
        on("a1008", "s2579", p -> {
            Map<String, String> user = find("users", "personId", s(p, "personId"));
            if (user == null) {
                return status("N", "validationMsg", "Please sign in to see your referrals.");
            }
            List<String> friends = new ArrayList<>();
            for (Map<String, String> friend : table("users")) {
                if (user.get("referralCode").equalsIgnoreCase(friend.get("referredBy"))) {
                    friends.add(row(friend, "fullName", "phoneNo", "emailId"));
                }
            }
            // The total earned is what the user's referral credits add up to.
            double earned = 0;
            for (Map<String, String> credit : table("credits")) {
                if (credit.get("personId").equals(user.get("personId")) && "RC".equals(credit.get("creditType"))) {
                    earned += num(credit.get("amount"));
                }
            }
            Map<String, String> r = rec("status", "Y", "ReferralCode", user.get("referralCode"),
                    "ReferralTotalAmount", String.valueOf(earned));
            r.putAll(referral);
            if (!friends.isEmpty()) {
                r.put("referralList", String.join("##", friends));
            }
            return one(r);
        });
    }

    /** s2000 (user null: sign-up or sign-in by phone, email or social key) and s004 (user given: profile update). */
    private List<Map<String, String>> register(Map<String, String> p, Map<String, String> user) {
        String phone = digits(s(p, "phoneNo"));
        String email = s(p, "emailId");
        boolean isNew = false;
        if (user == null) {
            if (!blank(s(p, "socialKey"))) {
                user = findBy("socialKey", s(p, "socialKey"));
            }
            // An existing account is taken over only through a social sign-in, a phone verified by
            // OTP, a restaurant switch of the signed-in app, or the account's own password.
            boolean proven = !blank(s(p, "socialKey")) || "Y".equals(s(p, "isFromOtpValidation")) || "Y".equals(s(p, "_switchRest"));
            for (String field : new String[]{"phoneNo", "emailId"}) {
                Map<String, String> match = user == null ? findBy(field, "phoneNo".equals(field) ? phone : email) : null;
                if (match != null && !proven && (blank(s(p, "password")) || !s(p, "password").equals(match.get("password")))) {
                    return result("N", "validationMsg", "This " + ("phoneNo".equals(field) ? "phone number" : "email")
                            + " is already registered. Please sign in.");
                }
                user = user == null ? match : user;
            }
            if (user == null) {
                if (phone.isEmpty() && email.isEmpty()) {
                    return result("N", "validationMsg", "Please give a phone number or an email.");
                }
                isNew = true;
                user = rec("personId", String.valueOf(nextId("users", "personId")),
                        "commonUserId", String.valueOf(nextId("users", "commonUserId")), "status", "Y", "debugMode", "N",
                        "referredBy", "", "password", s(p, "password"));
                String letters = s(p, "personFullName").replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
                user.put("referralCode", letters.substring(0, Math.min(3, letters.length())) + user.get("personId"));
                Map<String, String> referrer = blank(s(p, "referalCode")) ? null : findBy("referralCode", s(p, "referalCode"));
                if (referrer != null) {
                    user.put("referredBy", referrer.get("referralCode"));
                }
                user.put("userLoginId", email.isEmpty() ? phone : email);
                table("users").add(user);
            }
        }
        if ("Y".equals(s(p, "activationStatus"))) {
            user.put("status", "Y");
        }
        if ("D".equals(user.get("status"))) {
            return result("N", "validationMsg", "This account has been deactivated.");
        }
        if (emailTaken(email, user)) {
            return result("N", "validationMsg", "This email is already registered to another account.");
        }
        putIfGiven(user, "fullName", s(p, "personFullName"));
        putIfGiven(user, "phoneNo", phone);
        putIfGiven(user, "emailId", email);
        putIfGiven(user, "alternatePhoneNo", s(p, "alternatePhoneNo"));
        putIfGiven(user, "socialKey", s(p, "socialKey"));
        putIfGiven(user, "socialSource", s(p, "socialSource"));
        putIfGiven(user, "photoImage", s(p, "photoImage"));
        putIfGiven(user, "longitude", s(p, "longitude"));
        putIfGiven(user, "latitude", s(p, "latitude"));
        putIfGiven(user, "deviceUid", s(p, "deviceUID"));
        // A restaurant switch sends the saved password in the token's place.
        if (!"Y".equals(s(p, "_switchRest"))) {
            putIfGiven(user, "gcmKey", s(p, "appRegKey"));
        }
        if (lng(s(p, "birthDate")) > 0) {
            user.put("birthDate", s(p, "birthDate"));
        }
        if (blank(user.get("password"))) {
            user.put("password", s(p, "password"));
        }
        return result("Y", "personId", user.get("personId"), "commonUserId", user.get("commonUserId"),
                "custName", s(user, "fullName"), "birthDate", String.valueOf(lng(user.get("birthDate"))),
                "isNewUser", isNew ? "Y" : "N", "emailId", s(user, "emailId"), "phoneNo", s(user, "phoneNo"),
                "userLoginId", s(user, "userLoginId"),
                "userPassword", s(user, "password"), "debugMode", s(user, "debugMode"),
                "masterReferralFeature", master.get("masterReferralFeature"));
    }

    /** The account with this email or phone, else the one created with this login id. */
    private Map<String, String> findLogin(String loginId) {
        Map<String, String> user = findBy("emailId", loginId);
        user = user != null ? user : findBy("phoneNo", loginId);
        return user != null ? user : findBy("userLoginId", loginId);
    }

    /** Email and referral code compare without case, phone numbers by their digits. */
    private Map<String, String> findBy(String field, String value) {
        if (blank(value)) {
            return null;
        }
        for (Map<String, String> user : table("users")) {
            String have = user.get(field);
            boolean same = "phoneNo".equals(field) ? digits(value).equals(digits(have)) : value.equalsIgnoreCase(have);
            if (same) {
                return user;
            }
        }
        return null;
    }

    private boolean emailTaken(String email, Map<String, String> owner) {
        Map<String, String> other = findBy("emailId", email);
        return other != null && other != owner;
    }

    // ---------------------------------------------------------------- delivery addresses (a1008, a1103, a1019)

    private static final String[] ADDRESS_ROW = {"id", "customerId", "title", "instructions", "addressLine1", "addressLine2",
            "addressLine3", "city", "state", "pin", "phone1", "phone2", "oneTimeUse", "deliveryDistance", "restaurantId",
            "addressType", "createdTime", "status", "area", "landmark", "country"};

    private void registerAddresses() {
        on("a1008", "s2044", p -> {
            if (blank(s(p, "AddressLine1")) || (blank(s(p, "City")) && blank(s(p, "Pin")))) {
                return status("N", "validationMsg", "Please enter the street address and the city or zip code.");
            }
            int id = (int) lng(s(p, "deliveryAddressId"));
            Map<String, String> address;
            if (id > 0) {
                address = find("addresses", "id", String.valueOf(id));
                if (address == null) {
                    return status("N", "validationMsg", "This address no longer exists.");
                }
            } else {
                address = rec("id", String.valueOf(nextId("addresses", "id")), "customerId", s(p, "customerId"),
                        "createdTime", String.valueOf(System.currentTimeMillis()));
                table("addresses").add(address);
            }
            String[] keys = {"Title", "Instructions", "AddressLine1", "AddressLine2", "AddressLine3", "City", "State", "Pin",
                    "Phone1", "Phone2", "OneTimeUse", "Country"};
            for (String key : keys) {
                address.put(Character.toLowerCase(key.charAt(0)) + key.substring(1), s(p, key));
            }
            address.put("restaurantId", s(p, "restaurantId"));
            address.put("addressType", s(p, "addressType"));
            address.put("status", blank(s(p, "status")) ? "A" : s(p, "status"));
            address.put("deliveryDistance", String.valueOf(distanceFromRestaurant(address)));
            return status("Y", "deliveryAddressId", address.get("id"));
        });
        on("a1008", "s2041", p -> {
            Map<String, String> address = find("addresses", "id", s(p, "deliveryAddressId"));
            if (address == null) {
                return status("N", "validationMsg", "This address no longer exists.");
            }
            table("addresses").remove(address);
            return status("Y");
        });
        on("a1008", "s2028", p -> {
            boolean corporate = "Y".equals(s(p, "getCorporateAddress"));
            List<String> rows = new ArrayList<>();
            for (Map<String, String> a : table("addresses")) {
                boolean locations = "LOCATIONS".equalsIgnoreCase(a.get("addressType"));
                boolean wanted = corporate ? locations && a.get("restaurantId").equals(s(p, "restaurantId"))
                        : !locations && lng(s(p, "personId")) > 0 && a.get("customerId").equals(s(p, "personId"));
                if (wanted) {
                    rows.add(row(a, ADDRESS_ROW));
                }
            }
            return bag(rows, null);
        });
        on("a1008", "s2562", p -> deliverable(p, find("addresses", "id", s(p, "deliveryAddressId"))));
        on("a1103", "s2562", p -> deliverable(p, rec("pin", s(p, "zipCode"), "addressLine1", s(p, "street"),
                "city", s(p, "city"), "state", s(p, "state"))));
        on("a1019", "s2103", p -> {
            table("contactComments").add(rec("personId", s(p, "personId"), "restaurantId", s(p, "restaurantId"),
                    "purposeCode", s(p, "purposeCode"), "comments", s(p, "comments"),
                    "createdTime", String.valueOf(System.currentTimeMillis())));
            return status("Y");
        });
    }

    /** A restaurant delivers to the zip codes it lists, for orders of at least its minimum. */
    private List<Map<String, String>> deliverable(Map<String, String> p, Map<String, String> address) {
        Map<String, String> restaurant = find("restaurants", "id", s(p, "restaurantId"));
        if (restaurant == null || address == null) {
            return status("N", "validationMsg", "This address could not be found.");
        }
        List<String> zips = Arrays.asList(s(restaurant, "deliveryZips").split(","));
        if (blank(address.get("pin")) || !zips.contains(address.get("pin").trim())) {
            return status("N", "validationMsg", restaurant.get("name") + " does not deliver to this address.");
        }
        double minimum = num(restaurant.get("minDeliveryOrder"));
        if (num(s(p, "orderSubTotal")) < minimum) {
            return status("N", "validationMsg", String.format(Locale.US, "Delivery needs an order of at least %.2f.", minimum));
        }
        return status("Y");
    }

    private long distanceFromRestaurant(Map<String, String> address) {
        Map<String, String> restaurant = find("restaurants", "id", address.get("restaurantId"));
        Map<String, String> to = geo.find(address.get("addressLine1") + " " + address.get("city") + " " + address.get("pin"));
        Map<String, String> from = restaurant == null ? null
                : geo.find(restaurant.get("address") + " " + restaurant.get("city") + " " + restaurant.get("zipCode"));
        return from == null || to == null ? 0 : Math.round(Geo.distance(from, to));
    }

    // ---------------------------------------------------------------- feedback (a1052)

    private static final String[] FEEDBACK_ROW = {"feedbackId", "fullName", "contactNo", "emailId", "feedbackType",
            "feedback", "createdTime", "lastModifiedTime", "personId", "rating", "reply", "replyDate", "linkId",
            "facilityId", "organizationId"};

    private void registerFeedback() {
        on("a1052", "s2387", p -> {
            int[] counts = new int[6];
            int total = 0;
            for (Map<String, String> f : table("feedback")) {
                int rating = (int) lng(f.get("rating"));
                if (f.get("restaurantId").equals(s(p, "restaurantId")) && rating >= 1 && rating <= 5) {
                    counts[rating]++;
                    total++;
                }
            }
            Map<String, String> r = rec("status", "Y", "totalRatingCount", String.valueOf(total));
            for (int i = 1; i <= 5; i++) {
                r.put(String.valueOf(i), String.valueOf(counts[i]));
            }
            return one(r);
        });
        on("a1052", "s2388", p -> {
            Set<String> ratings = new HashSet<>();
            if (!blank(s(p, "ratingNo"))) {
                ratings.addAll(Arrays.asList(s(p, "ratingNo").split("\\s*,\\s*")));
            }
            boolean mine = "Y".equalsIgnoreCase(s(p, "showMyReviews"));
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> f : table("feedback")) {
                if (f.get("restaurantId").equals(s(p, "restaurantId")) && (ratings.isEmpty() || ratings.contains(f.get("rating")))
                        && (!mine || f.get("personId").equals(s(p, "personId")))) {
                    found.add(f);
                }
            }
            found.sort((a, b) -> Long.compare(lng(b.get("createdTime")), lng(a.get("createdTime"))));
            int size = Math.max(1, (int) lng(s(p, "pageSize")));
            int from = (Math.max(1, (int) lng(s(p, "pageNo"))) - 1) * size;
            List<String> rows = new ArrayList<>();
            for (int i = from; i < Math.min(found.size(), from + size); i++) {
                rows.add(row(found.get(i), FEEDBACK_ROW));
            }
            return bag(rows, "Y");
        });
        on("a1052", "s2084", p -> {
            Map<String, String> restaurant = find("restaurants", "id", s(p, "restaurantId"));
            long rating = lng(s(p, "rating"));
            if (restaurant == null) {
                return status("N", "validationMsg", "This restaurant could not be found.");
            }
            if (blank(s(p, "feedback")) && (rating < 1 || rating > 5)) {
                return status("N", "validationMsg", "Please give a rating or write a few words.");
            }
            String now = blank(s(p, "createdTime")) ? String.valueOf(System.currentTimeMillis()) : s(p, "createdTime");
            Map<String, String> f = rec("feedbackId", String.valueOf(nextId("feedback", "feedbackId")),
                    "restaurantId", s(p, "restaurantId"), "fullName", s(p, "fullName"), "contactNo", s(p, "contactNo"),
                    "emailId", s(p, "emailId"), "feedbackType", s(p, "feedbackType"), "feedback", s(p, "feedback"),
                    "createdTime", now, "lastModifiedTime", now, "personId", s(p, "personId"), "rating", s(p, "rating"),
                    "reply", "", "replyDate", "", "linkId", s(p, "linkId"), "facilityId", s(p, "restaurantId"),
                    "organizationId", restaurant.get("orgId"));
            table("feedback").add(f);
            return status("Y", "feedbackId", f.get("feedbackId"));
        });
        on("a1052", "s2085", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> f : table("feedback")) {
                if (f.get("restaurantId").equals(s(p, "restaurantId")) && f.get("personId").equals(s(p, "personId"))
                        && lng(f.get("lastModifiedTime")) > lng(s(p, "lastModifiedTime"))) {
                    rows.add(row(f, FEEDBACK_ROW));
                }
            }
            return bag(rows, "Y");
        });
        on("a1052", "s2391", p -> {
            Map<String, String> f = find("feedback", "feedbackId", s(p, "feedbackId"));
            if (f == null) {
                return status("N", "validationMsg", "This review no longer exists.");
            }
            f.put("feedback", s(p, "feedback"));
            f.put("rating", s(p, "rating"));
            f.put("lastModifiedTime", String.valueOf(System.currentTimeMillis()));
            return bag(Collections.singletonList(row(f, FEEDBACK_ROW)), "Y");
        });
    }

    // ---------------------------------------------------------------- restaurants, schedules, banners, config

    /** Fields 21-25 and 32-37 are the master entries (payment keys, master features), the same in every row. */
    private static final String[] RESTAURANT_ROW = {"id", "orgId", "typeId", "name", "categoryId", "categoryName",
            "displayOrder", "description", "address", "phone", "website", "latitude", "longitude", "city", "state",
            "zipCode", "country", "lastModified", "timeZone", "cuisines", "status", "publicKey", "paymentProcessor",
            "masterBuyGiftcardFeature", "-", "forceUpgradeVersionCode", "tags", "openHours", "-", "-", "closedMessage", "options",
            "masterReferralFeature", "lastUpdated", "extraInfo", "referralEndDate", "featurePaymentGateway", "featureBuffet"};

    private void registerRestaurants() {
        on("a1047", "s2026", p -> {
            long since = lng(s(p, "lastCyncTime"));
            boolean changed = since <= 0;
            for (Map<String, String> r : table("restaurants")) {
                changed |= lng(r.get("lastModified")) > since;
            }
            return one(rec("currentServerTime", String.valueOf(System.currentTimeMillis()),
                    "hasChanges4Rest4MasterApp", changed ? "Y" : "N",
                    "hasChangesForTechProp", since > 0 && lng(master.get("techPropUpdated")) > since ? "Y" : "N"));
        });
        on("a1047", "s2001", p -> {
            long id = lng(s(p, "restaurantId"));
            List<String> rows = new ArrayList<>();
            for (Map<String, String> r : table("restaurants")) {
                if ((id <= 0 || r.get("id").equals(String.valueOf(id)))
                        && (blank(s(p, "filter")) || s(p, "filter").equalsIgnoreCase(r.get("categoryName")))) {
                    Map<String, String> full = new LinkedHashMap<>(master);
                    full.putAll(r);
                    rows.add(row(full, RESTAURANT_ROW));
                }
            }
            return bag(rows, null);
        });
        on("a1047", "s2142", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> r : table("restaurants")) {
                rows.add(r.get("id") + "~" + Json.write(rec("status", r.get("status"))) + "~"
                        + Json.write(rec("closedMessage", s(r, "closedMessage"))));
            }
            return bag(rows, null);
        });
        on("a1047", "s2163", p -> status("Y", "publicKey", master.get("publicKey"),
                "paymentProcessor", master.get("paymentProcessor")));
        on("a1047", "s2556", p -> one(new LinkedHashMap<>(masterConfig)));
        on("a1019", "s2071", p -> {
            Map<String, String> config = restaurantConfig.get(s(p, "restaurantId"));
            return config == null ? new ArrayList<>() : one(new LinkedHashMap<>(config));
        });
        on("a1020", "s2049", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> slot : table("schedules")) {
                if (slot.get("restaurantId").equals(s(p, "restaurantId"))) {
                    rows.add(row(slot, "slotId", "dayId", "startHour", "endHour", "restaurantId", "updatedAt"));
                }
            }
            return bag(rows, null);
        });
        on("a1019", "s2083", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> b : table("banners")) {
                if (b.get("restaurantId").equals(s(p, "restaurantId"))) {
                    rows.add(row(b, "id", "startTime", "endTime", "createdAt", "status", "title", "description",
                            "imageUrl", "bgColor", "textColor", "sortOrder", "priority", "linkUrl", "imageHeight"));
                }
            }
            return bag(rows, "Y");
        });
    }

    // ------------------------------------------ restaurant settings, menu, schedules (start path)

    /** Settings fields a restaurant row may carry, sent under the same names. */
    private static final String[] SETTINGS_FIELDS = {"taxPercent", "deliveryMinutes", "takeawayMinutes", "dineInMinutes",
            "prepTimeCash", "prepTimeDefault", "carryOutSlotCount", "deliverySlotCount", "futureOrderFlag", "walletEnabled", "paymentMode",
            "cashLimit", "cardEnabled", "cashEnabled", "paymentType", "minimumOrder", "deliveryFee", "shippingFee", "minAmount", "paymentKey"};

    private void registerMenu() {
        // restaurant settings (RestaurantSettingsService): one keyed record per restaurant, 0 = all
        on("a1047", "s2558", p -> {
            long id = lng(s(p, "restaurantId"));
            List<Map<String, String>> records = new ArrayList<>();
            for (Map<String, String> r : table("restaurants")) {
                if (id <= 0 || r.get("id").equals(String.valueOf(id))) {
                    Map<String, String> out = rec("restaurantId", r.get("id"), "restaurantName", r.get("name"),
                            "address", r.get("address"), "city", r.get("city"), "state", r.get("state"),
                            "zipCode", r.get("zipCode"), "country", r.get("country"), "phoneNumber", r.get("phone"),
                            "closeText", s(r, "closedMessage"), "paymentProcessor", master.get("paymentProcessor"));
                    for (String f : SETTINGS_FIELDS) {
                        putIfGiven(out, f, r.get(f));
                    }
                    // the restaurant's currency symbol, which the app keeps with these settings
                    putIfGiven(out, "currency", restaurantConfig.getOrDefault(r.get("id"), new HashMap<>()).get("CURRENCY_SYMBOL"));
                    // the most tip a customer may give, and the delivery charge tiers (by zip, then by distance)
                    putIfGiven(out, "maxTip", r.get("maxTip"));
                    putIfGiven(out, "deliveryCharges", r.get("deliveryCharges"));
                    records.add(out);
                }
            }
            return records;
        });
        // menu categories (PriceLabelRepo): categoryId~name~usageType~calendarId~menuType~label1~label2~label3~imageFile
        on("a1019", "s2072", p -> {
            List<String> rows = new ArrayList<>();
            for (String category : categories(s(p, "restaurantId"))) {
                Map<String, String> first = null;
                for (Map<String, String> m : table("menu")) {
                    if (m.get("restaurantId").equals(s(p, "restaurantId")) && category.equals(m.get("categoryName"))) {
                        first = m;
                        break;
                    }
                }
                rows.add(categoryId(s(p, "restaurantId"), category) + "~" + category + "~" + first.get("usageType")
                        + "~0~N~" + s(first, "label1") + "~" + s(first, "label2") + "~" + s(first, "label3") + "~");
            }
            return bag(rows, null);
        });
        // menu items (MenuRepo): menuId~categoryId~name~actualValue~description~imageFile~label1~price1~label2~price2~price3~validFrom~validTo~minQuantity~maxQuantity
        on("a1019", "s2073", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> m : table("menu")) {
                if (m.get("restaurantId").equals(s(p, "restaurantId"))) {
                    rows.add(m.get("id") + "~" + categoryId(s(p, "restaurantId"), m.get("categoryName")) + "~" + m.get("name")
                            + "~" + m.get("actualValue") + "~" + s(m, "description") + "~~" + s(m, "label1") + "~" + m.get("price")
                            + "~" + s(m, "label2") + "~" + s(m, "price2") + "~" + s(m, "price3") + "~0~0~" + s(m, "minQuantity") + "~" + s(m, "maxQuantity"));
                }
            }
            return bag(rows, null);
        });
        // option groups (MenuOptionRepo): groupId~menuId~priceLabel~question~singleSelection~dishCount~name~price~...
        on("a1019", "s2074", p -> {
            Set<String> menuIds = new HashSet<>();
            for (Map<String, String> m : table("menu")) {
                if (m.get("restaurantId").equals(s(p, "restaurantId"))) {
                    menuIds.add(m.get("id"));
                }
            }
            Map<String, StringBuilder> groups = new LinkedHashMap<>();
            for (Map<String, String> o : table("options")) {
                if (menuIds.contains(o.get("menuId"))) {
                    String key = o.get("menuId") + "/" + o.get("groupName");
                    if (!groups.containsKey(key)) {
                        groups.put(key, new StringBuilder(o.get("id") + "~" + o.get("menuId") + "~~" + o.get("groupName")
                                + "~" + ("Y".equals(o.get("single")) ? "Y" : "N") + "~" + (blank(o.get("dishCount")) ? "0" : o.get("dishCount"))));
                    }
                    groups.get(key).append("~").append(o.get("name")).append("~").append(o.get("price"));
                }
            }
            List<String> rows = new ArrayList<>();
            for (StringBuilder g : groups.values()) {
                rows.add(g.toString());
            }
            return bag(rows, null);
        });
        // schedules with their hours (WeekdayMatcher): the s2049 slot fields, then name~open~close~Mon..Sun~dineIn~takeaway~delivery~leadMinutes
        on("a1020", "s2050", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> slot : table("schedules")) {
                if (slot.get("restaurantId").equals(s(p, "restaurantId"))) {
                    String days = blank(slot.get("weekdays")) ? "YYYYYYY" : slot.get("weekdays");
                    StringBuilder row = new StringBuilder(row(slot, "slotId", "dayId", "startHour", "endHour", "restaurantId", "updatedAt"));
                    row.append('~').append(s(slot, "name"))
                            .append('~').append(String.format(Locale.US, "%02d:00", lng(slot.get("startHour"))))
                            .append('~').append(String.format(Locale.US, "%02d:00", lng(slot.get("endHour"))));
                    for (char d : days.toCharArray()) {
                        row.append('~').append(d);
                    }
                    row.append('~').append(blank(slot.get("dineIn")) ? "Y" : slot.get("dineIn"))
                            .append('~').append(blank(slot.get("takeaway")) ? "Y" : slot.get("takeaway"))
                            .append('~').append(blank(slot.get("delivery")) ? "Y" : slot.get("delivery"))
                            .append('~').append(lng(slot.get("leadMinutes")));
                    rows.add(row.toString());
                }
            }
            return bag(rows, null);
        });
    }

    /** The restaurant's menu categories in menu order. */
    private List<String> categories(String restaurantId) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> m : table("menu")) {
            if (m.get("restaurantId").equals(restaurantId) && !names.contains(m.get("categoryName"))) {
                names.add(m.get("categoryName"));
            }
        }
        return names;
    }

    /** A category's id: restaurant id * 100 + its place in the menu. */
    private long categoryId(String restaurantId, String category) {
        return lng(restaurantId) * 100 + categories(restaurantId).indexOf(category) + 1;
    }

    // ---------------------------------------------------------------- order comments (a1024)

    private static final String[] COMMENT_ROW = {"commentId", "orderId", "comment", "createTime", "status"};

    private void registerComments() {
        on("a1024", "s005", p -> {
            Map<String, String> c = find("comments", "commentId", s(p, "commentId"));
            return c != null && "A".equals(c.get("status")) ? status("Y") : status("N", "validationMsg", "This comment is closed.");
        });
        on("a1024", "s2013", p -> {
            Map<String, String> c = find("comments", "commentId", s(p, "commentId"));
            if (c == null || !"A".equals(c.get("status"))) {
                return status("N", "validationMsg", "This comment is closed.");
            }
            c.put("comment", s(p, "comment"));
            return status("Y");
        });
        on("a1024", "s2014", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : table("comments")) {
                if (c.get("orderId").equals(s(p, "orderId"))) {
                    rows.add(row(c, COMMENT_ROW));
                }
            }
            return bag(rows, null);
        });
        on("a1024", "s1065", p -> {
            Map<String, String> c = find("comments", "commentId", s(p, "commentId"));
            return c == null ? status("N", "validationMsg", "This comment no longer exists.")
                    : status("Y", "commentData", row(c, COMMENT_ROW));
        });
        on("a1024", "s1058", p -> {
            if (find("orders", "serverOrderId", s(p, "orderId")) == null) {
                return status("N", "validationMsg", "This order could not be found.");
            }
            if (blank(s(p, "comment"))) {
                return status("N", "validationMsg", "Please write a comment.");
            }
            Map<String, String> c = rec("commentId", String.valueOf(nextId("comments", "commentId")), "orderId", s(p, "orderId"),
                    "comment", s(p, "comment"), "createTime", s(p, "createTime"), "status", "A");
            table("comments").add(c);
            return status("Y", "orderCommentId", c.get("commentId"));
        });
    }

    // ---------------------------------------------------------------- orders (a1022)

    /** Field 21 tells whether 22-23 are payment status and comment ("P") or card number and type. */
    private static final String[] ORDER_ROW = {"serverOrderId", "restaurantId", "branchId", "customerId", "itemCount",
            "orderStatus", "expDelivery", "totalAmount", "tipAmount", "taxAmount", "discountAmount", "orderTime",
            "orderType", "frCode", "frComments", "comments", "loyaltyPointConsumed", "creditApplied", "cardConvFees",
            "receiptEmail", "smsPermission", "payInfo", "pay1", "pay2", "paymentTransId", "-", "deliveryCharges",
            "loyaltiDiscount", "deliveryAddressId", "favouriteOrder", "serviceCharge", "underValueDeliveryCharge",
            "delDistance", "favouriteOrderTag", "displayOrderId"};
    private static final String[] ORDER_LISTS = {"menuIds", "menuQtys", "prices", "priceLabels", "orderDetailOptions",
            "orderNotes", "menuNames", "categoryNames", "menuUsageTypes", "actualValues", "loyaltyAmntApplied",
            "closedDealMenuStatus"};

    private void registerOrders() {
        on("a1022", "s003", this::placeOrder);
        on("a1022", "s2021", p -> {
            boolean everywhere = "Y".equals(s(p, "isFromMasterSearch"));
            Set<String> known = new HashSet<>(Arrays.asList(s(p, "orderIds").split("~")));
            List<String> rows = new ArrayList<>();
            for (Map<String, String> o : table("orders")) {
                boolean customer = (lng(s(p, "customerId")) > 0 && o.get("customerId").equals(s(p, "customerId")))
                        || (lng(s(p, "commonUserId")) > 0 && s(p, "commonUserId").equals(o.get("commonUserId")));
                if (customer && (everywhere || o.get("restaurantId").equals(s(p, "restaurantId")))
                        && !known.contains(o.get("serverOrderId"))) {
                    rows.add(orderRow(o));
                }
            }
            return bag(rows, null);
        });
        on("a1022", "s2012", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> o : table("orders")) {
                if (o.get("customerId").equals(s(p, "customerId"))
                        && ("0".equals(s(p, "restaurantId")) || o.get("restaurantId").equals(s(p, "restaurantId")))) {
                    rows.add(row(o, "serverOrderId", "orderStatus"));
                }
            }
            return bag(rows, null);
        });
        on("a1022", "s2042", p -> {
            Map<String, String> o = find("orders", "serverOrderId", s(p, "orderId"));
            if (o == null) {
                return status("N", "validationMsg", "This order could not be found.");
            }
            o.put("confirmed", "Y");
            return status("Y");
        });
        on("a1022", "s2038", p -> {
            Map<String, String> o = find("orders", "serverOrderId", s(p, "orderId"));
            if (o == null) {
                return status("N", "validationMsg", "This order could not be found.");
            }
            if ("Y".equals(s(p, "payByCard"))) {
                String declined = chargeCard(o, p);
                if (declined != null) {
                    return status("N", "paymentStatus", "failed", "paymentComment", declined, "paymentTransId", "");
                }
            }
            o.put("orderStatus", "OP");
            o.put("orderDelStatus", "DOR");
            return status("Y", "paymentStatus", s(o, "paymentStatus"), "paymentComment", s(o, "paymentComment"),
                    "paymentTransId", s(o, "paymentTransId"), "loyaltyPointEarned", loyaltyPoints(o), "referralCreditAmount", "0");
        });
        on("a1022", "s2036", p -> {
            Map<String, String> o = find("orders", "serverOrderId", s(p, "orderId"));
            if (o == null) {
                return status("N", "validationMsg", "This order could not be found.");
            }
            o.put("favouriteOrder", s(p, "favouriteOrder"));
            o.put("favouriteOrderTag", s(p, "favouriteOrderTag"));
            return status("Y");
        });
        on("a1022", "s2557", p -> {
            Map<String, String> o = find("orders", "serverOrderId", s(p, "orderId"));
            return o == null ? status("N", "validationMsg", "This order could not be found.")
                    : status("Y", "orderStatus", o.get("orderStatus"), "orderDelStatus", s(o, "orderDelStatus"));
        });
        on("a1022", "s2018", p -> {
            long at = lng(s(p, "validateTime"));
            for (Map<String, String> code : table("frCodes")) {
                if (code.get("code").equalsIgnoreCase(s(p, "frCode")) && code.get("restaurantId").equals(s(p, "restaurantId"))
                        && at >= lng(code.get("validFrom")) && at <= lng(code.get("validTo"))) {
                    return status("Y", "frTitle", code.get("title"));
                }
            }
            return status("N", "validationMsg", "This code is not valid here.");
        });
        on("a1022", "s2022", p -> {
            Map<String, String> o = find("orders", "serverOrderId", s(p, "orderId"));
            if (o == null || blank(o.get("menuIds"))) {
                return new ArrayList<>();
            }
            Map<String, String> r = rec("status", "Y");
            for (String list : new String[]{"menuIds", "menuQtys", "prices", "priceLabels", "orderNotes", "menuNames",
                    "categoryNames", "menuUsageTypes", "actualValues"}) {
                r.put(list, o.get(list));
            }
            List<String> lines = new ArrayList<>();
            for (String line : o.get("orderDetailOptions").split("~", -1)) {
                lines.add(optionsForReload(line));
            }
            r.put("menuOptions", String.join("~", lines));
            return one(r);
        });
    }

    private List<Map<String, String>> placeOrder(Map<String, String> p) {
        Map<String, String> restaurant = find("restaurants", "id", s(p, "restaurantId"));
        if (restaurant == null) {
            return result("N", "validationMsg", "This restaurant is not taking orders.");
        }
        if (!"Y".equals(restaurant.get("status"))) {
            return result("N", "validationMsg", blank(restaurant.get("closedMessage"))
                    ? restaurant.get("name") + " is closed now." : restaurant.get("closedMessage"));
        }
        if (blank(s(p, "menuIds"))) {
            return result("N", "validationMsg", "Your order has no items.");
        }
        String[] menuIds = s(p, "menuIds").split("~");
        for (String menuId : menuIds) {
            Map<String, String> item = find("menu", "id", menuId);
            if (item == null || !item.get("restaurantId").equals(restaurant.get("id"))) {
                return result("N", "validationMsg", "An item in your order is no longer on the menu.");
            }
        }
        long customerId = lng(s(p, "customerId"));
        if (customerId <= 0 && blank(s(p, "guestUserPhone")) && blank(s(p, "guestUserEmailId"))) {
            return result("N", "validationMsg", "Please sign in or give a phone number or email.");
        }
        long slotMs = lng(master.get("slotMinutes")) * 60000L;
        long slot = lng(s(p, "expDelivery")) / slotMs;
        int inSlot = 0;
        for (Map<String, String> o : table("orders")) {
            if (slot > 0 && o.get("restaurantId").equals(restaurant.get("id")) && lng(o.get("expDelivery")) / slotMs == slot) {
                inSlot++;
            }
        }
        if (inSlot >= lng(restaurant.get("maxOrdersPerSlot"))) {
            return result("N", "validationMsg", "This time is fully booked. Please choose another time.");
        }
        Map<String, String> user = find("users", "personId", String.valueOf(customerId));
        int displayId = 1000;
        for (Map<String, String> o : table("orders")) {
            if (o.get("restaurantId").equals(restaurant.get("id"))) {
                displayId = Math.max(displayId, (int) lng(o.get("displayOrderId")));
            }
        }
        Map<String, String> o = rec("serverOrderId", String.valueOf(nextId("orders", "serverOrderId")),
                "displayOrderId", String.valueOf(displayId + 1), "restaurantId", restaurant.get("id"), "branchId", restaurant.get("id"),
                "customerId", String.valueOf(Math.max(customerId, 0)), "commonUserId", user == null ? "0" : user.get("commonUserId"),
                "itemCount", String.valueOf(menuIds.length), "orderStatus", blank(s(p, "orderStatus")) ? "OP" : s(p, "orderStatus"),
                "orderDelStatus", s(p, "orderDelStatus"), "expDelivery", s(p, "expDelivery"), "totalAmount", s(p, "totalAmt"),
                "tipAmount", s(p, "tipAmt"), "taxAmount", s(p, "taxAmt"), "discountAmount", s(p, "discountAmt"),
                "orderTime", blank(s(p, "orderDate")) ? String.valueOf(System.currentTimeMillis()) : s(p, "orderDate"));
        for (String key : new String[]{"orderType", "frCode", "frComments", "comments", "loyaltyPointConsumed", "creditApplied",
                "cardConvFees", "receiptEmail", "smsPermission", "cardType", "deliveryCharges", "loyaltiDiscount",
                "deliveryAddressId", "favouriteOrder", "serviceCharge", "underValueDeliveryCharge", "delDistance",
                "favouriteOrderTag", "deliveryType", "asapFlag", "tipInCash", "guestUserPhone", "guestUserEmailId",
                "guestUserName", "giftEmailId", "giftMobile", "giftMessage", "dineInNumberofGuest", "zipcode", "appliedCouponId"}) {
            o.put(key, s(p, key));
        }
        for (String list : ORDER_LISTS) {
            o.put(list, s(p, list));
        }
        if (!blank(s(p, "token")) || !blank(s(p, "cardNumber"))) {
            String declined = chargeCard(o, p);
            if (declined != null) {
                return result("N", "validationMsg", declined);
            }
        }
        String unpaid = payCredit(o, p);
        if (unpaid != null) {
            return result("N", "validationMsg", unpaid);
        }
        table("orders").add(o);
        creditCashback(o);
        boolean firstOrder = true;
        for (Map<String, String> other : table("orders")) {
            firstOrder &= other == o || !other.get("customerId").equals(o.get("customerId"));
        }
        boolean referred = user != null && firstOrder && !blank(user.get("referredBy"));
        if (referred) {
            addCredit(o.get("customerId"), "-1", referral.get("RefCustFrndDis"), "RC", "Referral credit");
            Map<String, String> referrer = findBy("referralCode", user.get("referredBy"));
            if (referrer != null) {
                addCredit(referrer.get("personId"), "-1", referral.get("RefCustDis"), "RC", "Referral credit");
            }
        }
        return result("Y", "orderId", o.get("serverOrderId"), "displayOrderId", o.get("displayOrderId"),
                "customerId", o.get("customerId"), "paymentStatus", s(o, "paymentStatus"), "paymentComment", s(o, "paymentComment"),
                "paymentTransId", s(o, "paymentTransId"), "loyaltyPointEarned", loyaltyPoints(o),
                "referralCreditAmount", referred ? String.valueOf((int) num(referral.get("RefCustFrndDis"))) : "0");
    }

    /**
     * A card token is taken as paid. A card number must pass the Luhn check, with a cvc of 3 or 4
     * digits and an expiry not in the past. Returns null when paid, else why the card was declined.
     * Only the last four digits are kept.
     */
    private String chargeCard(Map<String, String> o, Map<String, String> p) {
        if (blank(s(p, "token"))) {
            String number = digits(s(p, "cardNumber"));
            java.util.Calendar now = java.util.Calendar.getInstance();
            long year = lng(s(p, "expYear")) < 100 ? 2000 + lng(s(p, "expYear")) : lng(s(p, "expYear"));
            long month = lng(s(p, "expMonth"));
            if (number.length() < 12 || !luhn(number)) {
                return "The card number is not valid.";
            }
            if (!digits(s(p, "cvc")).equals(s(p, "cvc")) || s(p, "cvc").length() < 3 || s(p, "cvc").length() > 4) {
                return "The card's security code is not valid.";
            }
            if (month < 1 || month > 12 || year * 12 + month < now.get(java.util.Calendar.YEAR) * 12L + now.get(java.util.Calendar.MONTH) + 1) {
                return "The card has expired.";
            }
            o.put("cardNumber", "************" + number.substring(number.length() - 4));
        }
        o.put("cardType", s(p, "cardType"));
        o.put("paymentStatus", "succeeded");
        o.put("paymentComment", "Paid by card");
        o.put("paymentTransId", "txn_" + o.get("serverOrderId"));
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private String loyaltyPoints(Map<String, String> o) {
        return lng(o.get("customerId")) > 0
                ? String.valueOf((int) Math.floor(num(o.get("totalAmount")) * num(master.get("loyaltyPointsPerDollar")))) : "0";
    }

    private String orderRow(Map<String, String> o) {
        Map<String, String> r = new LinkedHashMap<>(o);
        boolean paid = !blank(o.get("paymentStatus"));
        r.put("payInfo", paid ? "P" : "C");
        r.put("pay1", paid ? o.get("paymentStatus") : s(o, "cardNumber"));
        r.put("pay2", paid ? s(o, "paymentComment") : s(o, "cardType"));
        return row(r, ORDER_ROW);
    }

    /**
     * An order line's options as placed ("optionId_name_price_qty#...") become the reload form
     * ("optionId_name_price_groupName#..."); a line without options is "null".
     */
    private String optionsForReload(String line) {
        List<String> out = new ArrayList<>();
        for (String entry : line.split("#")) {
            if (blank(entry)) {
                continue;
            }
            String[] f = entry.split("_", -1);
            Map<String, String> option = find("options", "id", f[0]);
            out.add(f[0] + "_" + (f.length > 1 ? f[1] : "") + "_" + (f.length > 2 ? f[2] : "") + "_"
                    + (option == null ? "" : option.get("groupName")));
        }
        return out.isEmpty() ? "null" : String.join("#", out);
    }

    // ---------------------------------------------------------------- coupons, loyalty, credits, gift cards (a1060-a1063)

    private static final String[] COUPON_ROW = {"couponId", "restaurantId", "code", "type", "title", "description",
            "discountType", "discountValue", "maxDiscount", "userType", "expiryTime", "remaining", "restaurantName",
            "allRestaurants", "countryCode"};

    private void registerPromotions() {
        // coupons listed for the restaurant (or every restaurant), the given ids, or the user's wallet
        on("a1060", "s2601", p -> {
            long customerId = lng(s(p, "customerId"));
            Set<String> ids = new HashSet<>(Arrays.asList(s(p, "couponIds").split("~")));
            boolean everywhere = "Y".equals(s(p, "isFromMasterSearch"));
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : table("coupons")) {
                boolean wanted = blank(s(p, "couponIds")) ? "Y".equals(c.get("listed")) || inWallet(customerId, c) : ids.contains(c.get("couponId"));
                boolean here = everywhere || "0".equals(c.get("restaurantId")) || c.get("restaurantId").equals(s(p, "restaurantId"));
                boolean usable = !expired(c) && remainingUses(c, customerId) > 0;
                if (wanted && here && (usable || !"Y".equals(s(p, "activeOnly")))) {
                    rows.add(couponRow(c, customerId));
                }
            }
            return bag(rows, null);
        });
        on("a1060", "s2602", p -> {
            long customerId = lng(s(p, "customerId"));
            Map<String, String> c = null;
            for (Map<String, String> coupon : table("coupons")) {
                c = coupon.get("code").equalsIgnoreCase(s(p, "couponCode")) ? coupon : c;
            }
            if (c == null) {
                return status("N", "validationMsg", "This coupon code is not valid.");
            }
            if (!"0".equals(c.get("restaurantId")) && lng(s(p, "restaurantId")) > 0 && !c.get("restaurantId").equals(s(p, "restaurantId"))) {
                return status("N", "validationMsg", "This coupon is not valid at this restaurant.");
            }
            if (expired(c)) {
                return status("N", "validationMsg", "This coupon has expired.");
            }
            if ("C".equals(c.get("userType")) && customerId <= 0) {
                return status("N", "validationMsg", "Please sign in to use this coupon.");
            }
            if (remainingUses(c, customerId) <= 0) {
                return status("N", "validationMsg", "You have already used this coupon.");
            }
            addToWallet(customerId, c);
            return status("Y", "couponData", couponRow(c, customerId));
        });
        on("a1060", "s2603", p -> {
            long customerId = lng(s(p, "customerId"));
            for (Map<String, String> c : table("coupons")) {
                if ("Y".equals(c.get("fbLike")) && !expired(c)
                        && ("0".equals(c.get("restaurantId")) || c.get("restaurantId").equals(s(p, "restaurantId")))) {
                    if ("Y".equals(s(p, "claim"))) {
                        addToWallet(customerId, c);
                    }
                    return status("Y", "couponData", couponRow(c, customerId));
                }
            }
            return status("N", "validationMsg", "There is no Facebook offer here now.");
        });
        on("a1060", "s2604", p -> {
            table("shares").add(rec("customerId", s(p, "customerId"), "restaurantId", s(p, "restaurantId"),
                    "source", s(p, "source"), "time", String.valueOf(System.currentTimeMillis())));
            return status("Y");
        });

        // loyalty: points from grants and orders, less the points redeemed on orders
        on("a1061", "s2611", p -> {
            Map<String, String> user = find("users", "personId", s(p, "customerId"));
            if (user == null) {
                return status("N", "validationMsg", "Please sign in to collect loyalty points.");
            }
            long balance = points(user.get("personId"), s(p, "restaurantId"), false);
            double minimum = num(master.get("loyaltyMinSubtotal"));
            String message = balance >= lng(master.get("loyaltyRedeemPoints")) && num(s(p, "subTotal")) < minimum
                    ? String.format(Locale.US, "Loyalty points can be redeemed on orders of $%.2f or more.", minimum) : "";
            return status("Y", "memberCode", "M" + user.get("commonUserId"), "pointBalance", String.valueOf(balance),
                    "redeemThreshold", master.get("loyaltyRedeemPoints"), "redeemValue", master.get("loyaltyRedeemValue"),
                    "rewardAmount", master.get("loyaltyRedeemValue"), "rewardMessage", message, "details", loyaltyInfo());
        });
        on("a1061", "s2612", p -> {
            Map<String, String> user = find("users", "personId", s(p, "customerId"));
            String restaurantId = lng(s(p, "restaurantId")) > 0 ? s(p, "restaurantId") : null;
            return status("Y", "availablePoints", user == null ? "0" : String.valueOf(points(user.get("personId"), restaurantId, false)),
                    "expiringPoints", user == null ? "0" : String.valueOf(points(user.get("personId"), restaurantId, true)),
                    "infoText", loyaltyInfo(), "targetPoints", master.get("loyaltyRedeemPoints"),
                    "spendPerPoint", String.format(Locale.US, "%.2f", 1 / num(master.get("loyaltyPointsPerDollar"))),
                    "creditAmount", String.format(Locale.US, "%.2f", num(master.get("loyaltyRedeemValue"))));
        });
        on("a1061", "s2613", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> r : table("restaurants")) {
                long available = points(s(p, "customerId"), r.get("id"), false);
                if (available > 0) {
                    rows.add(r.get("id") + "~" + available + "~" + points(s(p, "customerId"), r.get("id"), true));
                }
            }
            return bag(rows, null);
        });

        // store credits not expired
        on("a1062", "s2621", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> c : table("credits")) {
                if (c.get("personId").equals(s(p, "customerId")) && !creditExpired(c)) {
                    rows.add(row(c, "restaurantId", "amount", "usedAmount", "creditType", "createdTime", "expiryDate", "note", "creditId"));
                }
            }
            return bag(rows, null);
        });

        // gift cards: on sale, recharge amounts, recharge, buy, history; vouchers
        on("a1063", "s2631", p -> {
            List<String> rows = new ArrayList<>();
            for (Map<String, String> g : table("giftCardOffers")) {
                if (lng(s(p, "restaurantId")) <= 0 || g.get("restaurantId").equals(s(p, "restaurantId"))) {
                    Map<String, String> r = find("restaurants", "id", g.get("restaurantId"));
                    Map<String, String> out = new LinkedHashMap<>(g);
                    out.put("restaurantName", r == null ? "" : r.get("name"));
                    rows.add(row(out, "restaurantName", "description", "price", "discountedPrice", "remainingQty",
                            "physicalCouponText", "customNote", "restaurantId"));
                }
            }
            return bag(rows, null);
        });
        on("a1063", "s2632", p -> {
            Map<String, String> card = find("giftCards", "code", s(p, "gcCode").toUpperCase(Locale.US));
            if (card == null) {
                return status("N", "validationMsg", "This gift card code is not valid.");
            }
            List<String> amounts = new ArrayList<>();
            for (Map<String, String> d : table("rechargeDeals")) {
                if (d.get("restaurantId").equals(card.get("restaurantId"))) {
                    amounts.add(d.get("amount"));
                }
            }
            return status("Y", "amounts", String.join("~", amounts));
        });
        on("a1063", "s2633", p -> {
            Map<String, String> card = find("giftCards", "code", s(p, "gcCode").toUpperCase(Locale.US));
            if (card == null) {
                return status("N", "validationMsg", "This gift card code is not valid.");
            }
            if (blank(s(p, "token"))) {
                return status("N", "validationMsg", "The payment did not go through.");
            }
            if (num(s(p, "amount")) <= 0) {
                return status("N", "validationMsg", "Please enter an amount to load.");
            }
            addGiftCardTx(card.get("code"), "A", num(s(p, "amount")), "Loaded by card " + s(p, "cardNumber"));
            return status("Y", "balance", String.format(Locale.US, "%.2f", giftCardBalance(card.get("code"))));
        });
        on("a1063", "s2634", p -> {
            if (blank(s(p, "token"))) {
                return status("N", "validationMsg", "The payment did not go through.");
            }
            double value = num(s(p, "gcAmount"));
            if (value <= 0 || blank(s(p, "toEmailIds"))) {
                return status("N", "validationMsg", "Please choose a gift card and who gets it.");
            }
            Map<String, String> offer = null;
            for (Map<String, String> g : table("giftCardOffers")) {
                if (offer == null && num(g.get("price")) == value && (lng(s(p, "restaurantId")) <= 0 || g.get("restaurantId").equals(s(p, "restaurantId")))) {
                    offer = g;
                }
            }
            if (offer == null || lng(offer.get("remainingQty")) < s(p, "toEmailIds").split(",").length) {
                return status("N", "validationMsg", "This gift card is sold out.");
            }
            List<String> codes = new ArrayList<>();
            for (String email : s(p, "toEmailIds").split(",")) {
                String code = "GC" + (1001 + table("giftCards").size());
                table("giftCards").add(rec("code", code, "restaurantId", s(p, "restaurantId"), "ownerId", s(p, "customerId"),
                        "buyerEmail", s(p, "buyerEmail"), "toEmail", email.trim(), "createdTime", String.valueOf(System.currentTimeMillis())));
                addGiftCardTx(code, "A", value, "Bought by " + s(p, "buyerEmail"));
                codes.add(code);
            }
            offer.put("remainingQty", String.valueOf(lng(offer.get("remainingQty")) - codes.size()));
            return status("Y", "paymentStatus", "D", "gcCode", String.join(",", codes));
        });
        on("a1063", "s2635", p -> {
            Map<String, String> card = find("giftCards", "code", s(p, "gcCode").toUpperCase(Locale.US));
            if (card == null) {
                return status("N", "validationMsg", "This gift card code is not valid.");
            }
            List<String> rows = new ArrayList<>();
            for (Map<String, String> t : table("giftCardTx")) {
                if (t.get("code").equals(card.get("code"))) {
                    rows.add(row(t, "kind", "amount", "usedAmount", "time", "note", "txId"));
                }
            }
            Map<String, String> r = bag(rows, "Y").get(0);
            r.put("balance", String.format(Locale.US, "%.2f", giftCardBalance(card.get("code"))));
            return one(r);
        });
        on("a1063", "s2636", p -> {
            if (blank(s(p, "token"))) {
                return status("N", "validationMsg", "The payment did not go through.");
            }
            if (num(s(p, "totalAmt")) <= 0 || blank(s(p, "buyerEmail"))) {
                return status("N", "validationMsg", "Please give the voucher's amount and your email.");
            }
            String code = "V" + (5000 + table("vouchers").size() + 1);
            table("vouchers").add(rec("code", code, "restaurantId", s(p, "restaurantId"), "amount", s(p, "totalAmt"),
                    "buyerName", s(p, "buyerName"), "buyerEmail", s(p, "buyerEmail"), "buyerMobile", s(p, "buyerMobile"),
                    "customerId", s(p, "customerId"), "time", String.valueOf(System.currentTimeMillis())));
            return status("Y", "paymentStatus", "D", "voucherCode", code);
        });
    }

    private String couponRow(Map<String, String> c, long customerId) {
        Map<String, String> out = new LinkedHashMap<>(c);
        Map<String, String> r = find("restaurants", "id", c.get("restaurantId"));
        out.put("remaining", String.valueOf(remainingUses(c, customerId)));
        out.put("restaurantName", r == null ? "All restaurants" : r.get("name"));
        out.put("allRestaurants", "0".equals(c.get("restaurantId")) ? "1" : "0");
        out.put("countryCode", r == null ? "" : s(r, "countryCode"));
        return row(out, COUPON_ROW);
    }

    private static boolean expired(Map<String, String> coupon) {
        return lng(coupon.get("expiryTime")) > 0 && lng(coupon.get("expiryTime")) < System.currentTimeMillis();
    }

    /** The coupon's uses left for the customer: its limit less the customer's orders that used it. */
    private long remainingUses(Map<String, String> coupon, long customerId) {
        long used = 0;
        for (Map<String, String> o : table("orders")) {
            if (customerId > 0 && String.valueOf(customerId).equals(o.get("customerId")) && coupon.get("couponId").equals(o.get("appliedCouponId"))) {
                used++;
            }
        }
        return lng(coupon.get("usageLimit")) - used;
    }

    private boolean inWallet(long customerId, Map<String, String> coupon) {
        for (Map<String, String> w : table("couponWallet")) {
            if (w.get("personId").equals(String.valueOf(customerId)) && w.get("couponId").equals(coupon.get("couponId"))) {
                return true;
            }
        }
        return false;
    }

    private void addToWallet(long customerId, Map<String, String> coupon) {
        if (customerId > 0 && !inWallet(customerId, coupon)) {
            table("couponWallet").add(rec("personId", String.valueOf(customerId), "couponId", coupon.get("couponId")));
        }
    }

    private String loyaltyInfo() {
        return String.format(Locale.US, "Get %s point for every $1 spent. Every %s points give $%.2f off an order.",
                master.get("loyaltyPointsPerDollar"), master.get("loyaltyRedeemPoints"), num(master.get("loyaltyRedeemValue")));
    }

    /**
     * The customer's points at the restaurant (every restaurant for null): granted points and
     * points earned on orders not cancelled, less the points redeemed on orders. Points expire
     * after loyaltyExpiryDays (0: never); expiringOnly counts those expiring within 30 days.
     */
    private long points(String personId, String restaurantId, boolean expiringOnly) {
        long days = lng(master.get("loyaltyExpiryDays"));
        long now = System.currentTimeMillis();
        long total = 0;
        List<Map<String, String>> earned = new ArrayList<>();
        for (Map<String, String> g : table("loyalty")) {
            earned.add(rec("personId", g.get("personId"), "restaurantId", g.get("restaurantId"), "points", g.get("points"), "time", g.get("time")));
        }
        for (Map<String, String> o : table("orders")) {
            if (!"OCL".equals(o.get("orderStatus"))) {
                earned.add(rec("personId", o.get("customerId"), "restaurantId", o.get("restaurantId"), "points", loyaltyPoints(o),
                        "time", o.get("orderTime"), "used", s(o, "loyaltyPointConsumed")));
            }
        }
        for (Map<String, String> e : earned) {
            if (!e.get("personId").equals(personId) || (restaurantId != null && !e.get("restaurantId").equals(restaurantId))) {
                continue;
            }
            long age = now - lng(e.get("time"));
            boolean gone = days > 0 && age > days * 86400000L;
            boolean expiring = days > 0 && !gone && age > (days - 30) * 86400000L;
            total += gone || (expiringOnly && !expiring) ? 0 : lng(e.get("points"));
            total -= expiringOnly ? 0 : lng(e.get("used"));
        }
        return Math.max(0, total);
    }

    private static boolean creditExpired(Map<String, String> credit) {
        return lng(credit.get("expiryDate")) > 0 && lng(credit.get("expiryDate")) < System.currentTimeMillis();
    }

    private void addGiftCardTx(String code, String kind, double amount, String note) {
        table("giftCardTx").add(rec("txId", String.valueOf(nextId("giftCardTx", "txId")), "code", code, "kind", kind,
                "amount", String.format(Locale.US, "%.2f", amount), "usedAmount", "0", "time", String.valueOf(System.currentTimeMillis()),
                "note", note));
    }

    private double giftCardBalance(String code) {
        double balance = 0;
        for (Map<String, String> t : table("giftCardTx")) {
            if (t.get("code").equals(code)) {
                balance += "A".equals(t.get("kind")) ? num(t.get("amount")) : -num(t.get("amount"));
            }
        }
        return balance;
    }

    /**
     * Takes the amount off the rows' balances (amount less usedAmount), oldest row first; with
     * picked amounts by row id, each row gives at most its own. False, with nothing taken, when
     * they do not hold that much.
     */
    private static boolean consume(List<Map<String, String>> rows, double amount, Map<String, Double> picked) {
        double available = 0;
        for (Map<String, String> r : rows) {
            available += room(r, picked);
        }
        if (available + 0.005 < amount) {
            return false;
        }
        for (Map<String, String> r : rows) {
            double take = Math.min(amount, room(r, picked));
            r.put("usedAmount", String.format(Locale.US, "%.2f", num(r.get("usedAmount")) + take));
            amount -= take;
        }
        return true;
    }

    private static double room(Map<String, String> r, Map<String, Double> picked) {
        double balance = num(r.get("amount")) - num(r.get("usedAmount"));
        return picked.isEmpty() ? balance : Math.min(balance, picked.getOrDefault(r.getOrDefault("txId", r.get("creditId")), 0.0));
    }

    /**
     * The credit on an order: from the gift card named, else from the customer's store credits at
     * the restaurant or anywhere; with usedCreditDetails ("id_amount" joined by "~"), each amount
     * from the credit it names. Null when paid, else why it cannot be.
     */
    private String payCredit(Map<String, String> o, Map<String, String> p) {
        double credit = num(s(p, "creditApplied"));
        if (credit <= 0) {
            return null;
        }
        Map<String, Double> picked = new HashMap<>();
        for (String used : s(p, "usedCreditDetails").split("~")) {
            String[] idAmount = used.split("_");
            if (idAmount.length == 2) {
                picked.put(idAmount[0], num(idAmount[1]));
            }
        }
        List<Map<String, String>> rows = new ArrayList<>();
        String card = s(p, "giftCardCode").toUpperCase(Locale.US);
        for (Map<String, String> t : table(blank(card) ? "credits" : "giftCardTx")) {
            boolean fits = blank(card) ? t.get("personId").equals(o.get("customerId")) && !creditExpired(t)
                    && ("-1".equals(t.get("restaurantId")) || t.get("restaurantId").equals(o.get("restaurantId")))
                    : t.get("code").equals(card) && "A".equals(t.get("kind"));
            if (fits) {
                rows.add(t);
            }
        }
        if (!consume(rows, credit, picked)) {
            return blank(card) ? "Your credit is not enough for this order." : "The gift card does not have enough balance.";
        }
        if (!blank(card)) {
            addGiftCardTx(card, "P", credit, "Order " + o.get("serverOrderId"));
        }
        return null;
    }

    /** A new unused credit, kept with no expiry. */
    private void addCredit(String personId, String restaurantId, String amount, String creditType, String note) {
        table("credits").add(rec("creditId", String.valueOf(nextId("credits", "creditId")), "personId", personId,
                "restaurantId", restaurantId, "amount", amount, "usedAmount", "0", "creditType", creditType,
                "createdTime", String.valueOf(System.currentTimeMillis()), "expiryDate", "0", "note", note));
    }

    /** A cashback coupon on a customer's order gives its discount back as store credit. */
    private void creditCashback(Map<String, String> o) {
        Map<String, String> c = find("coupons", "couponId", s(o, "appliedCouponId"));
        if (c == null || !"C".equals(c.get("type")) || lng(o.get("customerId")) <= 0) {
            return;
        }
        double amount = "P".equals(c.get("discountType")) ? subtotal(o) * num(c.get("discountValue")) / 100 : num(c.get("discountValue"));
        amount = num(c.get("maxDiscount")) > 0 ? Math.min(amount, num(c.get("maxDiscount"))) : amount;
        addCredit(o.get("customerId"), o.get("restaurantId"), String.format(Locale.US, "%.2f", amount), "C", "Cashback " + c.get("code"));
    }

    /** The placed items' subtotal, as the app sums it: each line's price and option prices ("id_name_price_qty#..."), times its quantity. */
    private double subtotal(Map<String, String> o) {
        String[] prices = s(o, "prices").split("~"), qtys = s(o, "menuQtys").split("~"), options = s(o, "orderDetailOptions").split("~", -1);
        double sum = 0;
        for (int i = 0; i < prices.length && i < qtys.length; i++) {
            double unit = num(prices[i]);
            for (String entry : i < options.length ? options[i].split("#") : new String[0]) {
                String[] f = entry.split("_", -1);
                unit += f.length > 2 ? num(f[2]) : 0;
            }
            sum += unit * num(qtys[i]);
        }
        return sum;
    }

    // ---------------------------------------------------------------- helpers

    Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> r : table(table)) {
            if (value != null && value.equals(r.get(field))) {
                return r;
            }
        }
        return null;
    }

    long nextId(String table, String field) {
        long max = 0;
        for (Map<String, String> r : table(table)) {
            max = Math.max(max, lng(r.get(field)));
        }
        return max + 1;
    }

    /** A parameter's value; absent, null or the text "null" give "". */
    static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || "null".equals(v) ? "" : v.trim();
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || "null".equals(v);
    }

    static long lng(String v) {
        try {
            return blank(v) ? 0 : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double num(String v) {
        try {
            return blank(v) ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String digits(String v) {
        return v == null ? "" : v.replaceAll("\\D", "");
    }

    private static void putIfGiven(Map<String, String> r, String key, String value) {
        if (!blank(value)) {
            r.put(key, value);
        }
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return r;
    }

    /** The record's fields in the given order, joined by "~"; "-" marks an unused position. */
    static String row(Map<String, String> r, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append('~');
            }
            String v = r.get(fields[i]);
            sb.append(v == null ? "" : v.replace('~', '-'));
        }
        return sb.toString();
    }

    static List<Map<String, String>> one(Map<String, String> r) {
        List<Map<String, String>> records = new ArrayList<>();
        records.add(r);
        return records;
    }

    static List<Map<String, String>> status(String status, String... kv) {
        Map<String, String> r = rec(kv);
        Map<String, String> out = rec("status", status);
        out.putAll(r);
        return one(out);
    }

    static List<Map<String, String>> result(String result, String... kv) {
        Map<String, String> out = rec("result", result);
        out.putAll(rec(kv));
        return one(out);
    }

    /**
     * A list reply: one record whose values are the rows (keys "row1", "row2", ...), with a
     * "status" entry when given. No rows and no status give no records at all.
     */
    static List<Map<String, String>> bag(List<String> rows, String status) {
        if (rows.isEmpty() && status == null) {
            return new ArrayList<>();
        }
        Map<String, String> r = new LinkedHashMap<>();
        if (status != null) {
            r.put("status", status);
        }
        for (int i = 0; i < rows.size(); i++) {
            r.put("row" + (i + 1), rows.get(i));
        }
        return one(r);
    }
}
