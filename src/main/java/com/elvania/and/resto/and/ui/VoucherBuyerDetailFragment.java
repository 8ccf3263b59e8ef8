/*
 * A fragment that shows a voucher purchase summary read from its arguments: the total amount,
 * shown twice, plus the buyer's name, email and mobile number. The view is inflated and filled in
 * onCreateView. Touching the root view hides the soft keyboard. The home, review-order and filter
 * menu items are hidden. The ActionCallback methods do nothing here.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.util.AppUtil;
import app.account.AppSettings;
import app.core.text.format.StringUtils;

public class VoucherBuyerDetailFragment extends Fragment implements ActionCallback {
	View rootView;

	/**
	 * Returns false so the touch is not consumed; the keyboard is hidden and the event still
	 * reaches the view as usual.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AppUtil.hideKeyboardForActivity(getActivity());
			return false;
		}
	};
	
	/**
	 * Requires arguments holding "buyerEmail", "buyerName" and "buyerMobile". A missing key
	 * returns null, and the toString call then throws. A missing "totalAmt" reads as 0 through
	 * Bundle.getFloat.
	 */
	private void populateSummary(){
		
		float buyerTotalAmount = getArguments().getFloat("totalAmt");
		String buyerEmail=getArguments().getString("buyerEmail").toString();
		String buyerName=getArguments().getString("buyerName").toString();
		String buyerMobile=getArguments().getString("buyerMobile").toString();
		
			TextView totlPrice = (TextView) rootView.findViewById(R.id.txtViewTotalPrice);
			totlPrice.setText(StringUtils.formatAmount(buyerTotalAmount, AppSettings.getInstance(getActivity()).getCurrencySymbol()));
			TextView buyerDetail = (TextView) rootView.findViewById(R.id.tvbuyerName);
			buyerDetail.setText(buyerName);
			TextView buyerEmailId = (TextView) rootView.findViewById(R.id.tvbuyerEmail_id);
			buyerEmailId.setText(buyerEmail);
			TextView buyerMblNo = (TextView) rootView.findViewById(R.id.tvbuyerMobNo);
			buyerMblNo.setText(buyerMobile);
			TextView buyerVoucherAmt = (TextView) rootView.findViewById(R.id.tvVoucherAmount);
			buyerVoucherAmt.setText(StringUtils.formatAmount(buyerTotalAmount, AppSettings.getInstance(getActivity()).getCurrencySymbol()));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	   @Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) {

		   // attachToRoot is false because the fragment manager adds the returned view to the
		   // container itself.
		   rootView = inflater.inflate(R.layout.fragment_voucherbuyerdetail, container, false);
			rootView.setOnTouchListener(touchListener);
				populateSummary();
				// Needed for onPrepareOptionsMenu to be called for this fragment.
				setHasOptionsMenu(true);
			
		  return rootView;
	   }

	 @Override
	   public void onPrepareOptionsMenu(Menu menu) {
		   	// Relies on the host menu containing all three ids: findItem returns null for an
		   	// absent id, and setVisible on null throws.
		   	MenuItem item = menu.findItem(R.id.action_home);
		   	item.setVisible(false);
			item = menu.findItem(R.id.action_review_order);
			item.setVisible(false);
			item = menu.findItem(R.id.action_filter);
			item.setVisible(false);
	   }

	@Override
	public void onResult(boolean isSave) {
		
	}

	@Override
	public void onProgress(int itemCount, int siteCount, int currSiteCount) {
		
	}

	@Override
	public void onMessage(String title, String message) {
		
	}
}
