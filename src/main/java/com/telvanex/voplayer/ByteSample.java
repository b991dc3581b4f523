/*
 * Holds one byte value next to the two values given to Sample; the getKind and getCount overrides
 * return the base-class values unchanged.
 */
package com.telvanex.voplayer;

public final class ByteSample extends Sample {
    private byte tag;

    public ByteSample(byte tag1, int tag2, byte tag3) {
        super(tag1, tag2);
        this.tag = tag3;
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final byte getKind() {
        return super.getKind();
    }

    public final byte getTag() {
        return this.tag;
    }
}
