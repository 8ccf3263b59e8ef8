/*
 * Lets the user pick a discount for the current order (a listed coupon, a typed coupon code or a
 * loyalty-point redemption), writes it to the order and then moves the host to the next step.
 * onActivityCreated loads the order and wires the views; LoadOffersTask then fetches coupons and
 * starts LoyaltyTask, which builds the loyalty rows as a list header. The list click handler, the
 * text watcher and the loyalty row listener share selectedCoupon, selectedLoyalty and
 * selectedPosition. allowMultipleOffers decides whether a coupon and loyalty points may be held
 * together. continueWith applies loyalty first and then the coupon, while a typed code goes
 * through ApplyCouponTask.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.NetworkUtils;
import app.model.Coupon;
import app.model.LoyaltyInfo;
import app.model.Order;
import app.model.UserProfile;
import app.account.CouponService;
import app.account.LoyaltyCalculator;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.account.AppSettings;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

/**
 * onDialogResult uses pendingAction to decide what an OK answer to the last dialog shown by this
 * fragment should do.
 */
public class BenefitsFragment  extends Fragment implements ActivityCallbacks {
	TipStepListener host;
	ListView couponList;
	CouponAdapter offerAdapter;
	/**
	 * Coupon that continueWith will apply. It is set by a list tap, by a code lookup, or by
	 * LoadOffersTask when the order already carries a coupon id.
	 */
	Coupon selectedCoupon = null;
	LoyaltyInfo selectedLoyalty = null;
	LinearLayout.LayoutParams layoutParams ; 
	LinearLayout expandableLayout;
	LinearLayout loyaltyHeaderLayout;
	/**
	 * Read from the "Y" setting in onActivityCreated. When false, choosing a coupon clears any
	 * loyalty choice, and choosing loyalty clears any coupon.
	 */
	boolean allowMultipleOffers = false;
	boolean loyaltyEnabled = false;
	/**
	 * Follow-up for the next dialog OK: 0 does nothing, 1 opens the login screen and 2 clears the
	 * typed code. It is reset to 0 after every dialog result.
	 */
	int pendingAction = 0;
	Button loyaltyButton;
	/**
	 * Filled by buildLoyaltyList with one entry per redeemable row. The keys are checked and
	 * unchecked together so that they behave like one radio group.
	 */
	HashMap<CheckedTextView, LoyaltyOption> loyaltyViewMap;
	EditText couponCodeInput;
	View rootView ;
	Button continueButton;
	View loyaltyHeaderView = null;
	/**
	 * Checked list position of the current choice, or -1 for none. Header rows count toward it, so
	 * with a loyalty header in place the first coupon sits at position 1.
	 */
	int selectedPosition = -1;
	/**
	 * True from the start of LoadOffersTask until the end of LoyaltyTask.onPostExecute. While it
	 * is set, continueWith only shows "Please wait...".
	 */
	boolean loading = false;
	/**
	 * Tracks which header the toggle listeners last installed. True means loyaltyHeaderLayout (the
	 * loyalty rows) is in the list; false means expandableLayout, which holds only the coupon
	 * column header.
	 */
	boolean headerCollapsed = true;
	
	Order order ;
	String currencySymbol;

	/**
	 * First of two chained background loads. It fetches coupons, fills the list, restores a coupon
	 * already on the order, and then starts LoyaltyTask.
	 */
	public class LoadOffersTask extends AsyncLoader {
		ArrayList<Coupon> offers=null;
		public LoadOffersTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The fragment may have been detached while the fetch ran, and without an activity
			// neither the adapter nor the dialogs can be built.
			if(getActivity()==null) return;
			
			// For order type "H" with no delivery charge, coupons of discount type "FD" are
			// removed. Iterator.remove deletes them during the loop without a
			// ConcurrentModificationException.
			if(offers!=null && "H".equalsIgnoreCase(order.getOrderType()) && order.getDeliveryCharges()<=0.0f){
				for (Iterator<Coupon> offLoop = offers.iterator(); offLoop.hasNext();) {
					Coupon couponObj = offLoop.next();
					if("FD".equalsIgnoreCase(couponObj.getDiscountType())){
						offLoop.remove();
					}
				}
			}
			// If the fetch threw, offers is still null and is passed to the adapter as is.
			offerAdapter = new CouponAdapter(offers, getActivity(),true,order);
			couponList.setAdapter(offerAdapter);
			couponList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// to check benefits applied or not
			if(order.getCouponId()>0 && offers!=null){
				int iSelectedCoupon = -1;
				// Searches the offers for the order's saved coupon id so that the earlier choice
				// can show as checked.
				for (int i = 0, couponCount = offers.size(); i < couponCount; i++) {
					if(order.getCouponId()==offers.get(i).getCouponId()){
						selectedCoupon = offers.get(i);
						iSelectedCoupon = i; break;
					}
				}
				
				try {
					// The offers index is shifted by one for the header row that LoyaltyTask adds
					// ahead of the coupons. For example, a saved coupon at index 2 becomes list
					// position 3, and a coupon id not found (-1) becomes 0.
					selectedPosition = iSelectedCoupon + 1;  
				}catch(Exception ex){}
			}
			
			// The loyalty load starts only after the adapter is set, because buildLoyaltyList
			// tests offerAdapter.isEmpty and LoyaltyTask restores selectedPosition on the filled
			// list.
			new LoyaltyTask(getActivity()).execute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// A failure is caught here and leaves offers null.
				offers = new CouponService(context).getCoupons(null, "N", "Y");
			} catch (AppException e ) {
				e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Blocks continueWith until LoyaltyTask.onPostExecute clears the flag.
			loading = true;
		}
	}

	/**
	 * Looks up a typed coupon code on a background thread. When a user is logged in, that user's
	 * common id is sent as loyaltyId; otherwise null is sent.
	 */
	public class ApplyCouponTask extends AsyncLoader {
		String couponCode;
		String errorMessage=null;
		String loyaltyId=null;
		UserProfile currentUser;
		public ApplyCouponTask(Activity activity, String couponCode) {
			super(activity,true);
			this.couponCode = couponCode;
			
			currentUser = new UserAccountService(getActivity()).getCurrentUser();
			if(currentUser!=null)
				loyaltyId = String.valueOf(new UserAccountService(activity).getCurrentUser().getCommonUserId());
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(getActivity()==null) return;
			CouponService couponService ;
			// A coupon found by code passes through the same checks as a list pick. The button
			// label is reset only if applySelectedCoupon accepts the coupon.
			if(selectedCoupon!=null){
				if(applySelectedCoupon()){
					continueButton.setText("Continue");
				}
			}else if(!StringUtils.isNotBlank(errorMessage)){
				continueButton.setText("Continue");
				couponCodeInput.setText("");
				new DialogHelper(BenefitsFragment.this).show(getActivity(), AppUtil.isBlank(errorMessage) ? "Invalid Coupon Code" : errorMessage, getResources().getString(R.string.lblOk), null);
			} else{
				// The lookup failed with a message. Any coupon already on the order is dropped by
				// applying null and zeroing the id and discount, and then the message is shown.
				couponService = new CouponService(getActivity());
				couponService.applyCoupon(null, order);
				order.setCouponId(0);
				order.setDiscountAmount(0.0f);
				new DialogHelper(BenefitsFragment.this).show(getActivity(), errorMessage, getResources().getString(R.string.lblOk), null);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// An exception skips this assignment, so selectedCoupon keeps its earlier value,
				// which is null on the path from continueWith.
				selectedCoupon = new CouponService(context).fetchCouponByCode(couponCode, loyaltyId);
			} catch (AppException ex) {
				errorMessage = ex.getMessage();
			}
			return null;
		}
	}

	TextWatcher couponTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			couponList.clearChoices();
			selectedCoupon = null;
			selectedLoyalty = (allowMultipleOffers ? selectedLoyalty : null);
			// A selection at position 0 survives only when multiple offers are allowed; every
			// other case resets the position to -1.
			selectedPosition = (allowMultipleOffers && selectedPosition==0 ? selectedPosition : -1);
			if(!allowMultipleOffers){
				for (CheckedTextView checkedTextViewButton : loyaltyViewMap.keySet()) {
					checkedTextViewButton.setChecked(false);
					selectedLoyalty = null;
				}
				// In single-offer mode, loyalty points already written to the order are also
				// rolled back, both in storage and on the in-memory order.
				if(order.getLoyaltyPointConsumed()>0){
					OrderManager orderManager = new OrderManager(getActivity());
					orderManager.applyDiscount(order.getId(), 0.0f, 0);
					order.setLoyaltyDiscount(0.0f);
					order.setLoyaltyPointConsumed(0);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The label tells the user which path continueWith will take: "Apply" (code lookup)
			// when a code is typed, and "Continue" otherwise.
			String couponCode = (couponCodeInput!=null?couponCodeInput.getText().toString():"");
			if(!StringUtils.isBlank(couponCode)){
				continueButton.setText("Apply");
			}else{
				continueButton.setText("Continue");
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppUtil.hideKeyboardForActivity(getActivity());
		// The order is loaded by the id held in settings; bindSelection and reloadOrder repeat the
		// same query.
		order = new OrderManager(getActivity()).findOrder(AppSettings.getInstance(getActivity()).getOrderId(), null,-1,false,0);
		currencySymbol = AppSettings.getInstance(getActivity()).getCurrencySymbol();
		CustomizationUtil.getColor(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
		CustomizationUtil.getColor(getActivity(), "APP_CUST_THEME_COLOR");
		allowMultipleOffers = "Y".equals(AppSettings.getInstance(getActivity()).getAllowMultipleOffers());
		loyaltyEnabled = AppUtil.isRewardEnabled(getActivity());
		// rootView was set in onCreateView, which runs before this callback.
		couponList = (ListView)rootView.findViewById(R.id.listViewCoupons);
		loyaltyViewMap = new HashMap<CheckedTextView, LoyaltyOption>();
		
		View footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_coupon, null);
		// The footer is added as not selectable, so it never takes part in single-choice checking.
		couponList.addFooterView(footerView,null,false);
		
		couponCodeInput = (EditText)rootView.findViewById(R.id.editTxtCouponCode);
		couponCodeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponCodeInput.requestFocusFromTouch();
				couponCodeInput.requestFocus();
			}
		});
		couponCodeInput.addTextChangedListener(couponTextWatcher);
		couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An order with a gift card cannot take coupons. A dialog explains this, and
				// control then falls through to the reset at the end, which unchecks the tapped
				// row.
				if(isGiftCardApplied()){
					String message = AppUtil.getStringRes(getActivity(), R.string.msgGiftCardMenuCoupon);
					new DialogHelper(BenefitsFragment.this).show(getActivity(), message, getResources().getString(R.string.lblOk), null);
				}else{
					// In non-delivery mode, a coupon of user type "C" asks the user to log in, and
					// pendingAction 1 makes OK open the login screen. The assignment inside the
					// condition sets selectedCoupon, which the shared reset below clears again.
					if(!AppUtil.isDeliveryMode(getActivity()) && parent.getItemAtPosition(position) instanceof Coupon && "C".equalsIgnoreCase((selectedCoupon = (Coupon) parent.getItemAtPosition(position)).getUserType())){
						pendingAction = 1;
						new DialogHelper(BenefitsFragment.this).show(getActivity(), getString(R.string.offercopun_msg), "Login", getResources().getString(R.string.lblOk));
					}else{
						
						// In single-offer mode, a list pick unchecks every loyalty row.
						if(!allowMultipleOffers){
							for (CheckedTextView checkedTextViewButton : loyaltyViewMap.keySet()) {
								if (checkedTextViewButton.isChecked()) {
									checkedTextViewButton.setChecked(false);
								}
							}
							selectedLoyalty = null;
						}
						// update coupon
						if(selectedPosition!=position){

							// A new position replaces the choice. A LoyaltyInfo item without a
							// member code opens the loyalty popup and is unchecked instead of
							// being selected.
							if (parent.getItemAtPosition(position) instanceof Coupon) {
								selectedCoupon = (Coupon) parent.getItemAtPosition(position);
								selectedLoyalty = (allowMultipleOffers ? selectedLoyalty : null);
								selectedPosition = position;
							} else {
								if(AppUtil.isBlank((selectedLoyalty = (LoyaltyInfo) parent.getItemAtPosition(position)).getMemberCode())){
									selectedLoyalty = null;
									selectedPosition = -1; 
									new LoyaltyPointPopup(getActivity()).show(false);
									couponList.setItemChecked(position,false);
								}else{
									selectedCoupon = allowMultipleOffers ? selectedCoupon : null;
									selectedPosition = position;
								}
							}

							// The watcher is detached while the field is cleared; otherwise
							// onTextChanged would wipe the selection just made.
							couponCodeInput.removeTextChangedListener(couponTextWatcher);
							couponCodeInput.setText("");
							couponCodeInput.addTextChangedListener(couponTextWatcher);
						} else {
							// toggle coupon
							couponList.setItemChecked(position, false);
							// Tapping the checked row again deselects it, because single-choice
							// mode would otherwise leave the row checked.
							if(parent.getItemAtPosition(position) instanceof Coupon){
								selectedCoupon = null;
								selectedLoyalty = (allowMultipleOffers ? selectedLoyalty : null);
							}else{
								selectedLoyalty = null;
								selectedCoupon = allowMultipleOffers ? selectedCoupon : null;
							}
							selectedPosition = -1;
							
						}
						return;
					}
				}
				// Shared exit for the gift-card and login-prompt paths, which leaves nothing
				// selected.
				couponList.setItemChecked(position, false);
				couponList.clearChoices();
				selectedCoupon = null;
			}
		});

		
		continueButton = (Button)rootView.findViewById(R.id.btnContinueOnCoupon);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueWith(FlowStep.DETAILS);
			}
		});
		
		// With no network, no offers load, loading never becomes true, and only the "No Discount
		// Available" message is shown.
		if(NetworkUtils.isWifiConnected(getActivity()) || NetworkUtils.isMobileDataConnected(getActivity())){
			new LoadOffersTask(getActivity()).execute();
		} else {
			((TextView) rootView.findViewById(R.id.txtViewNoDiscount)).setText("No Discount Available.");
			rootView.findViewById(R.id.txtViewNoDiscount).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layoutBenefit).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Second load: it computes loyalty info from the order subtotal, builds the loyalty part of
	 * the list header, and ends the loading state.
	 */
	public class LoyaltyTask  extends AsyncLoader {
		public LoyaltyTask(Activity activity) {
			super(activity,false);
		}

		String errorMessage=null;
		LoyaltyInfo loyaltyInfo;
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The loyalty header is hidden when there is no info or the balance is below the
			// redeem threshold, for example a balance of 60 against a threshold of 100.
			if (loyaltyInfo == null || loyaltyInfo.getRedeemThreshold() > loyaltyInfo.getPointBalance()) {

				((LinearLayout) rootView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);
			}

			loyaltyButton = (Button) rootView.findViewById(R.id.btnSelectLoyaltyPoint);
			// The button and the arrow image run the same toggle. From headerCollapsed true, a tap
			// swaps the loyalty rows for a fresh expandableLayout holding only the coupon column
			// header (when offers exist). The next tap removes that layout and puts
			// loyaltyHeaderLayout back.
			loyaltyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						if(headerCollapsed){


							((ImageView)rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_down_circle);

							couponList.removeHeaderView(loyaltyHeaderLayout);
							if(!offerAdapter.isEmpty()){
								expandableLayout = new LinearLayout(getActivity());
								expandableLayout.addView(createHeaderView(), layoutParams);
								couponList.addHeaderView(expandableLayout, loyaltyInfo, false);
							}
							headerCollapsed = false;
						}else{

							((ImageView)rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_up_black);

							if(expandableLayout!= null  && !offerAdapter.isEmpty()) couponList.removeHeaderView(expandableLayout);
							couponList.addHeaderView(loyaltyHeaderLayout, loyaltyInfo, false);
							headerCollapsed = true;
						}
					} catch (Throwable es) {
						es.printStackTrace();
					}
				}
			});

			Button helpBtn = (Button) rootView.findViewById(R.id.btnLoyaltyHelp);
			helpBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new LoyaltyPointPopup(getActivity()).show(false);
				}
			});

			Button infoBtn = (Button) rootView.findViewById(R.id.btnLoyaltyInfo);
			infoBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoyaltyInfoDialog dialog = new LoyaltyInfoDialog(getActivity(), loyaltyInfo.getDetails());
					dialog.show();

				}
			});
			
			((ImageView)rootView.findViewById(R.id.imageViewExpandableList)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						if(headerCollapsed){


							((ImageView)rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_down_circle);

							couponList.removeHeaderView(loyaltyHeaderLayout);
							if(!offerAdapter.isEmpty()){
								expandableLayout = new LinearLayout(getActivity());
								expandableLayout.addView(createHeaderView(), layoutParams);
								couponList.addHeaderView(expandableLayout, loyaltyInfo, false);
							}
							headerCollapsed = false;
						}else{

							((ImageView)rootView.findViewById(R.id.imageViewExpandableList)).setImageResource(R.drawable.ic_arrow_up_black);

							if(expandableLayout!= null  && !offerAdapter.isEmpty()) couponList.removeHeaderView(expandableLayout);
							couponList.addHeaderView(loyaltyHeaderLayout, loyaltyInfo, false);
							headerCollapsed = true;
						}
					} catch (Throwable es) {
						es.printStackTrace();
					}
				
					
				}
			});
			
			
			if(getActivity() == null) return;

			if (!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}

			// There are three cases. With info and the feature on, the loyalty rows are built into
			// the header. With the feature on but no info, only the "or" label is hidden. With the
			// feature off, a login/register prompt row is added.
			if (loyaltyInfo != null && loyaltyEnabled) {

				loyaltyButton.setVisibility(View.VISIBLE);
				loyaltyHeaderView = buildLoyaltyList();
				couponList.addHeaderView(loyaltyHeaderView, loyaltyInfo, false);
				
			} else {
				View headerView = rootView;
				if (loyaltyEnabled) {
					headerView.findViewById(R.id.txtViewOr).setVisibility(View.INVISIBLE);
				} else {
					
					((LinearLayout) headerView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);

					layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					expandableLayout = new LinearLayout(getActivity());
					expandableLayout.setOrientation(LinearLayout.VERTICAL);

					layoutParams.setMargins(0, 0, 0, 2);
					CheckedTextView viewloyalty = (CheckedTextView) getActivity().getLayoutInflater().inflate(R.layout.listview_benefit_lp_new, null);
					viewloyalty.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent m) {
							// Touching the prompt opens the login screen. Returning false leaves
							// the touch unconsumed, so the view still handles it.
							pendingAction = 1;
							new UserAccountService(getActivity()).openLoginScreen(false);
							return false;
						}
					});
					// A transparent check mark keeps the prompt row from looking like a selectable
					// option.
					viewloyalty.setCheckMarkDrawable(new ColorDrawable(0));
					viewloyalty.setVisibility(View.VISIBLE);
					Typeface typeFace = AppUtil.getTypeface(getActivity(), "poppins-regular.ttf");  // for font style
					viewloyalty.setTypeface(typeFace);
					viewloyalty.setText(Html.fromHtml("<u> <font color = \"blue\"> Login/Register </font> </u> and Start collecting loyalty reward point for every order"));
					expandableLayout.addView(viewloyalty, layoutParams);

					// The coupon column header is added only when there are offers for it to head.
					if(!offerAdapter.isEmpty()){
						expandableLayout.addView(createHeaderView(), layoutParams);
					}

					couponList.addHeaderView(expandableLayout,loyaltyInfo, false);
				}
			}
			// The list is shown and the spinner hidden only here, after both loads have finished.
			couponList.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.progressBarCouponList).setVisibility(View.GONE);
			
			if ("Y".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getDiscountOnCreditCardOnly())) {
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.txtViewAllowOnlyCC).setVisibility(View.GONE);
			}
			
			// Re-checks the row found in LoadOffersTask now that the headers are in place and list
			// positions line up with the shifted index.
			couponList.setItemChecked(selectedPosition, true);
			loading = false;
		}
		
		public View createHeaderView(){
			return getActivity().getLayoutInflater().inflate(R.layout.layout_header_coupan_new, null);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Loyalty is computed from the subtotal. On failure, loyaltyInfo stays unset and
				// the message is toasted in onPostExecute.
				loyaltyInfo = new LoyaltyCalculator(context).calculate(order.getSubtotal());
				
			} catch (AppException ex) {
				errorMessage = ex.getMessage();
			}

			return null;
			

		}

		/**
		 * Builds the loyalty status row and hides linearLoyaltyHeader. With isPending, a threshold
		 * of 100, a balance of 60 and a reward of 5 read "Earn 40 points more to get " followed by
		 * the currency symbol and "5 discount...". Otherwise the row shows the reward message, and
		 * tapping it opens the loyalty popup.
		 */
		public View createLoyaltyMessageView(boolean isPending) {
			((LinearLayout) rootView.findViewById(R.id.linearLoyaltyHeader)).setVisibility(View.GONE);
			View view = getActivity().getLayoutInflater().inflate(R.layout.listview_benefit_lp_new, null);

			CheckedTextView checkTxtViewLoyaltyPoint = (CheckedTextView) view.findViewById(R.id.checkTxtViewLoyaltyPoint);
			Typeface typeFace = AppUtil.getTypeface(getActivity(), "poppins-regular.ttf");  // for font style
			checkTxtViewLoyaltyPoint.setTypeface(typeFace);
			checkTxtViewLoyaltyPoint.setText((isPending ? ("Earn " + (loyaltyInfo.getRedeemThreshold() - loyaltyInfo.getPointBalance()) + " points more to get " + currencySymbol + loyaltyInfo.getRewardAmount() + " discount...") : (loyaltyInfo.getRewardMessage())));
			checkTxtViewLoyaltyPoint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					new LoyaltyPointPopup(getActivity()).show(false);
				}
			});

			return view;
		}

		/**
		 * Restores a redemption already saved on the order. It re-reads the order and checks the
		 * row whose points and discount both equal the order's consumed points and loyalty
		 * discount. In single-offer mode with a coupon checked, it clears selectedLoyalty instead.
		 */
		public void bindSelection(HashMap<CheckedTextView, LoyaltyOption> viewVsOptionMap) {
			OrderManager orderManager = new OrderManager(getActivity());
			order = orderManager.findOrder(AppSettings.getInstance(getActivity()).getOrderId(), null,-1,false,0);
			if(allowMultipleOffers || (couponList.getCheckedItemCount()==0)){
				if(order != null && viewVsOptionMap.size()>0){

					Set<Entry<CheckedTextView, LoyaltyOption>> entrySet = viewVsOptionMap.entrySet();
					for (Entry<CheckedTextView, LoyaltyOption> entry : entrySet) {
						LoyaltyOption option = entry.getValue();

						// Both values must match, so a row with the same points but a different
						// discount stays unchecked.
						if(option.getPoints()==order.getLoyaltyPointConsumed() && option.getDiscount()==order.getLoyaltyDiscount()){
							CheckedTextView loyaltyView = entry.getKey();
							loyaltyView.setChecked(true);

							loyaltyInfo.setPoints(order.getLoyaltyPointConsumed());
							loyaltyInfo.setDiscount(order.getLoyaltyDiscount());
							selectedLoyalty = loyaltyInfo;
						}
					}
				}
			}else{
				selectedLoyalty = null;
			}
		}

		/**
		 * Builds the loyalty header: a status message, one radio-style row per redeemable amount,
		 * restoration of any saved choice, and finally the coupon column header.
		 */
		public View buildLoyaltyList(){
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 2);
			loyaltyHeaderLayout = new LinearLayout(getActivity());
			loyaltyHeaderLayout.setOrientation(LinearLayout.VERTICAL);

			OnClickListener loyaltyPointClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In single-offer mode, picking loyalty drops the coupon choice.
					if(!allowMultipleOffers){
						couponList.setItemChecked(selectedPosition, false);
						couponList.clearChoices();
						selectedCoupon = null;
						selectedPosition = -1;
					}

					// Every other row is unchecked. The tapped row toggles, and when it becomes
					// checked its option's points and discount are copied into loyaltyInfo, which
					// becomes selectedLoyalty.
					for (CheckedTextView checkedTextViewButton : loyaltyViewMap.keySet()) {
						if(!checkedTextViewButton.equals(v)){
							checkedTextViewButton.setChecked(false);
						} 
					}
					CheckedTextView loyaltyViewButton = (CheckedTextView) v;
					if(loyaltyViewButton.isChecked()){
						loyaltyViewButton.setChecked(false);
						selectedLoyalty = null;
					}
					else {

						loyaltyViewButton.setChecked(true);
						LoyaltyOption lpInfoOption = loyaltyViewMap.get(loyaltyViewButton);
						loyaltyInfo.setPoints(lpInfoOption.getPoints());
						loyaltyInfo.setDiscount(lpInfoOption.getDiscount());
						selectedLoyalty = loyaltyInfo;
					}
					// Orders with a gift card cannot use loyalty, so the check just made is undone
					// and a dialog explains why.
					if(isGiftCardApplied()){
						if(loyaltyViewButton.isChecked()){
							loyaltyViewButton.setChecked(false);
							selectedLoyalty = null;
						}
						String message = AppUtil.getStringRes(getActivity(), R.string.msgGiftCardMenuLP);
						new DialogHelper(BenefitsFragment.this).show(getActivity(), message, getResources().getString(R.string.lblOk), null);
					}
				}
			};

			// Below the threshold, the pending message is added. Otherwise a non-empty reward
			// message is shown and remainPoint is zeroed, so no rows are built.
			int remainPoint = loyaltyInfo.getPoints();
			if(loyaltyInfo.getPointBalance()<loyaltyInfo.getRedeemThreshold()){
				loyaltyHeaderLayout.addView(createLoyaltyMessageView(true), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else  if(!loyaltyInfo.getRewardMessage().equals("")) {
				loyaltyHeaderLayout.addView(createLoyaltyMessageView(false), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
				remainPoint = 0;
			}
			
			// Adds one row per threshold step, counting down from the full points. With 300
			// points, a threshold of 100 and a redeem value of 5, the rows are 300 points
			// (5*3=15), 200 (10) and 100 (5). The loop stops at 0.
			while(remainPoint>=(loyaltyInfo.getRedeemThreshold())){
				View view = getActivity().getLayoutInflater().inflate(R.layout.listview_benefit_lp_new, null);
				CheckedTextView checkTxtViewLoyaltyPoint = (CheckedTextView) view.findViewById(R.id.checkTxtViewLoyaltyPoint);

				Typeface typeFace = AppUtil.getTypeface(getActivity(), "poppins-regular.ttf");  // for font style
				checkTxtViewLoyaltyPoint.setTypeface(typeFace);
				checkTxtViewLoyaltyPoint.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.radio_btn_selector), null);

				LoyaltyOption lpInfoOption = new LoyaltyOption();
				// The offer is capped at the subtotal. With a subtotal of 12, the 300-point row
				// above shows 12; the stored discount is the payable amount instead when multiple
				// offers are allowed.
				if(order.getSubtotal()<=((loyaltyInfo.getRedeemValue()*(remainPoint/(loyaltyInfo.getRedeemThreshold()))))){
					checkTxtViewLoyaltyPoint.setText("Get "+currencySymbol+StringUtils.formatAmount(order.getSubtotal())+" discount by redeeming \n" + (remainPoint) + " Loyalty Points");
					lpInfoOption.setPoints(remainPoint);
					lpInfoOption.setDiscount((allowMultipleOffers?(order.getPayableAmount()):(order.getSubtotal())));
				} else {
					checkTxtViewLoyaltyPoint.setText("Get "+currencySymbol+StringUtils.formatAmount((loyaltyInfo.getRedeemValue()*(remainPoint/(loyaltyInfo.getRedeemThreshold()))))+" discount by redeeming \n" + (remainPoint) + " Loyalty Points");
					lpInfoOption.setPoints(remainPoint);
					lpInfoOption.setDiscount((loyaltyInfo.getRedeemValue()*(remainPoint/(loyaltyInfo.getRedeemThreshold()))));
				}

				loyaltyViewMap.put(checkTxtViewLoyaltyPoint, lpInfoOption);
				checkTxtViewLoyaltyPoint.setOnClickListener(loyaltyPointClickListener);
				loyaltyHeaderLayout.addView(checkTxtViewLoyaltyPoint, layoutParams);

				// Each pass lowers remainPoint by one threshold, which ends the loop once it falls
				// below the threshold.
				remainPoint -= (loyaltyInfo.getRedeemThreshold());
			}

			// Runs after every row is in the map, so that a redemption already saved on the order
			// is found and checked.
			bindSelection(loyaltyViewMap);

			if(!offerAdapter.isEmpty()){
				// Changes the margins on the shared layoutParams, which the header toggle
				// listeners reuse later.
				layoutParams.setMargins(0, 2, 0, 2);
				loyaltyHeaderLayout.addView(createHeaderView(),layoutParams);
			}
			return loyaltyHeaderLayout;
		}
	}


	/**
	 * Points and discount offered by one loyalty row; they are copied into loyaltyInfo when that
	 * row is chosen.
	 */
	public class LoyaltyOption {
		int points;
		float discount;
		public int getPoints() {
			return points;
		}
		public float getDiscount() {
			return discount;
		}
		public void setPoints(int points) {
			this.points = points;
		}
		public void setDiscount(float discount) {
			this.discount = discount;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the activity is not a TipStepListener, the ClassCastException is caught and printed,
		// and host stays null.
		try {
			host = (TipStepListener) activity;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in rootView because onActivityCreated and both tasks look up views from it.
		rootView = inflater.inflate(R.layout.fragment_benefits_new, null);
		return rootView;
	}

	/**
	 * Commits the choice and advances to step. When a coupon is selected or no code is typed,
	 * loyalty is written (or cleared) first, then applySelectedCoupon runs, and the host is told
	 * only if it returns true. A typed code is instead looked up asynchronously, and the user
	 * presses Continue again afterwards.
	 */
	public void continueWith(FlowStep step){
		String couponCode = couponCodeInput.getText().toString();

		if(selectedCoupon!=null || AppUtil.isBlank(couponCode)){
			// Stops until both loads finish, since selections and list positions are not final
			// before then.
			if(loading){
				Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
				return;
			}
			if(selectedLoyalty!=null){

				// With no payable amount left, loyalty is refused and every choice is reset.
				if (order.getPayableAmount() <= 0) {
					new DialogHelper(BenefitsFragment.this).show(getActivity(),
							"Payable amount is very less to apply this Loyalty Point",
							getResources().getString(R.string.lblOk), null);
					couponList.setItemChecked(selectedPosition, false);
					couponList.clearChoices();
					selectedCoupon = null;

					Set<CheckedTextView> keys = loyaltyViewMap.keySet();
					for (CheckedTextView checkedTextViewButton : keys) {
						if (!checkedTextViewButton.equals(step))
							checkedTextViewButton.setChecked(false);
						selectedLoyalty = null;
					}
					return;
				}
				
				// When the setting is "N", an order holding free-deal items cannot use loyalty.
				if("N".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getAllowCouponWithFreeDeals()) && new OrderItemService(getActivity()).hasFreeDealItems(order.getId())) {
					new DialogHelper(BenefitsFragment.this).show(getActivity(), "You can not apply loyalty point with free deals", "OK", null);
					couponList.setItemChecked(selectedPosition, false);
					couponList.clearChoices();
					selectedCoupon = null;
					return;
				}

				// The discount is saved to storage and mirrored on the in-memory order before the
				// coupon checks below read it.
				new OrderManager(getActivity()).applyDiscount(order.getId(), selectedLoyalty.getDiscount(),
						selectedLoyalty.getPoints());
				order.setLoyaltyDiscount(selectedLoyalty.getDiscount());
				order.setLoyaltyPointConsumed(selectedLoyalty.getPoints());
			} else {
				// With no loyalty chosen, the stored loyalty discount and points are zeroed so
				// that an earlier redemption does not stay on the order.
				OrderManager orderManager = new OrderManager(getActivity());
				orderManager.applyDiscount(order.getId(), 0.0f, 0);
				order.setLoyaltyDiscount(0.0f); 
				order.setLoyaltyPointConsumed(0);
			}
			// Both returns stop here when the coupon is rejected; applySelectedCoupon has already
			// shown the reason.
			boolean isContinue = applySelectedCoupon();
			if(!isContinue)
				return;
			if(isContinue)
				host.onStepSelected(step);
		} else if(isGiftCardApplied()){
			// A typed code on an order with a gift card shows a message, and pendingAction 2 makes
			// OK clear the code.
			couponList.setItemChecked(selectedPosition, false);
			couponList.clearChoices();
			selectedCoupon = null;
			String message = AppUtil.getStringRes(getActivity(), R.string.msgGiftCardMenuCoupon);
			pendingAction = 2;
			new DialogHelper(BenefitsFragment.this).show(getActivity(), message, getResources().getString(R.string.lblOk), null);
			return;
		} else {
			// ApplyCouponTask.onPostExecute applies the found coupon or reports why it was not
			// found; it does not advance the step.
			new ApplyCouponTask(getActivity(), couponCode).execute();
		}
		AppUtil.hideKeyboardForActivity(getActivity());
	}
	
	/**
	 * Applies selectedCoupon to the order and returns false, after a dialog and a selection reset,
	 * when the coupon is rejected. The checks run in this order: validateCoupon's message, payable
	 * amount at or below 0, then the free-deal rule. With no coupon, null is applied and the
	 * result is true.
	 */
	private boolean applySelectedCoupon(){
		// A coupon of user type "C" is dropped in non-delivery mode, which is the same rule the
		// list click enforces.
		if(selectedCoupon!=null && "C".equalsIgnoreCase(selectedCoupon.getUserType()) && !AppUtil.isDeliveryMode(getActivity())){
			selectedCoupon = null;
		}
		if(selectedCoupon!=null)
		{
			CouponService couponService = new CouponService(getActivity()); 
			couponService.prepareCoupon(selectedCoupon);
			
			String errMsg=couponService.validateCoupon(selectedCoupon,order);
			// On a validation failure, null is also applied to the order, along with the UI reset.
			if(errMsg!=null){
				couponList.setItemChecked(selectedPosition, false);
				couponList.clearChoices();
				couponCodeInput.setText("");
				selectedPosition = -1;
				couponService = new CouponService(getActivity()); 
				couponService.applyCoupon(null, order);
				
				new DialogHelper(BenefitsFragment.this).show(getActivity(), errMsg, "Ok", null);
				return false;
				
			} else if(order.getPayableAmount()<=0){
				new DialogHelper(BenefitsFragment.this).show(getActivity(), "Payable amount is very less to apply this coupon", getResources().getString(R.string.lblOk), null);
				couponList.setItemChecked(selectedPosition, false);
				selectedCoupon = null;
				couponList.clearChoices();
				selectedPosition = -1;
				return false;
			} else if("N".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getAllowCouponWithFreeDeals()) && new OrderItemService(getActivity()).hasFreeDealItems(order.getId())){
				new DialogHelper(BenefitsFragment.this).show(getActivity(), "You can not apply coupon with free deals", "OK", null);
				couponList.setItemChecked(selectedPosition, false);
				couponList.clearChoices();
				selectedCoupon = null;
				selectedPosition = -1;
				return false;
			} else {
				// Fresh service for the final apply; the success toast follows only on this
				// branch.
				couponService = new CouponService(getActivity());
				couponService.applyCoupon(selectedCoupon, order);
				Toast.makeText(getActivity(), getResources().getString(R.string.msgCouponApplySuccess), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			CouponService couponService = new CouponService(getActivity());
			couponService.applyCoupon(null, order);
		}
		return true;
	}
	
	/**
	 * Checks the order whose id is in settings, rather than the order field, for gift card items.
	 */
	public boolean isGiftCardApplied(){
		return new OrderItemService(getActivity()).hasGiftCardItem(AppSettings.getInstance(getActivity()).getOrderId());
	}
	
	/**
	 * Re-reads the current order with the same query as onActivityCreated.
	 */
	public void reloadOrder(){
		order = new OrderManager(getActivity()).findOrder(AppSettings.getInstance(getActivity()).getOrderId(), null,-1,false,0);
	}

	@Override
	public void onListItemButtonClick(int statusId, int buttonId, int listItemPosition) {	}

	@Override
	public void onDialogResult(boolean isOK) {
		// pendingAction 1 comes from the "C" coupon prompt and the login row; 2 comes from the
		// gift-card prompt in continueWith.
		if(isOK && pendingAction==1) {
			new UserAccountService(getActivity()).openLoginScreen(false);
		}
		if(isOK && pendingAction==2) {
			couponCodeInput.setText("");
		}
		// Cleared after every answer, so that a later, unrelated dialog does not repeat the
		// action.
		pendingAction = 0;
	}

	@Override
	public void onContactSelected(String phoneNumber, String contactName) {}

}
