/*
 * Holds one subtitle item: its text, optional per-character attributes and a format code, with
 * helpers that turn the text into HTML or plain text. The constructors set the type to 0, and
 * getSettingsAttributes returns a value only when that type is 3 or 5.
 */
package com.telvanex.voplayer;

import android.text.Html;

import java.io.UnsupportedEncodingException;

public class VOSubtitle {
    private static final String TAG = "VOSubtitle";
    private int mSubType;
    private String mText;
    private int mFileId;
    private int mSubtitleFormat;
    private VOSubtitleCharAttributes[] mSubCharArrayAttributes;
    private VOSubtitleSettingsAttributes mSubSettingsAttributes;
    private boolean mbMustBeDisplayed;
    private String mTtmlStylingBuffer;
    private byte[] mRAWText;

    public VOSubtitle(String text) {
        mText = text;
        mSubType = 0;
        mFileId = 0;
        mSubtitleFormat = 0;
        mSubCharArrayAttributes = null;
        mSubSettingsAttributes = null;
        mbMustBeDisplayed = false;
        mTtmlStylingBuffer = null;
    }

    /**
     * mFileId is not assigned here and keeps its default of 0.
     */
    public VOSubtitle(String text, VOSubtitleCharAttributes[] subCharArrayAttributes, int subtitleFormat) {
        mText = text;
        mSubType = 0;
        mSubtitleFormat = subtitleFormat;
        mSubCharArrayAttributes = subCharArrayAttributes;
        mSubSettingsAttributes = null;
        mbMustBeDisplayed = false;
        mTtmlStylingBuffer = null;
    }

    /**
     * If the charset name is unknown, new String throws before the assignment, so the previous
     * text stays.
     */
    public void setText(byte[] text, String encoding) throws UnsupportedEncodingException {
        mText = new String(text, encoding);
    }

    public VOSubtitleCharAttributes[] getSubCharArrayAttributes() {
        return mSubCharArrayAttributes;
    }

    public int getFileId() {
        return mFileId;
    }

    public int getSubtitleFormat() {
        return mSubtitleFormat;
    }

    public byte[] getRawText() {
        return mRAWText;
    }

    public VOSubtitleSettingsAttributes getSettingsAttributes() {
        // Settings attributes are only provided for subtitle types 3 and 5
        if (mSubType != 3 && mSubType != 5)
            return null;
        if (mSubSettingsAttributes != null) {
            return mSubSettingsAttributes;
        }
        return null;
    }

    public String getText() {
        return mText;
    }

    public String toParagraphHtml() {
        // CRLF is replaced first so that it becomes one <br> rather than two; "a\r\nb" gives
        // <p>a<br>b</p>.
        String textAsHtml = mText
                .replaceAll("\r\n", "<br>")
                .replaceAll("\n", "<br>")
                .replaceAll("\r", "<br>");
        return "<p>" + textAsHtml + "</p>";
    }

    public String toPlainText() {
        // Spaces become &nbsp; so that runs of spaces survive the whitespace collapsing in
        // Html.fromHtml, newlines become <br /> line breaks, and toString drops the markup.
        String textAsHtml =
                mText
                        .replace(" ", "&nbsp;")
                        .replace("\n", "<br />");
        return Html.fromHtml(textAsHtml).toString();
    }

    public String getTtmlStylingBuffer() {
        // Removes every CR and LF character so the buffer comes back as a single line; a null
        // buffer is returned as null.
        return mTtmlStylingBuffer != null ? mTtmlStylingBuffer
                .replaceAll("\r\n", "")
                .replaceAll("\r", "")
                .replaceAll("\n", "")
                .replaceAll("\"", "\\\"")
                : mTtmlStylingBuffer;
    }

    public int getSubType() {
        return mSubType;
    }
}
