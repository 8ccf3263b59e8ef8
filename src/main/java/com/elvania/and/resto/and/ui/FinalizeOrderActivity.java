/*
 * Runs a step-by-step checkout screen in which a row of radio buttons (time, tip, benefits,
 * details, gift meal, summary, payment) decides which fragment fills the container. Each show
 * method sets currentStep, checks and scrolls to its button, and swaps the fragment through
 * replaceFragment, which records currentFragment and a step index used to pick the slide
 * direction. Every step except time selection is refused until onTimeSlotChosen stores a slot.
 * Summary and payment also need gift-meal contact data and a profile with a phone. Fragments call
 * back through the listener interfaces to change step, apply credit or answer dialogs, and
 * pendingAction tells onExitConfirmed which dialog the answer belongs to.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.imenu4u.us.masterapp.R;

import androidx.core.view.MenuItemCompat;

import app.model.Order;
import app.model.UserProfile;
import app.account.AppSettings;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import base.common.app.data.service.DiscountHelper;
import app.core.text.format.StringUtils;

public class FinalizeOrderActivity extends AppCompatActivity implements
		ActivityCallbacks, 
		OrderCallback, BenefitEvents.BenefitListener, PaymentEvents.PaymentListener, ConfirmDialogFragment.ConfirmListener, 
		TimeSelectorFragment.OnTimeSelectedListener, TipStepListener {

	/**
	 * Scrolled horizontally so the selected step button comes into view.
	 */
	HorizontalScrollView stepScroller;
	/**
	 * currentStepButton holds the step button last chosen through the step bar, starting at the
	 * time button; it is scrolled to when a tap is refused for lack of a time slot.
	 */
	RadioButton selectTimeButton, detailsButton, paymentButton, tipButton, benefitButton, summaryButton, currentStepButton, giftMealButton;
	
	/**
	 * Last fragment passed to replaceFragment; callbacks test it with instanceof so that they only
	 * act on the fragment actually shown.
	 */
	Object currentFragment;
	/**
	 * Null until the first replaceFragment call, which therefore adds the fragment; later calls
	 * replace it.
	 */
	Fragment activeFragment;

	/**
	 * Set by each show method; the tip, benefit and payment listeners ignore taps on the step that
	 * is already shown.
	 */
	FlowStep currentStep;	
	
	Order order;

	// 1: back pressed, 2: toolbar up, 3: gift card message confirmation, 101: deals message shown
	int pendingAction = 0;
	/**
	 * Id of the step button to check after a tap is handled; 0 means none, and the listener resets
	 * it to 0 after use.
	 */
	int pendingViewId = 0;
	
	/**
	 * 0 while the time selector is shown and 1 for every other step; replaceFragment compares it
	 * with the next index to pick the slide animation.
	 */
	int currentStepIndex = 0;
	String pendingGiftCardCode;
		
	/**
	 * 0 means no time has been chosen; hasTimeSelected tests for a value above 0.
	 */
	long selectedTimeSlot = 0;
	/**
	 * True when the user state is 1; together with the "Y" gift-meal setting it controls the gift
	 * meal step and its checks.
	 */
	boolean giftMealEnabled;

	View.OnClickListener stepClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			
			// Without a slot the alert is shown and pendingViewId points back at the time button,
			// so the code after the switch rechecks that button instead of the tapped one. Every
			// case except time selection then breaks early.
			if(hasTimeSelected() == false){
	    		pendingViewId = R.id.txtViewSelectTime;
	        	scrollToView(currentStepButton);
				showAlert("Select time", "Please select order time to food prepration.", getResources().getString(R.string.lblOk), null, R.drawable.ic_clock_dialog);
			}
			
			switch (v.getId()) {
			case R.id.txtViewSelectTime:
				showTimeSelector();
				pendingViewId = v.getId();
				break;
				
			case R.id.txtViewAddTip:
				if(hasTimeSelected() == false) break;
				showTip();
				pendingViewId = v.getId();
				break;

			case R.id.txtViewAddBenefit:
				if(hasTimeSelected() == false) break;				
				showBenefits();				
				pendingViewId = v.getId();
				break;				
	    	
			case R.id.txtViewAddDetails:
				if(hasTimeSelected() == false) break;					
				showDetails();				
				pendingViewId = v.getId();
				break;  

			case R.id.txtViewGiftaMeal:
				if(hasTimeSelected() == false) break;					
				showGiftMeal();				
				pendingViewId = v.getId();
				break;				
	
			case R.id.txtViewSummary:
				if(hasTimeSelected() == false) break;		
				// requireGiftMeal returns true when gift-meal data is missing and moves
				// pendingViewId to the details button, which is checked after the switch.
				if(requireGiftMeal(R.id.txtViewAddDetails)) 
					break;
				if(checkUserDetails() == false) 
					break;	
				showSummary();
				pendingViewId = v.getId();
				break;

			case R.id.txtViewPayment:
				if(hasTimeSelected() == false) break;		
				if(requireGiftMeal(R.id.txtViewAddDetails)) 
					break;				
				if(checkUserDetails() == false) break;	
				// With nothing to pay, the payment step is refused and the summary button is
				// checked back; the return skips scrolling and the pendingViewId handling.
				if(order.getPayableAmount() == 0){
					paymentButton.setChecked(false);
					summaryButton.setChecked(true);
					return;
				}
				// When moving from the summary to payment, PaymentSummaryFragment resets its unused
				// credit first.
				if(currentFragment instanceof PaymentSummaryFragment){
					PaymentSummaryFragment summaryFragment = (PaymentSummaryFragment)currentFragment;
					summaryFragment.resetUnusedCredit();
				}
				showPayment();
				pendingViewId = v.getId();
				break;
			}
			scrollToView(v);
			
			// pendingViewId now names the tapped step, the time step (no slot) or the details step
			// (gift meal incomplete). Example: tapping Summary with no slot leaves it set to the
			// time button, which is checked again.
			if(pendingViewId > 0){
				currentStepButton = (RadioButton)findViewById(pendingViewId);
				selectStep(currentStepButton, pendingViewId);
				pendingViewId = 0;
			}
			
			String errMsg = "";
			if(StringUtils.isNotBlank(errMsg)){
				new DialogHelper(FinalizeOrderActivity.this, false).show(FinalizeOrderActivity.this, errMsg,  getResources().getString(R.string.lblOk), null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finalizeorder_new);
		
		// User state 1 turns on the gift meal checks for this screen.
		giftMealEnabled = AppUtil.getUserState(getApplication()) == 1;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMenuList);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Review Order");
		// The toolbar takes the customised theme and header colours unless
		// AppUtil.isAlwaysEnabled() is true, in which case a fixed background drawable is used.
		if(AppUtil.isAlwaysEnabled() == false){
			toolbar.setBackgroundColor(CustomizationUtil.getColor(this, "APP_CUST_THEME_COLOR"));
			toolbar.setTitleTextColor(CustomizationUtil.getColor(this, "APP_CUST_HEADER_TEXT_COLOR"));	
		}else{
			toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
		}		
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		

		// Loads the current order; onOrderConfirmed repeats the same call.
		order = new OrderManager(this).findOrder(AppSettings.getInstance(this).getOrderId(), null, -1, false, 0);
		AppSettings.getInstance(this).loadSettings();
		
		CustomizationUtil.getColor(this, "APP_CUST_HEADER_TEXT_COLOR");
		CustomizationUtil.getColor(this, "APP_CUST_THEME_COLOR");
		CustomizationUtil.getColor(this, "APP_CUST_THEME_COLOR_ALT");
		bindViews();

		// Only on a fresh start, not when restoring from saved state: opens the time selector and
		// recomputes the item amounts of the loaded order.
		if (savedInstanceState == null) {
			showTimeSelector();
			new OrderItemService(this).updateItemAmounts(order);
		}
	}
	
	public void bindViews(){
		stepScroller = (HorizontalScrollView)findViewById(R.id.horizonatalView);
		selectTimeButton = (RadioButton)findViewById(R.id.txtViewSelectTime);
		tipButton = (RadioButton)findViewById(R.id.txtViewAddTip);
		benefitButton = (RadioButton)findViewById(R.id.txtViewAddBenefit);
		detailsButton = (RadioButton)findViewById(R.id.txtViewAddDetails);
		giftMealButton = (RadioButton)findViewById(R.id.txtViewGiftaMeal);
		summaryButton = (RadioButton)findViewById(R.id.txtViewSummary);
		paymentButton = (RadioButton)findViewById(R.id.txtViewPayment);

		currentStepButton = (RadioButton)findViewById(R.id.txtViewSelectTime);
		// Sets stepClickListener on every step button first; tip, benefit and payment then take
		// their own listeners below, which submit the shown step and hand other taps to it.
		setupClickListeners();
		// If the benefits or payment form fragment is shown, its button is checked back and TIP is
		// passed to that fragment instead of switching here. Any other case falls through to the
		// shared step listener.
		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentStep != FlowStep.TIP){
					if(currentFragment instanceof BenefitsFragment){
						benefitButton.setChecked(true);
						BenefitsFragment fragment = (BenefitsFragment)currentFragment;
						fragment.continueWith(FlowStep.TIP);
					}else if(currentFragment instanceof PaymentFormFragment){
						paymentButton.setChecked(true);
						PaymentFormFragment fragment = (PaymentFormFragment)currentFragment;
						fragment.goToStep(FlowStep.TIP);
					}else{
						stepClickListener.onClick(v);
					}
				}
			}
		});
		
		// Same routing as the tip button: a shown tip or payment form fragment receives BENEFIT,
		// otherwise the shared listener handles the tap.
		benefitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentStep != FlowStep.BENEFIT){
					if(currentFragment instanceof TipFragment){
						tipButton.setChecked(true);
						TipFragment fragment = (TipFragment)currentFragment;
						fragment.submitTip(FlowStep.BENEFIT);
					}else if(currentFragment instanceof PaymentFormFragment){
						paymentButton.setChecked(true);
						PaymentFormFragment fragment = (PaymentFormFragment)currentFragment;
						fragment.goToStep(FlowStep.BENEFIT);
					}else{
						stepClickListener.onClick(v);
					}
				}
			}
		});
		
		// A configured tip label replaces the button text; a blank label keeps the layout text.
		if(AppUtil.isBlank(AppSettings.getInstance(getApplication()).getTipLabel()) == false){
			tipButton.setText(AppSettings.getInstance(getApplication()).getTipLabel());
		}
		
		// A shown tip or benefits fragment receives PAYMENT; otherwise the shared listener runs
		// its time, gift-meal, details and zero-amount checks.
		paymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentStep != FlowStep.PAYMENT){
					if(currentFragment instanceof TipFragment){
						tipButton.setChecked(true);
						TipFragment fragment = (TipFragment)currentFragment;
						fragment.submitTip(FlowStep.PAYMENT);
					}else if(currentFragment instanceof BenefitsFragment){
						benefitButton.setChecked(true);
						BenefitsFragment fragment = (BenefitsFragment)currentFragment;
						fragment.continueWith(FlowStep.PAYMENT);
					}else{
						stepClickListener.onClick(v);
					}
				}
			}
		});
	}
	
	/**
	 * Binds stepClickListener to every step button and sets the gift meal button visible only when
	 * giftMealEnabled is true and the stored setting is "Y" (case ignored).
	 */
	public void setupClickListeners(){
		UserAccountService uAccSvc = new UserAccountService(getApplication());
		boolean userLoggedIn = uAccSvc.isLoggedInVerified();
		String giftAMealEnabled = new OrderManager(getApplication()).getGiftAMeal();
		
		findViewById(R.id.txtViewSelectTime).setOnClickListener(stepClickListener);
		findViewById(R.id.txtViewAddTip).setOnClickListener(stepClickListener);
		findViewById(R.id.txtViewAddBenefit).setOnClickListener(stepClickListener);
    	findViewById(R.id.txtViewAddDetails).setVisibility(userLoggedIn == false  && giftMealEnabled  ? View.VISIBLE : View.VISIBLE);
		findViewById(R.id.txtViewAddDetails).setOnClickListener(stepClickListener);
		findViewById(R.id.txtViewGiftaMeal).setOnClickListener(stepClickListener);
    	findViewById(R.id.txtViewGiftaMeal).setVisibility(giftMealEnabled == false  || "Y".equalsIgnoreCase(giftAMealEnabled) == false ? View.GONE : View.VISIBLE);
		findViewById(R.id.txtViewSummary).setOnClickListener(stepClickListener);
		findViewById(R.id.txtViewPayment).setOnClickListener(stepClickListener);		
	}

	/**
	 * Back does not leave directly: it opens a yes/no dialog with pendingAction 1, and
	 * onExitConfirmed clears the checkout state and leaves only on yes.
	 */
	@Override
	public void onBackPressed() {
		pendingAction = 1;
		showAlert(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), 
				getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo), R.drawable.ic_review_order);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.finalizeorder, menu);
		// Places a custom layout as the action view of the menu_steps item.
		LayoutInflater inflater = getLayoutInflater(); 
		View alertLayout = inflater.inflate(R.layout.actionview_finalizeorder, null); 		
		MenuItem menuItem = menu.findItem(R.id.menu_steps);         
		MenuItemCompat.setActionView(menuItem, alertLayout);		
		return super.onCreateOptionsMenu(menu);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar up arrow opens the same dialog with pendingAction 2, so a yes navigates
			// to the parent activity instead of going back.
			pendingAction = 2;
			showAlert(getResources().getString(R.string.lblGoBack), getResources().getString(R.string.lblGoReviewOrder), 
					getResources().getString(R.string.lblYes), getResources().getString(R.string.lblNo), R.drawable.ic_review_order);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Valid when the gift meal is off; when it is on, both the friend email and the friend mobile
	 * must be non-empty. Example: email set but mobile empty gives false.
	 */
	public boolean isGiftMealValid(){
		boolean isGiftMealValid = true;
		String giftAMealEnabled = new OrderManager(getApplication()).getGiftAMeal();
		
		if(giftMealEnabled && "Y".equalsIgnoreCase(giftAMealEnabled)) {
			String friendEmail = new OrderManager(getApplication()).getFriendEmail();
			String friendMobile = new OrderManager(getApplication()).getFriendMobile();
			
			if (StringUtils.isEmpty(friendEmail) || StringUtils.isEmpty(friendMobile)) {
				isGiftMealValid = false;
			}
		}
		return isGiftMealValid;
	}
	
	/**
	 * Returns true when the step must be refused: the alert is shown and pendingViewId is set to
	 * viewId so the caller checks that button.
	 */
	public boolean requireGiftMeal(int viewId){
		if(isGiftMealValid() == false) {
			showAlert(getResources().getString(R.string.lblGiftMeal), getResources().getString(R.string.lblGiftMealDetails),  
					getResources().getString(R.string.lblOk), null, R.drawable.im_giftmeal);
			this.pendingViewId = viewId;
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * With no profile, alerts and jumps to the details step, then returns false. With a profile it
	 * returns true only when the phone is non-empty, and an empty phone returns false without an
	 * alert.
	 */
	public boolean checkUserDetails(){
		UserProfile profile = new UserAccountService(getApplication()).getCurrentUser();
		if(profile == null){
			showAlert("Details", "Please enter user details.",  getResources().getString(R.string.lblOk), null, R.drawable.ic_delphone);
			selectDetailsStep();
		}
		return profile == null ? false : StringUtils.isEmpty(profile.getPhone()) == false;
	}
	
	public void showAlert(String title, String message, String positiveText, String negativeText, int drawableId){
		AppUtil.showOrderDialog(this, title, message, positiveText, negativeText, drawableId);
	}
	
	public void selectDetailsStep(){
		RadioButton radioButton = (RadioButton)findViewById(R.id.txtViewAddDetails);
		radioButton.setChecked(true);
		scrollToView(radioButton);
		showDetails();		
	}
	
	/**
	 * Callers pass a button together with its own id, so the scroll targets the button just
	 * checked.
	 */
	public void selectStep(RadioButton radioButton, int id){
		radioButton.setChecked(true);
		View target = findViewById(id);
		scrollToView(target);		
	}

	/**
	 * Scrolls horizontally to the view's left edge plus its left padding.
	 */
	private void scrollToView(View view) {
		stepScroller.smoothScrollTo(view.getLeft() + view.getPaddingLeft(), view.getTop());
	}
	
	private void showBenefits() {
		currentStep = FlowStep.BENEFIT;
		selectStep(benefitButton, R.id.txtViewAddBenefit);
		replaceFragment(new BenefitsFragment(), 1);
	}

	private void showDetails() {
		currentStep = FlowStep.DETAILS;
		selectStep(detailsButton, R.id.txtViewAddDetails);
		Fragment fragment = new DetailsFragment();
		replaceFragment(fragment, 1);
	}

	private void showGiftMeal() {
		currentStep = FlowStep.GIFTAMEAL;
		selectStep(giftMealButton, R.id.txtViewGiftaMeal);
		replaceFragment(new GiftMealFragment(), 1);
	}	
	
	private void showTimeSelector() {
		currentStep = FlowStep.TIMESELECTOR;
		selectStep(selectTimeButton, R.id.txtViewSelectTime);
		replaceFragment(TimeSelectorFragment.newInstance(), 0);
	}

	/**
	 * Shown with an empty tag.
	 */
	public void showConfirmDialog(){
		ConfirmDialogFragment fragment = new ConfirmDialogFragment();
		fragment.show(getSupportFragmentManager(), "");
	}
	
	public void showSummary() {
		currentStep = FlowStep.SUMMARY;
		selectStep(summaryButton, R.id.txtViewSummary);
		replaceFragment(new PaymentSummaryFragment(), 1);
	}
	
	private void showTip() {
		currentStep = FlowStep.TIP;
		selectStep(tipButton, R.id.txtViewAddTip);
		replaceFragment(new TipFragment(), 1);
	}

	/**
	 * The payment form is opened with the argument paymentType 3.
	 */
	private void showPayment() {
		currentStep = FlowStep.PAYMENT;
		selectStep(paymentButton,R.id.txtViewPayment);
		PaymentFormFragment fragment = new PaymentFormFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("paymentType", 3);
		fragment.setArguments(bundle);
		replaceFragment(fragment, 1);
	}

	@Override
	public void onNoteChanged(String note1, String note2) {
	}

	@Override
	public void onStepSelected(FlowStep step) {
		// reload the order and clear its pending status unless moving on to payment
		order = new OrderManager(this).findOrder(order.getId(), null, -1, false, 0);
		// Status is cleared only when the order has items and the move is not to payment.
		if(order.getItemCount() > 0 && step != FlowStep.PAYMENT){
			order.setPendingStatus(0);
			new OrderManager(this).reorderOrder(order, false);
		}
		switch (step) {
		case TIMESELECTOR:
			showTimeSelector();
			break;
		case TIP:
			if(hasTimeSelected() == false) return;				
			showTip();
			break;
		case BENEFIT:
			if(hasTimeSelected() == false) return;					
			showBenefits();
			break;
		case DETAILS:
			if(hasTimeSelected() == false) return;					
			showDetails();
			break;
		case GIFTAMEAL:			
			if(hasTimeSelected() == false) return;				
			showGiftMeal();
			break;
		// The confirm dialog opens over the summary fragment, which is put in place right after
		// it.
		case SUMMARY:
			if(hasTimeSelected() == false) return;					
			showConfirmDialog();
			showSummary();
			break;
		case PAYMENT:
			// The tip and coupon steps hand over here too, so the step bar's gift-meal and
			// details checks apply.
			if(hasTimeSelected() == false || requireGiftMeal(R.id.txtViewAddDetails) || checkUserDetails() == false) return;
			showPayment();
			break;
		}
	}
	
	/**
	 * True once onTimeSlotChosen has stored a slot above 0.
	 */
	public boolean hasTimeSelected(){
		return selectedTimeSlot > 0;		
	}

	@Override
	public void onAttachMessageRequested(String giftCardCode) {
		// Handled only while the payment form is shown. For user state 1 the user is asked first,
		// and onExitConfirmed passes the answer with code 3. Otherwise the gift card dialog opens
		// with false.
		if(currentFragment instanceof PaymentFormFragment) {
			pendingGiftCardCode = giftCardCode;
			if (AppUtil.getUserState(this) == 1) {
				pendingAction = 3;
				DialogHelper alertDialogHelper = new DialogHelper(this, false);
				alertDialogHelper.show(this, getString(R.string.lblAttachGCMsg), "Yes", "No");
			} else {
				PaymentFormFragment paymentFormFragment = (PaymentFormFragment) currentFragment;
				paymentFormFragment.showGiftCardDialog(giftCardCode, false);
			}
		}		
	}

	/**
	 * Only rebuilds the card form while the payment form is the shown fragment.
	 */
	@Override
	public void onPaymentFormRefresh(){
		if(currentFragment instanceof PaymentFormFragment){
			PaymentFormFragment fragment = (PaymentFormFragment)currentFragment;
			fragment.initCardForm();
		}
	}

	/**
	 * Puts the credit chosen on the payment step on the order, then shows the payment form again
	 * with the new amount to pay.
	 */
	public void refreshOrderSummary() {
		order = new OrderManager(this).findOrder(order.getId(), null, -1, false, 0);
		new DiscountHelper(this).applyDiscount(order, new OrderManager(this).getAvailableCredit());
		showPayment();
	}

	/**
	 * On No the summary is only refreshed, with no reload of the order.
	 */
	@Override
	public void onOrderConfirmed(boolean yes) {
		if (yes) {
			// On Yes the current order is reloaded, then LoadOrderTask refreshes its
			// items before any message or summary refresh.
			order = new OrderManager(this).findOrder(AppSettings.getInstance(this).getOrderId(), null, -1, false, 0);			
			LoadOrderTask loadOrderTask = new LoadOrderTask(this);
			loadOrderTask.execute();
		} else {
			reloadSummary();
		}
	}
	
	/**
	 * Refreshes the items of the activity's order field in doInBackground, then shows at most one
	 * message in onPostExecute.
	 */
	public class LoadOrderTask extends AsyncLoader {

		public LoadOrderTask(Activity activity) {
			super(activity, false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			OrderItemService orderItemService = new OrderItemService(activity);
			orderItemService.refreshOrderItem(order);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A deals message takes priority over an offer message. Deals set pendingAction 101.
			// An offer resets it to 0 and reloads a shown benefits fragment. Only with neither
			// message is the summary refreshed.
			if(AppUtil.isBlank(order.getDealsMessage()) == false) {
				pendingAction = 101;
            	showAlert(getResources().getString(R.string.lblDeals), order.getDealsMessage(), getResources().getString(R.string.lblOk), null, R.drawable.ic_deltag);
			}else if(AppUtil.isBlank(order.getOfferMessage()) == false) {
				pendingAction = 0;
				showAlert(getResources().getString(R.string.lblDeals), order.getOfferMessage(), getResources().getString(R.string.lblOk), null, R.drawable.ic_deltag);		
				if(currentFragment instanceof BenefitsFragment){
					((BenefitsFragment)currentFragment).reloadOrder();
				}
			}else {
				reloadSummary();
			}
		}

	}
	
	/**
	 * Checks the summary button. Only when a PaymentSummaryFragment is shown, it runs two transactions on
	 * it in turn, each finished before the next starts.
	 */
	private void reloadSummary() {
		summaryButton.setChecked(true);
		if(currentFragment instanceof PaymentSummaryFragment){
			// Detaching and then attaching the summary fragment makes it rebuild its view.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.detach((Fragment)currentFragment);
			transaction.commit();
			transaction = getSupportFragmentManager().beginTransaction();
			transaction.attach((Fragment)currentFragment);
			transaction.commit();
		}
	}

	/**
	 * showTip does not check the slot, so calling it before storing the slot works; storing a slot
	 * above 0 unlocks the other steps.
	 */
	@Override
	public void onTimeSlotChosen(long slot) {
		showTip();
		selectedTimeSlot = slot;
	}
	
	/**
	 * Cases 1 and 2 act only on yes: credit, discount, time slot and order charges are reset to 0,
	 * an order with items is stored again, then back (1) or up navigation (2) runs. Case 3 passes
	 * the answer to the gift card dialog. pendingAction is reset to 0 in every case.
	 */
	@Override
	public void onExitConfirmed(boolean yes){
		switch (pendingAction) {
			case 1:
			case 2:
				if(yes){
					order = new OrderManager(this).findOrder(order.getId(), null, -1, false, 0);
					new OrderManager(getApplicationContext()).setAvailableCredit(0);
					new DiscountHelper(this).applyDiscount(order, 0);
					new OrderManager(this).setSelectedTimeSlot(0);
					new OrderManager(this).setOrderCharges(order.getId(), 0);
					if(order.getItemCount() > 0){
						order.setPendingStatus(0);
						new OrderManager(this).reorderOrder(order, true);
					}
					if(pendingAction == 1){
						super.onBackPressed();
					}else{
						// The parent activity is opened with the extra isSyncData set to true.
						Intent intent = NavUtils.getParentActivityIntent(this);
						intent.putExtra("isSyncData", true);
						NavUtils.navigateUpTo(this, intent);
					}
				}
				break;
			case 3:
				((PaymentFormFragment)currentFragment).showGiftCardDialog(pendingGiftCardCode, yes);
				break;
		}
		pendingAction = 0;
	}

	/**
	 * Hides the keyboard, then chooses the animation from the step indices. Example: time (0) to
	 * tip (1) enters from the right, summary (1) to time (0) enters from the left, and tip (1) to
	 * benefits (1) uses no custom animation.
	 */
	public void replaceFragment(Fragment newFragment, int nxtIndex) {
		
		AppUtil.hideKeyboardForActivity(FinalizeOrderActivity.this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(this.currentStepIndex < nxtIndex){
			transaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_from_left);
		}else if (this.currentStepIndex != nxtIndex){
			transaction.setCustomAnimations(R.anim.fragment_enter_from_left, R.anim.fragment_exit_from_right);
		}
		if(activeFragment != null)
			transaction.replace(R.id.fragmentContainer, newFragment);
		else
			transaction.add(R.id.fragmentContainer, newFragment);
		transaction.commit();
		activeFragment = newFragment;
		currentFragment = newFragment;
		currentStepIndex = nxtIndex;
	}

	/**
	 * Passed on only while the summary fragment is shown, otherwise ignored.
	 */
	@Override
	public void onCreditApplied(float amount, boolean checked) {
		if(currentFragment instanceof PaymentSummaryFragment){
			((PaymentSummaryFragment)currentFragment).applyServiceCharge(amount, checked);
		}		
	}
	
	/**
	 * Passed on only while the payment form is shown, otherwise ignored.
	 */
	@Override
	public void onPaymentAmountChanged(String giftCardCode, float amount){
		if(currentFragment instanceof PaymentFormFragment){
			((PaymentFormFragment) currentFragment).applyCredit(giftCardCode, amount);
		}	 	
	}
	
	@Override
	public void onTimeChanged(int year, int month, int date) {
	}

}
