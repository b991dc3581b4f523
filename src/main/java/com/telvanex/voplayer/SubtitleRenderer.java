/*
 * Turns decoded subtitle entries into something a caller can display. createRenderedSubtitle picks
 * a form by subtype and returns an HTML fragment with an inline style and a CSS class.
 * renderStyledText writes colored, styled text one character at a time straight into a TextView.
 * Image entries go through createImageSubtitle, which cuts a base64 PNG payload out of the markup
 * and places it using origin and extent attributes found by the two precompiled patterns. Unset
 * image position values are held as "-1" strings, so the bottom-placement fallback can be
 * detected. Every method is static and no state is kept between calls.
 */
package com.telvanex.voplayer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SubtitleRenderer {
    /**
     * Flag 32 is Pattern.DOTALL. Groups 1 and 3 capture the x and y values with their % or px
     * unit; for example, tts:origin="10% 80%" gives "10%" and "80%".
     */
    private static final Pattern originPattern = Pattern.compile("tts:origin=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"", 32);
    private static final Pattern extentPattern = Pattern.compile("tts:extent=\"([0.-9.]+(%|px)) ([0.-9.]+(%|px))\"", 32);

    /**
     * Returns null only for a null subtitle. Every subtype gets a non-null result, although image
     * entries may have empty fields.
     */
    protected static RenderedSubtitle createRenderedSubtitle(VOSubtitle subtitle) {
        RenderedSubtitle rendered = null;
        if (subtitle != null) {
            switch (subtitle.getSubType()) {
                case 3:
                    rendered = new RenderedSubtitle();
                    rendered.html = "<div class ='text-sub text-webvtt'>" + subtitle.toParagraphHtml() + "</div>";
                    VOSubtitleSettingsAttributes attributes = subtitle.getSettingsAttributes();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("");
                    StringBuilder stringBuilder2;
                    // The width is the cue size unless the box would run past 100% from its
                    // position, in which case it is cut to 100 - position. For example, position
                    // 60 and size 50 give width 40%.
                    if (attributes.getSize() == 100 || attributes.getPosition() + attributes.getSize() <= 100) {
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("width: ");
                        stringBuilder2.append(attributes.getSize());
                    } else {
                        stringBuilder2 = new StringBuilder();
                        stringBuilder2.append("width: ");
                        stringBuilder2.append(100 - attributes.getPosition());
                    }
                    stringBuilder2.append("%; ");
                    stringBuilder.append(stringBuilder2.toString());
                    // The left offset uses the uncut size and centres the box on the position
                    // value. For example, 60 - 50 / 2 gives left 35%. A size of 100 adds no left
                    // offset.
                    if (attributes.getSize() < 100) {
                        stringBuilder = new StringBuilder(stringBuilder.toString() + "left: " + (attributes.getPosition() - (attributes.getSize() / 2)) + "%; ");
                    }

                    // Alignment codes 0 and 3 align left, codes 2 and 4 align right, and any other
                    // code centres the box as a table with auto margins.
                    switch (attributes.getAlignment()) {
                        case 0:
                        case 3:
                            stringBuilder.append("text-align: left; ");
                            stringBuilder.append("justify-content: flex-start; ");
                            break;
                        case 2:
                        case 4:
                            stringBuilder.append("text-align: right; ");
                            stringBuilder.append("justify-content: flex-end; ");
                            break;
                        default:
                            stringBuilder.append("text-align: center; ");
                            stringBuilder.append("display: table; ");
                            stringBuilder.append("margin: 0 auto; ");
                            break;
                    }
                    rendered.style = stringBuilder.toString();
                    rendered.cssClass = "";
                    break;
                case 4:
                    rendered = createImageSubtitle(subtitle);
                    break;
                case 6:
                    // TTML entries that carry an smpte:image element are shown as images; the
                    // others pass their markup through unchanged.
                    if (subtitle.getText().contains("<smpte:image")) {
                        rendered = createImageSubtitle(subtitle);
                        break;
                    }
                    rendered = new RenderedSubtitle();
                    rendered.html = subtitle.getText();
                    rendered.style = "";
                    rendered.cssClass = "text-sub text-ttml";
                    break;
                default:
                    // Every other subtype is pinned to the bottom, spans the full width and is
                    // centred. The class includes the file id, which gives one class per subtitle
                    // file.
                    rendered = new RenderedSubtitle();
                    rendered.html = subtitle.toParagraphHtml();
                    rendered.style = "text-align:center;top:auto;bottom:0px;width:100%;";
                    rendered.cssClass = "text-sub text-srt text-sub-fileid-" + subtitle.getFileId();
                    break;
            }
        }
        return rendered;
    }

    /**
     * Only subtype 2 produces text. Any other subtype, or null plain text, clears the view, and a
     * null subtitle leaves the view as it is.
     */
    protected static void renderStyledText(VOSubtitle subtitle, TextView subtitleTextView) {
        if (subtitle != null) {
            String text = subtitle.toPlainText();
            if (text != null) {
                if (2 == subtitle.getSubType()) {
                    VOSubtitleCharAttributes[] attributeArray = subtitle.getSubCharArrayAttributes();
                    SpannableString spannable = new SpannableString(text);
                    // j walks the attribute array apart from i, because skipped characters take no
                    // entry. Once the attributes run out, the remaining characters stay unstyled.
                    int j = 0;
                    int i = 0;
                    while (i < text.length()) {
                        // whitespace control characters consume no attribute entry
                        if ((!Character.isWhitespace(text.charAt(i)) || Character.getType(text.charAt(i)) != 15)
                                && attributeArray != null && j < attributeArray.length) {
                            ForegroundColorSpan span;
                            StyleSpan styleSpan;
                            int typeFace = 0;
                            byte transp = attributeArray[j].getFirstFlag();
                            // The first flag sets text opacity: 0 gives alpha 0, 1 gives 255, and
                            // any other value gives 128.
                            int alpha = 128;
                            switch (transp) {
                                case 0:
                                    alpha = 0;
                                    break;
                                case 1:
                                    alpha = 255;
                                    break;
                                default:
                                    break;
                            }
                            int col = attributeArray[j].getFirstValue();
                            // Only the low 24 bits are used as RGB. For example, 0xFF8000 gives
                            // red 255, green 128 and blue 0.
                            span = new ForegroundColorSpan(android.graphics.Color.argb(alpha, (col & 0xFF0000) >> 16, (col & 0x00FF00) >> 8, col & 0x0000FF));
                            spannable.setSpan(span, i, i + 1, 256);
                            // Code bit 2 maps to Typeface.ITALIC (2) and bit 4 adds Typeface.BOLD
                            // (1), so with both bits set the style is 3, bold italic.
                            if ((attributeArray[j].getFirstCode() & 2) == 2) {
                                typeFace |= 2;
                            }
                            if ((attributeArray[j].getFirstCode() & 4) == 4) {
                                typeFace++;
                            }
                            styleSpan = new StyleSpan(typeFace);
                            spannable.setSpan(styleSpan, i, i + 1, 256);
                            // Code bit 8 selects strikethrough and code bit 1 selects underline,
                            // each for this character only.
                            spannable.setSpan((attributeArray[j].getFirstCode() & 8) == 8 ? new StrikethroughSpan() : null, i, i + 1, 256);
                            spannable.setSpan((attributeArray[j].getFirstCode() & 1) == 1 ? new UnderlineSpan() : null, i, i + 1, 256);
                            // The background uses the second flag, value and char of the same
                            // attribute entry.
                            spannable.setSpan(BackgroundSpanFactory.createBackgroundSpan(attributeArray[j].getSecondFlag(), attributeArray[j].getSecondValue(), attributeArray[j].getSecondChar()), i, i + 1, 256);
                            j++;
                        }
                        i++;
                    }
                    // Monospace text, stretched 1.3 times across and with no shadow, is set only
                    // after all spans are in place.
                    subtitleTextView.setTypeface(Typeface.MONOSPACE);
                    subtitleTextView.setTextScaleX(1.3f);
                    subtitleTextView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                    subtitleTextView.setText(spannable);
                    return;
                }
                subtitleTextView.setText(null);
                return;
            }
            subtitleTextView.setText(null);
        }
    }

    /**
     * Returns empty html, style and class when the text has no "ase64" marker or no '>' after it.
     */
    private static RenderedSubtitle createImageSubtitle(VOSubtitle subtitle) {
        RenderedSubtitle rendered = new RenderedSubtitle();
        rendered.html = "";
        rendered.style = "";
        rendered.cssClass = "";
        // Matching "ase64" finds the payload whether the markup says base64 or Base64.
        int startImage = subtitle.getText().indexOf("ase64");
        if (startImage != -1) {
            String imageString = subtitle.getText().substring(startImage);
            int startImageString = imageString.indexOf(">");
            if (startImageString != -1) {
                // The payload runs from the first '>' after the marker to the next '<'. Every
                // character outside the base64 alphabet and whitespace is removed before the
                // payload goes into the PNG data URI.
                rendered.html = "<div><span style=\"vertical-align:bottom; display:inline-block; height: 100%;\"></span><img class=\"text-png\" src=\"data:image/png;base64," + imageString.substring(startImageString + 1).split("<")[0].replaceAll("[^A-Za-z0-9+/=\\s]", "") + "\"></div>";
                ImagePosition position = new ImagePosition();
                // Both patterns search the whole text, not only the part after the payload.
                Matcher extentMatcher = extentPattern.matcher(subtitle.getText());
                if (extentMatcher.find()) {
                    position.width = extentMatcher.group(1);
                    position.height = extentMatcher.group(3);
                }
                Matcher originMatcher = originPattern.matcher(subtitle.getText());
                if (originMatcher.find()) {
                    position.left = originMatcher.group(1);
                    position.top = originMatcher.group(3);
                }
                // All four values stay "-1" only when neither pattern matched, and then the image
                // is pinned to the bottom. If just one pattern matched, the other pair is written
                // out as -1.
                if ("-1".equalsIgnoreCase(position.top) && "-1".equalsIgnoreCase(position.left) && "-1".equalsIgnoreCase(position.width) && "-1".equalsIgnoreCase(position.height)) {
                    rendered.style = "top: auto; bottom: 0px";
                } else {
                    rendered.style = "top: " + position.top + "; left: " + position.left + "; width: " + position.width + "; height: " + position.height;
                }
                rendered.cssClass = "img-smpte";
            }
        }
        return rendered;
    }

    private static final class ImagePosition {
        String left;
        String top;
        String width;
        String height;

        private ImagePosition() {
            // "-1" marks a value not found in the markup; the fallback check in
            // createImageSubtitle compares against it.
            this.top = "-1";
            this.left = "-1";
            this.width = "-1";
            this.height = "-1";
        }
    }

    /**
     * Holds the HTML fragment, the inline CSS and the class names produced for one subtitle.
     */
    protected static final class RenderedSubtitle {
        public String html;
        public String style;
        public String cssClass = "";
    }

    private static final class BackgroundSpanFactory {
        public static BackgroundColorSpan createBackgroundSpan(byte transprency, int color, char alpha) {
            // The background is opaque only when bit 0 of the flag is set. Its alpha is then 255
            // minus the given value, capped at 255; for example, 55 gives 200. Otherwise the alpha
            // is 0 and the background is fully transparent.
            return new BackgroundColorSpan(android.graphics.Color.argb((transprency & 1) == 1 ? 255 - (255 < alpha ? 255 : alpha) : 0, (color & 0xFF0000) >> 16, (color & 0x00FF00) >> 8, color & 0x0000FF));
        }
    }
}
