package com.telvanex.voplayer;

/**
 * A kind and a count shared by the byte and char samples.
 */
public abstract class Sample {
    /**
     * Both are fixed at construction, with no setters and no range checks here.
     */
    private final byte kind;
    private final int count;

    public Sample(byte kind, int count) {
        this.kind = kind;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public byte getKind() {
        return kind;
    }
}
