/*
 * Lets the user choose whether the device is disabled on mobile data. It is reached either as a
 * first-access step or, when launched with the invokedFromSettingsScreen extra set, from settings.
 * The checkbox starts from the value cached in cCustomer. Tapping next shows a progress dialog and
 * runs Disable3gTask, which sends the choice to the SOAP service and, on success, writes it back
 * to cCustomer. In first access a success moves on to the finished screen; from settings it just
 * closes. Only settings mode builds the header, breadcrumb, home and search buttons, and a clock
 * that HeaderClockTask refreshes each second.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.customClasses.Header;

import java.text.MessageFormat;

import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FirstAccessSet3g extends BaseActivity {

	/**
	 * False unless the launching intent carries invokedFromSettingsScreen as true. It decides the
	 * next button's label, whether the header is built, how back behaves and where a successful
	 * save leads.
	 */
	private boolean invokedFromSettings;

	TextView messageView = null;
	TextView checkboxLabel = null;
	TextView descriptionView = null;
	TextView nextView = null;
	ProgressDialog progressDialog = null;

	CheckBox disable3gCheckBox = null;

	private Button backButton;
	private TextView videostoreLabel;

	private Header header = null;
	/**
	 * Non-null only in settings mode. Each clock tick replaces it with the Handler that holds the
	 * next pending tick, so removing this handler's callbacks stops the clock.
	 */
	private Handler refreshHandler = null;

	@Override
	public void onBackPressed(){
		if(invokedFromSettings){
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_access_set_3g);

		if(getIntent().hasExtra("invokedFromSettingsScreen")){
			invokedFromSettings = getIntent().getExtras().getBoolean("invokedFromSettingsScreen", false);
		}

		messageView = (TextView)findViewById(R.id.txtMessage);
		disable3gCheckBox = (CheckBox)findViewById(R.id.checkBox3g);

		// Any exception while finding or filling these views is printed and swallowed, so onCreate
		// still goes on to wire the next button below.
		try {
			checkboxLabel = (TextView)findViewById(R.id.txtChkboxLabel);
			descriptionView = (TextView)findViewById(R.id.txtDescription);
			nextView = (TextView)findViewById(R.id.txtNext);

			messageView.setTypeface(AppState.getPrimaryFont());
			checkboxLabel.setTypeface(AppState.getPrimaryFont());
			descriptionView.setTypeface(AppState.getPrimaryFont());
			nextView.setTypeface(AppState.getPrimaryFont());

			messageView.setText(Localizer.translate("first_access.device_3g.message"));
			checkboxLabel.setText(Localizer.translate("first_access.device_3g.checkbox_label"));
			descriptionView.setText(Localizer.translate("first_access.device_3g.description"));

			disable3gCheckBox.setChecked(cCustomer.getInstance().getDeviceInstanceDisabledOn3g());

			if(invokedFromSettings) {
				nextView.setText(Localizer.translate("deviceDetails.button.save"));

				header = (Header)findViewById(R.id.header);
				header.initHeader();

				backButton = (Button)findViewById(R.id.btnBack);
				videostoreLabel = (TextView)findViewById(R.id.txtVideostore);

				backButton.setText(Localizer.translate("settings.breadcrumb"));
				videostoreLabel.setText(Localizer.translate("settings.menu.content_reproduction"));

				refreshHandler = new Handler();

				if(header != null)
					new HeaderClockTask().run();

				/* set click events for top breadcrumb */
				backButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						finish();
					}
				});

				ImageView homeButton = (ImageView)findViewById(R.id.btnHome);
				homeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						Intent myIntent = new Intent(FirstAccessSet3g.this, Home.class);
						startActivity(myIntent);
					}
				});

				ImageView searchButton = (ImageView)findViewById(R.id.btnSearch);
				searchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						Intent searchIntent = new Intent(FirstAccessSet3g.this, Search.class);
						startActivityForResult(searchIntent, 0);
					}
				});
			}
			else {
				nextView.setText(Localizer.translate("first_access.device_3g.btn_next"));
			}
		} catch (Exception e) {e.printStackTrace();}

		// The checkbox state is sent as the text "true" or "false", because the task reads its
		// parameter as a String.
		nextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(FirstAccessSet3g.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
				new Disable3gTask().execute(Boolean.toString(disable3gCheckBox.isChecked()));
			}
		});

		DisplayHelpers.adjustLayoutScale(this);
	}


	@Override
	public void onDestroy() {
		try {
			super.onDestroy();

			if(refreshHandler != null) {
				refreshHandler.removeCallbacksAndMessages(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (progressDialog != null){
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// Nulling the field lets onPostExecute skip the dismissal when the task ends after
				// the pause.
				progressDialog = null;
			}

			if(refreshHandler != null) {
				refreshHandler.removeCallbacksAndMessages(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause stops the clock; it starts again here, with any pending tick dropped first
		if(header != null && refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
			new HeaderClockTask().run();
		}
	}

	class HeaderClockTask implements Runnable {

		@Override
		public void run() {
			// Each run redraws the header time, then posts itself again one second later on a
			// fresh Handler kept in refreshHandler.
			header.setCurrentDateTimeAccordingToServerTime();

			refreshHandler = new Handler();
			refreshHandler.postDelayed(this, 1000);
		}
	}

	/**
	 * Runs the SOAP call off the main thread and returns only whether a reply body came back. Any
	 * exception is kept in failure and turned into false.
	 */
	private class Disable3gTask extends
			AsyncTask<Object, Void, Boolean> {

		private Exception failure = null;

		protected Boolean doInBackground(Object... params) {
			try {
				String disabledOn3g = (String)params[0];
				String deviceSerial = AppState.getDeviceId();
				String referenceID = cCustomer.getInstance().getReferenceID();
				String operatorReferenceId = AppState.getOperatorCode();
				String suboperatorReferenceId = AppState.getSuboperatorCode();
				String deviceType = appVariables.getCurrentStreamUrl();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();

				String METHOD = "DeviceInstanceSetDisabledOn3g";
				String action = appVariables.serviceUrl + METHOD;

				int TIMEOUT = 110;

				SoapObject request = new SoapObject(appVariables.namespace, METHOD);

				request.addProperty("disabledOn3g", disabledOn3g);
				request.addProperty("deviceSerial", deviceSerial);
				request.addProperty("customerReferenceID", referenceID);
				request.addProperty("operatorReferenceID", operatorReferenceId);
				request.addProperty("suboperatorReferenceID", suboperatorReferenceId);
				request.addProperty("deviceType", deviceType);
				request.addProperty("username", username);
				request.addProperty("password", password);

				// ksoap2 reads this constructor argument as the SOAP version, and 110 is its value
				// for SOAP 1.1. Setting dotNet makes it encode the request the way .NET services
				// expect.
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						TIMEOUT);
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);

				HTTPTCustomHeader ht = new HTTPTCustomHeader(
						AppState.getServiceUrl());

				// The SOAP action is appVariables.serviceUrl plus the method name, while the
				// request itself is posted to AppState.getServiceUrl().
				ht.call(action, soapEnvelope);
				// A reply body that is not a SoapObject, such as a fault, fails this cast and ends
				// in the catch as a failure.
				SoapObject response = (SoapObject) soapEnvelope.bodyIn;
				return response != null;

			} catch (Exception e) {
				failure = e;
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean status) {
			if (progressDialog != null)
				progressDialog.dismiss();

			// An exception shows the general error toast with code 624 and returns early. The
			// cached state is left unchanged and the screen stays open.
			if (failure != null) {
				String message = MessageFormat.format(Localizer.translate("error.general.message"), "624");
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
				return;
			}

			if (status) {
				// The cached flag changes only after the server accepted the call. In settings
				// mode, finishing returns to whichever screen opened this one.
				cCustomer.getInstance().setDeviceInstanceDisabledOn3g(disable3gCheckBox.isChecked());
				if(!invokedFromSettings) {
					Intent nextScreen = new Intent(FirstAccessSet3g.this, FirstAccessSetDeviceFinished.class);
					startActivity(nextScreen);
				}
				finish();
			}
			else
			{
				// A call that completed without a reply body shows this alert and keeps the screen
				// open for another try.
				new AlertDialog.Builder(FirstAccessSet3g.this)
						.setTitle(Localizer.translate("first_access.device_3g.error.title"))
						.setMessage(Localizer.translate("first_access.device_3g.error.message"))
						.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		}
	}
}
