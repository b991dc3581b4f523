/*
 * Bundles two attribute records and exposes their fields through getters. One record is built from
 * a flag, an int and a byte code, the other from a flag, an int and a char.
 */
package com.telvanex.voplayer;

public class VOSubtitleCharAttributes {
    private ByteSample firstAttributes;
    private CharSample secondAttributes;

    public VOSubtitleCharAttributes(byte firstFlag, int firstValue, byte firstCode, byte secondFlag, int secondValue, char secondChar) {
        firstAttributes = new ByteSample(firstFlag, firstValue, firstCode);
        secondAttributes = new CharSample(secondFlag, secondValue, secondChar);
    }

    public int getSecondValue() {
        // The getters map value to getCount, flag to getKind, and the code or char to getTag or
        // getMarker.
        return secondAttributes.getCount();
    }

    public byte getSecondFlag() {
        return secondAttributes.getKind();
    }

    public char getSecondChar() {
        return secondAttributes.getMarker();
    }

    public int getFirstValue() {
        return firstAttributes.getCount();
    }

    public byte getFirstFlag() {
        return firstAttributes.getKind();
    }

    public byte getFirstCode() {
        return firstAttributes.getTag();
    }
}
