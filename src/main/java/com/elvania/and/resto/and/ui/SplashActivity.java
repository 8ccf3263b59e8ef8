/*
 * Startup screen that decides where the app goes and starts the background syncs needed first.
 * onCreate stores a test flag from a launch URI, then takes one of two paths. A notification
 * launch that carries a restaurant id runs NotificationTask. Any other launch runs
 * RestaurantListTask or SyncTask, or with isAlwaysEnabled moves on at once, and starts
 * ServerConfigTask when a stored config value is blank. Each task catches AppException in
 * doInBackground into a field that onPostExecute shows as a toast. proceedToNextScreen and the
 * notification switch leave the splash by opening login, restaurant selection, menu or order
 * screens and finishing it.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.model.MenuItem2;
import app.model.PaymentSettings;
import app.model.UserProfile;
import app.account.AppSettings;
import app.account.ChangeFlags;
import app.account.CouponService;
import app.account.DeliveryAddressService;
import app.account.MenuOptionRepo;
import app.account.MenuRepo;
import app.account.MenuSyncManager;
import app.account.OpeningHours;
import app.account.OrderManager;
import app.account.PriceLabelRepo;
import app.account.RestaurantOrders;
import app.account.RestaurantSettingsService;
import app.account.RestaurantSync;
import app.account.UserAccountService;
import app.account.WeekdayMatcher;
import app.session.AppPrefs;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;
import app.util.DateUtils;

public class SplashActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		Uri uri = getIntent().getData();
		// getQueryParameter returns null when "imtestmode" is absent, and that value is stored as
		// well.
		if (uri != null) {
			String testMode = uri.getQueryParameter("imtestmode");
			//save test mode:
			AppSettings appSettings = new AppSettings(this);
			appSettings.setTestFlag(testMode);
		}
		
		String resource = "";
		if(!AppUtil.isBlank(resource) && AppUtil.isAlwaysEnabled()) {
			View titleView = findViewById(R.id.txtViewMasterAppTitle);
			titleView.setVisibility(View.VISIBLE);
		}
		
		int restaurantIdFromIntent = getIntent().getIntExtra("restaurantId", 0);
		// Both a positive restaurantId extra and launch4Notification set to true are needed. For
		// example, restaurantId 12 without the flag takes the normal path. Notification launches
		// skip the server-config check below.
		if(restaurantIdFromIntent > 0 && getIntent().getBooleanExtra("launch4Notification", false)) {
			new NotificationTask(SplashActivity.this, false, restaurantIdFromIntent).execute();
		} else {
			// In this mode the splash stays open until RestaurantListTask or SyncTask finishes,
			// and their onPostExecute calls proceedToNextScreen.
			if(!AppUtil.isAlwaysEnabled()) {
				AppPrefs prefs = AppPrefs.getInstance(SplashActivity.this);
				int restaurantId = prefs.getRestaurantId();
				if(restaurantId <= 0) {
					new RestaurantListTask(SplashActivity.this, false).execute();
				} else {
					new SyncTask(SplashActivity.this, false).execute();
				}
			} else {
				// Here proceedToNextScreen finishes the splash at once while SyncTask may still be
				// running; SyncTask.onPostExecute does not navigate in this mode.
				AppPrefs prefs = AppPrefs.getInstance(getApplicationContext());
				int restaurantId = prefs.getRestaurantId();
				if(restaurantId > 0) {
					new SyncTask(SplashActivity.this, false).execute();
				}
				proceedToNextScreen();
			}
			
			RestaurantSync restaurantSync = new RestaurantSync(this);
			int channelId = AppPrefs.getUserPrefs(this).getBrandId();
			String apiKey = restaurantSync.getConfigValue(channelId, 0, 0, "MASTERAPP_CONFIG_GCM_SERVER_API_KEY");
			// Server config is fetched only when this config value is not stored yet.
			if(AppUtil.isBlank(apiKey)) {
				new ServerConfigTask(this, false).execute();
			}
		}
		
		
		// Runs on every path, synchronously on the main thread, after the tasks above have been
		// started.
		createAppDirectories();
	}
	
	/**
	 * Only when the external restaurant directory is missing are the storage, server and client
	 * directories made and .nomedia files created, so Android's media scanner skips those folders.
	 * Failures of mkdirs and createNewFile are ignored.
	 */
	private void createAppDirectories() {
		File checkDir = new File(AppUtil.getExternalRestaurantDir(getApplicationContext()));
		boolean created = checkDir.exists();
		if(!created) {
			File dirToCreate = new File(AppUtil.getStoragePath(getApplicationContext()));
			dirToCreate.mkdirs();
			dirToCreate = new File(AppUtil.getServerPath(getApplicationContext()));
			dirToCreate.mkdirs();
			dirToCreate = new File(AppUtil.getClientPath(getApplicationContext()));
			dirToCreate.mkdirs();
			
			dirToCreate = new File(AppUtil.getClientFilePath(getApplicationContext(), ".nomedia"));
			try {
				dirToCreate.createNewFile();
			} catch (IOException e) {
			}
			
			dirToCreate = new File(AppUtil.getServerFilePath(getApplicationContext(), ".nomedia"));
			try {
				dirToCreate.createNewFile();
			} catch (IOException e) {
			}
			
			dirToCreate = new File(AppUtil.getBannersPath(getApplicationContext()), ".nomedia");
			try {
				dirToCreate.createNewFile();
			} catch (IOException e) {
			}
		}
	}
	
	public void proceedToNextScreen() {
		UserAccountService accountService = new UserAccountService(this);
		UserProfile userProfile = accountService.getCurrentUser();
		// With isAlwaysEnabled and nothing saved, a user who is not logged in gets reset
		// preferences, a stored organization and restaurant id 0 before login. A known user goes to
		// restaurant selection with "fromLaunch". The splash finishes on every branch.
		if(AppUtil.isAlwaysEnabled() && AppPrefs.getInstance(getApplicationContext()).getRestaurantId() <= 0) {
			if(userProfile == null) {
				AppPrefs.initialize(this);
				AppSettings appSettings = new AppSettings(getApplicationContext());
				appSettings.saveOrganizationFacility(2, 37, "orderportal.example");

				new AppSettings(getApplicationContext()).saveRestaurantId(0);
				new UserAccountService(this).startLoginActivity(true, true);
			} else {
				new AppSettings(getApplicationContext()).saveFilters(null, null);
				Intent intent = new Intent(this, RestaurantSelectionActivity.class);
				intent.putExtra("fromLaunch", true);
				startActivity(intent);
			}
		} else if(userProfile == null) {
			new UserAccountService(this).startLoginActivity(false, true);
		} else {
			new OrderManager(this).showMenuList();
		}
		// The splash finishes on every branch, so Back never returns to it.
		finish();
	}

	/**
	 * Resolves the restaurant named by a notification, stores it and, in onPostExecute, routes by
	 * the "notificationId" extra. Its fields are written in doInBackground and read in
	 * onPostExecute.
	 */
	public class NotificationTask extends AsyncLoader {

		String errorMessage = null;
		int restaurantId = 0;
		boolean succeeded = false;
		boolean fetchedFromList = false;

		public NotificationTask(Activity activity, boolean showDialog, int deploymentId) {
			super(activity, showDialog);
			restaurantId = deploymentId;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				MenuItem2 itemEntity = new MenuSyncManager(context).fetchItemById(restaurantId);
				// An unknown id leaves succeeded false, which leads to the network toast and
				// finish.
				if(itemEntity == null) {
					return null;
				}
				new AppSettings(getApplicationContext()).saveOrganizationFacility(itemEntity.getId(), itemEntity.getOrgId(), itemEntity.getName());
				
				MenuSyncManager tableManager = new MenuSyncManager(context);
				tableManager.updateReviewCount(itemEntity.getId(), 
						DateUtils.getCurrentDate(activity).getTime(), AppPrefs.getUserPrefs(context).getPersonId());
				
				// When payment settings exist for the item, the restaurant id and name are saved
				// and the method returns, skipping the registration step. Otherwise the settings
				// list is fetched but not saved: succeeded reflects only whether it is non-empty,
				// and fetchedFromList makes onPostExecute start CleanupTask.
				PaymentSettings selectedRestaurant = (new RestaurantSettingsService(context)).getPaymentSettings(itemEntity.getId());
				if(selectedRestaurant != null) {
					succeeded = true;
					fetchedFromList = false;
					new AppSettings(context).saveRestaurantId(selectedRestaurant.getRestaurantId());
					new AppSettings(context).saveRestaurantName(selectedRestaurant.getRestaurantName());
					return null;
				} else {
					fetchedFromList = true;
					ArrayList<PaymentSettings> restaurantList = (new RestaurantSettingsService(context)).getPaymentSettingsList(itemEntity.getId());
					succeeded = (restaurantList != null && restaurantList.size() > 0)?true:false;
				}
				
				// Registration failures are only printed and do not change succeeded.
				if(AppUtil.getUserState(context) == 1) {
					try {
						new UserAccountService(context).submitRegistration(null, 
								false, true, AppPrefs.getUserPrefs(context).getPassword(), false);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (AppException ae) {
				errorMessage = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			if(succeeded) {
				if(fetchedFromList) {
					new CleanupTask(SplashActivity.this, false).execute();
				}
				// Coupons are fetched for every successful notification, whatever its type.
				CouponService couponService = new CouponService(SplashActivity.this);
				couponService.fetchCoupons(null, false);
				
				int notificationType = getIntent().getIntExtra("notificationId", 0);
				boolean fromCouponLink = getIntent().getBooleanExtra("isCouponLink", false);
				// For example, notificationId 1002 opens OrderCommentActivity with every extra of
				// the launching intent and FLAG_ACTIVITY_CLEAR_TOP. Types 1001 and 1008 open
				// MyOrdersActivity the same way. Types 1003 and 1005 open the menu list with
				// different flags. Type 1007 opens the menu list for a coupon link and
				// NewNotificationActivity otherwise.
				switch(notificationType) {
					case 1003:
						new OrderManager(SplashActivity.this).openMenuListWithFlags(true, false);
						break;
					case 1001:
						Intent intent = new Intent(SplashActivity.this, MyOrdersActivity.class);
						intent.putExtras(getIntent().getExtras());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 1002:
						intent = new Intent(SplashActivity.this, OrderCommentActivity.class);
						intent.putExtras(getIntent().getExtras());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 1007:
						if(fromCouponLink) {
							new OrderManager(SplashActivity.this).openMenuListWithFlags(true, false);
						} else {
							intent = new Intent(SplashActivity.this, NewNotificationActivity.class);
							intent.putExtras(getIntent().getExtras());
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						break;
					case 1008:
						intent = new Intent(SplashActivity.this, MyOrdersActivity.class);
						intent.putExtras(getIntent().getExtras());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					case 1005:
						new OrderManager(SplashActivity.this).openMenuListWithFlags(false, true);
						break;
					case 1006:
						handleNotificationAction(true);
						break;
					default:
						// Unknown notification types keep the splash screen open
						return;
				}
				
			} else {
				Toast.makeText(activity, getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
	
	/**
	 * Reloads restaurant data after the restaurant has changed. It does not navigate, so it keeps
	 * running after the splash has finished.
	 */
	public class CleanupTask extends AsyncLoader {

		String errorMessage = null;

		public CleanupTask(Activity activity, boolean showDialog) {
			super(activity, showDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The loads run in this order inside one try, so an AppException in any of them skips
			// the rest and sets errorMessage.
			try {
				(new PriceLabelRepo(getApplicationContext())).refresh();
				(new MenuRepo(getApplicationContext())).loadMenu(0);
				(new MenuOptionRepo(getApplicationContext())).loadOptions(0);
				(new WeekdayMatcher(getApplicationContext())).syncWeekdays(AppPrefs.getInstance(context).getRestaurantId(), "", false);
				(new OpeningHours(getApplicationContext())).syncSchedules();
				(new RestaurantSync(getApplicationContext())).refreshRestaurantData(AppSettings.getInstance(context).getRestaurantId(), true);
				(new RestaurantOrders(getApplicationContext())).syncBanners();
				(new DeliveryAddressService(getApplicationContext())).loadLocationAddresses();
			} catch (AppException ae) {
				errorMessage = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			// Server files are deleted only when every load succeeded. File.delete does not
			// recurse, so a non-empty subdirectory stays.
			if(errorMessage == null) {
				//Delete all server files
				File server = new File(AppUtil.getServerPath(getApplicationContext()));
				File[] files = server.listFiles();
				if(files != null) {
					for (File f : files) {
					    f.delete();
					}
				}
			}
		}
	}

	/**
	 * Used when no restaurant is saved: it loads the settings list and adopts its first entry.
	 */
	public class RestaurantListTask extends AsyncLoader {

		String errorMessage = null;
		ArrayList<PaymentSettings> restaurantList = null;

		public RestaurantListTask(Activity activity, boolean showDialog) {
			super(activity, showDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				restaurantList = (new RestaurantSettingsService(getApplicationContext())).getPaymentSettingsList(0);
			} catch (AppException ae) {
				errorMessage = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
			// For a list of three entries, entry 0 becomes the saved restaurant. CleanupTask is
			// only started, not awaited, before proceedToNextScreen finishes the splash. An empty
			// or failed result shows the network toast and finishes without opening another
			// screen.
			if(restaurantList != null && restaurantList.size() > 0) {
				PaymentSettings entity = restaurantList.get(0);
				new AppSettings(SplashActivity.this.getApplicationContext()).saveRestaurantId(entity.getRestaurantId());
				new AppSettings(SplashActivity.this.getApplicationContext()).saveRestaurantName(entity.getRestaurantName());
				new CleanupTask(SplashActivity.this, false).execute();
				proceedToNextScreen();
			} else {
				Toast.makeText(activity, getResources().getString(R.string.msgCheckNetworkConnection), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Syncs restaurants for the saved restaurant before moving on.
	 */
	public class SyncTask extends AsyncLoader {

		public SyncTask(Activity activity, boolean showDialog) {
			super(activity, showDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new RestaurantSettingsService(context).syncRestaurants();
				
			} catch (AppException ae) {
				// On failure the message is discarded and all change flags are cleared.
				ae.getMessage();
				(new ChangeFlags(getApplicationContext())).clearAllFlags();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With isAlwaysEnabled, onCreate has already called proceedToNextScreen, so calling it
			// again here is skipped.
			if(!AppUtil.isAlwaysEnabled()) {
				proceedToNextScreen();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	

	/**
	 * Loads the master config, which holds the value onCreate found blank. It only reports errors
	 * and never navigates.
	 */
	public class ServerConfigTask extends AsyncLoader {

		String errorMessage = null;

		public ServerConfigTask(Activity activity, boolean showDialog) {
			super(activity, showDialog);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				new RestaurantSync(getApplicationContext()).syncMasterConfig();
			} catch (AppException ae) {
				errorMessage = ae.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			if(errorMessage != null) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
