/*
 * List-based counterpart of the base activity: it implements the same marker interfaces and caches
 * the application object as AppGlobalVariables in onCreate, before any subclass code uses it.
 */
package app.ui;

import android.app.ListActivity;
import android.os.Bundle;

import com.tv.za.van.vip.AppGlobalVariables;

public class BaseListActivity extends ListActivity implements ActivityCheckable,
		Localizable, NetworkCheckable, Restrictable {

	protected AppGlobalVariables appVariables;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appVariables = ((AppGlobalVariables) getApplicationContext());
	}

}
