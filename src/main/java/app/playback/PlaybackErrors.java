package app.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the user why an item cannot start. Callable from any thread: the dialog is shown on the
 * activity's UI thread, and not at all once the activity is finishing.
 */
public final class PlaybackErrors {

    public static void show(final Activity activity, final String message) {
        // Runs at once when already on the UI thread; otherwise it is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may begin finishing after the post. A dialog on a window that is
                // going away can fail to show, so nothing is shown.
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
