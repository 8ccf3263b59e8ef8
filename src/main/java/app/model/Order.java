/*
 * Holds one order's state as a mutable bean: each private field is read and written only through
 * its own getter and setter, which store and return the value as given with no checks, conversion
 * or side effects. No field is computed from another, so totals, charges and discounts stay
 * whatever callers last set, and code that changes one amount must update the related ones itself.
 * Unset numbers read 0, unset strings null and paidByCard false. Only two methods do more:
 * useAppLevelKey decides from restaurantId, and getConvenienceFeeLabel builds text only from its
 * arguments without reading any field.
 */
package app.model;

/**
 * A customer order as the app keeps it: the local row (id) with its server id, the cart totals and
 * charges, the chosen time and address, discounts, and the card details of the current payment.
 * Filled from the server's order row (OrderManager.parseOrder) and by the order DAOs.
 */
public class Order {
    /**
     * Three independent identifiers that nothing here keeps in step, so an Order whose server ids
     * were never set reports 0 for serverOrderId and displayOrderId even when id is set.
     */
    private int id;
    private int serverOrderId;
    private int displayOrderId;
    /**
     * Also drives useAppLevelKey, so leaving restaurantId at its default 0 makes the order count
     * as having no restaurant.
     */
    private int restaurantId;
    private int branchId;
    private int customerId;
    private int userId;
    /**
     * itemCount is stored on its own; the class holds no order lines, so nothing here recounts it
     * when lines change.
     */
    private int itemCount;
    /**
     * Status, type and flag values are free strings: the setters accept any text, including null,
     * and the class compares none of them.
     */
    private String orderStatus;
    private String orderType;
    private String deliveryType;
    private String asapFlag;
    /**
     * Time fields are plain longs that default to 0; the class never converts, compares or orders
     * them, so their unit is whatever the code that sets them uses.
     */
    private long expDelivery;
    private long orderTime;
    private long createTime;
    private long lastUpdated;
    /**
     * Money amounts are kept independent of one another: setting subtotal, taxAmount or tipAmount
     * does not change totalAmount or payableAmount, which keep their last set values.
     */
    private float totalAmount;
    private float subtotal;
    private float payableAmount;
    private float taxAmount;
    private float tipAmount;
    private float discountAmount;
    /**
     * discountId and discountType are integer codes and discountValue a separate float; their
     * meanings are not interpreted here, and discountAmount is not derived from them.
     */
    private int discountId;
    private float discountValue;
    private int discountType;
    /**
     * couponId and couponCode are set separately, so one can be present while the other is still 0
     * or null.
     */
    private int couponId;
    private String couponCode;
    private String offerMessage;
    private String dealsMessage;
    private String frCode;
    private String frComments;
    private String comments;
    private String customerNote;
    /**
     * Loyalty points are whole numbers while loyaltyDiscount is a float amount; no conversion rate
     * between them exists in this class.
     */
    private int loyaltyPointConsumed;
    private int loyaltyPointsEarned;
    private float loyaltyDiscount;
    /**
     * creditApplied and cardConvFees are floats like the other amounts; cardConvFees is not read
     * by getConvenienceFeeLabel, which only builds the row's label.
     */
    private float creditApplied;
    private float cardConvFees;
    private String receiptEmail;
    private String smsPermission;
    private String emailPermission;
    /**
     * Each payment string is replaced outright by its setter and never cleared by any other call,
     * so a new payment attempt must overwrite paymentErrorMessage itself or the earlier text
     * remains.
     */
    private String paymentMode;
    private String paymentStatus;
    private String paymentComment;
    private String paymentTransId;
    private String paymentFlag;
    private String paymentReference;
    private String paymentErrorMessage;
    /**
     * Card details are held as given: cardNumber and cvc as strings, expMonth and expYear as ints
     * defaulting to 0, with no range or format check on any of them.
     */
    private String cardNumber;
    private String cardType;
    private String cvc;
    private int expMonth;
    private int expYear;
    private String firstName;
    private String lastName;
    private String postalCode;
    /**
     * paymentToken and androidPay are strings with no link to paidByCard, which is a separate
     * boolean defaulting to false.
     */
    private String paymentToken;
    private String androidPay;
    private boolean paidByCard;
    /**
     * Four separate charge amounts; charges is not computed as a sum of deliveryCharges,
     * underValueDeliveryCharge and serviceCharge anywhere in this class.
     */
    private float deliveryCharges;
    private float underValueDeliveryCharge;
    private float serviceCharge;
    private float charges;
    /**
     * addressId and addressText are set independently, so the text is never looked up from the id
     * here.
     */
    private int addressId;
    private String addressText;
    /**
     * The only double field; every other measure in this class is a float or an integer.
     */
    private double delDistance;
    private String favouriteOrder;
    private String favouriteOrderTag;
    /**
     * adhocDiscount is another float amount, kept apart from discountAmount and loyaltyDiscount
     * with no total combining them.
     */
    private float adhocDiscount;
    private String tipInCash;
    /**
     * Guest count is an int with no lower bound; 0 is both the default and a storable value, so
     * the two cannot be told apart.
     */
    private int dineInNumberOfGuests;
    private String businessName;
    /**
     * Unlike the float amounts, referral credit is an int, so a fractional credit cannot be stored
     * in it.
     */
    private int referralCreditAmount;
    private String referralCode;
    /**
     * isNew is a String, and its accessor is getIsNew rather than a boolean is-style method.
     */
    private String isNew;
    /**
     * Customer and restaurant names and contact strings are held on the order as given; nothing
     * here ties them to customerId or restaurantId.
     */
    private String customerName;
    private String customerMobile;
    private String customerEmail;
    private String restaurantName;
    private String tableNumber;
    /**
     * delay is an int and expiry a long; neither is compared with the time fields or with each
     * other in this class.
     */
    private int delay;
    private long expiry;
    /**
     * pendingStatus is an integer code, separate from the String orderStatus and paymentStatus.
     */
    private int pendingStatus;
    /**
     * giftCardId defaults to 0 like the other ids and is not linked to restaurantId or
     * useAppLevelKey.
     */
    private int giftCardId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(int serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public int getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(int displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public int getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getAsapFlag() {
        return asapFlag;
    }

    public void setAsapFlag(String asapFlag) {
        this.asapFlag = asapFlag;
    }

    public long getExpDelivery() {
        return expDelivery;
    }

    public void setExpDelivery(long expDelivery) {
        this.expDelivery = expDelivery;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(float subtotal) {
        this.subtotal = subtotal;
    }

    public float getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(float payableAmount) {
        this.payableAmount = payableAmount;
    }

    public float getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(float taxAmount) {
        this.taxAmount = taxAmount;
    }

    public float getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(float tipAmount) {
        this.tipAmount = tipAmount;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getDiscountId() {
        return discountId;
    }

    public void setDiscountId(int discountId) {
        this.discountId = discountId;
    }

    public float getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(float discountValue) {
        this.discountValue = discountValue;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public String getDealsMessage() {
        return dealsMessage;
    }

    public void setDealsMessage(String dealsMessage) {
        this.dealsMessage = dealsMessage;
    }

    public String getFrCode() {
        return frCode;
    }

    public void setFrCode(String frCode) {
        this.frCode = frCode;
    }

    public String getFrComments() {
        return frComments;
    }

    public void setFrComments(String frComments) {
        this.frComments = frComments;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCustomerNote() {
        return customerNote;
    }

    public void setCustomerNote(String customerNote) {
        this.customerNote = customerNote;
    }

    public int getLoyaltyPointConsumed() {
        return loyaltyPointConsumed;
    }

    public void setLoyaltyPointConsumed(int loyaltyPointConsumed) {
        this.loyaltyPointConsumed = loyaltyPointConsumed;
    }

    public int getLoyaltyPointsEarned() {
        return loyaltyPointsEarned;
    }

    public void setLoyaltyPointsEarned(int loyaltyPointsEarned) {
        this.loyaltyPointsEarned = loyaltyPointsEarned;
    }

    public float getLoyaltyDiscount() {
        return loyaltyDiscount;
    }

    public void setLoyaltyDiscount(float loyaltyDiscount) {
        this.loyaltyDiscount = loyaltyDiscount;
    }

    public float getCreditApplied() {
        return creditApplied;
    }

    public void setCreditApplied(float creditApplied) {
        this.creditApplied = creditApplied;
    }

    public float getCardConvFees() {
        return cardConvFees;
    }

    public void setCardConvFees(float cardConvFees) {
        this.cardConvFees = cardConvFees;
    }

    public String getReceiptEmail() {
        return receiptEmail;
    }

    public void setReceiptEmail(String receiptEmail) {
        this.receiptEmail = receiptEmail;
    }

    public String getSmsPermission() {
        return smsPermission;
    }

    public void setSmsPermission(String smsPermission) {
        this.smsPermission = smsPermission;
    }

    public String getEmailPermission() {
        return emailPermission;
    }

    public void setEmailPermission(String emailPermission) {
        this.emailPermission = emailPermission;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getPaymentComment() {
        return paymentComment;
    }

    public void setPaymentComment(String paymentComment) {
        this.paymentComment = paymentComment;
    }

    public String getPaymentTransId() {
        return paymentTransId;
    }

    public void setPaymentTransId(String paymentTransId) {
        this.paymentTransId = paymentTransId;
    }

    public String getPaymentFlag() {
        return paymentFlag;
    }

    public void setPaymentFlag(String paymentFlag) {
        this.paymentFlag = paymentFlag;
    }

    public String getPaymentReference() {
        return paymentReference;
    }

    public void setPaymentReference(String paymentReference) {
        this.paymentReference = paymentReference;
    }

    public String getPaymentErrorMessage() {
        return paymentErrorMessage;
    }

    public void setPaymentErrorMessage(String paymentErrorMessage) {
        this.paymentErrorMessage = paymentErrorMessage;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(int expMonth) {
        this.expMonth = expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public void setExpYear(int expYear) {
        this.expYear = expYear;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getAndroidPay() {
        return androidPay;
    }

    public void setAndroidPay(String androidPay) {
        this.androidPay = androidPay;
    }

    /**
     * The only boolean accessor uses the is prefix; every flag stored as a String uses a get
     * prefix instead.
     */
    public boolean isPaidByCard() {
        return paidByCard;
    }

    public void setPaidByCard(boolean paidByCard) {
        this.paidByCard = paidByCard;
    }

    public float getDeliveryCharges() {
        return deliveryCharges;
    }

    public void setDeliveryCharges(float deliveryCharges) {
        this.deliveryCharges = deliveryCharges;
    }

    public float getUnderValueDeliveryCharge() {
        return underValueDeliveryCharge;
    }

    public void setUnderValueDeliveryCharge(float underValueDeliveryCharge) {
        this.underValueDeliveryCharge = underValueDeliveryCharge;
    }

    public float getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(float serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public float getCharges() {
        return charges;
    }

    public void setCharges(float charges) {
        this.charges = charges;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getAddressText() {
        return addressText;
    }

    public void setAddressText(String addressText) {
        this.addressText = addressText;
    }

    public double getDelDistance() {
        return delDistance;
    }

    public void setDelDistance(double delDistance) {
        this.delDistance = delDistance;
    }

    public String getFavouriteOrder() {
        return favouriteOrder;
    }

    public void setFavouriteOrder(String favouriteOrder) {
        this.favouriteOrder = favouriteOrder;
    }

    public String getFavouriteOrderTag() {
        return favouriteOrderTag;
    }

    public void setFavouriteOrderTag(String favouriteOrderTag) {
        this.favouriteOrderTag = favouriteOrderTag;
    }

    public float getAdhocDiscount() {
        return adhocDiscount;
    }

    public void setAdhocDiscount(float adhocDiscount) {
        this.adhocDiscount = adhocDiscount;
    }

    public String getTipInCash() {
        return tipInCash;
    }

    public void setTipInCash(String tipInCash) {
        this.tipInCash = tipInCash;
    }

    public int getDineInNumberOfGuests() {
        return dineInNumberOfGuests;
    }

    public void setDineInNumberOfGuests(int dineInNumberOfGuests) {
        this.dineInNumberOfGuests = dineInNumberOfGuests;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getReferralCreditAmount() {
        return referralCreditAmount;
    }

    public void setReferralCreditAmount(int referralCreditAmount) {
        this.referralCreditAmount = referralCreditAmount;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public int getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(int pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public int getGiftCardId() {
        return giftCardId;
    }

    public void setGiftCardId(int giftCardId) {
        this.giftCardId = giftCardId;
    }

    /**
     * An order with no restaurant (a purchase made in the master app, such as a gift card) is
     * paid with the app's own publishable key instead of the restaurant's.
     */
    public boolean useAppLevelKey() {
        // A new Order has restaurantId 0, so this returns true; after setRestaurantId(12) it
        // returns false, and any negative id also gives true. The result reflects the field at
        // call time, so restaurantId must be set before asking.
        return restaurantId <= 0;
    }

    /**
     * Label of the convenience fee row. feeType is the configured charge: a percentage such as
     * "2.5%" shows its rate, a flat amount such as "1.5" shows it with the currency symbol, and a
     * blank one gives the bare label.
     */
    public String getConvenienceFeeLabel(String feeType, String currencySymbol) {
        // Blank means null or only whitespace: both null and "  " return the bare label, and
        // currencySymbol is not consulted.
        if (feeType == null || feeType.trim().isEmpty()) {
            return "Convenience Fee";
        }
        // The percent test runs on the untrimmed text but prints it trimmed, so " 2.5% " gives
        // "Convenience Fee (2.5%)" and the currency symbol is ignored; a "%" anywhere in the
        // string counts.
        if (feeType.contains("%")) {
            return "Convenience Fee (" + feeType.trim() + ")";
        }
        // Any other text is printed trimmed, with no number parsing or rounding: "1.5" with "$"
        // gives "Convenience Fee ($1.5)", and a null symbol gives "Convenience Fee (1.5)".
        return "Convenience Fee (" + (currencySymbol != null ? currencySymbol : "") + feeType.trim() + ")";
    }
}
