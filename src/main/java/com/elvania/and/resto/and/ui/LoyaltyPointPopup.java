/*
 * Shows a dialog with the user's loyalty points. show throttles repeat calls, inflates the popup,
 * wires its buttons and starts FetchLoyaltyPointsTask, but does not display the dialog. The task's
 * onPostExecute fills in the point summary, or a register button when the user is not logged in.
 * It then shows the dialog, or a toast if loading failed. Confirmation prompts go through
 * DialogHelper with this object as the ActionCallback. pendingAction records which question was
 * asked, so onResult knows what to do on a yes.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.Date;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.account.LoyaltyCalculator;
import app.account.OrderManager;
import app.account.UserAccountService;
import app.account.AppSettings;
import app.async.AsyncLoader;
import app.core.text.format.StringUtils;

public class LoyaltyPointPopup implements ActionCallback {

	private Activity activity;
	StyledDialog dialog;
	private View popupView;
	/**
	 * Fixed when the popup is built: true only when AppUtil reports user state 1.
	 */
	boolean loggedIn = false;
	int availablePoints = 0;
	/**
	 * Filled from results[2] when the fetch completes, and handed to the info dialog.
	 */
	String infoText;
	/**
	 * This field is static, so the throttle in show applies across every instance of the popup in
	 * the process.
	 */
	static long lastShownTime;

	int themeColor; 
	int headerTextColor;
	
	public LoyaltyPointPopup(Activity activity) {
		this.activity = activity;
		int userState = AppUtil.getUserState(activity);
		if (userState == 1)
			loggedIn = true;		
	}

	public void show(final boolean showAllRestaurants){
		
		//Skip showing the popup again too soon after the last time.
		long currentTime = new Date().getTime();
		// If a previous show is recorded and DateUtils.secondsBetween for now and that time is
		// zero or less, the call returns without building anything. A lastShownTime of 0 means no
		// popup has been shown yet.
		if(lastShownTime != 0 && DateUtils.secondsBetween(currentTime, lastShownTime) <= 0) {			
			return;
		}
		// The time is stamped before the popup is built or loaded, so a second call arriving while
		// the first is still fetching is also skipped.
		lastShownTime = currentTime;		
		
		LayoutInflater inflater = activity.getLayoutInflater();
		popupView = inflater.inflate(
				R.layout.popup_loyaltipoint_layout_new, null,
				false);

		View linearLayout = popupView.findViewById(R.id.popupLoyatipointLinearLayout2);
		linearLayout.setBackgroundColor(CustomizationUtil.getColor(activity, "APP_CUST_BACKGROUND_COLOR"));

		// Kept in fields because onPostExecute uses them to style the register button after the
		// fetch.
		themeColor = CustomizationUtil.getColor(activity, "APP_CUST_THEME_COLOR");
		headerTextColor = CustomizationUtil.getColor(activity, "APP_CUST_HEADER_TEXT_COLOR");
		
		Button btnLPHistory = (Button) popupView.findViewById(R.id.btnLPHistory);
		btnLPHistory.setText(Html.fromHtml(activity.getString(R.string.lblLoyaltyPointHistory)));
		
		popupView.setBackgroundColor(CustomizationUtil.getColor(activity,
				"APP_CUST_BACKGROUND_COLOR"));

		CustomizationUtil.getColor(activity,
				"APP_CUST_BODY_TEXT_COLOR");

		TextView tv = (TextView) popupView.findViewById(R.id.txtLblAvailablePoint);
		tv.setText("Available \nPoints");

		// Created here but only shown at the end of onPostExecute.
		dialog = new StyledDialog(activity, R.style.DialogStyle, popupView);
		
		View btnMore = popupView.findViewById(R.id.btnInfo);
		btnMore.setVisibility(View.VISIBLE);
		btnMore.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
				LoyaltyInfoDialog infoDialog = new LoyaltyInfoDialog(activity, infoText);
				infoDialog.show();
			}			
		});
		
		ImageView btnClose = (ImageView) popupView.findViewById(R.id.imgClose);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The all-restaurants button appears only when AppUtil.isAlwaysEnabled() is true and the
		// caller asked for it.
		if(AppUtil.isAlwaysEnabled() && showAllRestaurants){
			Button btnAllrest = (Button) popupView.findViewById(R.id.btnLP4AllRest);
			btnAllrest.setVisibility(View.VISIBLE);
			btnAllrest.setText(Html.fromHtml(activity.getString(R.string.lblSeeLP4AllRest)));
			btnAllrest.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Logged in with an open order (order id above 0): asks before clearing it,
					// with pendingAction 2. Logged in with no order: closes the popup and shows
					// points for all restaurants. Not logged in: offers login, with pendingAction
					// 1.
					if(loggedIn) {
						AppSettings appSettings = AppSettings.getInstance(activity);
						int orderId = appSettings.getOrderId();
						if(orderId > 0) {
							pendingAction = 2;
							new DialogHelper(LoyaltyPointPopup.this).show(activity, "There is currently active order.This will clear current order.Do you want to continue?",activity.getResources().getString(R.string.lblYesNo_Yes),activity.getResources().getString(R.string.lblYesNo_NO));
						} else {
							dialog.dismiss();		
							LoyaltyCalculator lpc = new LoyaltyCalculator(activity);
							lpc.showAllRestaurantPoints(true);
						}
					} else {
						pendingAction = 1;
						new DialogHelper(LoyaltyPointPopup.this).show(activity, activity.getResources().getString(R.string.msgLoginUser), "Login", "OK");
					}
					
				}
			});
		}

		// This is the same button as btnLPHistory above.
		Button btnLoyaltyPoint = (Button) popupView.findViewById(R.id.btnLPHistory);
		
		new FetchLoyaltyPointsTask(activity, true).execute();
		
		btnLoyaltyPoint.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The points come from the text shown on screen, not from availablePoints, and are
				// parsed to a float for the "availableLP" extra.
				TextView txtAvailablePoint = (TextView) popupView.findViewById(R.id.txtViewAvailablePoint);					
				float availableLP  = AppUtil.parseFloat(txtAvailablePoint.getText().toString());
				
				Intent intent = new Intent(activity, LoyaltyPointDetailActivity.class);
				intent.putExtra("availableLP", availableLP);
				activity.startActivity(intent);
			}
		});
	}
	
	public class FetchLoyaltyPointsTask extends AsyncLoader {
		/**
		 * Defaults, kept if the fetch throws. By use below: [0] available points, [1] points
		 * expiring within 30 days, [2] info text, [3] target points, [4] spend per point, [5]
		 * credit earned at the target.
		 */
		String[] results = {"0", "0", "", "0", "0", "0"};
		String errorMessage = null; 
		
		public FetchLoyaltyPointsTask(Activity activity, boolean showProgressLoader) {
			super(activity, showProgressLoader);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				LoyaltyCalculator lpc = new LoyaltyCalculator(context);
				results = lpc.getLoyaltyPointSummary();
			} catch (AppException e) {				
				errorMessage = e.getMessage();
			}			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			super.onPostExecute(v);			
			infoText = results[2];
			
			if(loggedIn) {				
				TextView txtViewAvailablePoint = (TextView) popupView.findViewById(R.id.txtViewAvailablePoint);
				txtViewAvailablePoint.setText(results[0]);
				TextView txtViewPointExpIn30Days = (TextView) popupView.findViewById(R.id.txtViewPointExpIn30Days);
				txtViewPointExpIn30Days.setText(results[1]);
				
				availablePoints = StringUtils.toInt(results[0]);
				
				int targetPoint = StringUtils.toInt(results[3]);
				String dollarVal = (AppSettings.getInstance(activity).getCurrencySymbol()+results[4]);
				
				// "Get 1 point for every " is 22 characters long, so the span from 21 to the end
				// colors the trailing space and the currency amount after it.
				String learn_more_text = "Get 1 point for every "+ dollarVal;
				SpannableString ss = new SpannableString(learn_more_text);
				ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1)), 21, learn_more_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								
				TextView txtViewArrow1 = (TextView) popupView.findViewById(R.id.txtViewArrow1);
				txtViewArrow1.setText(ss);
				txtViewArrow1.setVisibility(View.VISIBLE);
				
				TextView txtViewArrow2 = (TextView) popupView.findViewById(R.id.txtViewArrow2);
				String learn_more_text1 = "Collect " + results[3]+" points and Get " + AppSettings.getInstance(activity).getCurrencySymbol()+results[5] + " credit";						
				SpannableString ss1 = new SpannableString(learn_more_text1);
				// The ranges follow the text. With results[3] = "100", 7 to 17 covers " 100 point",
				// and 26 to 31 starts at the space before the currency symbol.
				int pointsEnd = learn_more_text1.indexOf(" points and Get ") + 6;
				ss1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1)), 7, pointsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// ss2 copies ss1 along with its first span, and then adds the span for the credit
				// amount.
				SpannableString ss2 = new SpannableString(ss1);
				ss2.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.newBtnBag1)), pointsEnd + 9, pointsEnd + 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								
				txtViewArrow2.setText(ss2);
				txtViewArrow2.setVisibility(View.VISIBLE);
				
				TextView txtLblLPMsg = (TextView) popupView.findViewById(R.id.txtLblLPMsg);
				txtLblLPMsg.setVisibility(View.VISIBLE);				
				String lpmsg = null;
				// Example: with target 100 and 70 available, diff is 30 and the message reads "30
				// points away for free food."; with 100 or more it reads the redeem message.
				if(availablePoints >= targetPoint) {
					lpmsg = "You can now redeem these points to get free food.";
				} else {
					int diff = targetPoint - availablePoints;
					lpmsg = diff+ " points away for free food.";
				}
				txtLblLPMsg.setText(lpmsg);						
			} else {
				// Not logged in: the points area is hidden and a theme-colored register button is
				// shown that opens the login screen.
				popupView.findViewById(R.id.popupLotipointScrollView).setVisibility(View.GONE);
				final Button btnReg4LoyaltyPoint = (Button) popupView.findViewById(R.id.btnReg4LoyaltyPoint);
				btnReg4LoyaltyPoint.setBackgroundColor(themeColor);
				btnReg4LoyaltyPoint.setTextColor(headerTextColor);
				
				btnReg4LoyaltyPoint.setVisibility(View.VISIBLE);	
				btnReg4LoyaltyPoint.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						UserAccountService ua = new UserAccountService(activity);
						ua.openLoginScreen(false);
					}
				});				
			}
			// A loading error shows only a toast and the dialog stays hidden. Otherwise the dialog
			// is shown unless the activity is finishing.
			if(!AppUtil.isBlank(errorMessage)) {								
				Toast.makeText(this.context, errorMessage, Toast.LENGTH_LONG).show();
			} else if(!activity.isFinishing()) {				
				dialog.show();
			}
		}
	}

	/**
	 * 0 means nothing is pending, 1 means login was offered, and 2 means clearing the open order
	 * was offered.
	 */
	int pendingAction = 0;
	
	@Override
	public void onProgress(int itemCount, int siteCount, int currSiteCount) {
		
	}

	@Override
	public void onMessage(String title, String message) {
	}

	@Override
	public void onResult(boolean confirmed) {
		// Only a yes acts. Whatever the answer, pendingAction is reset to 0 so a later callback
		// cannot repeat the action.
		if(confirmed) {			
			if(pendingAction == 1) {
				UserAccountService ua = new UserAccountService(activity);
				ua.openLoginScreen(false);
			} else if(pendingAction == 2) {
				dialog.dismiss();
				OrderManager orderManager = new OrderManager(activity);
				orderManager.deleteOrder(0, AppSettings.getInstance(activity).getOrderId());
				LoyaltyCalculator lpc = new LoyaltyCalculator(activity);
				lpc.showAllRestaurantPoints(true);
			}
		}
		pendingAction = 0;		
	}
}
