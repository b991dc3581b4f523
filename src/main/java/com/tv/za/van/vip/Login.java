/*
 * Signs a customer in. The login button checks that both fields are non-blank and that the terms
 * box is ticked, then CustomerLoginTask sends a CustomerLoginV106 SOAP request off the UI thread
 * and reduces the reply to a single result code. Code 1 fills the cCustomer singleton, date and
 * version state. It then either goes straight to proceedToHome when an update is required, or
 * requests operator settings, whose success starts the EPG category image fetch. Negative codes
 * become localized dialogs, and an exception shows a toast with code 121. Missing settings show a
 * general error that closes the screen.
 */
package com.tv.za.van.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.playback.AccountStatus;
import app.ui.ActivityCheckable;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;
import app.ui.NetworkCheckable;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.CategoryImage;
import com.valbenor.databaseClasses.cCustomer;
import com.tv.za.van.async.EPGCategoryDefaultImagesGet;
import com.tv.za.van.async.IOperatorSettingsGet;
import com.tv.za.van.async.OperatorSettingsGet;
import com.tv.za.van.customClasses.VectorToSoapObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Login flow: credentials go to the login call, then operator settings, then category images, then
 * navigation in proceedToHome.
 */
public class Login extends BaseActivity implements ActivityCheckable,NetworkCheckable, IOperatorSettingsGet {

    /**
     * Application object cast from the application context; it is set first in onCreate because
     * the background task and the settings and image calls all read it.
     */
    private AppGlobalVariables appGlobals;
    private Button loginButton;
    private EditText usernameField;
    private EditText passwordField;
    private TextView usernameLabel;
    private TextView passwordLabel;
    /**
     * Read from the intent extra; when the customer is not a demo, it decides whether
     * proceedToHome goes to Home or to the welcome screen.
     */
    private boolean loginForced;
    private CheckBox termsCheckBox;
    private TextView termsLink;
    private ImageView logoView;
    /**
     * Shown when a login request starts, and dismissed either in onPostExecute or in onPause,
     * which also resets it to null.
     */
    ProgressDialog progressDialog;


    @Override
    public void getOperatorSettingsOK(HashMap<String, String> mapSettings) {
        // Settings are merged first so they are in place before the images fetch and the
        // navigation that follows.
        AppState.getInstance().addSettings(mapSettings);

        // The result handlers are passed by name as strings, which is why they carry the unused
        // warning suppression; renaming either method means updating these strings.
        new EPGCategoryDefaultImagesGet().execute(appGlobals, this,"handleEPGCategoryDefaultImagesGet", "handleEPGCategoryDefaultImagesGetError");

    }

    /**
     * When EPG categories images needed by EPG module are parsed and set to singleton set
     * @param imagesList - images list
     */
    @SuppressWarnings("unused")
    public void handleEPGCategoryDefaultImagesGet(final ArrayList<CategoryImage> imagesList){
        // The images are stored on the shared AppState instance before navigation, so the next
        // screens can read them.
        AppState.getInstance().setCategoryImages(imagesList);
        proceedToHome();
    }

    /**
     * Action to perform on EPG category images get fail
     */
    @SuppressWarnings("unused")
    public void handleEPGCategoryDefaultImagesGetError(){
        // A failed images fetch does not block login; navigation goes ahead without the images.
        proceedToHome();
    }

    /**
     * Shows general error dialog and closes the activity
     * error code 101
     */
    private void showGeneralError(){
        // The dialog cannot be cancelled, so OK is the only way out, and it finishes the login
        // screen.
        new AlertDialog.Builder(this)
                .setTitle(Localizer.translate("error.general.title"))
                .setMessage(MessageFormat.format(Localizer.translate("error.general.message"),"101"))
                .setCancelable(false)
                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Login.this.finish();

                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 1 with RESULT_OK is handled: the result is passed on to this screen's
        // caller and the screen closes. Every other result is ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, and the forced flag is read before it too; a missing
        // extra leaves loginForced false.
        appGlobals = (AppGlobalVariables) getApplicationContext();
        try {
            loginForced = getIntent().getBooleanExtra(getString(R.string.loginWasForced), false);
        }catch (Exception ex){
            final String errorClass = "Error: " + ex.getLocalizedMessage();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        //initialize UI elements
        logoView = (ImageView)findViewById(R.id.vipLogo);
        loginButton = (Button) findViewById(R.id.btnLogin);
        loginButton.setText(Localizer.translate("login.button.title"));
        usernameField = (EditText) findViewById(R.id.etUsername);
        passwordField = (EditText) findViewById(R.id.etPassword);
        usernameField.setTypeface(AppState.getPrimaryFont());
        passwordField.setTypeface(AppState.getPrimaryFont());

        //show soft keyboard when an input field gets focus
        if(AppState.getInstance().getContentFlag() == 19){
            // Focus listeners are installed only when the content flag equals 19; otherwise the
            // fields rely on default keyboard behaviour.
            View.OnFocusChangeListener l = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean focused) {
                    final EditText editText = (EditText) v;
                    if (focused && v != null) {
                        // Posting defers showSoftInput until the focus change in progress has been
                        // handled.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                }
            };
            usernameField.setOnFocusChangeListener(l);
            passwordField.setOnFocusChangeListener(l);
        }

        usernameLabel = (TextView) findViewById(R.id.tvUsername);
        usernameLabel.setText(Localizer.translate("login.username"));
        passwordLabel = (TextView) findViewById(R.id.tvPassword);
        passwordLabel.setText(Localizer.translate("login.password"));

        loginButton.setTypeface(AppState.getPrimaryFont());
        usernameLabel.setTypeface(AppState.getPrimaryFont());
        passwordLabel.setTypeface(AppState.getPrimaryFont());

        termsCheckBox = (CheckBox)findViewById(R.id.chkBoxTermsAndConditions);
        termsCheckBox.setTypeface(AppState.getPrimaryFont());
        // The underline covers the whole translated string, from 0 to its length, for both the
        // checkbox and the terms link.
        SpannableString spanString = new SpannableString(Localizer.translate("login.button.terms1"));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        termsCheckBox.setText(spanString);

        termsLink = (TextView)findViewById(R.id.txtTermsAndConditions);
        spanString = new SpannableString(Localizer.translate("login.button.terms2"));
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        termsLink.setText(spanString);


        //user clicked login button
        loginButton.setOnClickListener(new View.OnClickListener() {
            // A request starts only when both fields are non-blank (whitespace alone counts as
            // blank) and the terms box is ticked. A blank field gets a general error, and an
            // unticked box gets the terms error. When a request does start, a non-cancelable
            // progress dialog is shown and the username and password are passed in as the first
            // and second task arguments.
            @Override
            public void onClick(View view) {

                //check if username and password fields are not empty
                if (!StringUtils.isBlank(usernameField.getText().toString())
                 && !StringUtils.isBlank(passwordField.getText().toString())) {
                    if (termsCheckBox.isChecked()) {
                        //show processing popup before starting async task
                        progressDialog = ProgressDialog.show(Login.this, Localizer.translate("login.prcessingDialog.title"),
                                Localizer.translate("login.prcessingDialog.message"), true);
                        //start async call
                        new CustomerLoginTask().execute(usernameField.getText().toString(), passwordField.getText().toString());
                    } else {
                        String errorTitle = Localizer.translate("login.error.terms.title");
                        String errorMessage = Localizer.translate("login.error.terms.message");
                        showErrorDialog(errorTitle, errorMessage);
                    }
                } else {
                    String errorTitle = Localizer.translate("error.general.title");
                    String errorMessage = Localizer.translate("login.error.enter_data.message");
                    showErrorDialog(errorTitle, errorMessage);
                }
            }
        });
        //user clicks on terms and conditions link
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //navigate to terms and conditions activity
                try {
                    // The logo's current Y coordinate is sent along so the terms screen can place
                    // its logo at the same height.
                    float ypos = logoView.getY();
                    Intent termsIntent = new Intent(Login.this, TermsAndConditions.class);
                    //passing logo position y to match logo on terms activity
                    termsIntent.putExtra("yPositionOfLogo", ypos);
                    Login.this.startActivity(termsIntent);
                }catch (Exception ex){ex.printStackTrace();}
            }
        });

        //initialize a new instance of cCustomer to erase any previous login stored data;
        //a re-created screen keeps the customer a running login may already have filled
        if (savedInstanceState == null)
            cCustomer.clear();

        // Library initialization runs on every creation of this screen, whether or not there was a
        // saved state.
        appGlobals.initializeLibraries();

        DisplayHelpers.adjustLayoutScale(this);
    }

    /**
     * Dismisses the processing popup when the activity is paused
     */
    @Override
    public void onPause(){
        super.onPause();

        if(progressDialog!=null){

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Reset to null so onPostExecute skips dismissing a dialog that is already gone.
            progressDialog = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // While AccountStatus is enabled, each resume shows the trial-ended dialog. OK clears the
        // flag; dismissing the dialog any other way leaves it set, so it appears again on the next
        // resume.
        if(AccountStatus.getInstance().getEnabled()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Localizer.translate("demo.trial_ended.message"))
                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            AccountStatus.getInstance().setEnabled(false);
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }

    }

    @Override
    public void showOperatorSettingsNoResults() {
        // Empty settings and a failed settings call are handled the same way, with the general
        // error dialog that closes the screen.
        showGeneralError();
    }

    @Override
    public void showOperatorSettingsGetGetError() {
        showGeneralError();
    }

    /**
     * Runs the login call in the background and returns one code in a one-element array: 1 for
     * success, a listed negative code for a server-reported failure, and 0 when nothing
     * recognisable came back.
     */
    private class CustomerLoginTask extends AsyncTask<String, Void, int[]> {

        /**
         * Set by doInBackground on any failure and checked first in onPostExecute, before the
         * result code is looked at.
         */
        private Exception loginException = null;

        @Override
        protected int[] doInBackground(String... strings) {

            int[] results = new int[1];
            String username = strings[0];
            String password = strings[1];

            // The keep-alive property is set process-wide, so it applies to every later HTTP
            // connection in the app, not only this one.
            try {

                //disable http keep-alive
                System.setProperty("http.keepAlive", "false");

                SoapObject request = new SoapObject(appGlobals.namespace, "CustomerLoginV106");

                request.addProperty("deviceSerial", AppState.getDeviceId());

                request.addProperty("deviceType", appGlobals.getCurrentStreamUrl());

                request.addProperty("operatorExternalID", AppState.getOperatorCode());

                request.addProperty("suboperatorExternalID", AppState.getSuboperatorCode());

                request.addProperty("username", username);

                request.addProperty("password", password);

                request.addProperty("appVersion",getPackageManager().getPackageInfo(getPackageName(),0).versionName);

                request.addProperty("connectionType","");


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag makes ksoap2 serialize the request the way .NET SOAP services
                // expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The transport points at AppState.getServiceUrl(), while the SOAP action is built
                // from appGlobals.serviceUrl plus the method name.
                HTTPTCustomHeader httpt = new HTTPTCustomHeader(AppState.getServiceUrl());
                httpt.call(appGlobals.serviceUrl + "CustomerLoginV106", envelope);

                // The response vector is flattened into one SoapObject; a null body skips all
                // parsing and leaves the code at 0.
                Vector<SoapObject> respV = (Vector<SoapObject>) envelope.getResponse();
                SoapObject responseBody = VectorToSoapObject.GetSoapObject(respV);

                if (responseBody != null) {

                    String operatorReferenceID = "";
                    String referenceID = "";

                    if (responseBody.hasProperty("ReferenceID")) {
                        referenceID = responseBody.getPropertyAsString("ReferenceID");
                    }


                    // A non-empty ReferenceID means success. Otherwise OperatorReferenceID carries
                    // the failure code as a string.
                    if (StringUtils.isEmpty(referenceID)) {

                        if (responseBody.hasProperty("OperatorReferenceID")) {
                            operatorReferenceID = responseBody
                                    .getPropertyAsString("OperatorReferenceID");
                        }

                        if (StringUtils.isNotEmpty(operatorReferenceID)) {
                            // Maps each listed string to the same integer, so "-3" becomes -3. An
                            // unlisted value such as "-7", or an empty one, leaves the code at 0.
                            switch (operatorReferenceID) {
                                case "-1":
                                    results[0] = -1;
                                    break;
                                case "-2":
                                    results[0] = -2;
                                    break;
                                case "-3":
                                    results[0] = -3;
                                    break;
                                case "-4":
                                    results[0] = -4;
                                    break;
                                case "-5":
                                    results[0] = -5;
                                    break;
                                case "-6":
                                    results[0] = -6;
                                    break;
                                case "-9":
                                    results[0] = -9;
                                    break;
                            }
                        }

                    } else {
                        // The customer singleton is filled before the steps below, which read its
                        // language code, version and critical flag.
                        cCustomer c = cCustomer.getInstance();
                        c.init(responseBody);

                        // NextRecordingAt defaults to null when it cannot be parsed.
                        appGlobals.onDateChanged(DisplayHelpers.parseDateSoap(responseBody, "NextRecordingAt", (Date) null));
                        appGlobals.setCurrentSection(cCustomer.getInstance().getLanguageCode());
                        AccountStatus.getInstance().setCurrentVersion(cCustomer.getInstance().getCurrentVersion());
                        AccountStatus.getInstance().setCritical(cCustomer.getInstance().getCritical());

                        // parse server time in soap format
                        Date serverTime = DisplayHelpers.parseDateSoap((SoapObject) envelope.bodyIn, "serverTime", (Date) null);
                        // The server time is read from envelope.bodyIn, the whole response body,
                        // not from the flattened responseBody, and the offset against it is
                        // recorded for later time calculations.
                        DisplayHelpers.recordTimeOffset(serverTime);

                        results[0] = 1;
                    }

                }
            } catch (Exception e) {
                // Any failure, including a bad cast or a network error, is stored, and the array
                // is still returned with whatever code it held.
                loginException = e;
            }
            // The array is returned on every path; onPostExecute decides from loginException first
            // and from the code only after that.
            return results;
        }

        @Override
        protected void onPostExecute(int[] result) {
            //dismiss processing popup above the activity

            if(progressDialog!=null) {
                // The dialog may already be null here if onPause ran while the request was in
                // flight.
                progressDialog.dismiss();
            }

            // On an exception, the toast with code 121 is the only feedback, and the early return
            // skips all code handling.
            if(loginException != null){
                final String errorMessage = MessageFormat.format(Localizer.translate("error.general.message"),"121");
                Toast.makeText(getBaseContext(), errorMessage ,Toast.LENGTH_LONG).show();
                return;
            }

            if(result[0] == 1){

                // The strings are reloaded in the customer's language before any later screen or
                // dialog is translated; a null language code keeps the current strings.
                if (cCustomer.getInstance().getLanguageCode() != null) {
                    Localizer.getInstance().load(getResources(), cCustomer.getInstance().getLanguageCode());
                }

                // When an update is required, settings and images are skipped and navigation
                // happens at once.
                if(AccountStatus.getInstance().isUpdateRequired()){
                    proceedToHome();
                }else {

                    //fetch content setup before moving to home activity

                    String paramString = getString(R.string.operatorSettingsList) + "," + getString(R.string.VODPromoName) + cCustomer.getInstance().getLanguageExternalId();
                    // The parameter string is the settings-list resource, a comma, then the
                    // promo-name resource followed directly by the language external ID; for
                    // example, "list", "Promo" and 3 give "list,Promo3". The results come back to
                    // getOperatorSettingsOK or to the two error callbacks.
                    new OperatorSettingsGet().execute(appGlobals, Login.this, paramString);

                }
            }

            // The success path also reaches this point, but code 1 matches no case, so no dialog
            // appears for it.
            String title = null;
            String message = null;

            // -1 and -6 share the wrong-data text, and -2 and -3 share the device title. Codes -9
            // and 0 match no case, so those outcomes end with the progress dialog closed and no
            // message.
            switch (result[0]){

                case -1:
                    title = Localizer.translate("login.error.wrong_data.title");
                    message = Localizer.translate("login.error.wrong_data.message");
                    break;
                case -2:
                    title = Localizer.translate("login.error.device.title");
                    message = Localizer.translate("login.error.device.message");
                    break;
                case -3:
                    title = Localizer.translate("login.error.device.title");
                    message = Localizer.translate("login.error.devices_slot_full.message");
                    break;
                case -4:
                    title = Localizer.translate("login.error.trial_expired.title");
                    message = Localizer.translate("login.error.trial_expired.message");
                    break;
                case -5:
                    title = Localizer.translate("login.error.trial_expired_operator.title");
                    message = Localizer.translate("login.error.trial_expired_operator.message");
                    break;
                case -6:
                    title = Localizer.translate("login.error.wrong_data.title");
                    message = Localizer.translate("login.error.wrong_data.message");
                    break;
            }

            // The dialog is shown only when a case set both title and message.
            if(title!=null&&message!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setTitle(title).setMessage(message).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * Method for showing error dialog
     * @param title dialog title
     * @param message dialog message
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Starts Home activity, or the first access welcome screen for a regular login
     */
    private void proceedToHome(){

        Intent intent;

        // Demo customers always go to Home with the skip flag set. Non-demo customers go there
        // only when login was forced; otherwise they go to the welcome screen.
        if(cCustomer.getInstance().getDemo()){
            intent = new Intent(Login.this, Home.class);
            intent.putExtra(getString(R.string.skipCheckByIdentifier), true);
        }else{
            if(loginForced){

                intent = new Intent(Login.this, Home.class);
                intent.putExtra(getString(R.string.skipCheckByIdentifier), true);

            }else{
                intent = new Intent(Login.this, FirstAccessWelcome.class);
            }
        }

        // Finishing after the start keeps the login screen off the back stack of whichever screen
        // comes next.
        Login.this.startActivity(intent);
        Login.this.finish();
    }
}
