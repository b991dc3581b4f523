/*
 * Shows an image subtitle in a text view. render cuts the base64 payload out of the cue text and
 * decodes it to a bitmap. It then shrinks the bitmap to the surface width, keeping its aspect
 * ratio, and sets it as an image span. Anything that does not decode clears the view.
 */
package app.player.subtitle.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.TextView;

import com.telvanex.voplayer.VOSubtitle;
import com.telvanex.voplayer.VOSurfaceView;

/**
 * Shows image subtitles (type 4: a base64 PNG inside the cue's markup) in the subtitle text view,
 * scaled down to the width of the video surface.
 */
public final class SubtitleRenderer {

    public static void render(VOSurfaceView surfaceView, VOSubtitle subtitle, TextView subtitleView) {
        Bitmap bitmap = null;
        String markup = subtitle.getText();
        // A null cue text is treated like text without "base64", so the view ends up cleared.
        int start = markup != null ? markup.indexOf("base64") : -1;
        if (start != -1) {
            String image = markup.substring(start);
            // the data follows "base64," in a data URI, or the tag's ">" in TTML markup
            int dataStart = image.indexOf('>');
            int comma = image.indexOf(',');
            // Whichever of the comma or '>' comes first marks where the payload starts; the
            // payload then runs to the next '<' or double quote.
            if (comma != -1 && (dataStart == -1 || comma < dataStart)) {
                dataStart = comma;
            }
            if (dataStart != -1) {
                String data = image.substring(dataStart + 1).split("[<\"]")[0].trim();
                try {
                    byte[] png = Base64.decode(data, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, which falls
                    // through to clearing the view, as does malformed base64 caught below.
                    bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap == null) {
            subtitleView.setText(null);
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (surfaceView != null && surfaceView.getWidth() > 0 && width > surfaceView.getWidth()) {
            // Height is scaled before width is overwritten because it needs the original width: a
            // 1920×200 bitmap on a 960-pixel surface becomes 960×100.
            height = height * surfaceView.getWidth() / width;
            width = surfaceView.getWidth();
        }
        BitmapDrawable drawable = new BitmapDrawable(subtitleView.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        SpannableString text = new SpannableString(" ");
        text.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subtitleView.setText(text);
    }
}
