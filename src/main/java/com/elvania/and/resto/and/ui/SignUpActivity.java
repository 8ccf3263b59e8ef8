/*
 * Hosts sign-in and sign-up tabs that swap fragments inside signUpFragmentContainer. Other code
 * can call showFragment to replace the tab content with a further step: it hides the tabs, copies
 * the "isFromRestaurantSelection" extra into the fragment's arguments and sets fragmentShown.
 * After that, both Back and the toolbar home button go through navigateBack, which opens home or
 * restaurant selection and finishes. Before showFragment runs, both keep the default back
 * behaviour.
 */
package com.elvania.and.resto.and.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.imenu4u.us.masterapp.R;

import app.session.AppPrefs;
import app.account.SettingsNavigator;

public class SignUpActivity extends BaseToolbarActivity {
	TabLayout tabLayout;
	/**
	 * False until showFragment runs; onBackPressed and onOptionsItemSelected use it to pick
	 * between navigateBack and the default back behaviour.
	 */
	boolean fragmentShown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		/* Initialize the default FirebaseApp instance */
		FirebaseApp.initializeApp(this);

		setupToolbar();
		setToolbarTitle(getResources().getString(R.string.lblSignIn)+ "/" + getResources().getString(R.string.lblSignUp));

		tabLayout = findViewById(R.id.tabLayoutSignUp);
		TabLayout.Tab appTab1 = tabLayout.newTab();
		appTab1.setText(R.string.lblSignIn);
		TabLayout.Tab appTab2 = tabLayout.newTab();
		appTab2.setText(R.string.lblSignUp);
		tabLayout.addTab(appTab1);
		tabLayout.addTab(appTab2);		
		// The first tab is selected before the listener is added, so this selection does not call
		// replaceFragment; the first fragment is placed explicitly below.
		appTab1.select();
		
		// On recreation the fragment manager restores the shown fragment itself, and replacing it
		// here would discard that.
		if (savedInstanceState == null) {
			replaceFragment(SignInTabFragment.newInstance()); 
		}
		
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				

			}
			
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 0 is the sign-in tab because it was added first. A new fragment is
				// created on every switch, so input in a tab does not survive switching away.
				if(tab.getPosition() == 0) {
					replaceFragment(SignInTabFragment.newInstance());
				} else {
					replaceFragment(SignUpTabFragment.newInstance());
				}
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			if(fragmentShown) {
				navigateBack();
			} else {
				super.onBackPressed();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Nothing is added to the back stack, so Back never steps back through tab switches or the
        // fragment shown by showFragment.
        fragmentTransaction.replace(R.id.signUpFragmentContainer, fragment, null);
        fragmentTransaction.commit();
    }
	

	/**
	 * The target fragment must not already be attached, because its arguments are set here. Any
	 * arguments it already has are kept, and the flag is added to them.
	 */
	public void showFragment(Fragment targetFragment) {
		tabLayout.setVisibility(View.GONE);
		Bundle bundle = targetFragment.getArguments();
		if(bundle == null) {
			bundle = new Bundle();
		}
		// The flag defaults to false when the launching intent does not carry it.
		bundle.putBoolean("isFromRestaurantSelection", getIntent().getBooleanExtra("isFromRestaurantSelection", false));
		targetFragment.setArguments(bundle);
		fragmentShown = true;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.signUpFragmentContainer, targetFragment, null);
        fragmentTransaction.commit();
        
        setToolbarTitle(getResources().getString(R.string.lblCompleteProfile));
	}
	
	public void navigateBack() {
		AppPrefs appSettings = AppPrefs.getInstance(getApplicationContext());
		int restaurantId = appSettings.getRestaurantId();
		// With a restaurant selected, or when not opened from restaurant selection, the user goes home.
		// Otherwise the user returns to restaurant selection and "fromLaunch" is passed on. The
		// activity finishes in every case.
		if(restaurantId > 0 || !getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
			SettingsNavigator.openHome(this);
		} else if(getIntent().getBooleanExtra("isFromRestaurantSelection", false)){
			boolean fromLaunch = false;
			if(getIntent().getBooleanExtra("isFromRestaurantSelection", false)) {
				fromLaunch = getIntent().getBooleanExtra("fromLaunch", false);
			}
			
			SettingsNavigator.openRestaurantSelection(this, fromLaunch);
		} 
		// Finishing after starting the next screen keeps this screen off the task stack.
		finish();
	}
	
	@Override 
	public void onBackPressed() {
		if(fragmentShown) {
			navigateBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The inflated menu must contain both items; otherwise findItem returns null and
		// setVisible throws.
		menu.findItem(R.id.action_home).setVisible(false);
		menu.findItem(R.id.action_review_order).setVisible(false);
		return true;
	}
}
