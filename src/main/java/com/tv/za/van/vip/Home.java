/*
 * Drives a TV client's home screen. The upper row holds content tiles: the next EPG emission, a
 * promoted video, recordings, recommendations and purchased content. The lower row holds screens
 * that open other activities. On resume it either reloads the customer by device identifier over
 * SOAP or goes straight to account data. It then chains asynchronous requests (operator settings,
 * category images, content ratings, profiles, home data), and each callback starts the next step.
 * Three background threads post tile rotations to the UI thread every 7 seconds, a handler ticks
 * the header clock each second, and onPause stops all of them.
 */
package com.tv.za.van.vip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.iconify.DisplayHelpers;
import app.media.PlaybackManager;
import app.playback.AccountStatus;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.EpgEntry;
import app.ui.Localizer;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.CategoryImage;
import com.valbenor.databaseClasses.cAsset;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cChannelFavouriteList;
import com.valbenor.databaseClasses.cContentRating;
import com.valbenor.databaseClasses.cCustomer;
import com.valbenor.databaseClasses.cEmission;
import com.valbenor.databaseClasses.cProfile;
import com.valbenor.databaseClasses.cVideoStoreItem;
import com.tv.za.van.async.AssetGetAssetDetails;
import com.tv.za.van.async.BlockedChannelsGet;
import com.tv.za.van.async.ChannelEpgGetByDateIntervalJson;
import com.tv.za.van.async.ContentRatingsGet;
import com.tv.za.van.async.EPGCategoryDefaultImagesGet;
import com.tv.za.van.async.FavoriteListGet;
import com.tv.za.van.async.GetChannels;
import com.tv.za.van.async.GetEpgDetails;
import com.tv.za.van.async.GetPPVPurchases;
import com.tv.za.van.async.GetPromoContent;
import com.tv.za.van.async.GetRecommendations;
import com.tv.za.van.async.GetRecordings;
import com.tv.za.van.async.GetVideostorePurchasesForCustomer;
import com.tv.za.van.async.IAssetGetAssetDetails;
import com.tv.za.van.async.IBlockedChannelsGet;
import com.tv.za.van.async.ICallGetAssets;
import com.tv.za.van.async.IContentRatingsGet;
import com.tv.za.van.async.IFavoriteListGet;
import com.tv.za.van.async.IGetChannels;
import com.tv.za.van.async.IGetCustomerInfo;
import com.tv.za.van.async.IGetEpgDetails;
import com.tv.za.van.async.IGetFileFromUrl;
import com.tv.za.van.async.IGetPPVPurchases;
import com.tv.za.van.async.IGetPromoContent;
import com.tv.za.van.async.IGetRecommendations;
import com.tv.za.van.async.IGetRecordings;
import com.tv.za.van.async.IGetVideostorePurchasesForCustomer;
import com.tv.za.van.async.IOperatorSettingsGet;
import com.tv.za.van.async.IProfilesGet;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.async.OperatorSettingsGet;
import com.tv.za.van.async.ProfilesGet;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.MainContentAdapter;
import com.tv.za.van.customClasses.ScreensAdapter;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.customClasses.VectorToSoapObject;
import com.tv.za.van.customClasses.cMainContent;
import com.tv.za.van.customClasses.cScreens;
import com.tv.za.van.grid.WebGridActivity;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.custom.gzip.HTTPTCustomHeader;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Each implemented interface is the listener side of one request type started here. The activity
 * passes itself as the listener, so results arrive as method calls on this instance and most of
 * them update adapters and views directly.
 */
public class Home extends BaseActivity implements IGetChannels,
    IGetFileFromUrl,
    IGetRecordings,
    ICallGetAssets,
    IAssetGetAssetDetails,
    IGetCustomerInfo,
    IGetPPVPurchases,
    IGetVideostorePurchasesForCustomer,
    IGetRecommendations,
    IFavoriteListGet,
    IContentRatingsGet,
    IOperatorSettingsGet,
    IProfilesGet,
    PinControlFragment.PinResultListener,
    IBlockedChannelsGet,
    ISearchByQueryAutoComplete,
    IGetPromoContent,
    KeyListener,
    IGetEpgDetails
{
    private ImageView searchButton;

    private LinearLayout homeRoot;
    /**
     * mainContentList is the upper tile row and screensList the lower screen row. initViews gives
     * both a non-selectable padding header and footer, so the first data row sits at position 1.
     */
    private HListView screensList = null;
    private HListView mainContentList = null;
    /**
     * Scratch reference used only while buildMainContents fills mainContents.
     */
    private cMainContent currentMainContent = null;
    /**
     * Indexed by content type. buildMainContents adds the five sections in the order 0 to 4, and
     * the callbacks address them with get(0) to get(4) or the two section fields below.
     */
    private ArrayList<cMainContent> mainContents = null;
    private ArrayList<cScreens> screens = null;
    private ScreensAdapter screensAdapter = null;
    private MainContentAdapter mainContentAdapter = null;
    /**
     * VOD items from the promo content response. rotateAssetPreview picks from it, and opening
     * asset details passes their external IDs as the package. It is created in onCreate and also
     * serves as the lock for asset rotation.
     */
    private ArrayList<cVideoStoreItem> promoItems = null;
    /**
     * HeaderClockTicker replaces this on every tick, so onPause and onDestroy remove callbacks
     * from the latest instance.
     */
    private Handler handler = null;
    /**
     * Each refresher thread is interrupted and replaced when its data reloads, and set to null in
     * onPause. The restart code checks for null to decide whether to interrupt an old thread
     * first.
     */
    Thread assetRefreshThread = null;
    Thread channelRefreshThread = null;
    Thread recommendationRefreshThread = null;
    Header header = null;
    SearchBar searchBar = null;
    ImageView btnHomeView = null;
    private ImageView posterView = null;
    /**
     * loadingDialog is shown before opening recordings and dismissed in onPause, or when customer
     * info, EPG details or an empty profile list arrive. radioLoadingDialog covers the radio
     * channel fetch.
     */
    ProgressDialog loadingDialog = null;
    ProgressDialog radioLoadingDialog = null;
    /**
     * Set when the user picks live TV or radio while channelsLoading is true. GetFavoriteListOK
     * then opens the requested screen, with live TV taking precedence, and clears both flags.
     */
    private Boolean pendingLiveTv = false;
    private Boolean pendingRadio = false;
    ImageView prevUpArrow = null;
    ImageView nextUpArrow = null;
    ImageView prevDownArrow = null;
    ImageView nextDownArrow = null;
    RelativeLayout gradientOverlay = null;
    private cEmission currentEmission = null;
    private cAsset currentAsset = null;
    private ArrayList<cEmission> recordings;
    private ArrayList<cAsset> videostorePurchases;
    private ArrayList<cEmission> ppvEmissions;
    /**
     * emissionRotation is -1 before the first rotation, so rotateNextEpg starts at index 0.
     * recommendationIndex stays -1 until GetRecommendationOK picks a random start, and
     * rotateRecommendation does nothing while it is -1.
     */
    int emissionRotation = -1;
    int recommendationIndex = -1;
    /**
     * Up to three preview rows for the my-content tile, filled first from videostore purchases and
     * then topped up with PPV emissions.
     */
    private ArrayList<MyContentItem> myContentItems = new ArrayList<>();
    private ArrayList<EpgEntry> recommendations = new ArrayList();
    private ArrayList<cChannel> channels;
    private EpgEntry currentRecommendation;
    /**
     * Positions in mainContents of the recommendation and my-content sections. buildMainContents
     * resets them to match its insertion order.
     */
    private int recommendationSection = 3;
    private int myContentSection = 4;
    /**
     * Rebuilt on each EPG rotation with at most one upcoming emission per home channel. It is also
     * stored as the recommendTvShow attribute when EPG details open.
     */
    private ArrayList<cEmission> nextEpgEmissions = null;
    /**
     * Reference IDs from the ChannelsToShowOnHomeScreenForBoxNext setting, split on commas and
     * compared after trimming. epgChannels holds the matching channels that have EPG data;
     * rotateChannelEpg builds it once, and it is cleared whenever the IDs reload.
     */
    private String[] homeChannelIds;
    private ArrayList<cChannel> epgChannels = new ArrayList();
    /**
     * When true, onResume goes straight to loadAccountData instead of reloading the customer by
     * device ID. It is set from the launch extra, after any activity result, and in onPause.
     */
    private Boolean skipIdentifierCheck = false;
    /**
     * Index of the promo item shown last, so the next random pick can try to avoid repeating it.
     */
    private int lastAssetIndex = -1;
    private Boolean hintSeen = false;
    private RelativeLayout rootView = null;
    /**
     * Keeps showChannelsNoResults from stacking dialogs until the visible one is dismissed.
     */
    private Boolean noResultsShown = false;
    /**
     * Last selected positions in the two lists, restored when the D-pad moves focus between them.
     * A value of 0 means nothing was recorded, because position 0 is the padding header.
     */
    private int lastMainSelection = 0;
    private int lastScreenSelection = 0;
    /**
     * True from loadChannels until a favourite-list callback or a channel error or no-result
     * callback clears it. While it is true, live TV and radio taps are deferred instead of
     * failing.
     */
    private Boolean channelsLoading = false;

    /**
     * Orders emissions newest modification date first, because it compares right to left. For
     * example, dates on the 5th and the 9th sort as the 9th, then the 5th.
     */
    static final Comparator<cEmission> emissionDateComparator = new Comparator<cEmission>()
    {
        @Override
        public int compare(cEmission lhs, cEmission rhs)
        {
            try
            {
                Date dateLeft = lhs.getModificationDate();
                Date dateRight = rhs.getModificationDate();
                return dateRight.compareTo(dateLeft);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
        }
    };

    /**
     * Finds both lists and the scroll arrows, gives each list a transparent divider and padding
     * views at both ends, and installs the click, selection, key and layout listeners. onCreate
     * calls it after setContentView and before assigning the adapters.
     */
    private void initViews()
    {
        homeRoot = (LinearLayout) findViewById(R.id.homeRoot);

        screensList = findViewById(R.id.lvScreens);
        screensList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mainContentList = findViewById(R.id.lvMainContent);
        mainContentList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        screensList.setHeaderDividersEnabled(false);
        mainContentList.setHeaderDividersEnabled(false);
        screensList.setFooterDividersEnabled(false);
        mainContentList.setFooterDividersEnabled(false);

        // All-zero colours give a fully transparent gradient, so the divider only adds spacing of
        // smallDividerWidth between items.
        int[] colors = {0, 0, 0};
        GradientDrawable gdDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        screensList.setDivider(gdDrawable);
        int smallDividerWidth = DisplayHelpers.mapTypeToHeight(getResources().getConfiguration().screenLayout, this);
        screensList.setDividerWidth(smallDividerWidth);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Padding views are added with isSelectable false. This keeps them out of selection and
        // clicks and shifts real items to start at position 1.
        mainContentList.addHeaderView(inflater.inflate(R.layout.home_lists_padding, null, false), null, false);
        mainContentList.addFooterView(inflater.inflate(R.layout.home_lists_padding, null, false), null, false);
        screensList.addHeaderView(inflater.inflate(R.layout.home_lists_padding, null, false), null, false);
        screensList.addFooterView(inflater.inflate(R.layout.home_lists_padding, null, false), null, false);

        gdDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        mainContentList.setDivider(gdDrawable);
        mainContentList.setDividerWidth(smallDividerWidth);

        mainContentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                switch (position)
                {
                    case 1:
                        openSection(3);
                        break;
                    case 2:
                        openSection(0);
                        break;
                    case 3:
                        openSection(1);
                        break;
                    case 4:
                        openSection(2);
                        break;
                    case 5:
                        openSection(4);
                        break;
                }
            }
        });
        // Content flag 19 enables D-pad handling: custom key listeners keep the selected item in
        // view and remember selections when focus moves between the lists.
        if (AppState.getInstance().getContentFlag() == 19)
        {
            DisplayMetrics outMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            // Integer division happens before Math.round, so on a 1920 px wide display divwidth is
            // 640. The selected tile is placed that far from the left edge when a key scrolls the
            // list.
            final int divwidth = Math.round((width / 3));
            final int scrollidth = Math.round(getResources().getDimension(R.dimen.wrappedRowContent_width_A) / 3 * 2);
            mainContentList.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Only key-down events are handled, and returning false lets the list apply
                    // its own navigation.
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // When the next item is at or beyond the last visible one, it is
                                // selected explicitly at divwidth from the left so it scrolls into
                                // view, and the key is consumed.
                                if ((mainContentList.getSelectedItemPosition() + 1) >= mainContentList.getLastVisiblePosition())
                                {
                                    mainContentList.setSelectionFromLeft(mainContentList.getSelectedItemPosition() + 1, divwidth);
                                    lastMainSelection = mainContentList.getSelectedItemPosition();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                if ((mainContentList.getSelectedItemPosition() - 1) <= mainContentList.getFirstVisiblePosition())
                                {
                                    mainContentList.setSelectionFromLeft(mainContentList.getSelectedItemPosition() - 1, divwidth);
                                    lastMainSelection = mainContentList.getSelectedItemPosition();
                                    return true;
                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // From the first tile, with no screen selected yet, focus goes to
                                // screen position 1, the first real screen after the padding
                                // header. Otherwise the remembered screen is selected and the key
                                // is not consumed, so default focus movement still runs.
                                if (mainContentList.getSelectedItemPosition() == 1 && lastScreenSelection == 0)
                                {
                                    screensList.setSelectionInt(1);
                                    screensList.requestFocus();
                                    return true;
                                }
                                else if (lastScreenSelection != 0)
                                {
                                    screensList.setSelectionInt(lastScreenSelection);
                                    screensList.requestFocus();
                                }
                                break;
                        }
                    }
                    return false;
                }
            });

            screensList.setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                // Moving right compares the next position with the list count; on
                                // a match it selects that position at scrollidth from the left and
                                // consumes the key.
                                if ((screensList.getSelectedItemPosition() + 1) == screensList.getCount())
                                {
                                    screensList.setSelectionFromLeft(screensList.getSelectedItemPosition() + 1, scrollidth);
                                    return true;

                                }
                                break;
                            case KeyEvent.KEYCODE_DPAD_LEFT:
                                // Moving left has three cases: landing on position 1, the first
                                // real screen; landing on the first visible position; or the
                                // selection already being first visible with a target above 1.
                                // Each selects the previous position at scrollidth and consumes
                                // the key.
                                if ((screensList.getSelectedItemPosition() - 1) == 1)
                                {
                                    screensList.setSelectionFromLeft(screensList.getSelectedItemPosition() - 1, scrollidth);
                                    return true;
                                }
                                else if ((screensList.getSelectedItemPosition() - 1) == screensList.getFirstVisiblePosition())
                                {
                                    screensList.setSelectionFromLeft(screensList.getSelectedItemPosition() - 1, scrollidth);
                                    return true;
                                }
                                else if (screensList.getSelectedItemPosition() == screensList.getFirstVisiblePosition() && (screensList.getSelectedItemPosition() - 1) > 1)
                                {
                                    screensList.setSelectionFromLeft(screensList.getSelectedItemPosition() - 1, scrollidth);
                                    return true;

                                }
                                break;

                            case KeyEvent.KEYCODE_DPAD_UP:
                                // Going up restores the last selected tile when one is recorded;
                                // otherwise the list's default focus search runs.
                                if (lastMainSelection != 0)
                                {
                                    mainContentList.setSelectionInt(lastMainSelection);
                                    mainContentList.requestFocus();
                                    return true;
                                }
                                break;
                        }
                    }
                    return false;
                }
            });


        }
        // Dispatches on the screen type set in buildScreens, not on position, so clicks still map
        // correctly when the recordings screen is absent. An exception while launching is printed
        // and swallowed.
        screensList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id)
            {
                cScreens screen = (cScreens) l.getItemAtPosition(position);
                try
                {
                    switch (screen.getType())
                    {
                        case 0:
                            if (appVariables.getTvChannels() == null || appVariables.getTvChannels().isEmpty())
                            {
                                // While channels are still loading, the live TV request is
                                // remembered, as for radio below.
                                if (channelsLoading)
                                    pendingLiveTv = true;
                                else
                                    showChannelsNoResults();
                            }
                            else
                            {
                                // Favourites are refreshed in the background while live TV opens,
                                // and that callback also restarts EPG rotation. pendingLiveTv is
                                // cleared so the callback does not open live TV a second time.
                                new FavoriteListGet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, Home.this);
                                pendingLiveTv = false;
                                Intent liveTVActivity = new Intent(Home.this, LiveStreamingActivity.class);
                                liveTVActivity.putExtra("getFavorites", false);
                                liveTVActivity.putExtra("getChannelList", true);
                                liveTVActivity.putExtra("isRadio", false);
                                startActivityForResult(liveTVActivity, 0);
                            }
                            break;
                        case 2:
                            Intent webGridActivity = new Intent(Home.this, WebGridActivity.class);
                            startActivityForResult(webGridActivity, 0);
                            break;
                        case 3:
                            Intent favouritesActivity = new Intent(Home.this, FavouriteChannelLists.class);
                            startActivityForResult(favouritesActivity, 0);
                            break;
                        case 4:
                            // The dialog stays up until onPause dismisses it, once the recordings
                            // activity covers this one.
                            loadingDialog = ProgressDialog.show(Home.this,
                                Localizer.translate("login.prcessingDialog.title"),
                                Localizer.translate("login.prcessingDialog.message"), true);

                            Intent recordingsActivity = new Intent(Home.this, Recordings.class);
                            startActivityForResult(recordingsActivity, 0);
                            break;
                        case 5:
                            Intent videostoreActivity = new Intent(Home.this, AssetPackages.class);
                            startActivityForResult(videostoreActivity, 0);
                            break;
                        case 6:
                            Intent settingsActivity = new Intent(Home.this, Settings.class);
                            startActivityForResult(settingsActivity, 0);
                            break;
                        case 1:
                            // Radio depends on the full channel list rather than only TV channels.
                            // A request deferred while loading is served later by
                            // GetFavoriteListOK.
                            if (appVariables.getAllChannels() == null || appVariables.getAllChannels().isEmpty())
                            {
                                if (channelsLoading)
                                {
                                    pendingRadio = true;
                                }
                                else if (appVariables.getAllChannels() == null || appVariables.getAllChannels().isEmpty())
                                {
                                    showChannelsNoResults();
                                }
                            }
                            else
                            {
                                // Radio channels come back through the methods named by the two
                                // string arguments, so renaming handleGetRadioChannels or
                                // handleGetRadioChannelsError means changing these strings. The
                                // progress dialog covers the wait.
                                new GetChannels().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, Home.this, "handleGetRadioChannels", "handleGetRadioChannelsError");
                                radioLoadingDialog = ProgressDialog.show(Home.this,
                                    Localizer.translate("login.prcessingDialog.title"),
                                    Localizer.translate("login.prcessingDialog.message"), true);
                            }
                            break;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The remembered positions feed the D-pad listeners, so focus returns to the same item
        // when moving between the lists.
        screensList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                lastScreenSelection = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });
        mainContentList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                lastMainSelection = arg2;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {

            }
        });

        prevUpArrow = (ImageView) findViewById(R.id.imagePrevUp);
        nextUpArrow = (ImageView) findViewById(R.id.imageNextUp);
        // Arrow taps scroll the tile list by 100 px to the right or left; the screen arrows below
        // do the same for the screens list.
        nextUpArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainContentList.smoothScrollBy(100, 0, true);
            }
        });
        prevUpArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mainContentList.smoothScrollBy(-100, 0, true);
            }
        });

        prevDownArrow = (ImageView) findViewById(R.id.imagePrevDown);
        nextDownArrow = (ImageView) findViewById(R.id.imageNextDown);
        nextDownArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                screensList.smoothScrollBy(100, 0, true);
            }
        });
        prevDownArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                screensList.smoothScrollBy(-100, 0, true);
            }
        });

        gradientOverlay = (RelativeLayout) findViewById(R.id.babmiBoldGradient);
        // Recomputed on every layout of the tile list, so the arrows follow size changes.
        mainContentList.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v,
                                       int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Vertically center the scroll arrows on their lists
                Drawable icon = prevUpArrow.getDrawable();
                int arrowHeight = icon.getIntrinsicHeight();
                int[] viewLocationXY = {0, 0};
                v.getLocationInWindow(viewLocationXY);
                // bottom is used as the list height. With the list at window y 300, bottom 200 and
                // a 40 px arrow, y = 300 + 80 = 380. Integer division drops any half pixel.
                float y = (float) (viewLocationXY[1] + (bottom - arrowHeight) / 2);
                prevUpArrow.setY(y);
                nextUpArrow.setY(y);

                // viewLocationXY is reused, so after this call it holds the screens list position,
                // which the gradient overlay is aligned to below.
                screensList.getLocationInWindow(viewLocationXY);
                y = (float) (viewLocationXY[1] + (screensList.getHeight() - arrowHeight) / 2);
                prevDownArrow.setY(y);
                nextDownArrow.setY(y);

                // With flag 19 the screens list gets its own line background and the overlay is
                // hidden instead of moved.
                if (AppState.getInstance().getContentFlag() == 19)
                {
                    screensList.setBackground(getResources().getDrawable(R.drawable.horizontal_line_new_screens));
                    gradientOverlay.setVisibility(View.INVISIBLE);
                }
                else
                {
                    gradientOverlay.setY((float) viewLocationXY[1]);
                }
            }
        });
    }

    /**
     * Re-applies localized text after the customer or language changes. Screens are rebuilt from
     * scratch because the recordings screen depends on NPVR hours. Existing content sections only
     * get new titles, so their loaded data survives; sections are built only when none exist.
     */
    private void refreshLists()
    {
        header.initHeader();

        // Clear local fields
        screens.clear();

        Button backButton = (Button) findViewById(R.id.btnBack);
        if (backButton != null)
        {
            backButton.setText(Localizer.translate("home.breadcrumb.home"));
        }

        // Refill screens
        screensAdapter.clear();
        buildScreens();

        if (mainContents.size() == 0)
        {
            mainContents.clear();
            buildMainContents();
        }
        else
        {
            updateMainContentTitles();
        }

        // Assign new adapters to reset to data change
        screensList.setAdapter(screensAdapter);
        mainContentList.setAdapter(mainContentAdapter);

        mainContentAdapter.notifyDataSetChanged();

        // Focus links refer to current child views, so they are set again after the adapters
        // change.
        updateFocusLinks();

        screensAdapter.notifyDataSetChanged();
        screensList.invalidate();
        mainContentList.invalidate();
    }

    /**
     * Updates the header clock from server-shifted time, then reposts itself after 1000 ms on a
     * new Handler stored in handler. Started from onResume on the UI thread, this gives a
     * one-second tick there, which stops once callbacks are removed from the latest handler.
     */
    class HeaderClockTicker implements Runnable
    {
        @Override
        public void run()
        {
            header.setCurrentDateTimeAccordingToServerTime();
            handler = new Handler();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Loops until interrupted, posting a recommendation rotation to the UI thread every 7000 ms.
     * An interrupt during sleep lands in the catch, which sets the flag again so the loop test
     * ends the thread. Other exceptions are ignored and the loop continues.
     */
    class RecommendationRefresher implements Runnable
    {
        @Override
        public void run()
        {
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    postRecommendationRotation();
                    Thread.sleep(7000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Runs on the UI thread every 7 seconds. It takes channels from appVariables when no result
     * was delivered, builds epgChannels from the home channel IDs the first time, and then shows
     * the next upcoming emission. With no channels it changes nothing.
     */
    private void rotateChannelEpg()
    {
        if (channels == null)
            channels = appVariables.getAllChannels();

        if (channels == null || channels.size() == 0)
            return;

        try
        {
            Date dateNow = AccountStatus.getInstance().getShiftedTime();
            if (epgChannels.size() == 0)
            {
                // A channel is added once for each matching ID entry, and only when it has EPG
                // data. For example, the setting "a, b" matches channels a and b, because " b" is
                // trimmed.
                for (cChannel x : channels)
                {
                    for (int i = 0; i < homeChannelIds.length; i++)
                    {
                        if (x.getEpgList() != null && x.getEpgList().size() != 0)
                        {
                            if (x.getReferenceID().equals(homeChannelIds[i].trim()))
                                epgChannels.add(x);
                        }
                    }
                }
                // If no home channel matched, nothing rotates and the next tick tries the build
                // again.
                if (epgChannels.size() != 0)
                    rotateNextEpg(dateNow);
            }
            else
            {
                rotateNextEpg(dateNow);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Picks a random promo item, steering away from the last index when it can, and shows it on
     * tile 1. An item without an icon is fetched in full through AssetGetAssetDetails, and
     * GetAssetResultOK updates the tile later.
     */
    private void rotateAssetPreview()
    {
        synchronized (promoItems)
        {
            if (promoItems.size() == 0)
            {
                return;
            }
            int temp = randomIndex(promoItems.size());
            // For example, with three items, the last shown at 2 and a random pick of 2, index 3
            // is out of range, so 1 is used. A single item is simply shown again.
            if (temp == lastAssetIndex && promoItems.size() != 1)
            {
                if ((temp + 1) <= promoItems.size() - 1)
                    temp = temp + 1;
                else if ((temp - 1) >= 1)
                    temp = temp - 1;
            }
            lastAssetIndex = temp;

            if (promoItems.get(temp).getIcon().isEmpty())
            {
                new AssetGetAssetDetails().execute(appVariables, this, promoItems.get(temp).getExternalID(), 0);
            }
            else
            {
                setCurrentAsset(new cAsset(promoItems.get(temp)));
                mainContents.get(1).setCurrentAssetRecommendedSvod(getCurrentAsset());
                mainContentAdapter.notifyDataSetChanged();
                updateFocusLinks();
            }
        }


    }

    /**
     * Shows the entry at the index chosen earlier, then draws the next random index. The first
     * entry shown is therefore the one GetRecommendationOK picked, and later picks may repeat.
     */
    private void rotateRecommendation()
    {
        if (recommendations == null || recommendations.size() == 0)
            return;

        synchronized (recommendations)
        {
            try
            {
                if (recommendations.size() == 0 || recommendationIndex == -1)
                {
                    return;
                }

                setCurrentRecommendation(recommendations.get(recommendationIndex));
                mainContents.get(recommendationSection).setCurrentNeuroEngineRecommendationsItemData(getCurrentRecommendation());
                mainContentAdapter.notifyDataSetChanged();
                updateFocusLinks();
                recommendationIndex = randomIndex(recommendations.size());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop as RecommendationRefresher, posting EPG rotations every 7000 ms until interrupted.
     */
    class ChannelRefresher implements Runnable
    {
        @Override
        public void run()
        {
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    postChannelRotation();
                    Thread.sleep(7000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Same loop again, posting promo asset rotations every 7000 ms until interrupted.
     */
    class AssetRefresher implements Runnable
    {
        @Override
        public void run()
        {
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    postAssetRotation();
                    Thread.sleep(7000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Retitles each section by its content type rather than its position, using uppercased
     * localized strings. The videostore title may come from operator settings.
     */
    private void updateMainContentTitles()
    {
        if (mainContents != null)
        {
            for (cMainContent x : mainContents)
            {
                switch (x.getContentType())
                {
                    case 4:
                        x.setTitle(Localizer.translate("home.menu.my_content").toUpperCase());
                        break;
                    case 1:
                        x.setTitle(getVideostoreTitle().toUpperCase());
                        break;
                    case 0:
                        x.setTitle(Localizer.translate("home.main.next_epg").toUpperCase());
                        break;
                    case 3:
                        x.setTitle(Localizer.translate("home.menu.recomendations").toUpperCase());
                        break;
                    case 2:
                        x.setTitle(Localizer.translate("home.main.my_recordings").toUpperCase());
                        break;
                }
            }
        }
    }

    /**
     * Row data for the my-content tile. kind is 1 for rows built from videostore purchases and 0
     * for rows from PPV emissions. channelName and timeText are filled only for PPV rows.
     */
    public class MyContentItem
    {
        public int kind = -1;
        public Drawable icon = null;
        public String title = "";
        public String channelName = "";
        public String timeText = "";
    }

    /**
     * Posting helpers used by the refresher threads. The rotations touch views and adapters, so
     * they are queued onto the UI thread.
     */
    public void postAssetRotation()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                rotateAssetPreview();
            }
        });
    }

    public void postRecommendationRotation()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                rotateRecommendation();
            }
        });
    }

    public void postChannelRotation()
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                rotateChannelEpg();
            }
        });
    }

    /**
     * These accessors hand the latest callback results to openSection. They may be null before the
     * matching request returns.
     */
    public ArrayList<cAsset> getVideostorePurchases()
    {
        return videostorePurchases;
    }

    public cAsset getCurrentAsset()
    {
        return currentAsset;
    }

    public cEmission getCurrentEmission()
    {
        return currentEmission;
    }

    public ArrayList<cEmission> getPpvEmissions()
    {
        return ppvEmissions;
    }

    public ArrayList<EpgEntry> getRecommendationList()
    {
        return recommendations;
    }

    /**
     * Assigned by doInBackground on the worker thread and read in onPostExecute on the UI thread.
     * customerReferenceId holds the loaded customer's ReferenceID, and an empty value sends the
     * user to login.
     */
    SoapSerializationEnvelope customerEnvelope;

    private String customerReferenceId;

    /**
     * Loads the customer by device ID off the UI thread, then routes on the returned operator and
     * reference IDs. Two specific operator codes send the user to login, the second with the
     * forced-login extra, and an empty reference ID does too. Any other result initializes the
     * customer and continues the load chain.
     */
    private class CustomerLoadTask extends AsyncTask<Void, Void, Void>
    {
        AppGlobalVariables appVariables;

        /**
         * appVariables is taken from the application context, which is cast to AppGlobalVariables.
         */
        private CustomerLoadTask(Context context)
        {
            context = context.getApplicationContext();
            appVariables = (AppGlobalVariables) context.getApplicationContext();
            appVariables.onFlagChanged(false);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // fetchCustomerInfo catches its own failures and returns null, which onPostExecute
            // then skips.
            try
            {
                customerEnvelope = fetchCustomerInfo();
            }
            catch (Exception e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            try
            {
                if (customerEnvelope != null)
                {
                    SoapObject response = VectorToSoapObject.GetSoapObject((Vector<SoapObject>) customerEnvelope.getResponse());
                    customerReferenceId = response.getPropertySafelyAsString("ReferenceID", "");

                    // Check if customer entity was found for provided device ID
                    String operatorID = response.getPropertySafelyAsString("OperatorReferenceID", "");
                    if (operatorID.equalsIgnoreCase("-8"))
                    {
                        AccountStatus.getInstance().setDemoAccount(false);
                        AccountStatus.getInstance().setEnabled(true);
                        Intent loginActivity = new Intent(Home.this, Login.class);
                        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginActivity);
                        finish();
                    }
                    else if (operatorID.equalsIgnoreCase("-9"))
                    {
                        finish();
                        Intent systemPreferences = new Intent(Home.this, Login.class);
                        systemPreferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        systemPreferences.putExtra(getString(R.string.loginWasForced), true);
                        startActivity(systemPreferences);
                    }
                    else if (!customerReferenceId.equals(""))
                    {
                        // handleCustomerResponse fills the customer singleton and stores its
                        // language as the current section. The language check at the end of this
                        // method then normally finds no change and skips a second refresh.
                        handleCustomerResponse(customerEnvelope);
                        Localizer.getInstance().load(appVariables.getResources(), cCustomer.getInstance().getLanguageCode());
                        refreshLists();
                        // A required update stops the chain at the update dialog. Otherwise
                        // operator settings are requested, and their callback continues the load.
                        if (AccountStatus.getInstance().isUpdateRequired())
                        {
                            showCriticalUpdateDialog();
                        }
                        else
                        {
                            // The requested names are the configured settings list plus the
                            // promo-name setting for the customer's language, which
                            // getVideostoreTitle reads later.
                            String settings = getString(R.string.operatorSettingsList) + "," + getString(R.string.VODPromoName) + cCustomer.getInstance().getLanguageExternalId();
                            new OperatorSettingsGet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, Home.this, settings);
                            dismissSplashDialog();
                        }
                    }
                    else
                    {
                        finish();
                        Intent systemPreferences = new Intent(Home.this, Login.class);
                        systemPreferences.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(systemPreferences);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs even when the response was null or failed. It reloads strings for any known
            // language and refreshes the lists when that language differs from the stored current
            // section.
            if (cCustomer.getInstance().getLanguageCode() != null)
            {
                Localizer.getInstance().load(getResources(), cCustomer.getInstance().getLanguageCode());
                if (appVariables.getCurrentSection() == null || (appVariables.getCurrentSection() != null && !cCustomer.getInstance().getLanguageCode().equals(appVariables.getCurrentSection())))
                {
                    refreshLists();
                }
            }
        }
    }

    /**
     * Sends CustomerGetByDeviceIdentifierV106 with device, operator and app details and returns
     * the envelope. It returns null when the response is missing or the call throws, and it runs
     * on the task's worker thread.
     */
    private SoapSerializationEnvelope fetchCustomerInfo()
    {
        SoapSerializationEnvelope customerEnvelope = null;
        SoapObject response = null;
        try
        {
            // Turns off HTTP keep-alive, process-wide, for URLConnection-based clients before the
            // call.
            System.setProperty("http.keepAlive", "false");

            SoapObject request = new SoapObject(appVariables.namespace, "CustomerGetByDeviceIdentifierV106");
            request.addProperty("deviceSerial", AppState.getDeviceId());
            request.addProperty("deviceType", appVariables.getCurrentStreamUrl());
            request.addProperty("operatorExternalID", AppState.getOperatorCode());
            request.addProperty("suboperatorExternalID", AppState.getSuboperatorCode());
            request.addProperty("appVersion", appVariables.getAppVersion());
            request.addProperty("connectionType", "");

            customerEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            customerEnvelope.setAddAdornments(false);
            // dotNet selects the .NET-compatible SOAP encoding of ksoap2.
            customerEnvelope.dotNet = true;
            customerEnvelope.setOutputSoapObject(request);

            HTTPTCustomHeader httpTransport = new HTTPTCustomHeader(AppState.getServiceUrl());

            httpTransport.call(appVariables.serviceUrl + "CustomerGetByDeviceIdentifierV106", customerEnvelope);
            response = VectorToSoapObject.GetSoapObject((Vector<SoapObject>) customerEnvelope.getResponse());

            // A null response finishes the activity and makes the method return null.
            if (response == null)
            {
                Home.this.finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // This runs on the task's worker thread; the dialog is shown on the UI thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showErrorAndExit();
                }
            });
        }
        if (response == null)
            return null;
        return customerEnvelope;
    }

    /**
     * Puts the recordings on tile 2 and refreshes the view. GetRecordingsOK already holds this
     * lock, and Java monitors are reentrant, so the nested block does not block.
     */
    private void updateRecordings()
    {
        synchronized (recordings)
        {
            mainContents.get(2).setMyRecordingsItems(recordings);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
    }

    /**
     * A modal error dialog with code 101 formatted into the localized message; OK finishes the
     * activity. Every fatal step of the load chain ends here.
     */
    private void showErrorAndExit()
    {
        String generalErrorMsg = Localizer.translate("error.general.message");

        String messageText = MessageFormat.format(generalErrorMsg, "101");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Localizer.translate("error.general.title"))
            .setMessage(messageText)
            .setCancelable(false)
            .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Home.this.finish();
                }
            });

        AlertDialog alertDialog2 = builder.create();
        alertDialog2.show();
    }

    @Override
    public void showGetFileFromUrlNoResults()
    {
    }

    /**
     * Redraws the root layout once a downloaded file is ready.
     */
    @Override
    public void getFileFromUrlOK()
    {
        homeRoot.invalidate();
    }

    @Override
    public void showGetFileFromUrlError()
    {
    }

    /**
     * Keeps one current ChannelRefresher. An existing thread is interrupted, which makes its loop
     * exit, and a fresh thread starts. It is called after favourites load and on resume when
     * channels are known.
     */
    private void restartChannelRefresh()
    {
        if (channelRefreshThread == null)
        {
            ChannelRefresher rc = new ChannelRefresher();
            channelRefreshThread = new Thread(rc);
            channelRefreshThread.start();
        }
        else
        {
            channelRefreshThread.interrupt();
            channelRefreshThread = null;
            ChannelRefresher rc = new ChannelRefresher();
            channelRefreshThread = new Thread(rc);
            channelRefreshThread.start();
        }
    }

    /**
     * Keeps the three newest recordings for tile 2. For example, five results sort newest first
     * and subList(3, 5) removes the two oldest; with exactly three the cleared range is empty.
     */
    @Override
    public void GetRecordingsOK(ArrayList<cEmission> resultItems)
    {
        recordings = resultItems;
        try
        {
            synchronized (recordings)
            {
                // Later modification dates sort first. An exception, such as a null date, yields
                // -1 instead of stopping the sort.
                Collections.sort(recordings, emissionDateComparator); // Newest first by modification date
                if (recordings.size() >= 3)
                    recordings.subList(3, recordings.size()).clear();
                updateRecordings();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With no recordings, the tile shows an empty list rather than earlier data; an error does the
     * same below.
     */
    @Override
    public void showRecordingsNoResults()
    {
        try
        {
            ArrayList<cEmission> noResults = new ArrayList<cEmission>();
            mainContents.get(2).setMyRecordingsItems(noResults);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showRecordingsError()
    {
        ArrayList<cEmission> noResults = new ArrayList<cEmission>();
        mainContents.get(2).setMyRecordingsItems(noResults);
        mainContentAdapter.notifyDataSetChanged();
        updateFocusLinks();

    }

    /**
     * Result of the details request from rotateAssetPreview. The full asset replaces the tile's
     * current asset, and id is not used.
     */
    @Override
    public void GetAssetResultOK(cAsset asset, int id)
    {

        setCurrentAsset(asset);
        mainContents.get(1).setCurrentAssetRecommendedSvod(getCurrentAsset());
        mainContentAdapter.notifyDataSetChanged();
        updateFocusLinks();
    }

    @Override
    public void showAssetError(int id)
    {
    }

    @Override
    public void showAssetNoResults(int id)
    {
    }

    @Override
    public void showGetassetsNoResults()
    {
    }

    /**
     * Keeps only items of type "vod" and restarts the asset rotation thread. An empty filtered
     * list returns without starting one.
     */
    @Override
    public void getAssetsResultOK(ArrayList<cVideoStoreItem> resultItems, int resultID)
    {
        promoItems.clear();
        for (int i = 0; i < resultItems.size(); i++)
        {
            if (resultItems.get(i).getType().equals("vod"))
                promoItems.add(resultItems.get(i));
        }

        synchronized (promoItems)
        {
            if (promoItems.size() == 0)
            {
                return;
            }
            try
            {
                if (assetRefreshThread == null)
                {
                    AssetRefresher rc = new AssetRefresher();
                    assetRefreshThread = new Thread(rc);
                    assetRefreshThread.start();
                }
                else
                {
                    assetRefreshThread.interrupt();
                    assetRefreshThread = null;
                    AssetRefresher rc = new AssetRefresher();
                    assetRefreshThread = new Thread(rc);
                    assetRefreshThread.start();
                }
            }
            catch (Exception e)
            {
            }
        }

    }

    @Override
    public void showGetAssetsError()
    {
    }

    /**
     * Operator settings are required, so missing or failing settings end the activity through the
     * error dialog.
     */
    @Override
    public void showOperatorSettingsNoResults()
    {
        showErrorAndExit();

    }

    @Override
    public void showOperatorSettingsGetGetError()
    {
        showErrorAndExit();
    }

    /**
     * Stores the settings, initializes the search bar and videostore title from them, and loads
     * the home channel IDs. It then requests category images, whose callbacks, on success or
     * error, call loadAccountData. The request is repeated in the catch so the chain continues
     * even if a settings step throws.
     */
    @Override
    public void getOperatorSettingsOK(HashMap<String, String> resultItems)
    {

        try
        {
            AppState.getInstance().addSettings(resultItems);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
            searchBar.initSearchBar();
            mainContents.get(1).setTitle(getVideostoreTitle().toUpperCase());
            loadHomeChannelIds(resultItems);
            new EPGCategoryDefaultImagesGet().execute(appVariables, this, "handleEPGCategoryDefaultImagesGet", "handleEPGCategoryDefaultImagesGetError");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new EPGCategoryDefaultImagesGet().execute(appVariables, this, "handleEPGCategoryDefaultImagesGet", "handleEPGCategoryDefaultImagesGetError");
        }
    }

    /**
     * Takes up to three purchases as my-content rows, then always requests PPV purchases. GetPPVOK
     * completes the rows and pushes them to the tile.
     */
    @Override
    public void getVideostorePurchasesOK(ArrayList<cAsset> resultItems)
    {
        videostorePurchases = resultItems;
        myContentItems.clear();
        for (int i = 0; i < videostorePurchases.size() && myContentItems.size() < 3; i++)
        {
            MyContentItem content = new MyContentItem();
            content.icon = getResources().getDrawable(R.drawable.img_small_tvod);
            content.title = videostorePurchases.get(i).getTitle();
            content.kind = 1;
            myContentItems.add(content);
        }
        new GetPPVPurchases().execute(appVariables, this, "");
    }

    /**
     * Errors and empty results clear the purchase rows but still continue to the PPV request.
     */
    @Override
    public void showVideostorePurchasesError()
    {
        if (videostorePurchases != null)
            videostorePurchases.clear();
        myContentItems.clear();
        new GetPPVPurchases().execute(appVariables, this, "");
    }

    @Override
    public void showVideostorePurchasesNoResults()
    {
        if (videostorePurchases != null)
            videostorePurchases.clear();
        myContentItems.clear();
        new GetPPVPurchases().execute(appVariables, this, "");
    }

    /**
     * Stores the category images and continues the load chain; the error variant below continues
     * without them.
     */
    public void handleEPGCategoryDefaultImagesGet(ArrayList<CategoryImage> resultItems)
    {

        AppState.getInstance().setCategoryImages(resultItems);
        loadAccountData();
    }

    public void handleEPGCategoryDefaultImagesGetError()
    {
        loadAccountData();
    }

    /**
     * Opens the radio screen only when the radio list is non-empty and the full channel list is
     * loaded, and the progress dialog then stays until onPause. Otherwise the dialog is dismissed
     * and a no-channels message is shown.
     */
    public void handleGetRadioChannels(ArrayList<cChannel> radioChannels)
    {
        if (radioChannels != null && radioChannels.size() != 0 && appVariables.getAllChannels() != null)
        {
            appVariables.setRadioChannels(radioChannels);
            startActivityForResult(new Intent(Home.this, Radio.class), 0);
        }
        else
        {
            if (radioLoadingDialog != null && radioLoadingDialog.isShowing())
                radioLoadingDialog.dismiss();
            DisplayHelpers.showTitledDialog(this, "livetv.warnings.no_channels.title", "livetv.wanings.no_channels.message");
        }
    }

    public void handleGetRadioChannelsError()
    {
        if (radioLoadingDialog != null && radioLoadingDialog.isShowing())
            radioLoadingDialog.dismiss();
    }

    private EpgEntry getCurrentRecommendation()
    {
        return currentRecommendation;
    }

    /**
     * Creates the five sections in a fixed order: next EPG, videostore, recordings,
     * recommendations, my content. This order matches content types 0 to 4 and the indexes used by
     * the callbacks. The map is keyed by translated title, so the five titles must differ or
     * entries would merge and shift those indexes.
     */
    private void buildMainContents()
    {
        try
        {

            LinkedHashMap<String, String> mainSections = new LinkedHashMap();
            mainSections.put(Localizer.translate("home.main.next_epg").toUpperCase(), "next_epg");
            mainSections.put(getVideostoreTitle().toUpperCase(), "videostore");
            mainSections.put(Localizer.translate("home.main.my_recordings").toUpperCase(), "recordings");

            mainSections.put(Localizer.translate("home.menu.recomendations").toUpperCase(), "neuroEngineRecommendations");
            recommendationSection = 3;

            mainSections.put(Localizer.translate("home.menu.my_content").toUpperCase(), "myContent");
            myContentSection = 4;

            for (Map.Entry<String, String> entry : mainSections.entrySet())
            {
                currentMainContent = new cMainContent();
                currentMainContent.setTitle(entry.getKey());
                String type = entry.getValue();
                switch (type)
                {
                    case "next_epg":
                        currentMainContent.setIcon("drawable/promo_upravo");
                        currentMainContent.setTypeOfContent("next_epg");
                        // Each section starts from the current field values, which are null or
                        // empty on the first build and filled in by later callbacks.
                        currentMainContent.setNextEpg(getCurrentEmission());
                        currentMainContent.setContentType(0);
                        break;
                    case "recordings":
                        currentMainContent.setIcon("drawable/promo_my_recordings");

                        currentMainContent.setIconRecorded("drawable/icon_rec_done");
                        currentMainContent.setIconRecording("drawable/icon_rec_ongoing");
                        currentMainContent.setToBeRecorded("drawable/icon_rec_schedule");
                        currentMainContent.setRecordedTitle("snimljeno");
                        currentMainContent.setToBeRecordedTitle("ce se snimiti");
                        currentMainContent.setRecordingTitle("snima se");

                        currentMainContent.setTypeOfContent("recordings");
                        currentMainContent.setMyRecordingsItems(recordings);
                        currentMainContent.setContentType(2);
                        break;
                    case "videostore":
                        currentMainContent.setIcon("drawable/promo_videostore");
                        currentMainContent.setAssetIcon("nekaIkonaAsseta");
                        currentMainContent.setAssetOriginalTitle(Localizer.translate("home.main.promo.original_title"));
                        currentMainContent.setAssetTitle("naslov filma");
                        currentMainContent.setTypeOfContent("videostore");
                        currentMainContent.setCurrentAssetRecommendedSvod(getCurrentAsset());
                        currentMainContent.setContentType(1);
                        break;
                    case "myContent":
                        currentMainContent.setIcon("drawable/my_content_vip");
                        currentMainContent.setTypeOfContent("myContent");
                        currentMainContent.setMyContentData(myContentItems);
                        currentMainContent.setContentType(4);
                        break;
                    case "neuroEngineRecommendations":
                        currentMainContent.setIcon("drawable/promo_recommended");
                        currentMainContent.setTypeOfContent("neuroEngineRecommendations");
                        currentMainContent.setContentType(3);
                        break;
                }
                mainContents.add(currentMainContent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Screen types 0 to 6 are the values the screens click handler switches on. The recordings
     * screen, type 4, is added only when the customer has NPVR hours, so later positions shift by
     * one when it is absent.
     */
    private void buildScreens()
    {
        try
        {
            class ScreenFactory
            {
                public cScreens create(String title, String icon, int type)
                {
                    cScreens screen = new cScreens();
                    screen.setTitle(title);
                    screen.setIcon(icon);
                    screen.setType(type);
                    return screen;
                }
            }

            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.live_tv").toUpperCase(), "drawable/btn_livetv", 0));
            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.radio").toUpperCase(), "drawable/btn_radio", 1));
            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.epg_grid").toUpperCase(), "drawable/tv_raspored", 2));
            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.favorites").toUpperCase(), "drawable/btn_favourites", 3));
            if (cCustomer.getInstance().getNpvrHours() > 0)
                screens.add(new ScreenFactory().create(Localizer.translate("home.menu.recordings").toUpperCase(), "drawable/btn_recordings", 4));
            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.videostore").toUpperCase(), "drawable/btn_videostore", 5));
            screens.add(new ScreenFactory().create(Localizer.translate("home.menu.settings").toUpperCase(), "drawable/btn_settings_novo", 6));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any return from a child activity skips the device-identifier reload on the next resume; the
     * result itself is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        skipIdentifierCheck = true;
    }

    /**
     * Gate for the load chain: it fetches content ratings if none are cached, else profiles if
     * none are cached, else home data. Each success callback calls back into this method or into
     * loadHomeData, so cached data skips its request. Empty ratings or errors exit, and an empty
     * profile list opens the first-access PIN screen.
     */
    private void loadAccountData()
    {
        if (AppState.getInstance().getContentRatings() == null || AppState.getInstance().getContentRatings().isEmpty())
        {
            new ContentRatingsGet().execute(appVariables, this);
        }
        else if (AppState.getInstance().getProfiles() == null || AppState.getInstance().getProfiles().isEmpty())
        {
            new ProfilesGet().execute(appVariables, this);
        }
        else
        {
            loadHomeData();
        }
    }

    /**
     * Starts the parallel requests that fill the tiles. Channels load only when none are known and
     * no load is running, and recordings only for customers with NPVR hours. Any exception while
     * starting them exits through the error dialog.
     */
    private void loadHomeData()
    {
        try
        {
            if (appVariables.getAllChannels() == null && !channelsLoading)
            {
                pendingLiveTv = false;
                loadChannels();
            }
            if (AppState.getInstance().getChannelReferenceIds() == null)
            {
                new BlockedChannelsGet().execute(appVariables, this);
            }
            new GetPromoContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this, 200, 1);
            if (cCustomer.getInstance().getNpvrHours() > 0)
                new GetRecordings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this);
            new GetRecommendations().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this);
            new GetVideostorePurchasesForCustomer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this);
        }
        catch (Exception e)
        {
            showErrorAndExit();
        }
    }

    /**
     * Returns a uniform index in [0, totalItems). totalItems must be positive, because
     * Random.nextInt rejects zero, so callers check the size first.
     */
    private int randomIndex(int totalItems)
    {
        return new Random().nextInt(totalItems);
    }

    /**
     * Links D-pad focus between the visible tile views. Each view points right to its next
     * neighbour, or to the screens list if it is last, and left to its previous neighbour, or to
     * the search button if it is first. Up always goes to search and down to the screens list.
     * getChildAt returns null outside the visible range, so positions without a child view are
     * skipped.
     */
    private void updateFocusLinks()
    {
        try
        {
            for (int i = 0; i < mainContentList.getCount(); i++)
            {
                View old = mainContentList.getChildAt(i - 1);
                View current = mainContentList.getChildAt(i);
                View next = mainContentList.getChildAt(i + 1);
                if (current != null)
                {
                    if (next != null)
                        current.setNextFocusRightId(next.getId());
                    else
                        current.setNextFocusRightId(R.id.lvScreens);
                    if (old != null)
                        current.setNextFocusLeftId(old.getId());
                    else
                        current.setNextFocusLeftId(R.id.btnSearch); // Left of first item is buttonSearch
                    current.setNextFocusUpId(R.id.btnSearch);
                    current.setNextFocusDownId(R.id.lvScreens);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tops up my content to three rows with PPV emissions, first dropping a third purchase row so
     * at least one PPV row fits. Three purchases and two PPV give purchases 1 and 2 plus PPV 1;
     * one purchase leaves room for up to two PPV rows.
     */
    @Override
    public void GetPPVOK(ArrayList<cEmission> resultItems, int resultId)
    {
        ppvEmissions = resultItems;
        if (myContentItems.size() > 2)
            myContentItems.remove(2);
        for (int i = 0; i < ppvEmissions.size() && myContentItems.size() < 3; i++)
        {
            MyContentItem content = new MyContentItem();
            content.title = ppvEmissions.get(i).getTitle();
            content.icon = getResources().getDrawable(R.drawable.img_small_ppv);
            content.kind = 0;
            content.channelName = ppvEmissions.get(i).getChannelName();
            content.timeText = DisplayHelpers.formatDateWithPattern(ppvEmissions.get(i).getTimeStart(), "dd.MM., HH:mm");
            myContentItems.add(content);
        }
        mainContents.get(myContentSection).setMyContentData(myContentItems);
        mainContentAdapter.notifyDataSetChanged();
        updateFocusLinks();
    }

    /**
     * PPV failures keep the purchase rows already built and push them to the tile; the no-results
     * case below does the same.
     */
    @Override
    public void showPPVError()
    {
        try
        {
            if (ppvEmissions != null)
                ppvEmissions.clear();
            mainContents.get(myContentSection).setMyContentData(myContentItems);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showPPVNoResults()
    {
        try
        {
            if (ppvEmissions != null)
                ppvEmissions.clear();
            mainContents.get(myContentSection).setMyContentData(myContentItems);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list on tile 3. When the list is non-empty, it draws a random start index and
     * restarts the rotation thread, whose first pass displays that entry.
     */
    @Override
    public void GetRecommendationOK(ArrayList<EpgEntry> recommendationItems)
    {
        try
        {
            recommendations = recommendationItems;
            mainContents.get(recommendationSection).setMyRecommendationsData(recommendations);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
            if (recommendations == null || recommendations.size() == 0)
                return;

            synchronized (recommendations)
            {
                recommendationIndex = randomIndex(recommendations.size());
                try
                {
                    if (recommendationRefreshThread == null)
                    {
                        RecommendationRefresher rr = new RecommendationRefresher();
                        recommendationRefreshThread = new Thread(rr);
                        recommendationRefreshThread.start();
                    }
                    else
                    {
                        recommendationRefreshThread.interrupt();
                        recommendationRefreshThread = null;
                        RecommendationRefresher rr = new RecommendationRefresher();
                        recommendationRefreshThread = new Thread(rr);
                        recommendationRefreshThread.start();
                    }

                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list already held, which starts out empty, on the tile; the error case below
     * behaves the same.
     */
    @Override
    public void showRecommendationNoResults()
    {
        try
        {
            mainContents.get(recommendationSection).setMyRecommendationsData(recommendations);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showRecommendationError()
    {
        try
        {
            mainContents.get(recommendationSection).setMyRecommendationsData(recommendations);
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An empty result shows the no-channels dialog. Otherwise the channels are kept for EPG
     * rotation and the favourite list is requested, and its callbacks clear channelsLoading and
     * act on any deferred tap. The executor used depends on whether a customer instance exists.
     */
    @Override
    public void GetChannelsOK(ArrayList<cChannel> resultItems)
    {
        if (resultItems.size() == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Localizer.translate("livetv.wanings.no_channels.message"));
            builder.setTitle(Localizer.translate("livetv.warnings.no_channels.title"));
            builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else
        {
            channels = resultItems;
            if (cCustomer.getInstance() != null)
                new FavoriteListGet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this);
            else
                new FavoriteListGet().execute(appVariables, this);
        }
    }

    /**
     * Applies favourites to the channel data and restarts EPG rotation. It then serves at most one
     * deferred request: live TV if pending, otherwise radio, which starts the radio channel fetch
     * without a progress dialog. Both flags and channelsLoading are cleared.
     */
    @Override
    public void GetFavoriteListOK(ArrayList<cChannelFavouriteList> favoriteListItems)
    {
        try
        {
            DisplayHelpers.filterFavouriteChannels(favoriteListItems, appVariables);
            restartChannelRefresh();
            if (pendingLiveTv)
            {
                if (appVariables.getAllChannels() != null)
                {
                    Intent liveTVActivity = new Intent(Home.this, LiveStreamingActivity.class);
                    liveTVActivity.putExtra("getFavorites", false);
                    liveTVActivity.putExtra("getChannelList", true);
                    liveTVActivity.putExtra("isRadio", false);
                    startActivityForResult(liveTVActivity, 0);
                }
                else
                    showChannelsNoResults();
                pendingLiveTv = false;
                pendingRadio = false;
            }
            else if (pendingRadio)
            {
                if (appVariables.getAllChannels() != null)
                {
                    new GetChannels().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this, "handleGetRadioChannels", "handleGetRadioChannelsError");
                }
                else
                    showChannelsNoResults();
                pendingRadio = false;
                pendingLiveTv = false;
            }
            channelsLoading = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the no-channels message on a failed channel load and ends the loading state, so later
     * taps show the dialog instead of waiting.
     */
    @Override
    public void showChannelsError()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Localizer.translate("livetv.wanings.no_channels.message"));
        builder.setTitle(Localizer.translate("livetv.warnings.no_channels.title"));
        builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        channelsLoading = false;

    }

    /**
     * noResultsShown stays true while the dialog is visible, so repeated calls do not stack
     * dialogs, and the OK button resets it. channelsLoading is cleared either way.
     */
    @Override
    public void showChannelsNoResults()
    {
        if (!noResultsShown)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(Localizer.translate("livetv.wanings.no_channels.message"));
            builder.setTitle(Localizer.translate("livetv.warnings.no_channels.title"));
            builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    noResultsShown = false;
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            noResultsShown = true;
        }
        channelsLoading = false;
    }

    /**
     * Without favourites, the current channel selection is cleared, a deferred live TV tap still
     * opens live TV, and EPG rotation restarts. The error variant below does the same.
     */
    @Override
    public void showFavoriteListNoResults()
    {
        appVariables.setCurrentChannels((ArrayList<cChannel>) null);
        if (pendingLiveTv)
        {
            Intent liveTVActivity = new Intent(Home.this, LiveStreamingActivity.class);
            liveTVActivity.putExtra("getFavorites", false);
            liveTVActivity.putExtra("getChannelList", true);
            startActivityForResult(liveTVActivity, 0);
        }
        pendingLiveTv = false;
        channelsLoading = false;
        restartChannelRefresh();
    }

    @Override
    public void showFavoriteListError()
    {
        appVariables.setCurrentChannels((ArrayList<cChannel>) null);
        if (pendingLiveTv)
        {
            Intent liveTVActivity = new Intent(Home.this, LiveStreamingActivity.class);
            liveTVActivity.putExtra("getFavorites", false);
            liveTVActivity.putExtra("getChannelList", true);
            startActivityForResult(liveTVActivity, 0);
        }
        pendingLiveTv = false;
        channelsLoading = false;
        restartChannelRefresh();
    }

    /**
     * Closes the processing dialog and opens the customer info screen once the data arrives.
     */
    @Override
    public void showGetCustomerInfoOK(cCustomer customer)
    {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        Intent intentC = new Intent(Home.this, CustomerInfo.class);
        startActivityForResult(intentC, 0);
    }

    @Override
    public void showGetCustomerInfroNoResults()
    {

    }

    @Override
    public void showGetCustomerInfoError()
    {

    }

    /**
     * Cancels notification 101 and drops pending clock ticks from the latest handler.
     */
    @Override
    public void onDestroy()
    {
        NotificationManager myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (myNotificationManager != null)
            myNotificationManager.cancel(101);
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replace received intent with new one and process it
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads the comma-separated home channel list and clears epgChannels, so the next rotation
     * rebuilds it for the new IDs. Missing settings or a missing key leave the previous IDs in
     * place.
     */
    private void loadHomeChannelIds(HashMap<String, String> resultItems)
    {
        if (resultItems != null && resultItems.containsKey("ChannelsToShowOnHomeScreenForBoxNext"))
        {
            epgChannels.clear();
            homeChannelIds = resultItems.get("ChannelsToShowOnHomeScreenForBoxNext").split(",");
        }
    }

    /**
     * Stops all periodic work so nothing posts to views while hidden: the clock handler and the
     * three refresher threads. skipIdentifierCheck becomes the inverse of the customer's
     * forced-login flag, so the next resume reloads the customer only when login is forced.
     * Progress dialogs are dismissed because the activities they waited for now cover this one.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        skipIdentifierCheck = !cCustomer.getInstance().getForceLogin();

        handler.removeCallbacksAndMessages(null);
        if (assetRefreshThread != null)
        {
            assetRefreshThread.interrupt();
            assetRefreshThread = null;
        }
        if (channelRefreshThread != null)
        {
            channelRefreshThread.interrupt();
            channelRefreshThread = null;
        }
        if (recommendationRefreshThread != null)
        {
            recommendationRefreshThread.interrupt();
            recommendationRefreshThread = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (radioLoadingDialog != null && radioLoadingDialog.isShowing())
        {
            radioLoadingDialog.dismiss();
            radioLoadingDialog = null;
        }
    }

    /**
     * Restarts the screen each time it returns. Without a network it shows a dialog whose OK
     * finishes the activity; otherwise it runs loadAccountData or the customer load. A
     * userLoggedOut extra sends the user to login instead. The remaining steps reset the entered
     * PIN, start the clock, focus the tiles and restart EPG rotation.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        ConnectivityManager cm = (ConnectivityManager) appVariables.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Home channel IDs come from the stored settings, so rotation can work before fresh
        // settings arrive.
        loadHomeChannelIds(AppState.getInstance().getSettings());
        if (activeNetwork != null)
        {
            if (skipIdentifierCheck)
            {
                loadAccountData();
            }
            else
            {
                // Load the customer by device identifier
                new CustomerLoadTask(getApplicationContext()).execute();
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Localizer.translate("error.nointernet.title"));
            builder.setMessage(Localizer.translate("error.nointernet.message"))
                .setCancelable(false)
                .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        Home.this.finish();
                    }
                });
            AlertDialog alertDialog2 = builder.create();
            alertDialog2.show();
        }

        if (getIntent().getBooleanExtra("userLoggedOut", false))
        {
            Intent intentC = new Intent(Home.this, Login.class);
            startActivity(intentC);
            finish();
            return;
        }

        btnHomeView = (ImageView) findViewById(R.id.btnHome);
        if (btnHomeView != null)
            btnHomeView.setVisibility(View.GONE);

        try
        {
            AppState.getInstance().getEnteredPin().reset();
        }
        catch (Exception e)
        {
        }

        Button backButton = (Button) findViewById(R.id.btnBack);
        if (backButton != null)
        {
            backButton.setTextSize(DisplayHelpers.mapTypeToWidth(getResources().getConfiguration().screenLayout, this));
            backButton.setTextColor(Color.WHITE);
            backButton.setFocusable(false);
        }

        posterView = (ImageView) findViewById(R.id.imgAssetPoster);
        if (posterView != null)
            posterView.setLayoutParams(posterView.getLayoutParams());

        Fragment liveTVFragment = getFragmentManager().findFragmentByTag("liveTv");
        Fragment recordingsFragment = getFragmentManager().findFragmentByTag("npvr");
        Fragment categoriesFragment = getFragmentManager().findFragmentByTag("categories");
        Fragment searchFragment = getFragmentManager().findFragmentByTag("availableScreens");

        // A new PlaybackManager is created only when none of the four tagged fragments is
        // attached.
        if (liveTVFragment == null && recordingsFragment == null && categoriesFragment == null && searchFragment == null)
        {
            appVariables.playbackManager = new PlaybackManager();
        }

        if (header != null)
        {
            // Running the ticker directly updates the clock now and schedules the one-second
            // repeats.
            HeaderClockTicker cf = new HeaderClockTicker();
            cf.run();
        }
        searchBar = new SearchBar(this);

        searchBar = (SearchBar) findViewById(R.id.searchbar);
        // Posted so that focus is requested after the current layout pass.
        mainContentList.post(new Runnable()
        {

            @Override
            public void run()
            {
                mainContentList.requestFocus();
            }
        });
        NotificationManager myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (myNotificationManager != null)
            myNotificationManager.cancel(101);

        // Rotation restarts here because onPause stopped it. When channels are still unknown, the
        // favourite-list callback starts it instead.
        if (channels != null && channels.size() != 0)
            restartChannelRefresh();

        checkNetworkRestriction();

    }

    /**
     * Closes the splash when the activity stops, so it does not stay open if the load chain never
     * reached dismissSplashDialog.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        dismissSplashDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // A launch that is not the task root and carries no extras finishes at once, so a second
        // home screen is not stacked on an existing task.
        if (!isTaskRoot() && extras == null)
        {
            finish();
            return;
        }
        // Only a launch without extras shows the splash; the customer load or onStop dismisses it.
        if (extras == null)
            showSplashDialog();
        if (extras != null && extras.containsKey(getString(R.string.skipCheckByIdentifier)))
            skipIdentifierCheck = extras.getBoolean(getString(R.string.skipCheckByIdentifier));
        SharedPreferences hintPref = getApplicationContext().getSharedPreferences("HINT_STATUS", Context.MODE_PRIVATE);
        hintSeen = hintPref.getBoolean("hintHomeSeen", false);
        handler = new Handler();
        setContentView(R.layout.home);
        rootView = (RelativeLayout) findViewById(R.id.rootRelative);
        promoItems = new ArrayList<cVideoStoreItem>();

        // Set default language to Croatian
        String refreshLanguageForLanguageCode = cCustomer.getInstance().getLanguageCode();
        if (org.apache.commons.lang3.StringUtils.isEmpty(refreshLanguageForLanguageCode))
        {
            refreshLanguageForLanguageCode = "hr";
        }
        Localizer.getInstance().load(getResources(), refreshLanguageForLanguageCode);

        // Fill screens array and create adapter for it
        screens = new ArrayList();
        buildScreens();
        screensAdapter = new ScreensAdapter(Home.this, R.layout.row_screens, screens);

        mainContents = new ArrayList<cMainContent>();
        buildMainContents();
        mainContentAdapter = new MainContentAdapter(Home.this, R.layout.home_item_videostore, mainContents);

        initViews();

        // Assign adapters to UI
        mainContentList.setAdapter(mainContentAdapter);
        mainContentList.setScrollingCacheEnabled(false);

        screensList.setAdapter(screensAdapter);
        screensList.setScrollingCacheEnabled(false);

        // Set up click listeners.
        mainContentList.setOverscrollFooter(null);
        mainContentList.setOverscrollHeader(null);
        mainContentList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // openSection receives the adapter's view type for the clicked row, so the
                // adapter's types must follow the same 0 to 4 numbering as openSection's cases.
                int currentContentType = mainContentAdapter.getItemViewType((int) id);
                openSection(currentContentType);
            }
        });

        // flingMain tells the adapter that a fling is running. When scrolling stops, the flag is
        // cleared and the adapter is redrawn once.
        mainContentList.setOnScrollListener(new AbsHListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsHListView view, int scrollState)
            {
                switch (scrollState)
                {
                    case AbsHListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mainContentAdapter.flingMain)
                        {
                            mainContentAdapter.flingMain = false;
                            mainContentAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AbsHListView.OnScrollListener.SCROLL_STATE_FLING:
                        mainContentAdapter.flingMain = true;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        // Flag 19 makes both lists focusable with visible selectors. Left and right focus point at
        // the list itself, so the D-pad stays in the list while the key listeners move the
        // selection.
        if (AppState.getInstance().getContentFlag() == 19)
        {
            mainContentList.setFocusable(true);
            final int selectedBorder = R.drawable.selector_border;
            mainContentList.setDrawSelectorOnTop(true);
            mainContentList.setSelector(selectedBorder);
            mainContentList.setNextFocusLeftId(mainContentList.getId());
            mainContentList.setNextFocusRightId(mainContentList.getId());
            screensList.setFocusable(true);
            final int selected = R.drawable.selector_background;
            screensList.setSelector(selected);
            screensList.setNextFocusLeftId(screensList.getId());
            screensList.setNextFocusRightId(screensList.getId());

        }
        else
        {
            mainContentList.setSelector(R.color.transparent);
            screensList.setSelector(R.color.transparent);
        }
        try
        {
            // Without a device ID the customer cannot be looked up, so the error dialog is shown.
            if (AppState.getDeviceId() == null || AppState.getDeviceId().isEmpty())
            {
                showErrorAndExit();
            }
            appVariables.setCurrentStreamUrl(AppGlobalVariables.getDeviceClassName(appVariables));
        }
        catch (Exception e)
        {
            showErrorAndExit();
        }
        header = (Header) findViewById(R.id.header);
        header.initHeader();

        searchButton = (ImageView) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (searchBar != null)
                    searchBar.toggleSearchBar();
            }
        });

        // The hint overlay appears until its close button stores hintHomeSeen, and never with flag
        // 19.
        if (AppState.getInstance().getContentFlag() != 19 && hintSeen == false)
        {
            showHintOverlay();
        }
        DisplayHelpers.adjustLayoutScale(this);

    }

    /**
     * KeyListener implementation: up and down are consumed with no action, right scrolls the tile
     * list to its last position and left to its first.
     */
    @Override
    public boolean onKeyDown(View view, Editable content, int i, KeyEvent keyEvent)
    {
        switch (i)
        {
            case KeyEvent.KEYCODE_DPAD_UP:
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mainContentList.smoothScrollToPosition(mainContentList.getCount() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mainContentList.smoothScrollToPosition(0);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent keyEvent)
    {
        return false;
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event)
    {
        return false;
    }

    /**
     * 0 equals InputType.TYPE_NULL.
     */
    @Override
    public int getInputType()
    {
        return 0;
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states)
    {

    }

    /**
     * Covers the whole root layout with the help overlay. Its empty click listener absorbs taps so
     * they do not reach the views beneath. Closing removes the overlay and saves hintHomeSeen,
     * which onCreate reads.
     */
    private void showHintOverlay()
    {
        final LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        final RelativeLayout hintOverlay = (RelativeLayout) inflater.inflate(R.layout.ihelp_home, null, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        hintOverlay.setLayoutParams(params);
        ImageView btnCloseHint = (ImageView) hintOverlay.findViewById(R.id.ihelp_close);

        hintOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        btnCloseHint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rootView.removeView(hintOverlay);
                hintSeen = true;
                SharedPreferences hintPref = getApplicationContext().getSharedPreferences("HINT_STATUS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = hintPref.edit();
                editor.putBoolean("hintHomeSeen", true);
                editor.apply();
            }
        });
        if (AppState.getInstance().getContentFlag() == 19)
        {
            final int selectedBorder = R.drawable.selector_border;
            btnCloseHint.setBackgroundResource(selectedBorder);
        }
        rootView.addView(hintOverlay);
        btnCloseHint.requestFocus();
    }

    /**
     * Autocomplete results feed the search bar, and an empty result clears its suggestions.
     */
    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> suggestions)
    {
        searchBar.updateSuggestions(suggestions);
    }

    @Override
    public void searchByQueryAutoCompleteNoResults()
    {
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteError()
    {

    }

    @Override
    public void showBlockedChannelsGetNoResults()
    {

    }

    @Override
    public void showBlockedChannelsGetError()
    {

    }

    /**
     * Blocked channel IDs are cached in AppState, so loadHomeData skips this request on later
     * loads.
     */
    @Override
    public void BlockedChannelsGetOK(ArrayList<String> blockedChannels)
    {
        if (blockedChannels != null)
            AppState.getInstance().setChannelReferenceIds(blockedChannels);
    }

    /**
     * A profile load error exits through the error dialog.
     */
    @Override
    public void profilesGetError()
    {
        showErrorAndExit();
    }

    /**
     * With no profiles, the user is sent to the first-access PIN screen and this activity closes.
     */
    @Override
    public void profilesGetNoResults()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        Intent intentC = new Intent(Home.this, FirstAccessPin.class);
        startActivity(intentC);
        finish();
    }

    /**
     * Caches the profiles and moves on to the home data requests.
     */
    @Override
    public void profilesGetSuccess(ArrayList<cProfile> resultItems)
    {
        AppState.getInstance().setProfiles(resultItems);
        loadHomeData();
    }

    @Override
    public void contentRatingsGetError()
    {
        showErrorAndExit();
    }

    @Override
    public void contentRatingsGetNoResults()
    {
        showErrorAndExit();
    }

    /**
     * Cached ratings make loadAccountData move on to profiles.
     */
    @Override
    public void contentRatingsGetSuccess(ArrayList<cContentRating> resultItems)
    {
        AppState.getInstance().setContentRatings(resultItems);
        loadAccountData();
    }

    /**
     * Marks channels as loading and requests channels with EPG from six hours before to six hours
     * after the server-shifted time. For example, a shifted time of 14:30 gives the interval 08:30
     * to 20:30, formatted as yyyy-MM-dd HH:mm.
     */
    public void loadChannels()
    {
        channelsLoading = true;
        // Fetch channels with EPG for the interval around the current time
        Calendar cal = Calendar.getInstance();
        cal.setTime(AccountStatus.getInstance().getShiftedTime());
        cal.add(Calendar.HOUR_OF_DAY, -6);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String startTime = sdf.format(cal.getTime());
        cal.setTime(AccountStatus.getInstance().getShiftedTime());
        cal.add(Calendar.HOUR_OF_DAY, 6);
        String endTime = sdf.format(cal.getTime());
        ChannelEpgGetByDateIntervalJson channelEpgGetByDateIntervalTask = new ChannelEpgGetByDateIntervalJson(this, appVariables);
        channelEpgGetByDateIntervalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startTime, endTime);

    }

    @Override
    public void showGetPromoContentNoResults()
    {

    }

    @Override
    public void showGetPromoContentError()
    {

    }

    /**
     * Keeps only items of type "vod" and restarts the asset rotation thread. An empty filtered
     * list returns before any thread starts.
     */
    @Override
    public void GetPromoContentOK(ArrayList<cVideoStoreItem> resultItems)
    {
        promoItems.clear();
        for (int i = 0; i < resultItems.size(); i++)
        {
            if (resultItems.get(i).getType().equals("vod"))
                promoItems.add(resultItems.get(i));
        }

        synchronized (promoItems)
        {
            if (promoItems.size() == 0)
            {
                return;
            }
            try
            {
                if (assetRefreshThread == null)
                {
                    AssetRefresher rc = new AssetRefresher();
                    assetRefreshThread = new Thread(rc);
                    assetRefreshThread.start();
                }
                else
                {
                    assetRefreshThread.interrupt();
                    assetRefreshThread = null;
                    AssetRefresher rc = new AssetRefresher();
                    assetRefreshThread = new Thread(rc);
                    assetRefreshThread.start();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * When showPinForChannel returns false, the details open directly. When it returns true,
     * onPinVerified later receives the same args, and their display key tells it which flow to
     * resume.
     */
    @Override
    public void GetEPGDetailsOK(cEmission currentEpgEmission)
    {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

        HashMap<String, Object> args = new HashMap();
        args.put("epg", currentEpgEmission);
        args.put("display", R.id.homeDisplayEPGDetails);
        cChannel channel = appVariables.findChannelById(currentEpgEmission.getChannelReferenceID());
        if (!PinControlFragment.showPinForChannel(channel, args, R.id.rootRelative, getFragmentManager(), this, appVariables))
        {
            Intent recDetails = new Intent(Home.this, RecordingsDetails.class);
            recDetails.putExtra("cEmission", currentEpgEmission);
            recDetails.putExtra("callerActivity", "recommendTvShow");
            startActivityForResult(recDetails, 0);
            AppState.getInstance().setAttribute("recommendTvShow", nextEpgEmissions);
        }

    }

    @Override
    public void showEPGDetailsNoResults()
    {

    }

    @Override
    public void showEPGDetailsError()
    {

    }

    /**
     * Resumes the flow named by the display key in args: EPG details for the stored emission, or
     * asset details with the promo package IDs. The SVOD-rented flag defaults to false when the
     * customer's value is null.
     */
    @Override
    public void onPinVerified(HashMap<String, Object> args)
    {
        int displayKey = (int) args.get("display");
        switch (displayKey)
        {
            case R.id.homeDisplayEPGDetails:
                cEmission currentEpgEmission = (cEmission) args.get("epg");
                AppState.getInstance().setAttribute("recommendTvShow", nextEpgEmissions);
                Intent recDetails = new Intent(Home.this, RecordingsDetails.class);
                recDetails.putExtra("cEmission", currentEpgEmission);
                recDetails.putExtra("callerActivity", "recommendTvShow");
                startActivityForResult(recDetails, 0);
                break;
            case R.id.homeDisplayAssetDetails:
                cAsset currentAsset = (cAsset) args.get("asset");
                boolean isSvod = cCustomer.getInstance().getCustomerSubscribedToPromoSVOD() != null ? cCustomer.getInstance().getCustomerSubscribedToPromoSVOD() : false;
                Intent assetDetails = new Intent(Home.this, AssetDetails.class);
                assetDetails.putExtra("isInSvodPackage", true);
                assetDetails.putExtra("isSvodPackageRented", isSvod);
                assetDetails.putExtra("assetReferenceId", currentAsset.getReferenceID());
                ArrayList<String> packageItems = new ArrayList();
                for (cVideoStoreItem asset : promoItems)
                {
                    packageItems.add(asset.getExternalID());
                }
                assetDetails.putExtra("assetsInPackage", packageItems);
                startActivityForResult(assetDetails, 0);
                break;
        }

    }

    /**
     * Shows the wrong-PIN message, or the no-rights message for that dialog type; the protected
     * content is not opened.
     */
    @Override
    public void onPinResult(HashMap<String, Object> args, int dialogType)
    {
        String title = Localizer.translate("pin.error.wrong_pin.title");
        String message = Localizer.translate("pin.error.wrong_pin.message");
        switch (dialogType)
        {
            case R.id.profilePinNoRigths:
                title = Localizer.translate("pin.warning.no_rights.title");
                message = Localizer.translate("pin.warning.no_rights.message");
                break;
            default:
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface pinIncorrectDialog, int id)
                {
                    pinIncorrectDialog.dismiss();
                }
            });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-null only while the splash is visible.
     */
    protected Dialog splashDialog;

    /**
     * Clears the geoblocked status set when the splash appeared and closes the splash; it does
     * nothing when appVariables is null. Failures show the general error as a toast.
     */
    protected void dismissSplashDialog()
    {
        try
        {
            if (appVariables == null)
            {
                return;
            }
            AccountStatus.getInstance().setGeoblocked(false);
            if (splashDialog != null)
            {
                splashDialog.dismiss();
                splashDialog = null;
            }
        }
        catch (Exception x)
        {
            String generalErrorMsg = Localizer.translate("error.general.message");
            String messageText = MessageFormat.format(generalErrorMsg, "101");
            Toast.makeText(getBaseContext(), messageText, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Marks the account geoblocked while the splash shows and picks the landscape or portrait
     * splash style from the current orientation. The user cannot cancel the dialog.
     */
    protected void showSplashDialog()
    {
        if (appVariables == null)
        {
            return;
        }
        AccountStatus.getInstance().setGeoblocked(true);
        if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            splashDialog = new Dialog(this, R.style.SplashScreenLandscape);
        else
            splashDialog = new Dialog(this, R.style.SplashScreen);
        splashDialog.setCancelable(false);
        splashDialog.show();
    }

    /**
     * Fills the customer singleton from the SOAP response and derives app state from it. It starts
     * channel loading if none is running, stores the next recording date, current version and
     * critical flag, and records the server time offset from the envelope body. Any exception
     * exits through the error dialog.
     */
    private void handleCustomerResponse(SoapSerializationEnvelope envelope)
    {
        try
        {
            SoapObject response = VectorToSoapObject.GetSoapObject((Vector<SoapObject>) envelope.getResponse());
            cCustomer.getInstance().init(response);
            if (!channelsLoading)
                loadChannels();
            appVariables.onDateChanged(DisplayHelpers.parseDateSoap(response, "NextRecordingAt", (Date) null));
            appVariables.setCurrentSection(cCustomer.getInstance().getLanguageCode());
            AccountStatus.getInstance().setCurrentVersion(cCustomer.getInstance().getCurrentVersion());
            AccountStatus.getInstance().setCritical(cCustomer.getInstance().getCritical());
            DisplayHelpers.recordTimeOffset(DisplayHelpers.parseDateSoap((SoapObject) envelope.bodyIn, "serverTime", (Date) null));
            // A trial that ended before the shifted current time shows a dialog whose OK returns
            // to login.
            if (cCustomer.getInstance().getTrialEnd() != null && cCustomer.getInstance().getTrialEnd().before(AccountStatus.getInstance().getShiftedTime()))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(Localizer.translate("login.error.trial_expired.title"));
                builder.setMessage(Localizer.translate("login.error.trial_expired.message"));
                builder.setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        Home.this.finish();
                        Intent loginActivity = new Intent(Home.this, Login.class);
                        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(loginActivity);
                    }
                });
                builder.create().show();
            }
        }
        catch (Exception e)
        {
            showErrorAndExit();
        }
    }

    /**
     * Collects one upcoming emission per home channel and shows the next one in turn on tile 0.
     * Channels with no upcoming emission are skipped.
     */
    private void rotateNextEpg(Date dateNow)
    {
        try
        {
            if (nextEpgEmissions != null)
                nextEpgEmissions.clear();
            else
                nextEpgEmissions = new ArrayList<cEmission>();
            for (int i = 0; i < epgChannels.size(); i++)
            {
                cEmission current = findUpcomingEmission(epgChannels.get(i).getEpgList(), dateNow);
                if (current != null)
                    nextEpgEmissions.add(current);
            }
            if (nextEpgEmissions == null || nextEpgEmissions.size() == 0)
                return;

            // emissionRotation starts at -1, so the first rotation shows index 0. Each later call
            // moves one step forward and wraps to 0 after the last entry. For example, with three
            // emissions the order is 0, 1, 2, 0. The list is rebuilt on every call, so a shorter
            // list can leave the old index at or past its end, which also wraps to 0.
            if (emissionRotation >= nextEpgEmissions.size() - 1)
                emissionRotation = 0;
            else
                emissionRotation++;
            setCurrentEmission(nextEpgEmissions.get(emissionRotation));
            mainContents.get(0).setNextEpg(nextEpgEmissions.get(emissionRotation));
            mainContentAdapter.notifyDataSetChanged();
            updateFocusLinks();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void setCurrentAsset(cAsset asset)
    {
        currentAsset = asset;
    }

    private void setCurrentEmission(cEmission emission)
    {
        currentEmission = emission;
    }

    private void setCurrentRecommendation(EpgEntry recommendation)
    {
        currentRecommendation = recommendation;
    }

    /**
     * Returns the first emission, in list order, that starts after dateNow, so a programme already
     * running is skipped. At 20:00, entries 19:00 to 20:30 and 20:30 to 21:00 yield the 20:30 one.
     * Returns null when none qualifies.
     */
    private cEmission findUpcomingEmission(List<cEmission> epgList, Date dateNow)
    {
        for (int i = 0; i < epgList.size(); i++)
        {
            if (epgList.get(i).getTimeStart().after(dateNow) && epgList.get(i).getTimeEnd().after(dateNow))
                return epgList.get(i);
        }
        return null;

    }

    /**
     * Prefers the operator setting named VODPromoName plus the customer's language external ID. It
     * falls back to the localized default when settings or that key are missing.
     */
    private String getVideostoreTitle()
    {
        try
        {
            HashMap<String, String> settings = AppState.getInstance().getSettings();
            if (settings != null)
            {
                String videostoreTitle = settings.get("VODPromoName" + cCustomer.getInstance().getLanguageExternalId());
                if (videostoreTitle != null)
                    return videostoreTitle;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return Localizer.translate("home.main.videostore");
    }

    /**
     * Opens the screen for a content type: 4 is my content with purchases and PPV, 1 the promoted
     * asset, 2 recordings, 0 the shown EPG emission's details, which are fetched first, and 3
     * recommendations through the my-content screen.
     */
    public void openSection(int type)
    {
        switch (type)
        {
            case 4:
                Intent myContentActivity = new Intent(Home.this, MyContent.class);
                myContentActivity.putExtra("AssetPurchases", getVideostorePurchases());
                myContentActivity.putExtra("PPVEmissions", getPpvEmissions());
                startActivityForResult(myContentActivity, 0);
                break;
            case 1:
                // Asset details need a non-empty reference ID. A rating that requires a PIN defers
                // opening to onPinVerified, and the promo items' external IDs go along as the
                // package.
                if (!(currentAsset == null || currentAsset.getReferenceID().isEmpty()))
                {
                    HashMap<String, Object> e = new HashMap();
                    e.put("asset", currentAsset);
                    e.put("display", R.id.homeDisplayAssetDetails);

                    if (!PinControlFragment.showPinForRating(currentAsset.getContentRating(), e, R.id.rootRelative, getFragmentManager(), this, appVariables))
                    {
                        Intent assetDetails = new Intent(Home.this, AssetDetails.class);
                        assetDetails.putExtra("assetReferenceId", getCurrentAsset().getReferenceID());
                        assetDetails.putExtra("recommendations", true);
                        ArrayList<String> packageItems = new ArrayList();
                        for (cVideoStoreItem asset : promoItems)
                        {
                            packageItems.add(asset.getExternalID());
                        }
                        assetDetails.putExtra("assetsInPackage", packageItems);
                        startActivityForResult(assetDetails, 0);
                    }
                }
                break;
            case 2:
                Intent recordingsActivity = new Intent(Home.this, Recordings.class);
                startActivityForResult(recordingsActivity, 0);
                break;
            case 0:
                cEmission currentEmission = getCurrentEmission();
                // Details arrive in GetEPGDetailsOK, which runs the channel PIN check.
                if (currentEmission != null)
                    new GetEpgDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appVariables, this, currentEmission.getReferenceID(), currentEmission.getChannelReferenceID());
                break;
            case 3:
                Intent recommendationsActivity = new Intent(Home.this, MyContent.class);
                ArrayList<cAsset> videostorePurchases = new ArrayList();
                ArrayList<cEmission> ppvEmissions = new ArrayList();
                ArrayList<EpgEntry> recommendationItems = getRecommendationList();
                // Recommendations are converted into the two lists the my-content screen takes:
                // entryId 1 becomes an asset and any other value an emission. EpgEntry fields are
                // copied by a fixed mapping, for example genre into the reference ID and imageUrl
                // into the title, which fixes what each field must carry.
                for (int i = 0; i < recommendationItems.size(); i++)
                {
                    if (recommendationItems.get(i).entryId == 1)
                    {
                        // Recommended asset
                        cAsset asset = new cAsset();
                        asset.setReferenceID(recommendationItems.get(i).genre);
                        asset.setTitle(recommendationItems.get(i).imageUrl);
                        asset.setPosterPortrait(recommendationItems.get(i).description);
                        asset.setContentRating(recommendationItems.get(i).channelId); // Used as content rating ID
                        videostorePurchases.add(asset);
                    }
                    else
                    {
                        // Recommended emission
                        cEmission emission = new cEmission();
                        emission.setReferenceID(recommendationItems.get(i).genre);
                        emission.setTimeStart(recommendationItems.get(i).startTime);
                        emission.setTimeEnd(recommendationItems.get(i).endTime);
                        emission.setImagePath(recommendationItems.get(i).description);
                        emission.setTitle(recommendationItems.get(i).imageUrl);
                        emission.setChannelReferenceID(recommendationItems.get(i).subtitle);
                        emission.setChannelName(recommendationItems.get(i).rating);
                        emission.setNpvr(recommendationItems.get(i).isLive);
                        emission.setHistoricEPG(recommendationItems.get(i).isRecorded);
                        emission.setHistoricEPGHours(recommendationItems.get(i).sortOrder);
                        emission.setNPVRIndicator(recommendationItems.get(i).duration);
                        emission.setAdultContent(recommendationItems.get(i).isAdult);
                        ppvEmissions.add(emission);
                    }
                }
                recommendationsActivity.putExtra("AssetPurchases", videostorePurchases);
                recommendationsActivity.putExtra("PPVEmissions", ppvEmissions);
                recommendationsActivity.putExtra("invokedRecommendations", true);
                startActivityForResult(recommendationsActivity, 0);
                break;

        }
    }

}
