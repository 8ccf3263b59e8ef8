/*
 * Starts the account screens with Intents, passing the extras each screen reads. Every method is
 * static and needs only the calling Activity, except openReviews, which also reads the selected
 * restaurant from AppSettings.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;

import com.elvania.and.resto.and.ui.FeedbackActivity;
import com.elvania.and.resto.and.ui.ForgotPasswordActivity;
import com.elvania.and.resto.and.ui.MyOrdersActivity;
import com.elvania.and.resto.and.ui.ReferralActivity;
import com.elvania.and.resto.and.ui.RestaurantSelectionActivity;
import com.elvania.and.resto.and.ui.SignUpActivity;
import com.elvania.and.resto.and.ui.UserReviewsActivity;

/**
 * Opens the account screens reached from the profile, login and "more" menus.
 */
public class SettingsNavigator {

    /**
     * Home is the menu of the selected restaurant.
     */
    public static void openHome(Activity activity) {
        // Delegates to OrderManager, which decides how the menu list is shown.
        new OrderManager(activity).showMenuList();
    }

    public static void openRestaurantSelection(Activity activity, boolean fromLaunch) {
        Intent intent = new Intent(activity, RestaurantSelectionActivity.class);
        // Handed on so the selection screen can tell that it was opened at launch.
        intent.putExtra("fromLaunch", fromLaunch);
        activity.startActivity(intent);
    }

    public static void openPhoneSignUp(Activity activity, boolean isFromRestaurantSelection, boolean fromLaunch) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        // Both flags tell the sign-up screen where it was opened from.
        intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        intent.putExtra("fromLaunch", fromLaunch);
        activity.startActivity(intent);
    }

    public static void openMyOrders(Activity activity, boolean fromMasterSearch) {
        activity.startActivity(new Intent(activity, MyOrdersActivity.class));
    }

    /**
     * The reviews of the selected restaurant.
     */
    public static void openReviews(Activity activity, boolean reviewsOnly, boolean fromMasterSearch) {
        AppSettings settings = AppSettings.getInstance(activity);
        Intent intent = new Intent(activity, UserReviewsActivity.class);
        // The screen gets the restaurant under these keys: the brand id as "orgId", the outlet id
        // as "facilityId" and the name as "rest_name".
        intent.putExtra("restId", settings.getRestaurantId());
        intent.putExtra("orgId", settings.getBrandId());
        intent.putExtra("facilityId", settings.getOutletId());
        intent.putExtra("rest_name", settings.getRestaurantName());
        activity.startActivity(intent);
    }

    public static void openFeedback(Activity activity, boolean isFromNotification) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra("isFromNotification", isFromNotification);
        // CLEAR_TOP finishes any activities above an existing FeedbackActivity in the task and
        // brings that screen back to the top, instead of piling another one on them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void openForgotPassword(Activity activity, boolean fromRestaurantSelection) {
        activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
    }

    public static void openReferral(Activity activity, boolean fromMasterSearch) {
        Intent intent = new Intent(activity, ReferralActivity.class);
        // The referral screen reads the flag as "isFromMasterSearch".
        intent.putExtra("isFromMasterSearch", fromMasterSearch);
        activity.startActivity(intent);
    }
}
