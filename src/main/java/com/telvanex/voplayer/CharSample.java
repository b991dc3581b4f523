/*
 * Holds one char value next to the two values given to Sample; the getKind and getCount overrides
 * return the base-class results unchanged.
 */
package com.telvanex.voplayer;

public final class CharSample extends Sample {
    private char marker;

    public CharSample(byte trackIndex, int markerCount, char value) {
        super(trackIndex, markerCount);
        this.marker = value;
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final byte getKind() {
        return super.getKind();
    }

    public final char getMarker() {
        return this.marker;
    }
}
