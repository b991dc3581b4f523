/*
 * Keeps a native video rectangle in step with this SurfaceView's on-screen position through native
 * methods. The surface callbacks set the rectangle to the view's screen bounds and the black
 * screen policy to 1. The previous policy is saved when the surface is created and restored,
 * together with screen mode 0, when it is destroyed. updateVideoLayout picks a ratio mode from the
 * stored aspect ratio, then sizes the rectangle by screen mode: fit, stretch, crop, or full view
 * for other values.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class VOSurfaceViewAmlogic extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Screen origin and view size in pixels, refreshed by updateScreenRect.
     */
    private int screenY = 0;
    private int screenX = 0;
    private int width = 0;
    private int height = 0;
    private int screenMode = 0;
    /**
     * Pixel aspect ratio applied to the video width; it is 1.0 until setAspectRatio is called.
     */
    private float aspectRatio = 1.0F;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int ratioMode = 0;
    /**
     * Native policy saved when the surface is created and restored when it is destroyed.
     */
    int blackScreenPolicy = 0;

    protected VOSurfaceViewAmlogic(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.getHolder().addCallback(this);
    }

    private native int _get_black_screen_policy();

    private native void _set_black_screen_policy(int mode);

    private native void _set_screen_mode(int mode);

    private native void _set_virtual_position(int x, int y, int hSize, int vSize);

    /**
     * The drawing rect is offset by the view's on-screen location, so the native rectangle matches
     * where the view appears.
     */
    private void updateScreenRect() {
        Rect rect = new Rect();
        this.getDrawingRect(rect);
        int[] frame = new int[2];
        this.getLocationOnScreen(frame);

        this.screenX = rect.left + frame[0];
        this.screenY = rect.top + frame[1];
        this.width = rect.width();
        this.height = rect.height();
    }

    private void applyPosition() {
        this.updateScreenRect();
        this._set_virtual_position(this.screenX, this.screenY, this.width, this.height);
        this._set_black_screen_policy(1);
    }

    protected final void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
    }

    protected final void updateVideoLayout(int mode, int width, int height) {
        // Ratios from 0.98 to 1.02 give ratio mode 0 and all others give 1; for example, 1.333
        // gives 1. A ratio of 0.1 or less keeps the previous mode.
        int nextMode = this.ratioMode;
        if (0.1 < this.aspectRatio) {
            if ((double)this.aspectRatio < 0.98 || 1.02 < (double)this.aspectRatio) {
                nextMode = 1;
            } else {
                nextMode = 0;
            }
            this.ratioMode = nextMode;
        }

        this._set_screen_mode(nextMode);
        this.updateScreenRect();
        if (width > 0 && height > 0) {
            // The screen mode is updated and the rectangle recomputed only for positive sizes; a
            // negative mode keeps the previous screen mode.
            if (mode >= 0) {
                this.screenMode = mode;
            }

            // The width is stretched by the pixel aspect ratio before fitting; a ratio of 0.1 or
            // less is unknown and leaves the width as it is.
            this.videoWidth = 0.1 < this.aspectRatio ? Math.max(1, (int)((float)width * this.aspectRatio)) : width;
            // Example: 720x1080 video with ratio 2.0 becomes 1440x1080.
            this.videoHeight = height;
            switch(this.screenMode) {
                // Fit: the locals are reused as view width (mode), video height (nextMode) and
                // video width (width), and the cross products compare shapes without division.
                // Example: 1440x1080 video in a 1920x1080 view is narrower, so it gets width 1440
                // at x offset 240.
                case 0:
                    mode = this.width;
                    nextMode = this.videoHeight;
                    width = this.videoWidth;
                    int oldHeight = this.height;
                    if (mode * nextMode > width * oldHeight) {
                        int newWidth = width * oldHeight / nextMode;
                        this._set_virtual_position(this.screenX + (mode - newWidth) / 2, this.screenY, newWidth, oldHeight);
                    } else {
                        // A relatively wider video keeps the full view width and gets a scaled
                        // height, centered vertically.
                        height = this.screenY + (oldHeight - nextMode * mode / width) / 2;
                        this._set_virtual_position(this.screenX, height, mode, nextMode * mode / width);
                    }
                    break;
                case 1:
                    // Stretch: the rectangle is the full view.
                    this._set_virtual_position(this.screenX, this.screenY, this.width, this.height);
                    break;
                // Mode 2 crops: the rectangle grows past the view by the overflow on one axis and
                // is shifted back by half of it so it stays centered.
                case 2:
                    mode = this.width;
                    nextMode = this.videoHeight;
                    width = this.videoWidth;
                    height = this.height;
                    int diff;
                    if (mode * nextMode > width * height) {
                        // Example: 1440x1080 video in a 1920x1080 view gives diff (1440 - 1080)/2
                        // = 180, so the rectangle is 1920x1440 and starts 180 px above the view.
                        diff = (nextMode * mode / width - height) / 2;
                        this._set_virtual_position(this.screenX, this.screenY - diff, mode, height + diff * 2);
                    } else {
                        diff = (width * height / nextMode - mode) / 2;
                        this._set_virtual_position(this.screenX - diff, this.screenY, mode + diff * 2, height);
                    }
                    break;
                default:
                    // Any other mode uses the full view and sets black screen policy 1.
                    this.applyPosition();
            }

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // Read before applyPosition sets policy 1, so surfaceDestroyed can restore the earlier
        // value.
        this.blackScreenPolicy = this._get_black_screen_policy();
        this.applyPosition();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        this._set_screen_mode(0);
        this._set_black_screen_policy(this.blackScreenPolicy);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        this.applyPosition();
    }
}
