/*
 * Shows an alert dialog for network-check failures: the app-check code only dismisses, while
 * session and connection failures also finish the activity when OK is pressed. Success and codes
 * not listed here show nothing.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valbenor.android.vip.R;

public class StartupDialogs {
	public static void showStartupResult(final Activity activity, StartupResult result) {
		switch (result.getCode()) {
		case StartupResult.ERR_APP_CHECK_FAILED:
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
		case StartupResult.ERR_SESSION_FAILED:
			// Unlike the app-check case, OK here also finishes the activity.
			new AlertDialog.Builder(activity)
					.setMessage(R.string.serviceNotAvailableErrorMessage)
					.setPositiveButton(R.string.app_button_OK,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
			break;
		case StartupResult.ERR_CONNECTION_FAILED:
			// Connection failure shows the no-internet message and closes the activity on OK.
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
		// Trial, demo and other codes fall into default and show nothing here.
		case StartupResult.STARTUP_SUCCESS: // fall through
		default:
			break;
		}
	}
}
