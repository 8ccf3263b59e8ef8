/*
 * Sends the user to RegisterUserActivity and closes the host. The isFromRestaurantSelection flag
 * of the host's intent is carried over, defaulting to false.
 */
package com.elvania.and.resto.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

/**
 * The sign-up tab of SignUpActivity: registration with a mobile number and a password runs in
 * RegisterUserActivity, which takes over from the host.
 */
public class SignUpTabFragment extends Fragment {

	public static SignUpTabFragment newInstance() {
		return new SignUpTabFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sign_up_tab, container, false);
		rootView.findViewById(R.id.btnRegisterWithPhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RegisterUserActivity.class);
				// The flag is copied so the registration screen knows where the flow started.
				intent.putExtra("isFromRestaurantSelection", getActivity().getIntent().getBooleanExtra("isFromRestaurantSelection", false));
				startActivity(intent);
				// Finishing the host keeps back navigation from returning to the sign-up tabs.
				getActivity().finish();
			}
		});
		return rootView;
	}
}
