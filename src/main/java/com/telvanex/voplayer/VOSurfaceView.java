/*
 * Lays out a full-size video child with an optional ad banner strip and two small buttons, and
 * forwards playback, subtitle and surface calls to that child. All layout work happens in
 * updateAdBannerLayout, which is reached in three ways: from onSizeChanged through post, from
 * enableAdBanner directly, and from the main-looper handler after setBannerBitmap or a
 * close-button click. The banner shows only while adBannerEnabled is true and adBannerDismissed is
 * false; a delivered bitmap clears the dismissed flag and the close button sets it. Each pass
 * reports the resulting video and banner rectangles to the VOAdBannerManager through
 * updateDimensions.
 */
package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class VOSurfaceView extends RelativeLayout {
    /**
     * Static and only ever incremented, so each instance gets a distinct number in its tag, in
     * creation order; toString prints that tag.
     */
    private static int instanceCount = 0;

    private String tag = "VOSurfaceView";
    private Context context = null;
    private AttributeSet attributes = null;

    private VOSurfaceViewVideo videoView = null;

    private ImageView bannerImage = null;
    private ImageView closeButton = null;
    private ImageView reportButton = null;
    private VOAdBannerManager adBannerManager = null;
    private Bitmap bannerBitmap = null;
    /**
     * Dismissed starts true, so nothing banner-related is added until setBannerBitmap supplies an
     * image, even while the banner is enabled.
     */
    private boolean adBannerEnabled = false;
    private boolean adBannerDismissed = true;

    public VOSurfaceView(Context context) {
        super(context);
        initialize(context, null);
    }

    public VOSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context, attributeSet);
    }

    private void initialize(Context context, AttributeSet attributeSet) {
        this.tag += "#" + (instanceCount++);
        this.context = context;
        this.attributes = attributeSet;

        if (videoView != null) {
            this.removeView(videoView);
            videoView = null;
        }

        videoView = new VOSurfaceViewVideo(context, attributeSet);
        videoView.setParentSurface(this);

        LayoutParams layout = (LayoutParams) this.generateDefaultLayoutParams();
        layout.height = LayoutParams.MATCH_PARENT;
        layout.width = LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layout);
        // Index 0 keeps the video beneath the banner and buttons, which are added later and draw
        // on top of it.
        this.addView(videoView, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Posted instead of run inline, so the child layout params change after the current layout
        // pass rather than inside it.
        this.post(new Runnable() {
            public void run() {
                VOSurfaceView.this.updateAdBannerLayout();
            }
        });
    }

    private void updateAdBannerLayout() {
        if (!this.adBannerEnabled || this.adBannerDismissed) {
            // No ad banner to show: remove its components and let the video fill the view
            if (this.closeButton != null) {
                this.removeView(this.closeButton);
                this.closeButton = null;
            }
            if (this.reportButton != null) {
                this.removeView(this.reportButton);
                this.reportButton = null;
            }
            if (this.bannerImage != null) {
                this.removeView(this.bannerImage);
                this.bannerImage = null;
            }

            LayoutParams videoLayout = (LayoutParams) this.generateDefaultLayoutParams();
            videoLayout.height = LayoutParams.MATCH_PARENT;
            videoLayout.width = LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(videoLayout);
            if (this.adBannerManager != null) {
                // Banner sizes are reported as zero, and the video height and width passed here
                // are the MATCH_PARENT constant, not pixel sizes.
                this.adBannerManager.updateDimensions(videoLayout.height, videoLayout.width, videoLayout.topMargin, videoLayout.leftMargin, 0, 0, 0, 0);
            }
            return;
        }

        // Determine general coordinates and dimensions and ratios to use
        int totalWidth = this.getWidth();
        int totalHeight = this.getHeight();
        int rawVideoWidth = videoView.getVideoWidth();
        int rawVideoHeight = videoView.getVideoHeight();
        // The scale stretches only the video width. If either video dimension or the scale is
        // zero, the method returns before the divisions below and keeps the previous layout.
        float renderScale = videoView.getScale();

        // Early out if video has invalid dimensions or ratios
        if (rawVideoHeight == 0 || rawVideoWidth == 0 || 0.0f == renderScale)
            return;

        // Determine effective (after scaling) available space
        float aspectRatioView = (float) totalHeight / (float) rawVideoHeight;
        float aspectRatioVideo = (float) totalWidth / ((float) rawVideoWidth * renderScale);
        // The smaller factor fits the scaled video inside both dimensions. Example: a 1080x1920
        // view with 1920x1080 video at scale 1 gives factors 1.78 and 0.5625, so the video becomes
        // 1080x607.
        aspectRatioView = Math.min(aspectRatioView, aspectRatioVideo);
        int videoWidth = (int) ((float) rawVideoWidth * aspectRatioView * renderScale);
        int videoHeight = (int) ((float) rawVideoHeight * aspectRatioView);
        float aspectRatioVideoActual = (float) videoWidth / (float) videoHeight;

        // Determine available space, and where to place video and ad banner components accordingly
        boolean adBannerHasBigMargins = false;
        // The banner keeps a 140:11 width-to-height ratio, so videoWidth*11/140 is its height at
        // the video's width. When the leftover height exceeds that, the banner fits without
        // shrinking the video. Example: 1920-607 = 1313 against 84.9 sets big margins.
        if (videoHeight < totalHeight) {
            double newHeaderHeight = (double) totalHeight - (double) videoHeight;
            double newWidthThreshold = (double) videoWidth * 11.0 / 140.0;
            if (newHeaderHeight > newWidthThreshold) {
                adBannerHasBigMargins = true;
            }
        }

        LayoutParams videoLayout = (LayoutParams) this.generateDefaultLayoutParams();
        LayoutParams bannerLayout = (LayoutParams) this.generateDefaultLayoutParams();
        LayoutParams closableLayout = (LayoutParams) this.generateDefaultLayoutParams();
        LayoutParams reportableLayout = (LayoutParams) this.generateDefaultLayoutParams();

        if (!adBannerHasBigMargins) {
            if (!adBannerHasBigMargins && videoHeight < totalHeight) {
                // The video is shrunk so that video plus banner exactly fill the height: with
                // ratio v, height = total/(1 + 11v/140). Example: a 1920x1100 view with 1920x1080
                // video (v 1.778) gives 1715x965 video and a 135-high banner, 1100 in all.
                videoHeight = (int) ((double) totalHeight / (double) ((11.0f * aspectRatioVideoActual / 140.0f) + 1.0));
                videoWidth = (int) ((float) videoHeight * aspectRatioVideoActual);
            } else {
                // Here the video already fills the height, so the width is solved as w*h/(w*11/140
                // + h) to split the height the same way. Example: 1920x1080 video in a 1920x1080
                // view gives 1684x947 video and a 133-high banner.
                int newWidth = ((videoWidth * 140) * videoHeight) / (videoWidth * 11 + videoHeight * 140);
                videoHeight = (videoHeight * newWidth) / videoWidth;
                videoWidth = newWidth;
            }
        }

        videoLayout.height = videoHeight;
        videoLayout.width = videoWidth;
        bannerLayout.width = videoLayout.width;
        // The banner spans the video width at 140:11, plus one pixel; a 1080-wide video gives 84 +
        // 1 = 85.
        bannerLayout.height = (bannerLayout.width * 11) / 140 + 1;
        if (adBannerHasBigMargins) {
            // Stack video and banner and center them vertically
            videoLayout.leftMargin = 0;
            // Example: (1920 - (607 + 85)) / 2 = 614 from the top.
            videoLayout.topMargin = (totalHeight - (videoLayout.height + bannerLayout.height)) / 2;
        } else {
            // Center the video horizontally
            videoLayout.leftMargin = (totalWidth - videoLayout.width) / 2;
            videoLayout.topMargin = 0;
        }
        // The banner shares the video's left edge and starts right below it. In the 1920x1080
        // example the video sits at left (1920-1684)/2 = 118 and the banner at top 947.
        bannerLayout.leftMargin = videoLayout.leftMargin;
        bannerLayout.topMargin = videoLayout.topMargin + videoLayout.height;

        videoView.setLayoutParams(videoLayout);

        if (this.bannerImage == null) {
            // Create the ad banner image view if it doesn't exist yet
            this.bannerImage = new ImageView(this.context);
            if (this.bannerImage == null)
                return;
            this.bannerImage.setImageBitmap(null);
            this.addView(this.bannerImage, bannerLayout);
            this.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            this.bannerImage.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Taps on the banner image call reportClick.
                    VOSurfaceView.this.adBannerManager.reportClick();
                }
            });
        }
        this.bannerImage.setLayoutParams(bannerLayout);
        // Set on every pass, so a newer bitmap from setBannerBitmap replaces the one shown.
        this.bannerImage.setImageBitmap(this.bannerBitmap);

        // Create the ad banner close button if required
        closableLayout.height = closableLayout.width = (bannerLayout.height / 5);
        // The close button is a square one fifth of the banner height, inset 2 px from the
        // banner's top-right corner.
        closableLayout.topMargin = bannerLayout.topMargin + 2;
        closableLayout.leftMargin = (bannerLayout.leftMargin + bannerLayout.width) - closableLayout.width - 2;
        int reportLeftPosition;
        // adBannerManager is used here without a null check, so setAdBannerManager has to come
        // before the banner is enabled and shown.
        if (this.adBannerManager.isClosable()) {
            if (this.closeButton == null) {
                this.closeButton = new ImageView(this.context);
                if (this.closeButton == null)
                    return;
                this.closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
                this.addView(this.closeButton, closableLayout);

                try {
                    // If the asset cannot be opened or decoded, the exception is swallowed and the
                    // button stays without an image.
                    InputStream buttonStream = this.getContext().getAssets().open("closeAdBannerButton.png");
                    Drawable buttonImage = Drawable.createFromStream(buttonStream, "closeAdBannerButton.png");
                    this.closeButton.setImageDrawable(buttonImage);
                } catch (Exception e) {
                }
                this.closeButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Pending what-0 messages are dropped before one is queued, so several
                        // clicks before the handler runs lead to a single relayout, which then
                        // takes the removal path.
                        VOSurfaceView.this.adBannerDismissed = true;
                        VOSurfaceView.this.handler.removeMessages(0);
                        VOSurfaceView.this.handler.sendMessage(Message.obtain((Handler) null, (Runnable) null));
                    }
                });
            }
            this.closeButton.setLayoutParams(closableLayout);

            reportableLayout.height = reportableLayout.width = (bannerLayout.height / 5);
            reportableLayout.topMargin = bannerLayout.topMargin + 2;
            // The report button ends 2 px left of the close button. Its right edge is the banner's
            // right minus the close width minus 2, and its own width and 2 more are subtracted
            // below.
            reportLeftPosition = (bannerLayout.leftMargin + bannerLayout.width) - closableLayout.width - 2;
        } else {
            reportableLayout.height = reportableLayout.width = (bannerLayout.height / 5);
            reportableLayout.topMargin = bannerLayout.topMargin + 2;
            // Without a close button, the report button takes the top-right corner.
            reportLeftPosition = (bannerLayout.leftMargin + bannerLayout.width);
        }

        reportableLayout.leftMargin = reportLeftPosition - reportableLayout.width - 2;
        if (this.reportButton == null) {
            this.reportButton = new ImageView(this.context);
            if (this.reportButton == null)
                return;
            this.reportButton.setScaleType(ImageView.ScaleType.FIT_XY);
            this.addView(this.reportButton, reportableLayout);

            try {
                InputStream buttonStream = this.getContext().getAssets().open("reportAdBannerButton.png");
                Drawable buttonImage = Drawable.createFromStream(buttonStream, "reportAdBannerButton.png");
                this.reportButton.setImageDrawable(buttonImage);
            } catch (Exception e) {
            }
            this.reportButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Taps on the report button call reportImpression.
                    VOSurfaceView.this.adBannerManager.reportImpression();
                }
            });
        }
        this.reportButton.setLayoutParams(reportableLayout);

        // Both rectangles go to the manager as height, width, top and left, video first.
        this.adBannerManager.updateDimensions(videoLayout.height, videoLayout.width, videoLayout.topMargin, videoLayout.leftMargin, bannerLayout.height, bannerLayout.width, bannerLayout.topMargin, bannerLayout.leftMargin);
    }

    /*
    * REDIRECT FUNCTION CALLS TO VIDEO RENDER
    * */

    public void enableAdBanner(boolean state) {
        // Lays out immediately on the calling thread instead of going through handler.
        this.adBannerEnabled = state;
        this.updateAdBannerLayout();
    }

    /**
     * This method and the forwarding methods below return null or false, or do nothing, when there
     * is no video child.
     */
    protected final AspectSurfaceView getVideoRenderer() {
        if (this.videoView != null) {
            return videoView.getSecureSurface();
        }
        return null;
    }

    protected final VOSurfaceViewOpenGL getOpenGlView() {
        if (this.videoView != null) {
            return videoView.getOpenGlSurface();
        }
        return null;
    }

    protected final void attachHandler(Handler handler, Object object) {
        if (this.videoView != null) {
            videoView.createTextureSurface(handler, object);
        }
    }

    protected final void removeMessageHandler(Handler handler) {
        if (this.videoView != null) {
            videoView.createOpenGlSurface(handler);
        }
    }

    protected final void setMessageHandler(Handler handler) {
        if (this.videoView != null) {
            videoView.createSecureSurface(handler);
        }
    }

    protected final boolean isVideoReady() {
        if (this.videoView != null) {
            return videoView.hasAmlogicSurface();
        }
        return false;
    }

    protected final void releaseVideo() {
        if (this.videoView != null) {
            videoView.initSubtitleViews();
        }
    }

    protected final void resetVideo() {
        if (this.videoView != null) {
            videoView.removeMainView();
        }
    }

    protected final void showVideo() {
        if (this.videoView != null) {
            videoView.setDemoMode(true);
        }
    }

    public void hidePlayerLayouts() {
        if (this.videoView != null) {
            videoView.showBackgroundSurface();
        }
    }

    public SurfaceHolder getHolder() {
        if (this.videoView != null) {
            return videoView.getHolder();
        }
        return null;
    }

    protected final View getVideoView() {
        if (this.videoView != null) {
            return videoView.getMainView();
        }
        return null;
    }

    protected final void setDataSource(String path) {
        if (this.videoView != null) {
            videoView.setOverlayText(path);
        }
    }

    protected final void renderFrame(ByteBuffer buffer, int width, int height, int hSize, int vSize) {
        if (this.videoView != null) {
            videoView.setOverlayImage(buffer, width, height, hSize, vSize);
        }
    }

    protected final void setAspectRatio(float ratio) {
        if (this.videoView != null) {
            videoView.setScale(ratio);
        }
    }

    protected final void setScaleMode(int mode) {
        if (this.videoView != null) {
            videoView.setVideoState(mode);
        }
    }

    protected final void setSubtitleDimensions(int hSize, int vSize) {
        if (this.videoView != null) {
            videoView.setSubtitleDimensions(hSize, vSize);
        }
    }

    protected final void setVideoPosition(int x, int y, int size) {
        if (this.videoView != null) {
            videoView.setVideoGeometry(x, y, size);
        }
    }

    protected final void addSubtitle(int startTime, int duration, VOSubtitle subtitle) {
        if (this.videoView != null) {
            videoView.handleSubtitle(startTime, duration, subtitle);
        }
    }

    public final void clearAllSubtitles() {
        if (this.videoView != null) {
            videoView.clearSubtitles();
        }
    }

    protected final void hideSubtitle(int index) {
        if (this.videoView != null) {
            videoView.hideSubtitle(index);
        }
    }

    protected final void setVideoRange(int startTime, int endTime) {
        if (this.videoView != null) {
            videoView.setVideoSize(startTime, endTime);
        }
    }

    protected final void setEventListener(int mode, Handler handler) {
        if (this.videoView != null) {
            videoView.setSurfaceMode(mode, handler);
        }
    }

    public void setAdBannerManager(VOAdBannerManager newManager) {
        this.adBannerManager = newManager;
    }

    /**
     * A null bitmap is ignored. Otherwise the banner is marked not dismissed and a relayout is
     * queued on the main looper, replacing any pending one.
     */
    protected final void setBannerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.bannerBitmap = bitmap;
            this.adBannerDismissed = false;
            this.handler.removeMessages(0);
            this.handler.sendMessage(Message.obtain((Handler) null, (Runnable) null));
        }
    }

    protected final void setAdInformation(VOPlayer.AdInformation adInformation) {
        if (this.videoView != null) {
            videoView.showAdInfo(adInformation);
        }
    }

    /**
     * Bound to the main looper, so each queued message runs updateAdBannerLayout on the UI thread;
     * the message contents are ignored. As a field initializer, it exists before the constructor
     * body runs.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            requestLayoutUpdate();
        }
    };

    protected final void requestLayoutUpdate() {
        this.updateAdBannerLayout();
    }

    /**
     * Does not call super, so the drawable goes to the video child and not to this layout.
     */
    @Override
    public void setBackground(Drawable background) {
        if (this.videoView != null) {
            videoView.setBackground(background);
        }
    }

    public void setSecure(boolean enabled) {
        if (this.videoView != null) {
            videoView.setSecure(enabled);
        }
    }

    public void setUIOnTop(boolean status) {
        if (this.videoView != null) {
            videoView.setUIOnTop(status);
        }
    }

    public void setSubtitleCustomCSSStyling(String cssStyling) {
        if (this.videoView != null) {
            videoView.setSubtitleCustomCSSStyling(cssStyling);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isSurfaceValid() {
        if (this.videoView != null) {
            return videoView.isPlaybackActive();
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public String toString() {
        String ret = this.tag + " - super=" + super.toString();
        return ret;
    }
}
