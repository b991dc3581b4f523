package com.telvanex.voplayer;

/**
 * Pairs a style attribute set with a text attribute set for one character; each getter reads
 * straight through to one of the two.
 */
public class VOSubtitleCharAttributes {
    private CharStyleAttributes firstAttributes;
    private CharTextAttributes secondAttributes;

    /**
     * The first three arguments build the style part and the last three the text part, in that
     * order.
     */
    public VOSubtitleCharAttributes(byte firstFlag, int firstValue, byte firstCode, byte secondFlag, int secondValue, char secondChar) {
        firstAttributes = new CharStyleAttributes(firstFlag, firstValue, firstCode);
        secondAttributes = new CharTextAttributes(secondFlag, secondValue, secondChar);
    }

    public int getSecondValue() {
        return secondAttributes.getValue();
    }

    public byte getSecondFlag() {
        return secondAttributes.getFlag();
    }

    public char getSecondChar() {
        return secondAttributes.getChar();
    }

    public int getFirstValue() {
        return firstAttributes.getValue();
    }

    public byte getFirstFlag() {
        return firstAttributes.getFlag();
    }

    public byte getFirstCode() {
        return firstAttributes.getCode();
    }
}
