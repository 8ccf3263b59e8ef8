/*
 * Shows the recharge deals for one gift card, whose code comes from the "gcCode" argument, and
 * lets the user load either a picked deal or a typed amount. Deals are fetched off the UI thread
 * by LoadRechargeDealsTask, started in onActivityCreated. Its RechargeDealAdapter gets this
 * fragment as callback, so a tapped deal arrives at onRechargeDealSelected. A picked deal and
 * typed text cancel each other: typing clears the deal and the list choice, and picking a deal
 * clears the text. Either path passes the deal (or null), the card code and the amount to the host
 * activity's onRechargeRequested.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.model.RechargeDeal;
import app.account.GiftCardService;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

public class GiftCardRechargeFragment extends Fragment implements ActionCallback, MoreActivityCallback {

	MoreActivityCallback listener;
	ListView dealsList;
	EditText amountInput;
	String giftCardCode;
	float amount;
	View rootView;
	RechargeDeal selectedDeal;

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity becomes the listener only if it implements MoreActivityCallback;
			// otherwise the cast fails, the exception is swallowed and listener stays null.
			listener = (MoreActivityCallback) activity;
		} catch(Exception e) {}
	}
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.fragment_giftcardoption_recharge, container, false);

		 dealsList = (ListView) rootView.findViewById(R.id.listViewRechargeDeals);
		 // The footer is inflated without a parent and added before any adapter is set on the
		 // list.
		 View footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_gcrecharge, null);
		 dealsList.addFooterView(footerView);

		 amountInput = (EditText) rootView.findViewById(R.id.editTextRechargeAmt);
		 amountInput.addTextChangedListener(amountWatcher); 

		 // Both touch targets hide the keyboard; the listener returns false so scrolling and item
		 // clicks still go through.
		 dealsList.setOnTouchListener(touchListener);
		 rootView.setOnTouchListener(touchListener);

		 return rootView;
	}

	 @Override public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 int primaryColor = CustomizationUtil.getColor(getActivity(), "APP_CUST_THEME_COLOR");

		 int primaryTextColor = CustomizationUtil.getColor(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");

		 Button btnLoadCustom= (Button) rootView.findViewById(R.id.btnRecharge4CustomAmt);
		 btnLoadCustom.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 // A selected deal's amount wins over the typed text; with no deal, typing "25"
				 // gives 25.0. A result of zero or less shows an error on the input layout and
				 // sends nothing.
				 amount = (selectedDeal != null) ? selectedDeal.getAmount() : StringUtils.toFloat(amountInput.getText().toString());
				 if(amount <= 0) {
					 ((TextInputLayout) rootView.findViewById(R.id.textinputRechargeLayout)).setError("Please enter amount to load your card");
					 return;
				 }
				 AppUtil.hideKeyboard(getActivity(), amountInput);
				 listener.onRechargeRequested(selectedDeal, giftCardCode, amount);
			 }
		 });
		 (new LoadRechargeDealsTask(getActivity())).execute();
	 }

	 @Override public void onPrepareOptionsMenu(Menu menu) {
		 super.onPrepareOptionsMenu(menu);
		 menu.findItem(R.id.action_home).setVisible(false);
		 menu.findItem(R.id.action_review_order).setVisible(false);
	 }
	 
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments carrying "gcCode"; getArguments() is dereferenced without a check.
		giftCardCode = getArguments().getString("gcCode");
	}
	
	/**
	 * Of the callback methods this fragment implements, only onRechargeDealSelected does any work;
	 * the others have empty bodies.
	 */
	@Override
	public void onLoadingChanged(boolean isLoading) {}

	@Override
	public void onRechargeRequested(RechargeDeal data, String code, float amount) {}

	@Override
	public void onDismiss() {}

	@Override
	public void onRechargeDealSelected(RechargeDeal data) {
		// The watcher is detached while the text is cleared; otherwise onTextChanged would fire,
		// clear the list choice and set selectedDeal to null right before it is assigned.
		amountInput.removeTextChangedListener(amountWatcher);
		amountInput.setText("");
		amountInput.addTextChangedListener(amountWatcher);

		selectedDeal = data;
		// A deal tap sends the request at once, without the button press needed for a typed
		// amount.
		amount = selectedDeal.getAmount();
		AppUtil.hideKeyboard(getActivity(), amountInput);
		listener.onRechargeRequested(selectedDeal, giftCardCode, amount);
	}

	@Override
	public void onTimeChangedPlaceholder(int year, int month, int day) {}

	View.OnTouchListener touchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AppUtil.hideKeyboard(getActivity(), amountInput);
			// Returning false lets the touched view handle the event normally after the keyboard
			// is hidden.
			return false;
		}
	};
	
	TextWatcher amountWatcher = new TextWatcher() { 
		public void afterTextChanged(Editable s) {} 
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { } 
		// Any edit drops the picked deal, so the next button press uses the typed amount.
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
			dealsList.clearChoices();
			selectedDeal = null;
		} 
	};

	@Override
	public void onMessagePlaceholder(String msg, String data) {

	}
	
	/**
	 * doInBackground runs the fetch off the UI thread; onPostExecute then updates the views on the
	 * UI thread.
	 */
	public class LoadRechargeDealsTask extends AsyncLoader {
		ArrayList<RechargeDeal> deals;
		String errorMessage= null;

		public LoadRechargeDealsTask(Activity act) {
			super(act, false);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the fragment has lost its activity by the time the fetch ends, views are left
			// untouched.
			if(GiftCardRechargeFragment.this.getActivity() == null) return;

			rootView.findViewById(R.id.progressBarRechargeDeals).setVisibility(View.GONE);

			// After a failed fetch, deals is still null and is passed to the adapter as is.
			RechargeDealAdapter adpater = new RechargeDealAdapter(deals, GiftCardRechargeFragment.this.getActivity(), GiftCardRechargeFragment.this);
			dealsList.setAdapter(adpater);

			// The "or" label between deals and the custom-amount field shows only when at least
			// one deal came back.
			rootView.findViewById(R.id.txtViewOr).setVisibility(deals != null && deals.size()>0?View.VISIBLE:View.GONE); 

			if(!AppUtil.isBlank(errorMessage)) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				GiftCardService cardService = new GiftCardService(appContext);
				deals = cardService.getRechargeDeals(giftCardCode);
			} catch(AppException ae) {		
				// The message is kept and shown as a toast on the UI thread in onPostExecute.
				errorMessage = ae.getMessage();
			}
			return null;
		}
	}
}
