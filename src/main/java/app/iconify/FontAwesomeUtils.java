/*
 * Registers the FontAwesome icon set with Iconify and builds the "{key}" placeholders that Iconify
 * expands into glyphs.
 */
package app.iconify;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

public class FontAwesomeUtils {
    public static void initialize() {
        Iconify.with(new FontAwesomeModule());
    }

    public static String toIconString(FontAwesomeIcons fontAwesomeIcons) {
        return wrapKey(fontAwesomeIcons.key());
    }

    // Iconify expands "{key}" in text into the matching icon glyph
    public static String wrapKey(String str) {
        // For example, the key "fa-play" becomes "{fa-play}".
        return String.format("{%s}", new Object[]{str});
    }
}
