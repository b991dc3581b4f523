/*
 * Asks the user to name the device during first access, offering brand and model as a default, and
 * saves the name through the DeviceInstanceSetName SOAP method. onResume fills the message and the
 * input with that default. The next button trims the input, rejects an empty name, shows a
 * progress dialog and starts SetDeviceNameTask. When the service reply parses as true,
 * onPostExecute stores the name in cCustomer and moves on to FirstAccessSetNameSuccess; otherwise
 * it shows an error alert. Back is ignored, so the screen is left only through a saved name.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cCustomer;

import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FirstAccessSetName extends BaseActivity {
	
	TextView messageView = null;
	TextView labelView = null;
	Button nextButton = null;
	EditText deviceNameInput = null;
	
	ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.first_access_set_name);
	    
	    // Only a missing resource is caught here; any other exception from setting up the views
	    // propagates out of onCreate.
	    try {

			messageView = (TextView)findViewById(R.id.txtMessage);
			labelView = (TextView)findViewById(R.id.txtLabel);
			nextButton = (Button)findViewById(R.id.btnNext);
			deviceNameInput = (EditText)findViewById(R.id.etDeviceName);
		    
		    messageView.setTypeface(AppState.getPrimaryFont());
			labelView.setTypeface(AppState.getPrimaryFont());
			nextButton.setTypeface(AppState.getPrimaryFont());
			deviceNameInput.setTypeface(AppState.getPrimaryFont());
		    
		    labelView.setText(Localizer.translate("first_access.device_name.label"));
		    nextButton.setText(Localizer.translate("first_access.device_name.btn_next"));
		    
		    nextButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	// Trimming first means a name made only of spaces counts as empty, and "
		        	// Living room " is sent as "Living room".
		        	String deviceName = deviceNameInput.getText().toString().trim();
		        	
		        	if(StringUtils.isEmpty(deviceName)) {
		        		new AlertDialog.Builder(FirstAccessSetName.this)
			    		.setTitle(Localizer.translate("first_access.device_name.empty_error.title"))
			            .setMessage(Localizer.translate("first_access.device_name.empty_error.message"))
			            .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss(); 
			                }            
			            })
			            .show();
			            // The early return keeps the progress dialog and the task from starting on
			            // an empty name.
			            return;
		        	}
		        	
		        	progressDialog = ProgressDialog.show(FirstAccessSetName.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
		        	new SetDeviceNameTask().execute(deviceName);	
		        }
		    });
	        
	    } catch (Resources.NotFoundException e) {
	    	e.printStackTrace();
		}
	    
		DisplayHelpers.adjustLayoutScale(this);

		if(AppState.getInstance().getContentFlag() == 19) {
			deviceNameInput.clearFocus();
			// Show the soft keyboard explicitly and move the cursor to the end on focus
			deviceNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager imm = (InputMethodManager) appVariables.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(deviceNameInput, InputMethodManager.SHOW_IMPLICIT);
						deviceNameInput.setSelection(deviceNameInput.getText().toString().length());
					}
				}
			});
		}
	}
	
	@Override
    public void onPause() {
		super.onPause();
		if (progressDialog != null){
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// The default is the brand with its first letter upper-cased, a space, then the model, so
		// brand "acme" and model "X1" give "Acme X1".
		String deviceBrand = Build.BRAND;
		deviceBrand = deviceBrand.substring(0,1).toUpperCase(Locale.getDefault()) + deviceBrand.substring(1);

		String deviceModel = android.os.Build.MODEL;				
        String deviceNameByDefault = deviceBrand + " " + deviceModel;		
        
        String label = Localizer.translate("first_access.device_name.message");
    	// MessageFormat puts the default name in place of the {0} placeholder in the translated
    	// message.
    	label = MessageFormat.format(label, deviceNameByDefault);
		messageView.setText(label, TextView.BufferType.SPANNABLE);
		
		// This runs on every resume, so each return to the front replaces whatever is in the input
		// with the default.
		deviceNameInput.setText(deviceNameByDefault);
	}
	
	@Override
	public void onBackPressed(){
		return;
	}
	
	/**
	 * Returns a two-element array holding the name sent and the reply text. The second element
	 * stays null when the reply is empty or the call throws, and onPostExecute uses that null to
	 * stop.
	 */
	private class SetDeviceNameTask extends
	AsyncTask<String, Void, String[]> {
		
		private Exception failure = null;
		
		@Override
		protected String[] doInBackground(String... params) {
			
			String deviceName = "";
			
			String[] resultStr = new String[2];

			try {
				deviceName = params[0];
				String deviceSerial = AppState.getDeviceId();
				String referenceID = cCustomer.getInstance().getReferenceID();
				String operatorReferenceId = AppState.getOperatorCode();
				String suboperatorReferenceId = AppState.getSuboperatorCode();
				String deviceType = appVariables.getCurrentStreamUrl();
				String username = cCustomer.getInstance().getUsername();
				String password = cCustomer.getInstance().getPassword();

				String METHOD = "DeviceInstanceSetName";
				String action = appVariables.serviceUrl + METHOD;

				int TIMEOUT = 110;

				SoapObject request = new SoapObject(appVariables.namespace, METHOD);

				request.addProperty("deviceName", deviceName);
				request.addProperty("deviceSerial", deviceSerial);
				request.addProperty("customerReferenceID", referenceID);
				request.addProperty("operatorReferenceID", operatorReferenceId);
				request.addProperty("suboperatorReferenceID", suboperatorReferenceId);
				request.addProperty("deviceType", deviceType);
				request.addProperty("username", username);
				request.addProperty("password", password); 

				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
						TIMEOUT);
				soapEnvelope.dotNet = true;
				soapEnvelope.setOutputSoapObject(request);

				HTTPTCustomHeader ht = new HTTPTCustomHeader(
						AppState.getServiceUrl());

				ht.call(action, soapEnvelope);
				// getResponse throws when the service answers with a SOAP fault, so that case ends
				// in the catch with both elements still null.
				SoapPrimitive response = (SoapPrimitive) soapEnvelope
						.getResponse();

				resultStr[0] = deviceName;
				
				if (response == null) {
					return resultStr;
				}

				resultStr[1] = response.toString();

			} catch (Exception e) {
				failure = e;
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String[] resultString) {

			if (progressDialog != null)
				progressDialog.dismiss();

			// An exception shows the general error toast with code 622. There is no return here,
			// but the null reply check below then ends the method.
			if (failure != null) {
				String message = MessageFormat.format(Localizer.translate("error.general.message"), "622");
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
			}

			if (resultString[1] == null) {
				return;
			}
			
			// parseBoolean ignores case, so "true" or "True" counts as success, while any other
			// text, such as "false" or "1", leads to the error alert.
			Boolean result = Boolean.valueOf(Boolean.parseBoolean(resultString[1]));
			
			if(result){
				
				// Updating device name in cCustomer object
				cCustomer.getInstance().setDeviceInstanceName(resultString[0]);
				
				Intent nextScreen = new Intent(FirstAccessSetName.this, FirstAccessSetNameSuccess.class);
		        startActivity(nextScreen);
		        // Finishing drops the naming screen, so back from the next screen cannot resubmit
		        // the name.
		        finish();
			
			} else {
				new AlertDialog.Builder(FirstAccessSetName.this)
	    		.setTitle(Localizer.translate("first_access.device_name.error.title"))
	            .setMessage(Localizer.translate("first_access.device_name.error.message"))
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
