/*
 * Base account fragment whose isLoggedIn flag is read once, in onCreate, from
 * AppUtil.isDeliveryMode. It overrides no method of ActivityCallbacks or MoreMenuListener, so
 * their defaults apply.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.util.AppUtil;

/**
 * Base of the account fragments (login, profile). It knows whether a registered user is logged
 * in and takes the answers of the dialogs and lists it opens.
 */
public class BaseAppFragment extends Fragment implements ActivityCallbacks, MoreMenuAdapter.MoreMenuListener {

	/** A registered user (user state 1) is logged in. Set when the fragment is created. */
	protected boolean isLoggedIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is not refreshed later in the fragment's life.
		isLoggedIn = AppUtil.isDeliveryMode(getActivity());
	}

}
