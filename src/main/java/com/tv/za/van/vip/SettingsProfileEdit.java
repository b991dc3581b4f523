/*
 * Lets the user change a profile's five permission flags and save them. onCreate reads the profile
 * and a cameFrom value from the launching intent, fills the checkboxes from the profile, and wires
 * up the header, search bar and navigation buttons. Pressing Save copies the checkbox states into
 * the profile and starts a ProfileCreateUpdate task with this page as its listener. The task's
 * success, error and no-result callbacks close the progress dialog, then either finish the page or
 * show an error. A Handler-driven runnable refreshes the header clock every second; onCreate and
 * onResume start it, and onPause and onDestroy stop it.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.IProfileCreateUpdate;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.ProfileCreateUpdate;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

/**
 * The {@code Activity} responsible for displaying Edit Profile page.
 */
public class SettingsProfileEdit extends BaseActivity implements IProfileCreateUpdate, ISearchByQueryAutoComplete {

    private Header header = null;
    private ImageView homeButton = null;
    private ImageView searchButton = null;
    private SearchBar searchBar = null;
    /**
     * Handler that holds the next pending clock tick. HeaderClockUpdater replaces it on every
     * tick, so the field always points at the handler whose queue must be cleared to stop the
     * clock.
     */
    private Handler handler = null;
    /**
     * Set when Save is pressed and dismissed by whichever save callback arrives, or by onPause.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Edited in place when saving, passed to the PIN page, and replaced by the profile that page
     * returns.
     */
    private cProfile profile = null;

    private CheckBox parentCheck = null, shoppingCheck = null, blockedCheck = null, adultCheck = null, editCheck = null;
    private TextView parentLabel = null, shoppingLabel = null, blockedLabel = null, adultLabel = null, editLabel = null, footerText = null;
    private Button editPinButton = null, nextButton = null;

    /**
     * When 1, a successful save also opens the profile-created page. It defaults to 1 when the
     * launching intent carries no such extra.
     */
    private int cameFrom = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Takes the profile returned by the PIN page so a later save includes its changes. If
            // no result intent came back, the exception is caught and the current profile is kept.
            profile = (cProfile) data.getSerializableExtra("UserProfile");
        } catch (Exception e) {

        }
    }

    /**
     * Opens the PIN settings page for this profile.
     *
     * @param v The {@code View} being clicked
     */
    public void onBtnChangePinClicked(View v) {
        // Passes cameFrom 0 to the PIN page and waits for its result in onActivityResult under
        // request code 0.
        Intent newActivity = new Intent(this, SettingsPin.class);
        newActivity.putExtra("UserProfile", profile);
        newActivity.putExtra("cameFrom", 0);
        startActivityForResult(newActivity, 0);
    }

    /**
     * Initializes the page.
     *
     * @param savedInstanceState previously saved state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_profile_edit);

        // The profile extra must be present, because its name and flags are read below without a
        // null check.
        profile = (cProfile) getIntent().getSerializableExtra("UserProfile");

        cameFrom = getIntent().getIntExtra("cameFrom", 1);

        header = (Header) findViewById(R.id.header);
        header.initHeader();

        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.initSearchBar();

        Button btnBack = (Button) findViewById(R.id.btnBack);
        TextView txtVideostore = (TextView) findViewById(R.id.txtVideostore);
        btnBack.setText(Localizer.translate("profile_list.breadcrumb"));
        txtVideostore.setText(profile.getName());
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton = (ImageView) findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home page on top of this one without finishing it.
                Intent newActivity = new Intent(SettingsProfileEdit.this, Home.class);
                startActivity(newActivity);
            }
        });


        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.toggleSearchBar();
            }
        });

        parentCheck = (CheckBox) findViewById(R.id.chkParent);
        parentLabel = (TextView) findViewById(R.id.txtParent);
        shoppingCheck = (CheckBox) findViewById(R.id.chkShopping);
        shoppingLabel = (TextView) findViewById(R.id.txtShopping);
        blockedCheck = (CheckBox) findViewById(R.id.chkBlocked);
        blockedLabel = (TextView) findViewById(R.id.txtBlocked);
        adultCheck = (CheckBox) findViewById(R.id.chkAdult);
        adultLabel = (TextView) findViewById(R.id.txtAdult);
        editCheck = (CheckBox) findViewById(R.id.chkEdit);
        editLabel = (TextView) findViewById(R.id.txtEdit);
        editPinButton = (Button) findViewById(R.id.btnEditPin);
        footerText = (TextView) findViewById(R.id.txtFooter);
        nextButton = (Button) findViewById(R.id.btnNext);

        // Set Text Properties
        parentLabel.setTypeface(AppState.getPrimaryFont());
        shoppingLabel.setTypeface(AppState.getPrimaryFont());
        blockedLabel.setTypeface(AppState.getPrimaryFont());
        adultLabel.setTypeface(AppState.getPrimaryFont());
        editLabel.setTypeface(AppState.getPrimaryFont());
        editPinButton.setTypeface(AppState.getPrimaryFont());
        footerText.setTypeface(AppState.getPrimaryFont());
        nextButton.setTypeface(AppState.getPrimaryFont());

        // Set Text Values
        parentLabel.setText(Localizer.translate("profile_details.label.parental"));
        shoppingLabel.setText(Localizer.translate("profile_details.label.enable_purchase"));
        blockedLabel.setText(Localizer.translate("profile_details.label.enable_block"));
        adultLabel.setText(Localizer.translate("profile_details.label.enable_adult"));
        editLabel.setText(Localizer.translate("profile_details.label.enable_changes"));
        editPinButton.setText(Localizer.translate("profile_details.button.change_pin"));
        footerText.setText(Localizer.translate("profile_details.label.info"));
        nextButton.setText(Localizer.translate("profile_details.button.save"));

        // Set checkbox values
        parentCheck.setChecked(profile.getViewPinContent());
        shoppingCheck.setChecked(profile.getPurchasingAllowed());
        blockedCheck.setChecked(profile.getBlockedChannelsAllowed());
        adultCheck.setChecked(profile.getViewAdultContent());
        editCheck.setChecked(profile.getChangesAllowed());

        // Next
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indeterminate dialog that stays up until a save callback or onPause dismisses
                // it.
                progressDialog = ProgressDialog.show(SettingsProfileEdit.this, Localizer.translate("login.prcessingDialog.title"), Localizer.translate("login.prcessingDialog.message"), true);

                progressDialog.show();

                // Copy the checkbox states into the profile before starting the task, because the
                // task is handed the values read from the profile on the next lines.
                profile.setViewPinContent(parentCheck.isChecked());
                profile.setPurchasingAllowed(shoppingCheck.isChecked());
                profile.setBlockedChannelsAllowed(blockedCheck.isChecked());
                profile.setViewAdultContent(adultCheck.isChecked());
                profile.setChangesAllowed(editCheck.isChecked());

                ProfileCreateUpdate async = new ProfileCreateUpdate();
                // The task takes the profile's fields as separate arguments, with this page as the
                // listener for its three outcome callbacks.
                async.execute(appVariables, SettingsProfileEdit.this, profile.getMasterProfile(), profile.getReferenceID(), profile.getName(), profile.getPIN(), profile.getContentRatingReferenceID(), profile.getViewPinContent(), profile.getViewAdultContent(), profile.getPurchasingAllowed(), profile.getBlockedChannelsAllowed(), profile.getChangesAllowed());
            }
        });

        // Size the scroll filler to the footer's height once the footer is laid out
        FrameLayout footerFrame = (FrameLayout) findViewById(R.id.footerFrame);
        footerFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Unregister first so the filler is sized only on the first layout pass.
                view.removeOnLayoutChangeListener(this);
                // The height is the new bottom minus the new top. For example, a footer laid out
                // from 1200 to 1350 gives a filler 150 pixels tall.
                int heightOfView = i3 - i1;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.scrollFiller).getLayoutParams();
                layoutParams.height = heightOfView;
            }
        });

        // This handler is replaced as soon as the updater runs, because each tick creates a fresh
        // Handler.
        handler = new Handler();

        if (header != null) {
            Runnable r = new HeaderClockUpdater();
            // Running the updater directly shows the time at once and schedules the next tick one
            // second later.
            r.run();
        }

        // Focus the top checkbox when the content flag is 19.
        if (AppState.getInstance().getContentFlag() == 19) {
            parentCheck.requestFocus();
        }

        // Scale the layout
        DisplayHelpers.adjustLayoutScale(this);
    }

    class HeaderClockUpdater implements Runnable {
        @Override
        public void run() {
            // Each tick refreshes the header time, then re-posts itself on a new handler stored in
            // the field. This keeps the chain going until someone clears that handler's queue.
            header.setCurrentDateTimeAccordingToServerTime();
            handler = new Handler();
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Destroys the page and removes references and callbacks to it.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Remove references to current page
            if (handler != null) {
                // Clears the pending clock tick so no runnable runs against a destroyed page.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Dismiss any open save dialog. Setting the field to null makes the save callbacks
            // skip their own dismiss if they arrive after the pause.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            if (handler != null) {
                // Stopping the clock here means no ticks run while the page is hidden.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When a user goes back onto the page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onPause stops the clock; it starts again here, with any pending tick dropped first
        if (header != null && handler != null) {
            // On the first resume this also drops the tick posted in onCreate, so only one tick
            // chain is ever running.
            handler.removeCallbacksAndMessages(null);
            new HeaderClockUpdater().run();
        }

        // Update search bar.
        if (searchBar != null) {
            // The field ends up pointing back at the search bar from the layout.
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }
    }

    @Override
    public void profileCreateUpdateSuccess(String retval) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The task reports a master/child PIN clash as "-1". Confirming the alert closes the page
        // without opening anything else.
        if (retval.equals("-1")) {
            // Master pin and child pin can't match
            new AlertDialog.Builder(SettingsProfileEdit.this).setTitle(Localizer.translate("first_access.master_pin.duplicate_pins.title")).setMessage(Localizer.translate("first_access.master_pin.duplicate_pins.message")).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).show();
        } else {
            // The checkbox states are written into the profile again, so the profile handed on
            // below matches what was saved.
            profile.setViewPinContent(parentCheck.isChecked());
            profile.setPurchasingAllowed(shoppingCheck.isChecked());
            profile.setBlockedChannelsAllowed(blockedCheck.isChecked());
            profile.setViewAdultContent(adultCheck.isChecked());
            profile.setChangesAllowed(editCheck.isChecked());
            finish();
            // Only when this page was opened with cameFrom 1, or with no cameFrom extra, does it
            // go on to the profile-created page, which receives cameFrom 0.
            if (cameFrom == 1) {
                Intent newActivity = new Intent(SettingsProfileEdit.this, SettingProfileCreateSuccess.class);
                newActivity.putExtra("UserProfile", profile);
                newActivity.putExtra("cameFrom", 0);
                startActivity(newActivity);
            }
        }
    }

    @Override
    public void profileCreateUpdateError() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The page stays open with the user's checkbox choices intact, so Save can be pressed
        // again.
        showSaveError();
    }

    @Override
    public void profileCreateUpdateNoResult() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A missing result is reported with the same save-error alert as a failure.
        showSaveError();
    }

    private void showSaveError() {
        // The alert only closes itself and leaves the page as it is.
        new AlertDialog.Builder(SettingsProfileEdit.this).setTitle(Localizer.translate("profile_details.error.save.title")).setMessage(Localizer.translate("profile_details.error.save.message")).setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> results) {
        // Replaces the search bar's suggestions with the autocomplete results.
        searchBar.updateSuggestions(results);
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        // An empty result clears the suggestions rather than keeping stale ones.
        searchBar.clearSuggestions();
    }

    /**
     * Autocomplete errors leave the current suggestions unchanged.
     */
    @Override
    public void searchByQueryAutoCompleteError() {

    }
}
