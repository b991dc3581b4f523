/*
 * Screen that lets the customer turn the force-login option on or off and saves the choice through
 * a SOAP service. onCreate fills in the localized texts, sets the checkbox from the cached
 * customer record, and wires up the header, search bar and navigation buttons. The save button
 * blocks demo accounts with a dialog; for other accounts it shows a progress dialog and starts
 * ForceLoginTask with the checkbox state. The task sends a DeviceInstanceForceLogin request off
 * the UI thread; on success it copies the checkbox value into the cached customer and closes the
 * screen. A self-rescheduling HeaderTimeUpdater refreshes the header clock every second, and the
 * lifecycle methods stop and restart it through the shared handler field.
 */
package com.tv.za.van.vip;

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
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Also receives autocomplete results and passes them to the search bar.
 */
public class SecuritySettings extends BaseActivity implements ISearchByQueryAutoComplete {

    TextView  messageText     = null;
    CheckBox  forceLoginCheckBox = null;
    TextView  checkboxLabel      = null;
    TextView  descriptionText    = null;

    Button nextButton = null;

    /**
     * Shown while ForceLoginTask runs; onPause sets it to null, which tells onPostExecute there is
     * nothing left to dismiss.
     */
    ProgressDialog progressDialog = null;

    private Header header     = null;
    private ImageView homeButton   = null;
    private ImageView searchButton = null;
    private SearchBar searchBar    = null;
    private Button    backButton   = null;
    private TextView  videostoreLabel = null;

    /**
     * Holds the handler from the latest HeaderTimeUpdater tick, because each tick replaces it;
     * onPause, onDestroy and onResume remove its pending callbacks.
     */
    private Handler handler = null;

    @Override
    public void onBackPressed() {

        // Closes without saving, so an unsaved checkbox change is dropped; the cached customer
        // only changes after a successful service call.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_settings);

        messageText                         = (TextView)findViewById(R.id.txtMessage);
        forceLoginCheckBox                      = (CheckBox)findViewById(R.id.checkBox);

        // Exceptions during view setup are printed and not rethrown, so the screen still opens
        // with whatever was set up before the failure.
        try {

            checkboxLabel = (TextView)findViewById(R.id.txtChkboxLabel);
            descriptionText = (TextView)findViewById(R.id.txtDescription);
            nextButton                          = (Button)findViewById(R.id.btnNext);

            messageText.setTypeface(AppState.getPrimaryFont());
            checkboxLabel.setTypeface(AppState.getPrimaryFont());
            descriptionText.setTypeface(AppState.getPrimaryFont());
            nextButton.setTypeface(AppState.getPrimaryFont());

            messageText.setText(Localizer.translate("securitySettings.text"));
            checkboxLabel.setText(Localizer.translate("securitySettings.checkbox.text"));
            descriptionText.setText(Localizer.translate("securitySettings.footer.text"));
            // The checkbox starts from the value cached in the customer singleton; ForceLoginTask
            // writes back to that value only after a successful save.
            forceLoginCheckBox.setChecked(cCustomer.getInstance().getForceLogin());
            nextButton.setText(Localizer.translate("securitySettings.button.save"));

            header = (Header) findViewById(R.id.header);
            header.initHeader();

        /* Edit the search bar */
            searchBar = (SearchBar) findViewById(R.id.searchbar);
            searchBar.initSearchBar();


            backButton = (Button)findViewById(R.id.btnBack);
            videostoreLabel = (TextView)findViewById(R.id.txtVideostore);

            backButton.setText(Localizer.translate("settings.breadcrumb"));
            videostoreLabel.setText(Localizer.translate("securitySettings.breadcrumb"));

            // The handler has to be non-null for onResume to restart the clock, so it is created
            // before the first tick.
            handler = new Handler();
            if (header != null) {
                // start the timer that keeps the header clock in sync with server time
                new HeaderTimeUpdater().run();
            }


            // Back button
            backButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            finish();
                        }
                    });


            // Home button
            homeButton = (ImageView) findViewById(R.id.btnHome);
            homeButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {

                            // Starts Home without finishing this activity.
                            startActivity(new Intent(SecuritySettings.this, Home.class));
                        }
                    });

            // Search button
            searchButton = (ImageView) findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            searchBar.toggleSearchBar();
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Save: demo accounts are refused locally and the service is never contacted; other
        // accounts send the current checkbox state to the service.
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        if (cCustomer.getInstance().getDemo()){
                            AlertDialog.Builder builder = new AlertDialog.Builder(SecuritySettings.this);
                            builder.setTitle(Localizer.translate("securitySettings.warning.demo_account.title"))
                                    .setMessage(Localizer.translate("securitySettings.warning.demo_account.message"))
                                    .setCancelable(false)
                                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                            // For demo accounts the checkbox is reset to unchecked, and the cached
                            // customer value is not touched.
                            forceLoginCheckBox.setChecked(false);
                        } else {
                            // Indeterminate progress dialog; onPostExecute dismisses it, or
                            // onPause does if the screen pauses first.
                            progressDialog = ProgressDialog.show(SecuritySettings.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);
                            // The flag is passed as the string "true" or "false", and
                            // doInBackground sends it unchanged as the forceLogin property.
                            new ForceLoginTask().execute(Boolean.toString(forceLoginCheckBox.isChecked()));
                        }
                    }
                });

        DisplayHelpers.adjustLayoutScale(this);
    }

    @Override
    public void onDestroy()
    {
        try {
            super.onDestroy();

            // Removing pending callbacks stops the header clock from ticking after the activity is
            // gone.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause()  {
        super.onPause();

        try {
            // The dialog is dismissed and released when the screen pauses; ForceLoginTask keeps
            // running, and its onPostExecute skips the dismiss once the field is null.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }

           if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchBar != null) {
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);

        }
        // Restarts the clock that onPause stopped; pending callbacks are removed first so a
        // leftover tick does not run alongside the new loop.
        if (handler != null && header != null) {
            handler.removeCallbacksAndMessages(null);
            new HeaderTimeUpdater().run();
        }
        // When the app's content flag equals 19, focus moves to the checkbox.
        if (AppState.getInstance().getContentFlag() == 19) {
            forceLoginCheckBox.requestFocus();
        }
    }


    /**
     * Each run updates the header clock from server time, then reposts itself 1000 ms later on a
     * newly created handler stored in the shared field; the loop continues until that handler's
     * callbacks are removed.
     */
    class HeaderTimeUpdater implements Runnable {
        @Override
        public void run() {
            header.setCurrentDateTimeAccordingToServerTime();

            handler = new Handler();
            handler.postDelayed(this, 1000);
        }
    }


    /**
     * Sends the force-login change in the background; the result is true when the service returned
     * a response body, and any exception is kept in exception for onPostExecute.
     */
    private class ForceLoginTask extends AsyncTask<Object, Void, Boolean> {

        private Exception exception = null;

        @Override
        protected void onPostExecute(Boolean result) {

            // the dialog may already have been released in onPause
            if (progressDialog != null)
                progressDialog.dismiss();

            // A thrown exception shows the generic localized error with 624 formatted into it, and
            // the cached setting stays as it was.
            if (exception != null) {
                Toast.makeText(getBaseContext(), MessageFormat.format(Localizer.translate("error.general.message"), "624"), Toast.LENGTH_LONG).show();
            } else {
                if (result == true) {

                    // Only a successful call updates the cached customer, using the checkbox state
                    // read at this point, and then the screen closes.
                    cCustomer.getInstance().setForceLogin(forceLoginCheckBox.isChecked());
                    finish();

                } else {
                    // No exception but a null response body: the user sees an error dialog and
                    // stays on the screen to try again.
                    new AlertDialog.Builder(SecuritySettings.this)
                            .setTitle(Localizer.translate("securitySettings.set_force_login.error.title"))
                            .setMessage(Localizer.translate("securitySettings.set_force_login.error.message"))
                            .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        }


        @Override
        protected Boolean doInBackground(Object... params) {

            Boolean isValid = false;

            try {

                // params[0] must be a String; any other type throws ClassCastException, which the
                // catch below records as an error.
                String loginValue   = (String)params[0];
                String deviceSerial = AppState.getDeviceId();
                String customerRef = cCustomer.getInstance().getReferenceID();
                String operatorRef = AppState.getOperatorCode();
                String subOperatorRef = AppState.getSuboperatorCode();
                // The deviceType property is filled from the current stream URL.
                String deviceType = appVariables.getCurrentStreamUrl();
                String username     = cCustomer.getInstance().getUsername();
                String password     = cCustomer.getInstance().getPassword();


                // The operation name must match both the SoapObject name here and the SOAPAction
                // suffix used in the call below.
                SoapObject oRequest = new SoapObject(appVariables.namespace, "DeviceInstanceForceLogin");

                oRequest.addProperty("deviceSerial", deviceSerial);
                oRequest.addProperty("forceLogin", loginValue);
                oRequest.addProperty("customerReferenceID", customerRef);
                oRequest.addProperty("operatorReferenceID", operatorRef);
                oRequest.addProperty("suboperatorReferenceID", subOperatorRef);
                oRequest.addProperty("deviceType", deviceType);
                oRequest.addProperty("username", username);
                oRequest.addProperty("password", password);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet selects ksoap2's .NET-compatible encoding for the request.
                envelope.dotNet = true;

                envelope.setOutputSoapObject(oRequest);

                // The transport endpoint comes from AppState, while the SOAPAction prefix comes
                // from appVariables.serviceUrl; these are two separate settings.
                String url = AppState.getServiceUrl();

                HTTPTCustomHeader androidHttpTransport = new HTTPTCustomHeader(url);

                androidHttpTransport.call(appVariables.serviceUrl + "DeviceInstanceForceLogin", envelope);

                SoapObject response = (SoapObject) envelope.bodyIn;
                // Success depends only on bodyIn being a non-null SoapObject; its content is not
                // inspected.
                if (response != null)
                    isValid = true;
                else
                    isValid = false;

        } catch (Exception ex) {
                // The exception is stored, not rethrown, so onPostExecute can report it on the UI
                // thread.
                exception = ex;
                isValid = false;
            }


            return isValid;

        }
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        // An empty autocomplete result clears any suggestions already shown.
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> autoCompleteResultsList) {
        // The new autocomplete list replaces the suggestions in the search bar.
        searchBar.updateSuggestions(autoCompleteResultsList);
    }

    @Override
    public void searchByQueryAutoCompleteError() {

    }

}
