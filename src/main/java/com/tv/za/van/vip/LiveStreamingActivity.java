/*
 * Hosts live TV playback. onCreate builds a VOPlayerView, attaches it to the player holder, and
 * adds a LiveTvFragment tagged "liveTv" plus a PlaybackControlFragment registered as a player
 * listener. When the launching intent carries an "EPG" emission, the fragment gets startStreaming
 * false, the emission's channel becomes the current channel, and a player item built from the
 * emission goes to StreamHandle.startVod; the item reaches the player through onPlayItemReady.
 * Back handling, emission updates and search-suggestion callbacks all find fragments by the tags
 * "pinPopup", "epgDetails" and "liveTv", and they route work to the one on top.
 */
package com.tv.za.van.vip;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import app.player.subtitle.VOPlayerView;
import app.playback.PlaybackListener;
import app.ui.BaseActivity;

import com.valbenor.android.vip.R;
import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.ISearchByQueryAutoComplete;
import com.tv.za.van.customClasses.PlayerItemFactory;
import com.tv.za.van.customClasses.StreamHandle;

import hr.cs.aviion.player.item.PlayerItem;

import java.util.ArrayList;

/**
 * Acts as the sink for autocomplete results, emission updates from EpgDetailsFragment and
 * play-item readiness, and forwards each to the fragment or player it concerns.
 */
public class LiveStreamingActivity extends BaseActivity implements ISearchByQueryAutoComplete, EpgDetailsFragment.EmissionUpdateListener, PlaybackListener {

    /**
     * Stays null until onCreate creates it; onResume guards against null, but onPlayItemReady does
     * not.
     */
    private VOPlayerView streamPlayer;

    /**
     * Removes the topmost fragment (pin popup, EPG details or live TV)
     */
    private void removeTopFragment(){
        // Lookup order sets priority: the pin popup wins if present, then EPG details over live
        // TV, then live TV itself.
        try {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment currentFragment = fragmentManager.findFragmentByTag("pinPopup");

            if(currentFragment == null) {
                LiveTvFragment liveTvFragment = (LiveTvFragment) fragmentManager.findFragmentByTag("liveTv");
                if(liveTvFragment != null) {
                    currentFragment = (EpgDetailsFragment) fragmentManager.findFragmentByTag("epgDetails");
                    if(currentFragment != null) {
                        // EPG details sit over the live TV fragment, so removing them first makes
                        // the live TV root layout visible again.
                        liveTvFragment.getRootLayout().setVisibility(View.VISIBLE);
                    }else {
                        currentFragment = liveTvFragment;
                    }

                }
            }
            fragmentManager.beginTransaction().remove(currentFragment).commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Method for detecting current fragment by its tag
     * @return current fragment
     */
    private Fragment findCurrentFragment(){

        // Checks "epgDetails" before "liveTv" because details overlay live TV, so the search bar
        // of the visible fragment is chosen; returns null when neither tag is attached.
        FragmentManager fragmentManager = getFragmentManager();

        Fragment currentFragment = fragmentManager.findFragmentByTag("epgDetails");

        if(currentFragment != null){
            return currentFragment;
        }

        currentFragment = fragmentManager.findFragmentByTag("liveTv");
        if(currentFragment != null){
            return currentFragment;
        }

        return null;
    }

    /**
     * Passes the channel and emission to the live TV fragment
     * @param channel selected channel
     * @param currentlyPlaying emission
     */
    @Override
    public void onEmissionUpdated(cChannel channel, cEmission currentlyPlaying){
        try {
            // Only the live TV fragment receives the update; when it is not attached, the update
            // is dropped silently.
            LiveTvFragment currentFragment = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
            if(currentFragment != null){
                currentFragment.updateEmissionFlags(channel,currentlyPlaying);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            LiveTvFragment currentFragment = (LiveTvFragment) getFragmentManager().findFragmentByTag("liveTv");
            // When live TV is missing or its startStreaming field is true, back is handled here:
            // the back stack is popped, the top fragment is removed directly, and the activity
            // finishes once no back-stack entries remain. In every other case the default back
            // handling runs.
            if (currentFragment == null || currentFragment.startStreaming) {
                getFragmentManager().popBackStack();
                removeTopFragment();
                if (getFragmentManager().getBackStackEntryCount() == 0) {

                    finish();
                }
            } else {
                super.onBackPressed();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives the intent extras in place of savedInstanceState.
        super.onCreate(getIntent().getExtras());

        setContentView(R.layout.live_streaming_activity);

        //initialize api player

        streamPlayer = new VOPlayerView(this,null);
        // The system property "vcas.server" overrides the server address, and the string resource
        // is used only when that property is unset.
        streamPlayer.setSource(System.getProperty("vcas.server", getResources().getString(R.string.vcas_server)), getResources().getString(R.string.company_name));
        streamPlayer.setLicenseUrl("fonts/arial.ttf");
        streamPlayer.setStartPosition(2);

        // The player must be attached to its holder before the control fragments below are given
        // it.
        streamPlayer.attachFragment(this,R.id.mediaPlayerHolder,null);

        LiveTvFragment liveTvFragment = new LiveTvFragment();
        Bundle epgBundle = getIntent().getExtras();

        // An "EPG" extra means a specific emission was chosen, and it is played as VOD here;
        // without it, the else branch sets live TV up for streaming from the home screen.
        if (epgBundle != null && epgBundle.containsKey("EPG")) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            // Both flags are false on this path; onBackPressed later reads the fragment's
            // startStreaming field to choose between popping fragments itself and the default back
            // handling.
            args.putBoolean("invokedFromHomeScreen", false);
            args.putBoolean("startStreaming", false);

            // The flag is put into the arguments only when the intent sets it to true; otherwise
            // the key is left out altogether.
            if(getIntent().getBooleanExtra("playCurrentEmissionFromBegining",false)){
                args.putBoolean("playCurrentEmissionFromBegining",true);
            }

            liveTvFragment.setArguments(args);

            transaction.add(R.id.liveTvBlank, liveTvFragment, "liveTv");
            transaction.commit();

            // The controls fragment both holds the player and listens to it, so it can drive
            // playback and react to player events.
            PlaybackControlFragment controlsFragment = new PlaybackControlFragment();
            controlsFragment.setPlayer(streamPlayer);
            streamPlayer.addListener(controlsFragment);

            getFragmentManager().beginTransaction().add(R.id.playbackControlsHolder,controlsFragment, PlaybackControlFragment.class.getSimpleName()).commit();

            cEmission emission = (cEmission) epgBundle.getSerializable("EPG");

            cChannel currentChannel = null;
            // Linear search for the channel whose reference ID matches the emission's, taking the
            // first match. With no match, the fragment's channel and the global channel index are
            // left unchanged.
            for (cChannel ch : appVariables.getAllChannels()) {
                if (ch.getReferenceID().equals(emission.getChannelReferenceID())) {
                    currentChannel = ch;
                    break;
                }
            }
            if (currentChannel != null) {
                liveTvFragment.setCurrentChannel(currentChannel);
                appVariables.setChannelIndex(appVariables.indexOfChannel(currentChannel.getReferenceID()));
            }

            // The item starts at position 0, is stored as the current player item, and goes to
            // startVod with this activity as its PlaybackListener, whose onPlayItemReady gives the
            // item to the player.
            PlayerItem item = PlayerItemFactory.fromEmission(emission);
            item.setStartPosition(0);

            appVariables.setCurrentPlayerItem(item);
            StreamHandle.startVod(item, this);
        } else {

            try {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle args = new Bundle();
                // The home-screen path sets both flags to true and starts no item here. Any
                // exception during fragment setup is caught and swallowed, so the screen can open
                // without its fragments.
                args.putBoolean("invokedFromHomeScreen", true);
                args.putBoolean("startStreaming", true);

                if(getIntent().getBooleanExtra("playCurrentEmissionFromBegining",false)){
                    args.putBoolean("playCurrentEmissionFromBegining",true);
                }

                liveTvFragment.setArguments(args);

                transaction.add(R.id.liveTvBlank, liveTvFragment, "liveTv");
                transaction.commit();

                //attach controls

                PlaybackControlFragment controlsFragment = new PlaybackControlFragment();
                controlsFragment.setPlayer(streamPlayer);
                streamPlayer.addListener(controlsFragment);

                getFragmentManager().beginTransaction().add(R.id.playbackControlsHolder,controlsFragment, PlaybackControlFragment.class.getSimpleName()).commit();
            }catch(Exception ex){
                //fragment setup errors are ignored
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveTvFragment ltvF = (LiveTvFragment) getFragmentManager()
                .findFragmentByTag("liveTv");

        // Work on resume happens only while live TV is attached: the channel highlights and the
        // adapter are refreshed, so channel state changed elsewhere is shown again.
        if(ltvF != null) {
            ltvF.refreshChannelHighlights();
            ltvF.getChannelAdapter().notifyDataSetChanged();

            // Resumes playback when the player reports any state other than "PLAYING"; a null
            // state leaves the player alone.
            if(streamPlayer!=null&&streamPlayer.getState()!=null&&!streamPlayer.getState().equals("PLAYING"))
            { streamPlayer.play();
            }
        }
    }


    /**
     * Autocomplete errors are ignored, so the current suggestions stay as they are.
     */
    @Override
    public void searchByQueryAutoCompleteError() {
        //skip
    }

    /**
     * Called when search by query return 0 results
     */
    @Override
    public void searchByQueryAutoCompleteNoResults() {
        //clear query suggestions
        Fragment currentFragment = findCurrentFragment();

        // Whichever search bar findCurrentFragment picks (EPG details first, then live TV) is
        // cleared; with neither attached, nothing happens.
        if(currentFragment != null){
            if(currentFragment.getTag().equals("liveTv")){
                ((LiveTvFragment)currentFragment).getSearchBar().clearSuggestions();
            }else{
                if(currentFragment.getTag().equals("epgDetails")){
                    ((EpgDetailsFragment)currentFragment).getSearchBar().clearSuggestions();
                }
            }
        }
    }

    @Override
    public void searchByQueryAutoCompleteOK(ArrayList<String> queryList) {
        // Suggestions go only to the search bar on top, chosen the same way as in the no-results
        // case.
        Fragment currentFragment = findCurrentFragment();

        if(currentFragment != null){
            if(currentFragment.getTag().equals("liveTv")){
                (( LiveTvFragment )currentFragment).getSearchBar().updateSuggestions(queryList);
            }else{
                if(currentFragment.getTag().equals("epgDetails")){
                    (( EpgDetailsFragment )currentFragment).getSearchBar().updateSuggestions(queryList);
                }
            }
        }
    }

    @Override
    public void onPlayItemReady(PlayerItem item) {
        // An item that arrives while the activity is finishing is dropped instead of being given
        // to the player.
        if (!isFinishing()) {
            streamPlayer.setItem(item);
        }
    }
}
