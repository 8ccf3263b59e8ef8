/*
 * Collects the voucher amount and buyer details, pre-filled from the current user if there is one.
 * continueToPayment validates the fields in order, stopping at the first error, and then places a
 * PaymentFormFragment with the details as arguments on the back stack. A back-stack listener hides
 * the form while the payment fragment is shown. When the payment form reports through
 * onGiftCardResult, a message names the buyer email, and closing it finishes the activity.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.imenu4u.us.masterapp.R;

import app.account.UserAccountService;
import app.core.text.format.StringUtils;
import app.model.UserProfile;
import app.util.AppUtil;

/**
 * Buys a voucher: the amount and the buyer's name, email and mobile are entered (the profile fills
 * them in), then the payment form (paymentType 1) takes the payment and shows the buyer details.
 */
public class VoucherActivity extends BaseActivity implements TipStepListener, PaymentFormFragment.GiftCardResultListener {

	EditText amountInput;
	EditText nameInput;
	EditText emailInput;
	EditText mobileInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);
		setupToolbar();
		setToolbarTitle(getString(R.string.screens_voucher_title));

		amountInput = (EditText) findViewById(R.id.editTxtVoucherAmount);
		nameInput = (EditText) findViewById(R.id.editTxtName);
		emailInput = (EditText) findViewById(R.id.editTxtPersonEmail);
		mobileInput = (EditText) findViewById(R.id.editTxtPersonContactNo);
		UserProfile user = new UserAccountService(this).getCurrentUser();
		if (user != null) {
			nameInput.setText(user.getName());
			emailInput.setText(user.getEmail());
			mobileInput.setText(user.getPhone());
		}
		findViewById(R.id.btnVoucherContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueToPayment();
			}
		});
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// An empty back stack means the payment fragment was popped, so the form shows
				// again.
				boolean onTop = getSupportFragmentManager().getBackStackEntryCount() == 0;
				findViewById(R.id.layoutVoucherForm).setVisibility(onTop ? View.VISIBLE : View.GONE);
			}
		});
	}

	void continueToPayment() {
		float amount = StringUtils.toFloat(amountInput.getText().toString());
		String name = nameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String mobile = mobileInput.getText().toString().trim();
		// The amount must be positive.
		if (amount <= 0) {
			amountInput.setError(getString(R.string.screens_enter_amount));
			return;
		}
		if (name.length() == 0) {
			nameInput.setError(getString(R.string.screens_enter_name));
			return;
		}
		if (!AppUtil.isValidEmail(email)) {
			emailInput.setError(getString(R.string.screens_enter_email));
			return;
		}
		// validateMobile returns an error message, or null when the number is acceptable.
		if (AppUtil.validateMobile(mobile) != null) {
			mobileInput.setError(AppUtil.validateMobile(mobile));
			return;
		}
		AppUtil.hideKeyboardForActivity(this);
		Bundle args = new Bundle();
		// These argument keys are what the payment form reads for a voucher purchase.
		args.putInt("paymentType", 1);
		args.putFloat("totalAmt", amount);
		args.putString("buyerName", name);
		args.putString("buyerEmail", email);
		args.putString("buyerMobile", mobile);
		PaymentFormFragment fragment = new PaymentFormFragment();
		fragment.setArguments(args);
		// Adding to the back stack lets the back button return to the form with its fields kept.
		getSupportFragmentManager().beginTransaction().replace(R.id.voucherContainer, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onStepSelected(FlowStep step) {
	}

	/**
	 * The voucher was paid: the user is told where it was sent and the screen closes.
	 */
	@Override
	public void onGiftCardResult(Bundle result) {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.screens_voucher_bought, result.getString("buyerEmail")))
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(dialog -> finish())
				.show();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The review-order action does not apply to a voucher purchase, so it is hidden.
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
