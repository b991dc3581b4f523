/*
 * Builds the breadcrumb bar at the top of each screen by inflating one of two layouts into this
 * LinearLayout and filling its back button, home and search icons, title and date and time labels
 * according to the hosting activity. An activity constructs the header, then calls initHeader or
 * initHeaderEpgGrid once. That call inflates the views, binds them to the fields and picks texts
 * and icons from the activity's class and the app's content flag. It ends by writing the current
 * date and time, which changes again only when setCurrentDateTimeAccordingToServerTime is called.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.AssetDetails;
import com.tv.za.van.vip.AssetPackages;
import com.tv.za.van.vip.BlockedChannels;
import com.tv.za.van.vip.CustomerInfo;
import com.tv.za.van.vip.FavouriteChannelListDefault;
import com.tv.za.van.vip.FavouriteChannelListEdit;
import com.tv.za.van.vip.FavouriteChannelLists;
import com.tv.za.van.vip.FirstAccessSet3g;
import com.tv.za.van.vip.Home;
import com.tv.za.van.vip.LiveStreamingActivity;
import com.tv.za.van.vip.Radio;
import com.tv.za.van.vip.Recordings;
import com.tv.za.van.vip.RecordingsDetails;
import com.tv.za.van.vip.Search;
import com.tv.za.van.vip.Settings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * Header UI element shown at the top of the app's activities
 */
public class Header extends LinearLayout {
    Runnable runnable = null;
    protected TextView txtVideostore;
    protected ImageButton btnHome;
    protected ImageButton btnSearch;
    protected Button btnBack;
    protected LinearLayout llDynamicContent;
    /**
     * Static, so every Header shares the context of whichever instance was constructed last.
     * initHeader and initHeaderEpgGrid branch on this shared value, not on this view's own
     * getContext().
     */
    static Context myContext;
    protected ArrayList<String> packagesList;


    /**
     * Bound from viewGapForRightAlign in both layouts but not changed by the code here.
     */
    protected View view;
    protected TextView hometxtDate;
    protected TextView hometxtTime;



    //GLOBAL VARIABLES
    protected AppGlobalVariables global;


    /**
     * Each constructor casts the application context to AppGlobalVariables, so the app's
     * Application class must be AppGlobalVariables or construction throws ClassCastException.
     */
    public Header(Context myContext) {
        super(myContext);
        Header.myContext = myContext;
        global = (AppGlobalVariables) myContext.getApplicationContext();
    }

    public Header(Context myContext, AttributeSet attrs) {
        super(myContext, attrs);
        Header.myContext = myContext;
        global = (AppGlobalVariables) myContext.getApplicationContext();
    }

    public Header(Context myContext, AttributeSet attrs, int defStyle) {
        super(myContext, attrs, defStyle);
        Header.myContext = myContext;
        global = (AppGlobalVariables) myContext.getApplicationContext();
    }

    /**
     * Gets the current inflated view
     * @return View
     */
    public View getExistingInflatedView(){
        // Returns null until a layout containing an R.id.header view has been inflated into this
        // header.
        return this.findViewById(R.id.header);
    }

    /**
     * Uses the static context, so the screen-specific choices follow the most recently constructed
     * Header.
     */
    public void initHeader() {
        this.inflateHeader(myContext);
    }

    /**
     * Same as initHeader but with the EPG grid layout and matching by class simple name.
     */
    public void initHeaderEpgGrid() {
        this.inflateHeaderEpgGrid(myContext);
    }

    /**
     * Inflates the header
     * @param context the activity hosting the header
     */
    private void inflateHeader(Context context) {
        LinearLayout breadcrumbLayout;
        LinearLayout generalLayout;
        ImageView logoView;

        // A homeBreadCrumb view already in the tree means a layout was inflated earlier. Inflating
        // is then skipped, and only the fonts and the clock below are refreshed, using the fields
        // bound on that earlier call.
        if ((LinearLayout) this.findViewById(R.id.homeBreadCrumb) == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.breadcrumb, this);

            breadcrumbLayout = (LinearLayout) this.findViewById(R.id.homeBreadCrumb);
            btnBack = (Button) this.findViewById(R.id.btnBack);
            btnHome = (ImageButton) findViewById(R.id.btnHome);
            btnSearch = (ImageButton) this.findViewById(R.id.btnSearch);
            txtVideostore = (TextView) this.findViewById(R.id.txtVideostore);
            llDynamicContent = (LinearLayout) this
                    .findViewById(R.id.llDynamicContent);
            view = this.findViewById(R.id.viewGapForRightAlign);
            hometxtDate =(TextView) this.findViewById(R.id.hometxtDate);
            hometxtTime =(TextView) this.findViewById(R.id.hometxtTime);
            txtVideostore.setTypeface(AppState.getPrimaryFont());
            // Both translations must be non-empty, because the capitalising substring(0, 1) calls
            // below throw StringIndexOutOfBoundsException on an empty string.
            String translatedStringDisplayVideoStore= Localizer.translate("home.menu.videostore");
            String translatedStringDisplayRecordings=Localizer.translate("home.menu.recordings");

            // Flag value 19 selects the button_ drawables and also replaces the back button's
            // background. The other branch changes only the two icons and leaves the inflated back
            // background.
            if (AppState.getInstance().getContentFlag() == 19) {
                btnSearch.setImageResource(R.drawable.button_search);
                btnHome.setImageResource(R.drawable.button_home);
                btnBack.setBackgroundResource((R.drawable.back_button));
            } else {
                btnSearch.setImageResource(R.drawable.ikona_search);
                btnHome.setImageResource(R.drawable.ikona_home);
            }


            //SET BACK ICON FOR HEADER
            DisplayHelpers.setBackButtonIcon(global,btnBack);

            generalLayout = (LinearLayout) this.findViewById(R.id.horizontalLine);
            logoView = (ImageView) this.findViewById(R.id.imgLogo);

            // Capitalises only the first letter and lower-cases the rest with the device locale,
            // for example "VIDEO STORE" becomes "Video store".
            String title = translatedStringDisplayVideoStore.substring(0, 1).toUpperCase(Locale.getDefault()) + translatedStringDisplayVideoStore.substring(1).toLowerCase(Locale.getDefault());

            String titleRec = translatedStringDisplayRecordings.substring(0, 1).toUpperCase(Locale.getDefault()) + translatedStringDisplayRecordings.substring(1).toLowerCase(Locale.getDefault());

             // The first instanceof chain sets the back button and logo; the second chain after it
             // sets the title. Because instanceof is used, subclasses of these activities take the
             // same branch.
             if (context instanceof Home) {
                if (logoView != null){
                    logoView.setImageResource(R.drawable.bnetlogo);
                    logoView.setVisibility(View.VISIBLE);
                    // The left padding comes from DisplayHelpers.mapTypeToHeight for the current
                    // screen-size class and is applied to the back button only when the layout has
                    // a logo view. The breadcrumb row gets the same padding either way.
                    btnBack.setPadding(DisplayHelpers.mapTypeToHeight(getResources().getConfiguration().screenLayout,getContext()), 0,0,0);
                }
                 breadcrumbLayout.setPadding(DisplayHelpers.mapTypeToHeight(getResources().getConfiguration().screenLayout,getContext()) , 0,0,0);

                // INVISIBLE rather than GONE, so the line still takes up its space and the row
                // height does not change on the home screen.
                generalLayout.setVisibility(View.INVISIBLE);
                btnBack.setText(Localizer.translate("home.breadcrumb.home"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setVisibility(View.GONE);
                // Clears every compound drawable on the back button, including any set by
                // setBackButtonIcon above, so the home screen shows text only.
                btnBack.setCompoundDrawables(null, null, null, null);
            } else if (context instanceof FirstAccessSet3g) {
                // the first access screen keeps the back button as inflated

            } else {

                btnBack.setText(Localizer.translate("home.breadcrumb.home"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                btnHome.setVisibility(View.VISIBLE);
            }
            // Independent of the chain above. Where a branch sets btnBack text here, it replaces
            // the "home" label set earlier; other screens keep that label.
            if (context instanceof AssetPackages) {
                btnBack.setAllCaps(false);
                txtVideostore.setText(title);
            } else if (context instanceof AssetDetails) {
                txtVideostore.setText(Localizer.translate("voddetails.breadcrumb"));
            } else if (context instanceof Recordings) {
                txtVideostore.setText(titleRec);
            } else if (context instanceof RecordingsDetails) {
                btnBack.setText(titleRec);
                txtVideostore.setText(Localizer.translate("epgdetails.breadcurmb.programme_info"));
            } else if (context instanceof CustomerInfo) {
                txtVideostore.setText(Localizer.translate("home.menu.info"));
            } else if (context instanceof Settings) {
                txtVideostore.setText(Localizer.translate("home.menu.settings"));
            } else if (context instanceof FavouriteChannelLists) {
                txtVideostore.setText(Localizer.translate("settings.menu.favorite_list"));
            } else if (context instanceof FavouriteChannelListEdit) {
                btnBack.setText(Localizer.translate("settings.menu.favorite_list"));
                txtVideostore.setText(Localizer.translate("favoriteDetails.breadcrumb"));
            } else if (context instanceof FavouriteChannelListDefault) {
                btnBack.setText(Localizer.translate("home.menu.settings"));
                txtVideostore.setText(Localizer.translate("home.breadcrumb.home"));
            } else if (context instanceof BlockedChannels) {
                btnBack.setText(Localizer.translate("home.menu.settings"));
                txtVideostore.setText(Localizer.translate("settings.menu.channel_blocking"));
            } else if (context instanceof Radio) {
                txtVideostore.setText(Localizer.translate("home.menu.radio"));
            } else if (context instanceof Search) {
                btnBack.setText(Localizer.translate("searchresults.back"));
                txtVideostore .setText(Localizer.translate("searchresults.breadcrumb"));

            } else if (context instanceof LiveStreamingActivity ) {
                btnBack.setText(Localizer.translate("epgdetails.breadcrumb.livetv"));
                txtVideostore.setText(Localizer.translate("epgdetails.breadcurmb.programme_info"));
                // Only on the live streaming screen with content flag 19: the bar turns black and
                // the horizontal line is removed from layout.
                if (AppState.getInstance().getContentFlag() == 19)
                {
                    breadcrumbLayout.setBackgroundColor(Color.BLACK);
                    generalLayout.setVisibility(GONE);

                }
            }
        }

        // Runs on every call, including repeats where inflation was skipped.
        btnBack.setTypeface(AppState.getPrimaryFont());

        // findViewById yields null when the inflated layout lacks these views, so each use of them
        // is guarded.
        if (hometxtDate != null)
        {
            hometxtDate.setTypeface(AppState.getPrimaryFont());
        }

        if (hometxtTime != null)
        {
            hometxtTime.setTypeface(AppState.getPrimaryFont());
        }



        // Sets the labels once; they do not tick on their own.
        setCurrentDateTimeAccordingToServerTime();
    }

    /**
     * Inflates the EPG grid breadcrumb layout. Unlike inflateHeader, the screen is matched by
     * exact simple class name with separate ifs, so subclasses match nothing and several blocks
     * can run in order, each overriding the one before.
     */
    private void inflateHeaderEpgGrid(Context context) {

        ImageView gapView;
        if ((LinearLayout) this.findViewById(R.id.homeBreadCrumb) == null) {

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.breadcrump_epg_grid, this);
            LinearLayout breadcrumbLayout;
            breadcrumbLayout = (LinearLayout) this.findViewById(R.id.homeBreadCrumb);

            btnBack = (Button) this.findViewById(R.id.btnBack);
            btnHome = (ImageButton) findViewById(R.id.btnHome);
            btnSearch = (ImageButton) this.findViewById(R.id.btnSearch);
            txtVideostore = (TextView) this.findViewById(R.id.txtVideostore);
            llDynamicContent = (LinearLayout) this.findViewById(R.id.llDynamicContent);
            view = this.findViewById(R.id.viewGapForRightAlign);
            hometxtDate = (TextView) this.findViewById(R.id.hometxtDate);
            hometxtTime = (TextView) this.findViewById(R.id.hometxtTime);
            txtVideostore.setTypeface(AppState.getPrimaryFont());


            String translatedStringDisplayVideoStore= Localizer.translate("home.menu.videostore");
            String translatedStringDisplayRecordings=Localizer.translate("home.menu.recordings");

            if (AppState.getInstance().getContentFlag() == 19) {
                btnSearch.setImageResource(R.drawable.button_search);
                btnHome.setImageResource(R.drawable.button_home);
                btnBack.setBackgroundResource((R.drawable.back_button));
            } else {
                btnSearch.setImageResource(R.drawable.ikona_search);
                btnHome.setImageResource(R.drawable.ikona_home);
            }

            //SET BACK ICON FOR HEADER


            DisplayHelpers.setBackButtonIcon(global,btnBack);

            String title = translatedStringDisplayVideoStore.substring(0, 1).toUpperCase(Locale.getDefault()) + translatedStringDisplayVideoStore.substring(1).toLowerCase(Locale.getDefault());

            String titleRec = translatedStringDisplayRecordings.substring(0, 1).toUpperCase(Locale.getDefault()) + translatedStringDisplayRecordings.substring(1).toLowerCase(Locale.getDefault());

            // getSimpleName compares only the class name without its package, so any class named,
            // for example, "Settings" matches regardless of package.
            Class myClass = context.getClass();

            // CODE FOR HOME
            if (myClass.getSimpleName().equals("Home")) {
                LinearLayout generalLayout;
                generalLayout = (LinearLayout) this.findViewById(R.id.horizontalLine);
                // An empty ImageView created on the application context and appended at the end of
                // the breadcrumb row. No image is set, so with WRAP_CONTENT it takes no visible
                // space unless later code gives it one.
                gapView = new ImageView(global);
                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                gapView.setLayoutParams(viewParams);
                breadcrumbLayout.addView(gapView);
                gapView.setVisibility(View.VISIBLE);
                generalLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.horizontal_line));
                // Given the horizontal_line background first, then hidden while still keeping its
                // space.
                generalLayout.setVisibility(View.INVISIBLE);
                btnBack.setText(Localizer.translate("home.breadcrumb.home"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setVisibility(View.GONE);
            }
            if (myClass.getSimpleName().equals("AssetPackages")) {
                btnHome.setVisibility(View.VISIBLE);
                btnBack.setText(Localizer.translate("home.breadcrumb.home") );
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(title);
            }
            if (myClass.getSimpleName().equals("AssetDetails")) {
                txtVideostore.setText(Localizer.translate("voddetails.breadcrumb"));
            }
            // Runs for every screen, Home included. The home button therefore ends up visible even
            // on Home, and only the blocks below that set btnBack again change its label.
            btnBack.setText(Localizer.translate("home.breadcrumb.home"));
            btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
            btnHome.setVisibility(View.VISIBLE);
            if (myClass.getSimpleName().equals("Recordings")) {
                btnHome.setVisibility(View.VISIBLE);
                btnBack.setText( Localizer.translate("home.breadcrumb.home"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(titleRec);
            }
            if (myClass.getSimpleName().equals("RecordingsDetails")) {
                btnHome.setVisibility(View.VISIBLE);
                btnBack.setText(titleRec);
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(Localizer.translate("epgdetails.breadcurmb.programme_info"));
            }
            if (myClass.getSimpleName().equals("CustomerInfo")) {
                txtVideostore.setText(Localizer.translate("home.menu.info"));
            }
            if (myClass.getSimpleName().equals("Settings")) {
                txtVideostore.setText(Localizer.translate("home.menu.settings"));
            }

            if (myClass.getSimpleName().equals("FavouriteChannelLists")) {

                btnBack.setText(Localizer.translate("home.menu.settings"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(Localizer.translate("settings.menu.favorite_list"));
            }
            if (myClass.getSimpleName().equals("FavouriteChannelListEdit")) {
                btnBack.setText(Localizer.translate("settings.menu.favorite_list"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(Localizer.translate("favoriteDetails.breadcrumb"));
            }
            if (myClass.getSimpleName().equals("FavouriteChannelListDefault")) {

                btnBack.setText(Localizer.translate("home.menu.settings"));
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
                txtVideostore.setText(Localizer.translate("home.breadcrumb.home"));
            }if (myClass.getSimpleName().equals("WebGridActivity")) {
                btnBack.setTextColor(getResources().getColor(R.color.header_text_back_button_color));
            }
        }
        btnBack.setTypeface(AppState.getPrimaryFont());

        if (hometxtDate != null)
        {
            hometxtDate.setTypeface(AppState.getPrimaryFont());
        }

        if (hometxtTime != null)
        {
            hometxtTime.setTypeface(AppState.getPrimaryFont());
        }

        setCurrentDateTimeAccordingToServerTime();
    }


    /**
     * Reads the device clock in the default time zone through Calendar.getInstance(), not a server
     * value. It is safe to call repeatedly to refresh the labels, and does nothing visible before
     * the date and time views are bound.
     */
    public void setCurrentDateTimeAccordingToServerTime()
    {
        String localTime;
        Date currentLocalTime = Calendar.getInstance().getTime();
        Calendar date = Calendar.getInstance();
        date.setTime(currentLocalTime);
        // "dd.MM.yyyy" gives a two-digit day and month and a four-digit year joined by dots.
        // "HH:mm" below gives a 24-hour clock.
        localTime = DisplayHelpers.formatDateWithPattern(currentLocalTime,"dd.MM.yyyy");

        String localTimeHour = DisplayHelpers.formatDateWithPattern(currentLocalTime,"HH:mm");

        if (hometxtDate != null) {
            hometxtDate.setText(localTime);
        }
        if (hometxtTime != null) {
            hometxtTime.setText(localTimeHour);
        }


    }


}
