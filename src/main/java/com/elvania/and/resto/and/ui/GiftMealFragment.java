/*
 * The fields are filled from the values OrderManager already holds, so coming back to this step
 * shows what was saved before. Continue validates, saves through a fresh OrderManager and then
 * hands control to the host activity, which must implement TipStepListener.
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
import app.util.AppUtil;

/**
 * Checkout step of a gifted meal: the friend's email and mobile number, which are both needed,
 * and a message. They are sent with the order; Continue moves on to the summary.
 */
public class GiftMealFragment extends Fragment {

	EditText emailInput;
	EditText mobileInput;
	EditText messageInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gift_meal, container, false);
		emailInput = (EditText) rootView.findViewById(R.id.editTxtFriendEmail);
		mobileInput = (EditText) rootView.findViewById(R.id.editTxtFriendMobile);
		messageInput = (EditText) rootView.findViewById(R.id.editTxtGiftMessage);
		OrderManager orderManager = new OrderManager(getActivity());
		emailInput.setText(orderManager.getFriendEmail());
		mobileInput.setText(orderManager.getFriendMobile());
		messageInput.setText(orderManager.getGiftMessage());
		rootView.findViewById(R.id.btnGiftMealContinue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveGiftDetails();
			}
		});
		return rootView;
	}

	void saveGiftDetails() {
		String email = emailInput.getText().toString().trim();
		String mobile = mobileInput.getText().toString().trim();
		// Checks run email first, then mobile, and stop at the first failure, so only one field
		// shows an error and nothing is saved.
		if (!AppUtil.isValidEmail(email)) {
			emailInput.setError(getString(R.string.screens_enter_email));
			return;
		}
		// validateMobile returns a message to show, or null when the number is accepted.
		String mobileError = AppUtil.validateMobile(mobile);
		if (mobileError != null) {
			mobileInput.setError(mobileError);
			return;
		}
		// The number is stored normalized, not as typed; the message is optional and may be saved
		// empty.
		new OrderManager(getActivity()).saveGiftDetails(email, AppUtil.normalizePhoneNumber(mobile), messageInput.getText().toString().trim());
		AppUtil.hideKeyboardForActivity(getActivity());
		((TipStepListener) getActivity()).onStepSelected(FlowStep.SUMMARY);
	}
}
