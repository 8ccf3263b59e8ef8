/*
 * Lists coupons for the current restaurant, or the master-search coupons when the
 * "isFromMasterSearch" argument is set. Locally stored temp menu coupons go first when the app
 * settings allow it. LoadCouponsTask fetches off the UI thread, then either binds a
 * CouponListAdapter or shows a not-available panel with a retry or login prompt. Actions that need
 * a dialog first store a code in pendingAction before opening it. The answer comes back through
 * onLoadingChanged, which runs the matching action and resets the code. Which floating-menu
 * buttons appear depends on AppUtil.isAlwaysEnabled and the master-search flag.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.widget.ListView;

import com.github.clans.fab.FloatingActionMenu;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.model.Coupon;
import app.account.AppSettings;
import app.account.CouponService;
import app.account.MenuRepo;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.async.AsyncLoader;

public class OffersFragment  extends Fragment implements ActionCallback, CouponListAdapter.OnCouponClickListener {
	boolean fromMasterSearch;
	/**
	 * Codes set before a dialog opens: 1 opens the login screen, 2 deletes the active order and
	 * shows other restaurants' offers, 3 reloads coupons after AddCouponDialog; 0 means nothing is
	 * pending.
	 */
	int pendingAction = 0;
	int themeColor, headerTextColor;
	ListView couponList;
	FloatingActionMenu fabMenu;
	View rootView;

	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_offer_layout, container, false);
		// Needed so onCreateOptionsMenu is called and can hide the review-order item.
		setHasOptionsMenu(true);
	     return rootView;
	 }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments count as not coming from master search.
		fromMasterSearch = getArguments() != null?getArguments().getBoolean("isFromMasterSearch", false):false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.action_review_order).setVisible(false);
	} 
	 @Override public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 themeColor = CustomizationUtil.getColor(getActivity(), "APP_CUST_THEME_COLOR");
		 int themeColorAlt = CustomizationUtil.getColor(getActivity(), "APP_CUST_THEME_COLOR_ALT");
		 headerTextColor = CustomizationUtil.getColor(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");

		 couponList = (ListView) rootView.findViewById(R.id.listViewCouponList);

		 (new LoadCouponsTask(getActivity())).execute();
		 fabMenu = (FloatingActionMenu) rootView.findViewById(R.id.floatingMenuOffers);
		 fabMenu.setClosedOnTouchOutside(true);

		 // In delivery mode this opens AddCouponDialog with code 3, so closing it reloads the
		 // list. Otherwise it shows a login prompt with code 1.
		 View.OnClickListener fabListener = new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(AppUtil.isDeliveryMode(getActivity())) {
					 fabMenu.close(false);
					 pendingAction = 3;
					 (new AddCouponDialog(getActivity(), OffersFragment.this, null)).open();
				 } else {
					 pendingAction = 1;
					 (new DialogHelper(OffersFragment.this)).show(getActivity(), getResources().getString(R.string.msgLoginUser), "Login", "OK");
				 }
			 }
		 };
		 rootView.findViewById(R.id.fabAddCoupon).setOnClickListener(fabListener);

		 // When always enabled, master search hides the whole menu and other screens show the
		 // other-restaurants button. When not enabled, both sub-buttons are hidden and the main
		 // menu button runs fabListener directly.
		 if(AppUtil.isAlwaysEnabled()) {
			 if(fromMasterSearch) {
				 fabMenu.setVisibility(View.GONE);
			 } else {
				 rootView.findViewById(R.id.fabOtherRestCoupons).setVisibility(View.VISIBLE);
				 rootView.findViewById(R.id.fabOtherRestCoupons).setOnClickListener(new View.OnClickListener() {
					 @Override public void onClick(View v) {
						 // A positive order id means an order is active; continuing would delete
						 // it, so the user is asked first with code 2.
						 if(AppSettings.getInstance(getActivity()).getOrderId() > 0) {
							 pendingAction = 2;
							 (new DialogHelper(OffersFragment.this)).show(getActivity(), "There is currently active order.This will clear current order.Do you want to continue?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
						 } else{
							 fabMenu.close(false);
							 CouponService cs = new CouponService(getActivity());
							 cs.showOtherRestaurantOffers(true);
						 }
					 }
				 });
			 }
		 } else {
			 rootView.findViewById(R.id.fabAddCoupon).setVisibility(View.GONE);
			 rootView.findViewById(R.id.fabOtherRestCoupons).setVisibility(View.GONE);
			 fabMenu.setOnMenuButtonClickListener(fabListener);
		 }
	 }

	@Override
	public void onLoadingChanged(boolean done) {
		// pendingAction tells which dialog or action led to this callback
		if(done) {
			// The pending action runs only when done is true; the reset below runs in every case,
			// so a later callback cannot replay an old action.
			switch(pendingAction) {
				case 1:
					fabMenu.close(false);
					// The login screen is opened with true only when hosted by
					// RestaurantSelectionActivity.
					if(getActivity() instanceof RestaurantSelectionActivity) {
						(new UserAccountService(getActivity())).openLoginScreen(true);
					} else {
						(new UserAccountService(getActivity())).openLoginScreen(false);
					}
					break;

				case 2:
					fabMenu.close(false);
					OrderManager orderManager = new OrderManager(getActivity());
					orderManager.deleteOrder(0, AppSettings.getInstance(getActivity()).getOrderId());
					CouponService cs = new CouponService(getActivity());
					cs.showOtherRestaurantOffers(true);
					break;

				case 3:
					(new LoadCouponsTask(getActivity())).execute();
					break;
			}
		}
		pendingAction = 0;
	}

	@Override
	public void onTimeChangedPlaceholder(int year, int month, int day) {

	}

	@Override
	public void onMessagePlaceholder(String msg, String data) {

	}

	@Override
	public void onCouponClicked(Coupon data) {
		// A coupon of user type "C" while AppUtil.isDeliveryMode is false asks the user to log in
		// (code 1) instead of opening the details.
		if("C".equalsIgnoreCase(data.getUserType()) && !AppUtil.isDeliveryMode(getActivity())) {
			pendingAction = 1;
			(new DialogHelper(this)).show(getActivity(), getString(R.string.offercopun_msg), "Login",getResources().getString(R.string.lblOk));
		} else {
			fabMenu.close(false);
			CouponDetailDialog fragment = new CouponDetailDialog();
			Bundle args = new Bundle();
			// The detail dialog gets the coupon as a parcelable plus the master-search flag.
			args.putParcelable("couponData",  data);
			args.putBoolean("isFromMasterSearch", fromMasterSearch);

			fragment.setArguments(args);
			fragment.show(getActivity().getSupportFragmentManager(), "");
		}
	}

	public class LoadCouponsTask extends AsyncLoader {
		ArrayList<Coupon> coupons = null;
		View progressBar;
		String errorMessage= null;

		public LoadCouponsTask(Activity act) {
			super(act, false);
		}
		@Override protected void onPreExecute() {
			super.onPreExecute();
			// Looked up here on the UI thread and hidden in onPostExecute whether or not the fetch
			// worked.
			progressBar = rootView.findViewById(R.id.progressBar4Coupon);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				coupons  = fromMasterSearch ? (new CouponService(appContext)).getMasterSearchCoupons() :(new CouponService(appContext)).getCoupons(null, "N", "Y");
			} catch(AppException ae) {
				errorMessage = ae.getMessage();
			}
			return null;	
		}
		@Override  protected void onPostExecute(Void tmp)  {
			super.onPostExecute(tmp);
			// A detached fragment skips all view updates.
			if(OffersFragment.this.getActivity() == null) return;

			progressBar.setVisibility(View.GONE);
			//Check if any temp master menu coupons are there
			ArrayList<Coupon> tempMenuCoupons = null;
			// Local temp menu coupons are read only when the setting is "Y", case-insensitive.
			if("Y".equalsIgnoreCase(AppSettings.getInstance(OffersFragment.this.getActivity()).getShowTempMenuCoupons())) {
				MenuRepo menuRepo = new MenuRepo(appContext);
				tempMenuCoupons = menuRepo.getLocalCoupons();
			}

			if(tempMenuCoupons != null && tempMenuCoupons.size() >0) {
				if(coupons == null) coupons = new ArrayList<Coupon>();
				// Temp coupons go to the front in their own order. If the fetch returned null, a
				// new list is created, so a failed fetch with temp coupons still shows a list and
				// its error is not displayed.
				coupons.addAll(0, tempMenuCoupons); //add this data at first position in the list
			}

			// A null list (none found, or a failed load) shows the "not available" panel.
			if(coupons != null) {
				// A non-null but empty list also takes this branch: it shows an empty list and
				// hides the not-available panel.
				couponList.setVisibility(View.VISIBLE);
				CouponListAdapter adapter = new CouponListAdapter(coupons, OffersFragment.this.getActivity(), OffersFragment.this);
				couponList.setAdapter(adapter);
				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
				Button button = (Button) rootView.findViewById(R.id.btnNALogo);
				// An error message shows an error icon, the message and a retry button. Retry
				// hides itself and the panel, then starts a fresh task.
				if(!AppUtil.isBlank(errorMessage)) {
					button.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_error_black,0,0);
					button.setText(errorMessage);
					View imgViewRetry = rootView.findViewById(R.id.imgViewRetry);
					imgViewRetry.setVisibility(View.VISIBLE);
					imgViewRetry.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							v.setVisibility(View.GONE);
							rootView.findViewById(R.id.layoutDataNA).setVisibility(View.GONE);
							(new LoadCouponsTask(OffersFragment.this.getActivity())).execute();
						}
					});
				} else {
					// With no error, the panel says no offers were found and, when
					// AppUtil.isDeliveryMode is false, adds a themed login button.
					button.setText("No Offer Found");
					if(!AppUtil.isDeliveryMode(OffersFragment.this.getActivity())) {
						((TextView) rootView.findViewById(R.id.txtViewMsgNA)).setText("Login into app to get more exciting offers.");
						Button btnLoginRegister= (Button) rootView.findViewById(R.id.btnLoginRegister);
						btnLoginRegister.setBackgroundColor(themeColor);
						btnLoginRegister.setTextColor(headerTextColor);
						btnLoginRegister.setVisibility(View.VISIBLE);
						btnLoginRegister.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {(new UserAccountService(OffersFragment.this.getActivity())).openLoginScreen(fromMasterSearch);}});
					}
				}
			}
		}
	}
}
