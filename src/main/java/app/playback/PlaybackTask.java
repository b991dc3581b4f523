/*
 * Runs playback checks for one PlayerItem on a background thread and, when they pass, hands the
 * item to the launching activity, which must implement PlaybackListener because it is cast to it.
 * Live and radio items pass account network and geoblocking checks, then per-channel connection,
 * streaming URL and streaming-enabled checks. Pay-per-view channels then fetch EPG details, and
 * GetEPGDetailsOK decides whether to play. On-demand types get only the two account checks. Each
 * failed check reports its message through PlaybackErrors and stops the flow.
 */
package app.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import app.ui.Localizer;
import app.ui.NetworkUtil;

import com.valbenor.databaseClasses.cChannel;
import com.valbenor.databaseClasses.cEmission;
import com.tv.za.van.async.GetEpgDetails;
import com.tv.za.van.async.IGetEpgDetails;
import com.tv.za.van.vip.AppGlobalVariables;

import hr.cs.aviion.player.item.PlayerItem;

public final class PlaybackTask extends AsyncTask<Void, Void, Void> implements IGetEpgDetails {

    final PlayerItem item;
    Activity activity;

    public PlaybackTask(PlayerItem item, Activity activity) {
        this.item = item;
        this.activity = activity;
    }


    @Override
    public Void doInBackground(Void... voids) {
        // Type strings match exactly and are case-sensitive; any other value, for example "VOD",
        // matches no case, so nothing plays and no error is shown.
        switch (item.getType()) {
            case "live":
            case "radio": {
                startLivePlayback();
                break;
            }
            case "historicEPG":
            case "nPVR":
            case "startOver":
            case "TVOD":
            case "SVOD":
            case "vodTrailer": {
                startOnDemandPlayback();
                break;
            }
        }
        return null;
    }

    private void startLivePlayback() {
        // Account-wide checks come first, so their messages take precedence over any
        // channel-specific one.
        if (!AccountStatus.getInstance().isNetworkAllowed(activity)) {
            PlaybackErrors.show(activity, "network connection error");
            return;
        }

        if (!AccountStatus.getInstance().isGeoblockingAllowed()) {
            PlaybackErrors.show(activity, "geo blocking error");
            return;
        }

        AppGlobalVariables globals = (AppGlobalVariables) activity.getApplication();
        cChannel channel = globals.findChannelById(item.getId());

        boolean canPlay;

        // canPlay becomes true if either connection check passes; for example, a channel disabled
        // on 3G still plays while the device is on Wi-Fi and the channel allows Wi-Fi.
        if (AccountStatus.getInstance().isChannelAllowedOnWifi(globals, item.getId(), activity)) {
            canPlay = true;
        } else {
            canPlay = false;
        }

        if (AccountStatus.getInstance().isChannelAllowedOn3g(globals, item.getId(), activity)) {
            canPlay = true;
        }

        if (!canPlay) {
            // Only when both fail is an error shown, naming the connection in use.
            PlaybackErrors.show(activity, new NetworkUtil().isWifiConnected(activity) ? "wifi is not enabled" : "3g is not enabled");
            return;
        }

        // The URL is checked before the enabled flag, so a channel with an empty URL and streaming
        // disabled reports the URL message.
        if (channel.getStreamingURL().isEmpty()) {
            PlaybackErrors.show(activity, "streaming url is empty");
            return;
        }

        if (!channel.getEnabledStreaming()) {
            PlaybackErrors.show(activity, "streaming is not enabled");
            return;
        }

        if (!channel.getIsPPVChannel()) {
            // play immediately, not pay per view
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((PlaybackListener)activity).onPlayItemReady(item);
                }
            });

        } else {
            // This task is passed as the IGetEpgDetails callback, so the result comes back through
            // GetEPGDetailsOK or one of the two error methods below.
            new GetEpgDetails().execute(globals, this, channel.getCurrentProgrammeReferenceID(), channel.getReferenceID());
        }
    }

    private void startOnDemandPlayback() {
        if (!AccountStatus.getInstance().isNetworkAllowed(activity)) {
            PlaybackErrors.show(activity, "network connection error");
            return;
        }

        if (!AccountStatus.getInstance().isGeoblockingAllowed()) {
            PlaybackErrors.show(activity, "geo blocking error");
            return;
        }

        // On-demand items skip the per-channel connection and stream checks and are handed over
        // right away.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((PlaybackListener)activity).onPlayItemReady(item);
            }
        });
    }

    @Override
    public void GetEPGDetailsOK(cEmission emission) {
        // Plays only when the emission is both a pay-per-view event and bought; unlike the other
        // paths, the listener is called directly here, not through runOnUiThread.
        if (emission.getIsBought() && emission.getIsPPVEvent()) {

            ((PlaybackListener)activity).onPlayItemReady(item);

        } else {
            //show error message (this is PPV channel)
            new AlertDialog.Builder(activity)
                    .setTitle(Localizer.translate("ppv.title"))
                    .setMessage(Localizer.translate("ppv.message"))
                    .setPositiveButton(Localizer.translate("common.button.ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void showEPGDetailsError() {

    }

    @Override
    public void showEPGDetailsNoResults() {

    }
}
