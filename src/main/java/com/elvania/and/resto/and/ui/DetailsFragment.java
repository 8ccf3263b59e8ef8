/*
 * Collects and checks the order's contact details, saves them into the current profile, and then
 * asks the host activity to open the next checkout step. When the view is built, the fields are
 * prefilled from that same profile. The Continue button runs the whole save path.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.account.OrderManager;
import app.account.UserAccountService;
import app.model.UserProfile;
import app.util.AppUtil;

/**
 * Checkout step: the name, mobile number and email the order is placed with, kept as the user's
 * profile. Continue moves on to the gift-a-meal step when a registered user gifts the meal,
 * otherwise to the summary.
 */
public class DetailsFragment extends Fragment {

	/**
	 * Set in onCreateView. saveDetails reads them, so it only works once the view exists.
	 */
	EditText nameInput;
	EditText mobileInput;
	EditText emailInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_details, container, false);
		nameInput = (EditText) rootView.findViewById(R.id.editTxtName);
		mobileInput = (EditText) rootView.findViewById(R.id.editTxtPersonContactNo);
		emailInput = (EditText) rootView.findViewById(R.id.editTxtPersonEmail);
		UserProfile user = new UserAccountService(getActivity()).getCurrentUser();
		if (user != null) {
			nameInput.setText(user.getName());
			mobileInput.setText(user.getPhone());
			emailInput.setText(user.getEmail());
		}
		rootView.findViewById(R.id.btnDetailsContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDetails();
			}
		});
		return rootView;
	}

	void saveDetails() {
		String name = nameInput.getText().toString().trim();
		String mobile = mobileInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		// The checks run in field order and stop at the first failure, so only one error shows at
		// a time. The email may be left empty, but it must be valid when given.
		if (name.length() == 0) {
			nameInput.setError(getString(R.string.screens_enter_name));
			return;
		}
		String mobileError = AppUtil.validateMobile(mobile);
		if (mobileError != null) {
			mobileInput.setError(mobileError);
			return;
		}
		if (email.length() > 0 && !AppUtil.isValidEmail(email)) {
			emailInput.setError(getString(R.string.screens_enter_email));
			return;
		}
		// The current profile is fetched again and only its name, phone and email are replaced, so
		// its other fields are kept. When there is no profile, a new one is created and saved.
		UserAccountService accountService = new UserAccountService(getActivity());
		UserProfile user = accountService.getCurrentUser();
		if (user == null) {
			user = new UserProfile();
		}
		user.setName(name);
		// The phone is stored normalised, while the validation above ran on the text as typed.
		user.setPhone(AppUtil.normalizePhoneNumber(mobile));
		user.setEmail(email);
		accountService.saveUserProfile(user);
		AppUtil.hideKeyboardForActivity(getActivity());

		// The gift-a-meal step comes next only when the user state is 1 and the order's gift flag
		// is "Y" in any letter case; otherwise the summary comes next. The host activity must
		// implement TipStepListener, or the cast throws.
		boolean giftMeal = AppUtil.getUserState(getActivity()) == 1 && "Y".equalsIgnoreCase(new OrderManager(getActivity()).getGiftAMeal());
		((TipStepListener) getActivity()).onStepSelected(giftMeal ? FlowStep.GIFTAMEAL : FlowStep.SUMMARY);
	}
}
