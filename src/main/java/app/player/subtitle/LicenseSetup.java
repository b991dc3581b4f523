/*
 * Provides two asynchronous checks that each report a boolean through a listener interface.
 * prepareLicense answers at once when VOPlayer.i returns true, and otherwise runs LicenseTask on
 * AsyncTask's default executor. initializeWithCredentials runs CredentialsTask on the thread pool
 * executor, with the user and pass strings passed as task parameters. CredentialsTask hands both
 * strings to the player's b() object and calls its a() only while the shared static initialized
 * flag is false. Its onPostExecute clears that flag again before it reports the result.
 */
package app.player.subtitle;

import android.content.Context;
import android.os.AsyncTask;

import com.telvanex.exceptions.VOException;
import com.telvanex.voplayer.VOPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;

public class LicenseSetup {
    /**
     * Shared by every CredentialsTask. It is set on a background thread just before the a() call
     * and cleared on the main thread in onPostExecute, so a task that starts while another is
     * still running skips that call.
     */
    private static boolean initialized = false;

    public static void prepareLicense(final Context context, final ReadyListener listener) {
        // If VOPlayer.i reports no license, a background task runs the activation and calls the
        // listener once.
        if (!VOPlayer.i(context)) {
            // The listener is called later, on the main thread, from onPostExecute.
            new LicenseTask(context, listener).execute();
        } else {
            listener.onResult(true);
        }
    }

    public static void initializeWithCredentials(Context context, final VOPlayer player, String user, String pass, LicenseResultListener listener) {
        // The varargs user and pass arrive as strings[0] and strings[1] in doInBackground.
        new CredentialsTask(context, player, listener).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                user, pass);
    }

    private static class LicenseTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<Context> contextReference;
        private ReadyListener fragment;

        LicenseTask(Context context, ReadyListener listener) {
            contextReference = new WeakReference<Context>(context);
            fragment = listener;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // If the context has already been collected, VOPlayer.a is not called and the result
            // is false.
            return contextReference.get() != null && VOPlayer.a(contextReference.get(), false, true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // onPostExecute runs on the main thread, so the listener may touch views.
            fragment.onResult(aBoolean);
        }
    }

    private static class CredentialsTask extends AsyncTask<String, Void, Boolean> {

        VOPlayer player;
        LicenseResultListener callback;

        public CredentialsTask(Context context, VOPlayer player, LicenseResultListener callback) {
            this.player = player;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            player.b().a(strings[0]);
            player.b().b(strings[1]);

            try {
                if (!initialized) {
                    initialized = true;
                    player.b().a();
                }
            } catch (VOException e) {
                // A VOException is only printed, and the task still reports true.
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Only an IllegalStateException makes the result depend on the reachability check
                // below.
                return isServerReachable(strings[0]);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Clearing the flag here lets the next task make the a() call again.
            initialized = false;

            // A null callback is allowed, and the result is then dropped.
            if (this.callback != null && aBoolean != null) {
                this.callback.onResult(aBoolean);
            }
        }

        private boolean isServerReachable(String url) {
            try {
                // A name that cannot be resolved throws UnknownHostException, an IOException, and
                // so yields false.
                InetAddress inetAddress = InetAddress.getByName(url);

                // The timeout is given to isReachable in milliseconds.
                int timeout = 5000;
                return inetAddress.isReachable(timeout);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public interface ReadyListener {
        void onResult(boolean success);
    }

    public interface LicenseResultListener {
        void onResult(boolean success);
    }
}
