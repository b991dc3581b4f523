/*
 * Checks that an application object was given and that an active network is connected, returning a
 * StartupResult code for the first failure or success; the object is kept in a shared static field
 * for the connectivity helper.
 */
package app.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tv.za.van.vip.AppGlobalVariables;

public class NetworkStartupCheck {
	public static AppGlobalVariables appVariables;

	public static StartupResult runNetworkCheck(NetworkCheckable networkCheckable, AppGlobalVariables applicationContext) {
		// The application object is stored before the connectivity test because isNetworkConnected
		// reads the static field.
		if (!storeAppVariables(applicationContext))
			return new StartupResult(null, StartupResult.ERR_SESSION_FAILED);
		if (!isNetworkConnected())
			return new StartupResult(null, StartupResult.ERR_CONNECTION_FAILED);
		return new StartupResult("Success", StartupResult.STARTUP_SUCCESS);
	}

	private static Boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager)appVariables.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network (null info) counts as not connected.
		return info != null && info.isConnected();
	}

	private static Boolean storeAppVariables(AppGlobalVariables applicationContext) {		
		if (applicationContext == null)
			return false;
		else {
			appVariables = applicationContext;
			return true;
		}
	}
}
