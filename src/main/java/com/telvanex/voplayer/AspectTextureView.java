/*
 * Keeps a texture view's padding in step with the video size and the surface size. The video is
 * either fitted inside the view, made to fill it past its edges, or given no padding at all.
 * setSurfaceSize and updateLayout both run one calculation that stores four padding values on
 * opposite sides and passes them to setPadding, so each update changes the view at once. The
 * getters return the same values. The width scale is only stored and is used on the next
 * recalculation.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.view.TextureView;

class AspectTextureView extends TextureView {
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    private int bottomPadding = 0;
    private int topPadding = 0;
    private int leftPadding = 0;
    private int rightPadding = 0;
    private int videoWidth = -1;
    private int videoHeight = -1;
    private float scale = 1.0f;
    private int resizeMode = 0;

    protected AspectTextureView(Context context) {
        super(context);
        // getSurfaceTexture can return null, so the detach from the GL context runs only when a
        // texture already exists.
        if (getSurfaceTexture() != null) {
            getSurfaceTexture().detachFromGLContext();
        }
    }

    protected final int getBottomPadding() {
        return this.bottomPadding;
    }

    protected final void setScale(float scale) {
        this.scale = scale;
    }

    protected final void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // Re-runs the calculation with the stored mode and video size. While no video size has
        // been given these are -1, and nothing changes.
        updateLayout(this.resizeMode, this.videoWidth, this.videoHeight);
    }

    protected final void updateLayout(int resizeMode, int videoWidth, int videoHeight) {
        // Non-positive sizes return before setPadding, so the view keeps its old padding. A
        // resizeMode below 0 keeps the stored mode.
        if (videoWidth > 0 && videoHeight > 0) {
            if (resizeMode >= 0) {
                this.resizeMode = resizeMode;
            }
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            // The scaled width is cut to an int. For example, width 720 with scale 1.185 gives
            // 853.
            int scaledWidth = (int) (((float) this.videoWidth) * this.scale);
            switch (this.resizeMode) {
                case 0:
                    if (this.surfaceWidth * this.videoHeight > this.surfaceHeight * scaledWidth) {
                        this.leftPadding = (this.surfaceWidth - (this.surfaceHeight * scaledWidth) / this.videoHeight) / 2;
                        this.topPadding = 0;
                        this.bottomPadding = this.topPadding;
                        this.rightPadding = this.leftPadding;
                    } else {
                        // This is the letterbox branch of fit mode. For example, surface 1080x1920
                        // and video 1920x1080: 1166400 is not greater than 3686400, so top = (1920
                        // - 607) / 2 = 656.
                        this.topPadding = (this.surfaceHeight - (this.surfaceWidth * this.videoHeight) / scaledWidth) / 2;
                        this.leftPadding = 0;
                        this.rightPadding = this.leftPadding;
                        this.bottomPadding = this.topPadding;
                    }
                    break;
                case 2:
                    // Fill mode reverses the test, so the padding is zero or negative. The value
                    // is computed in double and cut toward zero before halving.
                    if (scaledWidth * this.surfaceHeight > this.surfaceWidth * this.videoHeight) {
                        this.leftPadding = (int) ((double) this.surfaceWidth - (double) this.surfaceHeight * scaledWidth / this.videoHeight) / 2;
                        this.topPadding = 0;
                        this.bottomPadding = this.topPadding;
                        this.rightPadding = this.leftPadding;
                    } else {
                        this.topPadding = (int) ((double) this.surfaceHeight - (double) this.surfaceWidth * this.videoHeight / scaledWidth) / 2;
                        this.leftPadding = 0;
                        this.rightPadding = this.leftPadding;
                        this.bottomPadding = this.topPadding;
                    }
                    break;
                default:
                    // Every other mode clears all padding.
                    this.leftPadding = 0;
                    this.rightPadding = 0;
                    this.topPadding = 0;
                    this.bottomPadding = 0;
                    break;
            }
            // Every accepted update pushes the padding onto the view, zeros included, so no
            // earlier padding stays in place.
            setPadding(this.leftPadding, this.topPadding, this.rightPadding, this.bottomPadding);
        }
    }

    protected final int getTopPadding() {
        return this.topPadding;
    }

    protected final int getLeftPadding() {
        return this.leftPadding;
    }

    protected final int getRightPadding() {
        return this.rightPadding;
    }
}
