/*
 * Base for master-app screens, adding to BaseActivity helpers for link text, URL opening,
 * restarting from the splash screen and opening feedback from a notification. LogoutTask runs the
 * logout in the background and switches to the login screen only when the server call succeeds.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import app.account.AppSettings;
import app.account.ChangeFlags;
import app.account.MenuSyncManager;
import app.account.UserAccountService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.util.AppUtil;

/**
 * Base of the master-app screens (splash, menu list, sign-up): link texts, URL opening, the
 * restart after a change of server-side technical properties and the feedback notification
 * target.
 */
public class BaseToolbarActivity extends BaseActivity {

	/** The master app lists many restaurants; otherwise the app serves one restaurant. */
	protected boolean isMasterApp = AppUtil.isAlwaysEnabled();

	/** Which confirmation an answer belongs to (0 = none). */
	protected int confirmActionType = 0;

	/**
	 * Shows the string resource, whose links (for example the privacy policy link) open when
	 * tapped.
	 */
	public static void setPrivacyPolicyText(TextView textView, int strRes) {
		// getText keeps the resource's styled spans, and LinkMovementMethod makes their links
		// respond to taps.
		textView.setText(textView.getContext().getText(strRes));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Returns false, and opens nothing, when the URL is blank or not a valid URL.
	 */
	public boolean openUrl(String url) {
		// A blank URL is rejected before the validity check, and an address without a recognised
		// scheme fails URLUtil.isValidUrl.
		if (AppUtil.isBlank(url) || !URLUtil.isValidUrl(url)) {
			return false;
		}
		AppUtil.openUrl(this, url);
		return true;
	}

	/**
	 * Technical properties changed on the server: the flag is cleared and the app starts again
	 * from the splash screen, which syncs the new settings.
	 */
	public void applyTechPropChange() {
		// The flag is cleared before the restart begins.
		new ChangeFlags(getApplicationContext()).setFlag("hasChangesForTechProp", false);
		Intent intent = new Intent(this, SplashActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash screen
		// becomes the only one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Opens the feedback screen for a tapped feedback-reply notification.
	 */
	public void handleNotificationAction(boolean isFromNotification) {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("isFromNotification", isFromNotification);
		// CLEAR_TOP brings an open feedback screen forward instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Logs the user out in the background (the drawer's logout confirmation) as the profile's
	 * logout does: the server deactivates the account first, and only then is the local session
	 * cleared, the notifications dismissed and the login screen opened.
	 */
	public static class LogoutTask extends AsyncLoader {

		/**
		 * Both fields are written in doInBackground and read in onPostExecute.
		 */
		String errorMessage;
		boolean loggedOut;

		public LogoutTask(Activity activity, boolean showProgress) {
			super(activity, showProgress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The stored login id and password go to the server. Local data is cleared only
				// when this returns true.
				loggedOut = new UserAccountService(context).deactivateAccount(AppSettings.getInstance(context).getMemberLoginId(), AppSettings.getInstance(context).getPassword());
				if (loggedOut) {
					new UserAccountService(context).clearUserSession(true, true, true, false);
					new AppSettings(context).setActive(false);
					if (AppUtil.isAlwaysEnabled()) {
						// Menu sync records are cleared only in the master app.
						new MenuSyncManager(context).clearRecords();
					}
				}
			} catch (AppException e) {
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A false result covers both a refusal and a caught AppException. The generic failure
			// text is used when no message was kept.
			if (!loggedOut) {
				Toast.makeText(activity, errorMessage != null ? errorMessage : activity.getString(R.string.msgLogoutFail), Toast.LENGTH_LONG).show();
				return;
			}
			((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			Toast.makeText(activity, R.string.msgLogoutSuccess, Toast.LENGTH_LONG).show();
			new UserAccountService(activity).openLoginScreen(false);
		}
	}
}
