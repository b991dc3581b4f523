/*
 * Player that uses a PlayerFragment as its engine and places that fragment in an activity
 * container. Setters store the source, key, license URL and start position, and these are handed
 * to the fragment only inside attachFragment, so they must be set before it runs. A single
 * VOPlayer is held statically for the whole process and is built on the first credentials
 * initialization.
 */
package app.player.subtitle;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.telvanex.voplayer.VOPlayer;

import app.player.BasePlayer;
import app.player.PlayerHost;
import app.player.PlayerStateCallback;

public class VOPlayerView extends BasePlayer {

    /**
     * Created once by initializeWithCredentials and shared by every instance; getPlayer returns
     * null until then.
     */
    private static VOPlayer sharedPlayer;
    private String licenseUrl;
    private Integer startPosition;
    private int index;
    private String sourceUrl;
    private String sourceKey;

    public VOPlayerView(FragmentActivity activity, PlayerHost host) {
        super(activity, host);
    }

    public void attachFragment(Context context, int container, PlayerStateCallback listener) {
        PlayerFragment fragment = new PlayerFragment();
        fragment.setController(this);
        fragment.setAuthCredentials(sourceUrl, sourceKey);
        fragment.setFontPath(licenseUrl);
        fragment.setSubtitleStyle(startPosition);
        fragment.setViewReadyListener(listener);
        fragment.setHost(host);
        // engine points at the fragment as soon as this method returns, but commit only schedules
        // the add, so the fragment's view may not exist yet.
        engine = fragment;
        // Throws ClassCastException unless the context is a FragmentActivity.
        FragmentTransaction transaction = ((FragmentActivity) context)
                .getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment,
                PlayerFragment.class.getSimpleName());
        transaction.commit();
    }

    public void setSource(String sourceUrl, String sourceKey) {
        this.sourceUrl = sourceUrl;
        this.sourceKey = sourceKey;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getIndex() {
        return index;
    }

    VOPlayer getPlayer() {
        return sharedPlayer;
    }

    public static void initializeSdk(Context context, LicenseSetup.ReadyListener listener) {
        LicenseSetup.prepareLicense(context, listener);
    }

    public static void initializeWithCredentials(Context context, String username, String password, LicenseSetup.LicenseResultListener listener) {
        // Later calls skip creation, so only the first caller's context is used to build the
        // VOPlayer.
        if (sharedPlayer == null) {
            sharedPlayer = new VOPlayer(context);
            sharedPlayer.c("Android");
        }
        LicenseSetup.initializeWithCredentials(context, sharedPlayer, username, password, listener);
    }
}
