/*
 * Runs the app-level startup checks in a fixed order and returns a StartupResult whose code names
 * the first check that failed, or STARTUP_SUCCESS when all pass; the application object is kept in
 * a shared static field for the helper check to read.
 */
package app.ui;

import com.tv.za.van.vip.AppGlobalVariables;

import app.playback.AccountStatus;

public class AppStartupCheck {
	public static AppGlobalVariables appVariables;

	public static StartupResult runAppCheck(ActivityCheckable activityCheckable, AppGlobalVariables applicationContext) {
		if (applicationContext == null)
			return new StartupResult("Application context is null", StartupResult.ERR_ACTIVITY_FAILED);
		if (activityCheckable == null)
			return new StartupResult("Activity is null", StartupResult.ERR_ACTIVITY_FAILED);
		// Stored before isSessionValid runs, because that helper reads this static field rather
		// than taking a parameter.
		appVariables = applicationContext;
		if (!isSessionValid())
			return new StartupResult(null, StartupResult.ERR_NETWORK_UNAVAILABLE);
		// Each check runs only when the ones before it passed, so if the trial and the demo have
		// both expired the trial code is returned.
		if (AccountStatus.getInstance().isUpdateRequired())
			return new StartupResult(null, StartupResult.ERR_APP_CHECK_FAILED);
		if (AccountStatus.getInstance().isTrialExpired())
			return new StartupResult(null, StartupResult.ERR_TRIAL_PERIOD_EXPIRED);
		if (AccountStatus.getInstance().isDemoExpired())
			return new StartupResult(null, StartupResult.ERR_DEMO_PERIOD_EXPIRED);
		else
			return new StartupResult("Success", StartupResult.STARTUP_SUCCESS);
	}

	private static Boolean isSessionValid() {
		return appVariables.isNetworkAvailable();
	}
}
