/*
 * Starts ReferralTask on creation. The task fetches the referral info in the background and, on
 * the UI thread, either fills the screen through showReferral or writes an error into the benefit
 * view. The task's fields carry the result from the background step to onPostExecute. The home and
 * review-order toolbar actions are hidden.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Date;

import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;
import app.exception.AppException;
import app.model.ReferralInfo;
import app.model.ReferralItem;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * Refer a friend: the user's referral code, what the friend and the user get, until when, and the
 * friends who joined with the code. Opened from the drawer and the profile and More rows; from the
 * restaurant list (isFromMasterSearch) it shows the promotion facility's offer.
 */
public class ReferralActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral);
		setupToolbar();
		setToolbarTitle(getString(R.string.lblReferFriend));
		// A missing flag reads as false, so only the restaurant-list entry asks for the promotion
		// facility's offer.
		new ReferralTask(this, getIntent().getBooleanExtra("isFromMasterSearch", false)).execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Needs a non-null info. The end date is compared in milliseconds with DateUtils' current
	 * time: a later date shows "ends" with the date formatted as "MMM dd, yyyy", and an equal or
	 * earlier one shows the ended text.
	 */
	void showReferral(ReferralInfo info) {
		((TextView) findViewById(R.id.txtReferralCode)).setText(getString(R.string.account_referral_code, info.getReferralCode()));
		((TextView) findViewById(R.id.txtReferralBenefit)).setText(info.getBenefit());
		((TextView) findViewById(R.id.txtReferralMessage)).setText(info.getMessage());
		((TextView) findViewById(R.id.txtReferralTotal)).setText(getString(R.string.account_referral_total,
				StringUtils.formatAmount(info.getTotalAmount(), AppUtil.getCurrencySymbol(this))));
		((TextView) findViewById(R.id.txtReferralEndDate)).setText(info.getEndDate() > DateUtils.getCurrentDate(this).getTime()
				? getString(R.string.account_referral_ends, DateUtils.getDateFormat(this, "MMM dd, yyyy").format(new Date(info.getEndDate())))
				: getString(R.string.account_referral_ended));
		ArrayList<String> friends = new ArrayList<>();
		// The for-each needs a non-null list; an empty list leaves the friends list empty.
		for (ReferralItem item : info.getReferralList()) {
			// Each friend row reads as "name (phone)".
			friends.add(item.getName() + " (" + item.getPhone() + ")");
		}
		((ListView) findViewById(R.id.listViewReferrals)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, friends));
	}

	public class ReferralTask extends AsyncLoader {

		/**
		 * The results below are written in doInBackground and read in onPostExecute.
		 */
		boolean isPromotionFacility;
		ReferralInfo info;
		String errorMessage;

		public ReferralTask(Activity activity, boolean isPromotionFacility) {
			super(activity, true);
			this.isPromotionFacility = isPromotionFacility;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				info = new UserAccountService(appContext).fetchReferralInfo(false, isPromotionFacility);
			} catch (AppException e) {
				// Only AppException is caught, and its message may be null; onPostExecute falls
				// back to the generic text in that case.
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null info means the fetch failed. Only the benefit view gets the message; the
			// other views keep their layout defaults.
			if (info != null) {
				showReferral(info);
			} else {
				((TextView) findViewById(R.id.txtReferralBenefit)).setText(errorMessage != null ? errorMessage : getString(R.string.account_referral_unavailable));
			}
		}
	}
}
