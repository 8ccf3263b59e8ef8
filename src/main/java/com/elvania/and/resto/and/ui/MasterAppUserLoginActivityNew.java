package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;

import com.imenu4u.us.masterapp.R;

/**
 * The login screen of the master app. UserAccountService.startLoginActivity opens it with the
 * extras "isFromRestaurantSelection" and "fromLaunch".
 */
public class MasterAppUserLoginActivityNew extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_app_login);
		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.start_login_title));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}
}
