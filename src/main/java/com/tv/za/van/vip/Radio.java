/*
 * Plays live radio channels full-screen, with a channel list that slides in from the side and
 * hides itself after a period of no use. onCreate takes the channel list from the application
 * object, binds it to a ChannelAdapter and sets up the player view. onResume starts the channel at
 * the stored category index unless channelPlaying says a stream is already running. playChannel
 * starts the stream through StreamHandle with this activity as listener; onPlayItemReady passes
 * the item to the player, and onStateChanged shows or hides the loading bar. A 7-second handler
 * timer slides the list out, and touches, keys, taps and swipes restart that timer or toggle the
 * list. If the activity pauses while the player is active, an ongoing notification is posted, and
 * onResume removes it.
 */
package com.tv.za.van.vip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationCompat;

import com.koushikdutta.ion.Ion;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.Header;
import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.SearchBar;
import com.tv.za.van.customClasses.StreamHandle;

import app.iconify.DisplayHelpers;
import app.player.PlayerListener;
import app.player.subtitle.LicenseSetup;
import app.player.subtitle.VOPlayerView;
import app.playback.PlaybackListener;
import app.recycler.SwipeTouchListener;
import app.ui.AppState;
import app.ui.BaseActivity;
import app.ui.adapter.ChannelAdapter;

import hr.cs.aviion.player.item.PlayerItem;

import java.util.ArrayList;

/**
 * The Radio class allows Live Radio channels to be played with a side bar list.
 */
public class Radio extends BaseActivity implements ISearchByQueryAutoComplete, PlayerListener, PlaybackListener {

    /**
     * Application object that holds the radio channel list and the category index of the selected
     * channel. That index is read on create and resume and written in playChannel.
     */
    private AppGlobalVariables appGlobals;
    /**
     * The same list object is given to the adapter, so a position in the ListView is also an index
     * into this list.
     */
    private ArrayList<cChannel> radioChannels = null;
    private ChannelAdapter adapter = null;
    private ListView listView = null;
    private Header header = null;
    private View headerGradient;
    private SearchBar searchBar = null;
    private RelativeLayout videoPlaceholder;
    private ImageView placeholderLogo;
    private VOPlayerView playerView;
    private ProgressBar loadingBar;
    /**
     * Channel that playChannel actually streams. It stays null when the stored category index is
     * out of range, and then playChannel does nothing but hide the placeholder.
     */
    private cChannel currentChannel = null;
    /**
     * Set true by playChannel. Cleared by a list click, the back button, or a pause while the
     * player is inactive, so that onResume starts playback again only in those cases.
     */
    private boolean channelPlaying;
    /**
     * True once slideOutList has run, false after slideInList. Swipe guards and toggleList read it
     * to choose a direction.
     */
    private boolean listHidden; // Side bar list
    /**
     * Created once, the first time resetHideTimer runs, and then reused. Keeping the same instance
     * lets removeCallbacks find the pending post.
     */
    private Runnable hideRunnable = null;
    private Handler hideHandler = new Handler();
    private Handler clockHandler = null;     // Ticks the clock in the header

    private void setupListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the flag here has no lasting effect on its own, because playChannel
                // sets it back to true once it starts the stream.
                channelPlaying = false;
                currentChannel = radioChannels.get(i);
                // Stores the reference ID of the chosen channel in the shared app state under a
                // resource-string key, then redraws the rows so they can reflect the new
                // selection.
                AppState.getInstance().setAttribute(
                        getResources().getString(R.string.currentChannelPlayingRef),
                        radioChannels.get(i).getReferenceID());
                adapter.notifyDataSetChanged();
                playChannel(i);
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only keys that arrive while the list has focus keep it open. Returning false
                // leaves the key for the list's normal navigation.
                if (listView.isFocused())
                    resetHideTimer();
                return false;
            }
        });

        videoPlaceholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleList();
            }
        });

        // A left swipe hides the list and a right swipe shows it. Each guard skips the swipe if
        // the list is already in that state, so the animation does not replay.
        videoPlaceholder.setOnTouchListener(new SwipeTouchListener() {
            @Override
            public void onSwipeLeft() {
                if (!listHidden)
                    slideOutList();
            }

            @Override
            public void onSwipeRight() {
                if (listHidden)
                    slideInList();
            }
        });

        // When the content flag is 19, the placeholder can take focus, and D-pad left or right
        // toggles the list. Only ACTION_DOWN is consumed; the matching key-up and all other keys
        // fall through.
        if (AppState.getInstance().getContentFlag() == 19) {
            videoPlaceholder.setFocusable(true);
            videoPlaceholder.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            toggleList();

                            return true;
                        }
                    }

                    return false;
                }
            });
        }

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list restarts the hide timer. Returning false lets scrolling
                // and item clicks go ahead as usual.
                resetHideTimer();
                return false;
            }
        });

        // Taps on the frame that holds the player fragment toggle the list as well, so a tap
        // anywhere over the video shows or hides it.
        FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.mediaPlayerHolder);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggleList();
            }
        });
    }

    private void initViews() {
        header = (Header) findViewById(R.id.header);
        header.initHeader();
        headerGradient = findViewById(R.id.header_gradient);
        final Button btnLogout = (Button) findViewById(R.id.btnBack);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                channelPlaying = false;
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.lvRadio);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // With content flag 19, a border selector is drawn over the focused row. Focus moving
        // right stays in the list, and focus moving left goes to the back button. Otherwise the
        // selector is transparent.
        if (AppState.getInstance().getContentFlag() == 19) {
            listView.setDrawSelectorOnTop(true);
            listView.setSelector(R.drawable.selector_border);
            listView.setFocusable(true);
            listView.setNextFocusRightId(listView.getId());
            listView.setNextFocusLeftId(btnLogout.getId());
        } else
            listView.setSelector(R.color.transparent);

        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.initSearchBar();

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Radio.this, Home.class));
            }
        });

        ImageView btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.toggleSearchBar();
            }
        });

        // These views are looked up here because setupListeners attaches handlers to them, so
        // initViews must run before setupListeners, as onCreate does.
        videoPlaceholder = findViewById(R.id.rlVideoPlaceholder);
        placeholderLogo = findViewById(R.id.ivVideoPlaceholderLogo);
    }

    /**
     * Leaves exactly one pending hide post, 7000 ms from now. An existing runnable is removed
     * first, and a new one is created only the first time. Example: a touch at 3 s into the
     * countdown moves the hide to 10 s after that touch.
     */
    private void resetHideTimer() {
        if (hideRunnable != null)
            cancelHideTimer();
        else {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    slideOutList();
                }
            };
        }
        // When this fires, slideOutList hides the list and header and calls cancelHideTimer.
        hideHandler.postDelayed(hideRunnable, 7000);
    }

    private void toggleList() {
        if (listHidden)
            slideInList();
        else
            slideOutList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);

        appGlobals = ((AppGlobalVariables) getApplication());

        radioChannels = appGlobals.getRadioChannels();
        // Guards the lookup. Example: with 4 channels and a stored index of 4, no channel is
        // chosen and currentChannel stays null.
        if (appGlobals.getCategoryIndex() < radioChannels.size()) {
            currentChannel = radioChannels.get(appGlobals.getCategoryIndex());
            AppState.getInstance().setAttribute(
                    getResources().getString(R.string.currentChannelPlayingRef),
                    currentChannel.getReferenceID());
        }

        clockHandler = new Handler();
        initViews();
        setupListeners();
        // Created after initViews, because listView must exist before the adapter is set on it.
        adapter = new ChannelAdapter(this, R.layout.row_radio, radioChannels);
        listView.setAdapter(adapter);
        loadingBar = findViewById(R.id.loadingBar);

        DisplayHelpers.adjustLayoutScale(this);

        playerView = new VOPlayerView(this, null);
        // Without this listener the spinner shown in playChannel is never hidden.
        playerView.addListener(this);
        // A "vcas.server" system property, if set, takes precedence over the server string
        // resource.
        playerView.setSource(
                System.getProperty("vcas.server", getResources().getString(R.string.vcas_server)),
                getResources().getString(R.string.company_name)
        );
        playerView.setLicenseUrl("fonts/arial.ttf");
        playerView.setStartPosition(2);
        playerView.setMode(1);
        playerView.attachFragment(this, R.id.mediaPlayerHolder, null);
        VOPlayerView.initializeSdk(this, new LicenseSetup.ReadyListener() {
            @Override
            public void onResult(boolean success) {
            }
        });
    }

    @Override
    public void onDestroy() {
        // clockHandler always holds the handler of the latest clock tick, so clearing it removes
        // the pending tick that is still queued.
        clockHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // While the player is active, posts an ongoing notification showing the current channel
        // name. Tapping it brings this activity back as single-top. Otherwise channelPlaying is
        // cleared so onResume will restart the stream.
        if (playerView.isActive(1)) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.tv.za.van.NOTIFICATION_RADIO");
            mBuilder.setSmallIcon(R.mipmap.main_icon_foreground);
            mBuilder.setColor(getResources().getColor(R.color.brand_color));
            mBuilder.setContentTitle(getResources().getString(R.string.app_name));
            mBuilder.setContentText(currentChannel != null ? currentChannel.getName() : "");
            mBuilder.setShowWhen(false);

            mBuilder.setOngoing(true);

            Intent notificationIntent = new Intent(this, Radio.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 means a later call with an equal intent returns the same
            // PendingIntent. From API 31 a mutability flag is required.
            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(intent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Notification channels exist only from Android O. Creating one again with the
                // same ID does not change its sound or vibration settings. This one is silent,
                // does not vibrate and is private on the lock screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("com.tv.za.van.NOTIFICATION_RADIO", "Radio", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setSound(null, null);
                    channel.enableVibration(false);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    mNotificationManager.createNotificationChannel(channel);
                }

                // ID 101 is the one onResume cancels, so coming back removes this notification.
                mNotificationManager.notify(101, mBuilder.build());
            }
        } else
            channelPlaying = false;   // Reset Flag For Background

        if (clockHandler != null)
            clockHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        // Runs one tick at once to refresh the clock. The ticker then posts itself again every 6
        // seconds until onPause or onDestroy clears clockHandler.
        if (header != null) {
            ClockTicker ticker = new ClockTicker();
            ticker.run();
        }
        if (searchBar != null) {
            searchBar = new SearchBar(this);
            searchBar = (SearchBar) findViewById(R.id.searchbar);
        }

        // On content flag 19, moves the selection to the first row and gives the list focus for
        // D-pad use.
        if (AppState.getInstance().getContentFlag() == 19) {
            listView.setSelectionAfterHeaderView();
            listView.requestFocus();
        }

        // A list that was hidden before the pause is shown again. slideInList also restarts the
        // hide timer, and the extra reset leaves only one pending hide.
        if (listHidden) {
            slideInList();
            resetHideTimer();
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(101);

        // Restarts playback after a pause while the player was inactive, after a list click, or on
        // first start. currentChannel decides what plays; the index sets the highlighted row and
        // is stored back.
        if (!channelPlaying) {
            playChannel(appGlobals.getCategoryIndex());
        }

        super.onResume();
    }

    @Override
    public void searchByQueryAutoCompleteNoResults() {
        // Called when an autocomplete search finds nothing, so the old suggestions are removed
        // from the search bar.
        searchBar.clearSuggestions();
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> results) {
        // Replaces the search bar's suggestions with the strings the search returned.
        searchBar.updateSuggestions(results);
    }

    @Override
    public void searchByQueryAutoCompleteError() {
        // No action needed for error
    }

    /**
     * Removes any pending hide post without scheduling a new one.
     */
    private void cancelHideTimer() {
        hideHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Animates the side bar out of view.
     */
    public void slideOutList() {
        // Disabling the list and making it invisible stop it from taking clicks while hidden. When
        // the animation ends, focus goes to the placeholder so D-pad keys can reach its toggle
        // handler.
        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        listView.startAnimation(slideOut);
        listView.setEnabled(false);
        listView.setVisibility(View.INVISIBLE);
        listHidden = true;

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoPlaceholder.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        header.setVisibility(View.INVISIBLE);
        headerGradient.setVisibility(View.INVISIBLE);
        cancelHideTimer();
    }

    /**
     * Animates the side bar into view.
     */
    public void slideInList() {
        // Re-enables the list and gives it focus when the animation ends. The header returns with
        // it, and the hide countdown starts again.
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        listView.startAnimation(slideIn);
        listView.setEnabled(true);
        listView.setVisibility(View.VISIBLE);
        listHidden = false;

        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listView.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        header.setVisibility(View.VISIBLE);
        headerGradient.setVisibility(View.VISIBLE);
        resetHideTimer();
    }

    private void playChannel(final int index) {
        try {
            String ext;
            // Shows the placeholder with the channel's background image only if its last three
            // characters are "jpg" or "png". Example: "logo.png" gives "png" and the image loads,
            // while "logo.jpeg" gives "peg" and the placeholder is hidden.
            if (currentChannel != null && currentChannel.getBackgroundImage() != null && !currentChannel.getBackgroundImage().isEmpty()) {
                ext = currentChannel.getBackgroundImage().substring(currentChannel.getBackgroundImage().length() - 3);
                if (ext.equals("jpg") || ext.equals("png")) {
                    Ion.with(placeholderLogo).load(currentChannel.getBackgroundImage());

                    videoPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    videoPlaceholder.setVisibility(View.INVISIBLE);
                }
            } else {
                videoPlaceholder.setVisibility(View.INVISIBLE);
            }

            // The spinner shown here is hidden again by onStateChanged when the player reports
            // PLAYING or a final state.
            if (currentChannel != null) {
                if (loadingBar.getVisibility() != View.VISIBLE)
                    loadingBar.setVisibility(View.VISIBLE);

                appGlobals.setCategoryIndex(index);
                listView.setSelection(index);
                channelPlaying = true;
                // Passes this activity as the PlaybackListener, through which onPlayItemReady
                // later receives the item to play.
                StreamHandle.startLive(PlayerItemFactory.fromChannel(currentChannel), Radio.this);

                resetHideTimer();
            }
        } catch (Exception ex) {
            // Any exception while starting playback is only printed. The activity stays open, and
            // channelPlaying may already be true.
            ex.printStackTrace();
        }
    }

    /**
     * Each run updates the header clock from server time and posts itself again after 6000 ms on a
     * new Handler, which becomes clockHandler.
     */
    class ClockTicker implements Runnable {
        @Override
        public void run() {
            header.setCurrentDateTimeAccordingToServerTime();
            clockHandler = new Handler();
            clockHandler.postDelayed(this, 6000);
        }
    }

    @Override
    public void onPlayItemReady(PlayerItem playerItem) {
        // Skips handing the item to the player view if the activity is already closing.
        if(!isFinishing())
            playerView.setItem(playerItem);
    }

    @Override
    public void onStateChanged(String state) {
        // BUFFERING shows the spinner, PREPARED leaves it unchanged, and playing or any final
        // state hides it. Any other state string is ignored.
        switch (state)
        {
            case "BUFFERING":
                if (loadingBar.getVisibility() != View.VISIBLE)
                    loadingBar.setVisibility(View.VISIBLE);
                break;

            case "PREPARED":
                break;

            case "PLAYING":
            case "PAUSED":
            case "STOPPED":
            case "INTERRUPTED":
            case "ERROR":
                if(loadingBar.getVisibility() == View.VISIBLE)
                    loadingBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Progress updates are not used, since live radio has no seek bar to update.
     */
    @Override
    public void onProgress(long l, long l1, long l2) {

    }
}
