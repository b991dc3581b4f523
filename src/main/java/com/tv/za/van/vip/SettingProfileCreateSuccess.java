/*
 * Screen that confirms a newly created profile. It reads the profile passed in the intent under
 * "UserProfile", shows its name in the breadcrumb, and displays a localized success message. The
 * back and next buttons both just close the screen, the home button opens Home, and the search
 * button toggles the search bar, which also receives autocomplete results. A HeaderTimeUpdater
 * refreshes the header clock every second through the shared handler; onPause and onDestroy clear
 * that handler and onResume restarts the clock.
 */
package com.tv.za.van.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cProfile;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.SearchBar;

import java.util.ArrayList;

public class SettingProfileCreateSuccess extends BaseActivity implements ISearchByQueryAutoComplete {

    private Header header = null;
    private ImageView homeButton = null;
    private ImageView searchButton = null;
    private SearchBar searchBar = null;
    /**
     * Holds the handler from the latest HeaderTimeUpdater tick, because each tick replaces it; the
     * lifecycle methods remove its pending callbacks.
     */
    private Handler handler = null;
    private cProfile profile = null;
    private TextView messageText	    = null;
    private Button nextButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_profile_create_success);
        // The launching intent must supply this extra: getName() is called on it a few lines below
        // with no null check.
        profile = (cProfile)  (getIntent().getSerializableExtra("UserProfile"));
        header = (Header) findViewById(R.id.header);
        header.initHeader();

        /* Edit the search bar */
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.initSearchBar();

        /* Setup back button */
        Button backButton = (Button)findViewById(R.id.btnBack);
        TextView videostoreLabel = (TextView)findViewById(R.id.txtVideostore);

        backButton.setText(Localizer.translate("profile_created.back"));
        // The breadcrumb shows the created profile's name rather than a fixed label.
        videostoreLabel.setText(profile.getName());

        backButton.setOnClickListener(
                new Button.OnClickListener() {
                    public void onClick(View view) {
                        finish();
                    }
                });

        /* Setup home button */
        homeButton=(ImageView)findViewById(R.id.btnHome);
        homeButton.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View view) {
                        // Starts Home without finishing this confirmation screen.
                        startActivity(new Intent(SettingProfileCreateSuccess.this, Home.class));
                    }
                });

        /* Setup search button and bar*/
        searchButton=(ImageView)findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(
                new ImageView.OnClickListener() {
                    public void onClick(View v) {
                        searchBar.toggleSearchBar();
                    }
                });

        /* Set the typeface for texts controls */
        messageText         = (TextView)findViewById(R.id.txtMessage);
         /* Setup next button */
        nextButton                          = (Button)findViewById(R.id.btnNext);

        messageText.setTypeface(AppState.getPrimaryFont());
        nextButton.setTypeface(AppState.getPrimaryFont());
        messageText.setText(Localizer.translate("profile_created.label.info"));
        nextButton.setText(Localizer.translate("profile_created.button.next"));

        /*
         * Setup the next on-click listener. It's the same as a back button.
         */
        nextButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View view) {
                 finish();
            }
        });


        // The handler is created before the first tick so that onResume's non-null check can
        // restart the clock later.
        handler = new Handler();
        if (header != null) {
            // start the timer that keeps the header clock in sync with server time
            new HeaderTimeUpdater().run();
        }

        // When the app's content flag equals 19, the next button takes focus at start.
        if (AppState.getInstance().getContentFlag() == 19){
            nextButton.requestFocus();
        }

        DisplayHelpers.adjustLayoutScale(this);
    }

    @Override
    public void onDestroy(){
        try{
            super.onDestroy();

            if (handler != null)
                handler.removeCallbacksAndMessages(null);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onPause(){
        super.onPause();

        try{
            // Stops the header clock while the screen is paused; onResume starts it again.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (header != null && handler != null) {
            // restart the header clock; drop any pending tick first so only one loop runs
            handler.removeCallbacksAndMessages(null);
            new HeaderTimeUpdater().run();
        }
        if (searchBar != null) {
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }
    }

    /**
     * Each run updates the header from server time, then reposts itself 1000 ms later on a new
     * handler kept in the shared field.
     */
    class HeaderTimeUpdater implements Runnable {
        @Override
        public void run() {
            header.setCurrentDateTimeAccordingToServerTime();

            handler = new Handler();
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        // An empty autocomplete result clears the suggestions shown in the search bar.
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> autoCompleteResultsList) {
        // The new autocomplete list replaces the search bar's suggestions.
        searchBar.updateSuggestions(autoCompleteResultsList);
    }

    @Override
    public void searchByQueryAutoCompleteError() {

    }
}
