package support.localization;

import android.content.Context;

import app.ui.Localizer;

import java.util.Locale;

/**
 * The application's localization hook: attached once the base context is set, it loads the
 * translations for the device language (or the default file) so screens shown before the
 * customer's own language is known are translated too.
 */
public class LocalizationAndroid {

    public static void attach(Context context) {
        // The device language is read on each attach, for example "en" for an English locale.
        Localizer.getInstance().load(context.getResources(), Locale.getDefault().getLanguage());
    }
}
