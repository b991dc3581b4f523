/*
 * Reacts to an app startup result by showing a dialog, opening login, or finishing the activity,
 * depending on the code. Most dialogs finish the activity when OK is pressed; the activity-failure
 * dialog only dismisses, and success or unknown codes do nothing.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valbenor.android.vip.R;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Login;

import app.playback.AccountStatus;

public class StartupResultHandler {	
	public static void handle(final Activity activity, StartupResult result, AppGlobalVariables appVariables) {
		Intent intent;
		switch (result.getCode()) {		
		case StartupResult.ERR_ACTIVITY_FAILED:
			new AlertDialog.Builder(activity)
					.setMessage(R.string.serviceNotAvailableErrorMessage)
					.setPositiveButton(R.string.app_button_OK,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case StartupResult.ERR_APP_CHECK_FAILED:
			((BaseActivity)activity).showCriticalUpdateDialog();
			break;		
		case StartupResult.ERR_SESSION_FAILED:
			// Resets the application flag, opens Login and finishes this activity so it is not
			// left behind login.
			appVariables.onFlagChanged(false);
			intent = new Intent(activity, Login.class);
			activity.startActivity(intent);
			activity.finish();
			break;
		case StartupResult.ERR_DEMO_PERIOD_EXPIRED: 
			// Marks the account enabled and closes the activity without a dialog.
			AccountStatus.getInstance().setEnabled(true);
			activity.finish();			
			break;
		case StartupResult.ERR_CONNECTION_FAILED: 
			// Connection failure shows the geoblocking message and closes the activity on OK.
			new AlertDialog.Builder(activity).setMessage(R.string.ContentBlockedByGeoblockingRule)
					.setPositiveButton(R.string.app_button_OK,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
			break;
		case StartupResult.ERR_NETWORK_UNAVAILABLE:
			// Network unavailable shows the no-internet message and closes the activity on OK.
			new AlertDialog.Builder(activity).setMessage(R.string.noInternetConnection)
					.setPositiveButton(R.string.app_button_OK,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
			break;
		case StartupResult.ERR_TRIAL_PERIOD_EXPIRED:
			// An expired trial gets its own message, then the activity closes on OK.
			new AlertDialog.Builder(activity).setMessage(R.string.TrialPeriodExpiredMessage)
					.setPositiveButton(R.string.app_button_OK,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
			break;			
		case StartupResult.STARTUP_SUCCESS: // fall through
		default:
			break;
		}
	}
}
