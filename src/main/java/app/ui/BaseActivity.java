/*
 * Provides an AppCompat base activity that sends network and app startup checks to their dialogs
 * or handler, and shows the player-setup and critical-update dialogs. onCreate stores the
 * application object as AppGlobalVariables, which every check here reads, so subclasses must call
 * super.onCreate before running a check. checkNetwork passes its result to StartupDialogs, while
 * checkAppStartup hands it to StartupResultHandler, which may finish the activity or open login.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.player.subtitle.LicenseSetup;
import app.player.subtitle.VOPlayerView;

import com.valbenor.android.vip.R;
import com.tv.za.van.vip.AppGlobalVariables;

public abstract class BaseActivity extends AppCompatActivity implements ActivityCheckable,
		Localizable, NetworkCheckable, Restrictable {

	protected AppGlobalVariables appVariables;
	/**
	 * Last result from either check; each call overwrites it.
	 */
	private StartupResult startupResult;

	public void handleStartupResult(StartupResult result) {
		StartupResultHandler.handle(this, result, appVariables);
	}

	public void checkNetwork() {
		startupResult = NetworkStartupCheck.runNetworkCheck(this, appVariables);
		showStartupResult(startupResult);
	}

	public void checkAppStartup() {
		startupResult = AppStartupCheck.runAppCheck(this, appVariables);
		handleStartupResult(startupResult);
	}

	/**
	 * Initializes the player with the server from the vcas.server system property, else the string
	 * resource, and the company name; a failed result shows a non-cancelable error dialog.
	 */
	protected void checkNetworkRestriction() {
		VOPlayerView.initializeWithCredentials(getApplicationContext(), System.getProperty("vcas.server", getString(R.string.vcas_server)),
				getString(R.string.company_name), new LicenseSetup.LicenseResultListener() {
					@Override
					public void onResult(boolean success) {
						// The finishing check keeps the dialog off an activity that is already
						// closing.
						if (!success && !BaseActivity.this.isFinishing()) {
							new AlertDialog.Builder(BaseActivity.this)
									.setTitle(Localizer.translate("error.general.title2"))
									.setMessage(Localizer.translate("player.error.network_restriction"))
									.setCancelable(false)
									.setPositiveButton(Localizer.translate("common.button.ok"),
											new android.content.DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialoginterface, int i) {
													dialoginterface.dismiss();
												}
											}).show();
						}
					}
				});
	}

	/**
	 * Non-cancelable, so the only way out is OK, which opens the store page and then finishes this
	 * activity with RESULT_CANCELED.
	 */
	public void showCriticalUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = Localizer.translate("error.critical_update.message");
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Localizer.translate("common.button.ok"),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialoginterface, int i) {

								Uri uri = Uri.parse(getStoreUrl());
								startActivity(new Intent(
										Intent.ACTION_VIEW, uri));
								setResult(RESULT_CANCELED);
								finish();
							}
						});
		builder.show();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appVariables = ((AppGlobalVariables) getApplicationContext());
		try {
			PackageInfo pInfo = appVariables.getApplicationContext().getPackageManager()
					.getPackageInfo(appVariables.getApplicationContext().getPackageName(), 0);
			String version = pInfo.versionName;
		} catch (Exception e) {}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showStartupResult(StartupResult result) {
		StartupDialogs.showStartupResult(this, result);
	}

	private String getStoreUrl() {
		return "https://play.google.com/store/apps/details?id=com.valbenor.android.vip";
	}

}
