/*
 * Identifies the tappable menu entries; MoreMenuAdapter passes an item's constant to its listener,
 * which branches on it to decide what the tap does.
 */
package com.elvania.and.resto.and.ui;

/**
 * The entries of the "More" menu, the profile menu and the navigation drawer.
 */
public enum MoreMenuItemType {
    NOTIFICATION,
    GIFT_CARD,
    BUY_VOUCHER,
    GIFT_MEAL,
    REFER_A_FRIEND,
    CALL,
    DIRECTIONS,
    RESTAURANT_HOURS,
    FACEBOOK_LIKESHARE,
    FEEDBACK,
    WIFI,
    CONTACT_US,
    LOGIN,
    COUPONS,
    LOYALTY_POINT,
    CREDIT,
    MYORDER,
    PRIVACY_POLICY,
    MAP,
    LOGOUT,
    DELIVERY_ADDRESS,
    REVIEWS,
    CHANGE_PASSWORD
}
