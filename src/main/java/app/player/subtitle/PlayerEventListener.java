/*
 * Implements six VOPlayer callback interfaces in one object, so a single instance can be
 * registered for each of them. Each callback only forwards to the BasePlayer controller: buffer
 * position, completion, preparation and an error category. The three-argument b releases the
 * controller, and the three-argument a turns the numeric what and extra codes into one category
 * string before it calls setError. The one-argument b reports completion from the difference of
 * two player values.
 */
package app.player.subtitle;

import com.telvanex.voplayer.VOPlayer;

import app.player.BasePlayer;

/**
 * Listens to the player events and forwards them to the controller,
 * mapping the player errors to error categories.
 */
public class PlayerEventListener
        implements VOPlayer.h,
        VOPlayer.i,
        VOPlayer.k,
        VOPlayer.l,
        VOPlayer.n,
        VOPlayer.o {

    private BasePlayer controller;

    public PlayerEventListener(BasePlayer controller) {
        this.controller = controller;
    }

    @Override
    public void a(VOPlayer mp, int position) {
        controller.onBufferProgress(position);
    }

    @Override
    public boolean b(VOPlayer mp, int what, int extra) {
        // Releases the controller for any what and extra, and returns true.
        controller.release();
        return true;
    }

    @Override
    public void c(VOPlayer mp) {
        controller.onCompleted();
    }

    /**
     * Maps the player error to an error category and reports it to the controller
     */
    @Override
    public boolean a(VOPlayer mp, int what, int extra) {
        // "DEVICE" survives only in the empty-break cases: what 1 with extra -2063335377 or
        // -2063335376, and what 8000 with extra 8001. For example, what 4000 with extra 4002 gives
        // "STREAM", and what 4000 with extra 9 gives "UNKNOWN".
        String errorCode = "DEVICE";
        // Any what value outside 1, 1000, 4000 and 8000 falls to "UNKNOWN", whatever the extra is.
        switch (what) {
            case 1:
                switch (extra) {
                    case -2063335377:
                    case -2063335376:
                        break;
                    default:
                        errorCode = "UNKNOWN";
                        break;
                }
                break;

            case 1000:
                switch (extra) {
                    case 1008:
                    case 1009:
                        errorCode = "PLAYER";
                        break;
                    default:
                        errorCode = "UNKNOWN";
                        break;
                }
                break;

            case 4000:
                switch (extra) {
                    case 4001:
                        errorCode = "NETWORK";
                        break;
                    case 4002:
                        errorCode = "STREAM";
                        break;
                    default:
                        errorCode = "UNKNOWN";
                        break;
                }
                break;

            case 8000:
                switch (extra) {
                    case 8001:
                        break;
                    case 8002:
                        errorCode = "PLAYER";
                        break;
                    default:
                        errorCode = "UNKNOWN";
                        break;
                }
                break;

            default:
                errorCode = "UNKNOWN";
                break;
        }

        controller.setError(errorCode);
        // Returns true for every code pair once setError has been called.
        return true;
    }

    /**
     * Reports completion when less than 5 seconds of the stream remain
     */
    @Override
    public void b(VOPlayer player) {
        try {
            // Fires onCompleted when g() minus f() is at most 5000, with the boundary included.
            // For example, 120000 and 115000 give exactly 5000 and do report completion.
            if (player != null && (player.g() - player.f() <= 5000)) {
                controller.onCompleted();
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void a(VOPlayer player) {
        controller.onPrepared();
    }
}
