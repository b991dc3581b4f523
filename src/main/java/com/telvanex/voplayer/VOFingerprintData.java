package com.telvanex.voplayer;

import java.nio.ByteBuffer;

/**
 * Defines the holder of fingerprint sample data
 */
class VOFingerprintData {

    /** Log tag */
    private static final String TAG = "VOFingerprintData";
    /** Buffer containing fingerprint sample */
    private ByteBuffer mBuffer = null;
    /** Buffer data size */
    private int mBufferSize = 0;

    /** Frame width */
    private int mWidth = 0;
    /** Frame height */
    private int mHeight = 0;
    /** Top position in percent */
    private int mTopPercent = 0;
    /** Left position in percent */
    private int mLeftPercent = 0;

    /**
     * Constructor
     */
    protected VOFingerprintData() {
    }

    /**
     * Get VOFingerprintDataBuffer
     * @return buffer
     */
    protected final ByteBuffer getBuffer() {
        return this.mBuffer;
    }

    /**
     * Set VOFingerprintDataBuffer
     * @param buffer sample buffer
     * @param size  sample buffer size
     */
    protected final void setBuffer(final ByteBuffer buffer, final int size) {
        this.mBuffer = buffer;
        this.mBufferSize = size;
    }

    /**
     * Get fingerprint width
     * @return mWidth.
     */
    protected final int getWidth() {
        return this.mWidth;
    }

    /**
     * Get fingerprint height
     * @return mHeight.
     */
    protected final int getHeight() {
        return this.mHeight;
    }

    /**
     * Get fingerprint top position in percent
     * @return mTopPercent.
     */
    protected final int getTopPercent() {
        return this.mTopPercent;
    }

    /**
     * Get fingerprint left position in percent
     * @return mLeftPercent.
     */
    protected final int getLeftPercent() {
        return this.mLeftPercent;
    }

}
