package com.telvanex.voplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Shows image, text and subtitle overlays on top of the video
 */
public class VOTIFVideoOverlayView extends RelativeLayout {
	
	/**
	 * Context the overlay views are created with; the same one passed to the superclass.
	 */
	private Context context = null;
	
	private VOSurfaceView surfaceView = null;
	
	private Bitmap videoBitmap = null;
	
	private ImageView imageOverlay = null;
	private TextView textOverlay = null;
	private float displayDensity = 1.0f;

	// resize mode, 0 keeps the video aspect ratio
	private int aspectMode;
	private int videoHeight; 
	private int videoWidth;
	
	private float pixelAspectRatio = 1.0f; // assume square pixels
	
	private boolean uiOnTop = false;
    
    private String customCss = null;
    
	
	// Blank display area above the image when the image has not the video aspect ratio
    // 0 if full display area
	private int letterboxOffset = 0;
	
    private boolean demoMode      = false;	
    
    private TextView subtitleText = null;
    
    private SubtitleWebView subtitleView = null;
    private ImageView subtitleImage = null;
    
    private Bitmap subtitleBitmap = null;
    
    private HashMap subtitleTypes = null;
 
    
    /**
     * Shared by all instances and bumped by each constructor, so every instance gets a distinct
     * tag number.
     */
    private static int instanceCount = 0;
	public VOTIFVideoOverlayView(Context context) {
		super(context);
		String tag = "VOTIFVideoOverlayView#"+instanceCount++;
		this.context = context;
		
		// Density is read once here. Later display changes are not picked up by this view.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		displayDensity = dm.density;
	}

	public VOTIFVideoOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String tag = "VOTIFVideoOverlayView#"+instanceCount++;
		this.context = context;
		
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		displayDensity = dm.density;
	}

	/**
	 * Recompute the letterbox offset and the subtitle text size from the view and video sizes
	 */
	private void updateLayout() {
	    
	    // Returns until createViews has built the subtitle views. Earlier calls only keep the
	    // stored sizes, which the layout pass run from createViews then uses.
	    if (null == subtitleView) {
	        return;
	    }
	    
        final int W = this.getWidth();
        final int H = this.getHeight();
 
 		this.letterboxOffset = 0;
 		int adaptedHeight = 0;

 		// Content display area aspect ratio 
 		final float UI_AR = ((float) H) / ((float) W);
 		
		if (0 != videoHeight && 0 != videoWidth) {
			// Video aspect ratio (taking into account pixel aspect ratio)
	    	final float VIDEO_AR = ((float) videoHeight) / ((float) videoWidth) / pixelAspectRatio;
	    	
			int adaptedWidth = 0;
	    	// Compute adapted width and height
			final float WRatio = ((float) H) / ((float) videoHeight);
			final float HRatio = ((float) W) / ((float) videoWidth * pixelAspectRatio);
			// Example: a 1000x1000 view and 1920x1080 video give WRatio 0.926 and HRatio 0.521.
			// The image is fitted as 1000x562.
			if (WRatio < HRatio) {
			   adaptedWidth = (int)((float) videoWidth * WRatio * pixelAspectRatio);
			   adaptedHeight = (int)((float) videoHeight * WRatio);
			} else {
			   adaptedWidth = (int)((float) videoWidth * HRatio * pixelAspectRatio);
			   adaptedHeight = (int)((float) videoHeight * HRatio);
			}
			if (aspectMode != 0) {
			   this.letterboxOffset = 0;
			} else {
			   if (VIDEO_AR < UI_AR) {
			      // The image is wider than the view, so the blank band above it is half the
			      // unused height. In the example, (1000 - 562) / 2 = 219. The division is done on
			      // ints before rounding.
			      this.letterboxOffset = (Math.round((H - adaptedHeight) / 2));
			   } else {
			      Math.round((W - adaptedWidth) / 2);
			   }
			}
		}
		
		// Text size is 0.85/15 of the fitted image height, e.g. 562 px gives 31 px. With no video
		// size known, adaptedHeight stays 0, so the size is 0.
		final double emRevThumbnail = (double) adaptedHeight / (double) 15;
		subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((float) (emRevThumbnail * .85)));
	
		// Reapplied because the UI-on-top choice depends on the letterbox offset just recomputed.
		setUIOnTop(uiOnTop);
	}
    
    protected final void createViews() {
        
        // Views are built only on the first call. customCss is injected here only at creation;
        // later changes go through setSubtitleCustomCSSStyling.
        if (subtitleView == null) {
            
            aspectMode = 0;
            
            subtitleTypes = new HashMap(0);
            
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // -1 is RelativeLayout.TRUE, which enables the rule.
            rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            rParams.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
            rParams.height = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;

            if (null == subtitleView) {
                subtitleView = new SubtitleWebView( this.context );
                this.addView(subtitleView, rParams );
                subtitleView.setClickable(false);
                subtitleView.setFocusable(false);
                subtitleView.setEnabled(false);
                // A transparent background lets the video show through. The view stays GONE until
                // a subtitle needs it.
                subtitleView.setBackgroundColor(0x00000000);
                subtitleView.clearFocus();
                subtitleView.setVisibility(View.GONE);
                subtitleView.injectCustomStyle2(customCss);
            }
            
            if (null == subtitleText) {
                subtitleText = new TextView(this.context);
                subtitleText.setVisibility(View.GONE);
                this.addView( subtitleText );
            }
       
            
            if (null == subtitleImage) {
                
                // The image is pinned to the bottom. Its height is set for each bitmap in
                // onSubtitleEvent.
                RelativeLayout.LayoutParams rParamsImg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rParamsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
                rParamsImg.width = android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
                rParamsImg.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
                
                subtitleImage = new ImageView( this.context );
                subtitleImage.setVisibility(View.GONE);
                subtitleImage.setImageBitmap(null);
                subtitleImage.setScaleType(ImageView.ScaleType.FIT_CENTER); 
                this.addView(subtitleImage, rParamsImg);
            }
            
            updateLayout();
        }
    }

 	
 	/**
 	 * Pixel aspect ratio of the image, if taken into account
 	 */
    protected final void setPixelAspectRatio(float pixelAspectRatio) {
       this.pixelAspectRatio = pixelAspectRatio;
       // 0 means not specified and would also make the aspect ratio division in updateLayout fail.
       if (0 == this.pixelAspectRatio)
          this.pixelAspectRatio = 1.0f; // square pixels if not specified
       updateLayout();
    }

 	
 	/**
 	 * Set viewport of subitle tracks
 	 */
 	protected final void setSubtitleViewport(int w, int h) {
 	    if (null != subtitleView) {
 	        subtitleView.setMaxResolution(w, h);
 	    }
    }

    
    /**
     * Set the aspect ratio and resize mode displayed on screen
     * @param mode  mode to use
     * @param w  width of the video image (unscaled unclipped)
     * @param h  height of the video image (unscaled unclipped)
     */
 	protected final void setVideoSizeAndMode(int mode, int w, int h) {   
 		// A negative mode keeps the stored mode and size but still relayouts.
 		if (mode >=  0) {
 			aspectMode = mode;
 			videoHeight = h;
 			videoWidth = w;
 		}
	    updateLayout();
	    
	    if (surfaceView != null) {
	    	surfaceView.requestLayoutUpdate();
	    }
 	}
 	
 	protected final void onSubtitleEvent(int evt, int trackId, VOSubtitle subtitle) {
 	    
 	    
 	    // Ensures every view and the subtype map exist before any event is handled.
 	    createViews();
 	    
 	    if (2100 == evt) {
            //add or update
 	        if (null != subtitle) {
 	            
 	            int mappedTrackId = trackId;
 	            // The subtype is remembered per track so the removal event knows which view to
 	            // clear.
 	            subtitleTypes.put(mappedTrackId, subtitle.getSubType());
 	            
 	            if (2 == subtitle.getSubType()) {
 	                
 	                SubtitleRenderer.renderStyledText(subtitle, subtitleText);
 	                
 	                subtitleView.setVisibility(View.GONE);
 	                subtitleImage.setVisibility(View.GONE);
 	                subtitleText.setVisibility(View.VISIBLE);
 	            } 
 	            else if (5 == subtitle.getSubType()) {
 	            	
 	            	// The previous bitmap is freed before being replaced; only one bitmap subtitle
 	            	// is kept.
 	            	if (null != subtitleBitmap) {
 	            		subtitleBitmap.recycle();
 	            		subtitleBitmap = null;
 	            	}
 	            	
 	            	// Bitmap size comes from the region. The data must hold width*height*4 bytes,
 	            	// as ARGB_8888 copy reads 4 bytes per pixel.
 	            	int width  = subtitle.getSettingsAttributes().getRegionRight() - subtitle.getSettingsAttributes().getRegionLeft();
 	            	int height = subtitle.getSettingsAttributes().getRegionBottom() - subtitle.getSettingsAttributes().getRegionTop();
 	            	
 	            	subtitleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
 	            	
 	            	int l = width*height; 
 	            	// wrap shares the subtitle's array, so the transparency edits below change
 	            	// that data in place.
 	            	ByteBuffer buffer = ByteBuffer.wrap(subtitle.getRawText());
 	            	((Buffer) buffer).clear();
 	            	for (int i = 0; i < l; i++) {
						byte s0 = buffer.get(i * 4);
						byte s1 = buffer.get(i * 4 + 1);
						if (0 == s0 && -120 == s1) { // pixels starting with 0x00 0x88 become fully transparent
	 	            		buffer.put(i*4 + 1, (byte) 0x00);
	 	            		buffer.put(i*4 + 2, (byte) 0x00);
	 	            		buffer.put(i*4 + 3, (byte) 0x00);
						}
 	            	}
 	            	// clear() above left the position at 0, so the copy reads from the first
 	            	// pixel.
 	            	subtitleBitmap.copyPixelsFromBuffer(buffer);
 	            	
 	            	// Scales the region to fill the image view width and keeps its aspect. For
 	            	// example, a 1280 px wide view and a 640x100 region give a height of 200.
 	            	// The image view matches this view's width, which is read here since the image
 	            	// view may not be laid out yet.
 	            	double ressRatio = 1.0 * this.getWidth() / (double)width;//ratio
 	            	//resize subtitleImage accordingly in height
 	            	ViewGroup.LayoutParams layoutParams = subtitleImage.getLayoutParams();
 	            	layoutParams.height = (int)(ressRatio * height);
 	            	subtitleImage.setLayoutParams(layoutParams);
 	            	
 	                subtitleImage.setImageBitmap(subtitleBitmap);
 	                
 	                subtitleText.setVisibility(View.GONE);
 	                subtitleView.setVisibility(View.GONE);
 	                subtitleImage.setVisibility(View.VISIBLE);
 	            }
 	            else if (6 == subtitle.getSubType()) {
 	                
 	                SubtitleRenderer.RenderedSubtitle rs = SubtitleRenderer.createRenderedSubtitle(subtitle);
 	                // Styling is passed only when the subtitle carries it.
 	                if(null != subtitle.getTtmlStylingBuffer()) {
 		               String ttmlStylingBuffer = subtitle.getTtmlStylingBuffer();
 		               subtitleView.newTtmlSubtitle2(mappedTrackId, rs, ttmlStylingBuffer);
 	                }
 	                else {
 	                	subtitleView.newSubtitle2(mappedTrackId, rs);
 	                }
 	                
 	                subtitleText.setVisibility(View.GONE);
                    subtitleImage.setVisibility(View.GONE);
 	                subtitleView.setVisibility(View.VISIBLE);
 	            }
 	            else if (3 == subtitle.getSubType()) {
 	                
 	                SubtitleRenderer.RenderedSubtitle rs = SubtitleRenderer.createRenderedSubtitle(subtitle);
 	                VOSubtitleSettingsAttributes ssa = subtitle.getSettingsAttributes();
 	                subtitleView.newWebVttSubtitle2(mappedTrackId, rs, ssa.getCueSettings(), ssa.getRegionSettings());
  
 	                subtitleText.setVisibility(View.GONE);
                    subtitleImage.setVisibility(View.GONE);
 	                subtitleView.setVisibility(View.VISIBLE);
 	            }
 	            else {

 	                SubtitleRenderer.RenderedSubtitle rs = SubtitleRenderer.createRenderedSubtitle(subtitle);
 	                subtitleView.newSubtitle2(mappedTrackId, rs);
 	             
 	                subtitleText.setVisibility(View.GONE);
                    subtitleImage.setVisibility(View.GONE);
 	                subtitleView.setVisibility(View.VISIBLE);
 	            }
 	        }
 	        else {
 	            subtitleText.setVisibility(View.GONE);
 	            subtitleView.setVisibility(View.GONE);
 	            subtitleImage.setVisibility(View.GONE);
 	        }
 	    }
 	    else if (2200 == evt) {
 	        
            int mappedTrackId = trackId;
            // Tracks never added have no subtype and are skipped. The remove below is then
            // harmless.
            Integer subtype = (Integer)subtitleTypes.get(mappedTrackId);
            
            if (null != subtype) {
                if (2 == subtype) {
                    subtitleText.setVisibility(View.GONE);
                }
                else if (5 == subtype) {
                	subtitleImage.setVisibility(View.GONE);
                	//recycle bitmap to free mem
                	if (null != subtitleBitmap) {
                		subtitleBitmap.recycle();
                		subtitleBitmap = null;
                	}
                }
                else {
                    // All subtypes other than 2 and 5 are held by the web view per track id.
                    subtitleView.removeSubtitle2(mappedTrackId);
                }
            }
            subtitleTypes.remove(mappedTrackId);
 	    }
 	}
 	
    
    /*
     * Textual overlays API
     */
	protected final void setTextOverlay(String text) {

		// Get rid of exiting overlay if nill
		if (demoMode && null == text) {
		    // In demo mode a null text keeps a "DEMO" overlay instead of removing it.
		    text = "DEMO";
		}
		
		// The overlay is created only when none exists. An existing one just receives the new text
		// below.
		if (null != textOverlay && null == text) {
			removeView(textOverlay);
			textOverlay = null;
		} else if (null == textOverlay && null != text) {

			int wPercent = 85;
			int hPercent = 98;
			// Size is a percentage of the current view size, taken once at creation. It is not
			// updated when the view is resized.
			final int textOverlayWidth = this.getWidth() * wPercent/100;
			final int textOverlayHeight = this.getHeight() * hPercent/100;

			// View sizes are already in pixels
	     	int widthInPixels = textOverlayWidth;
			int heightInPixels = textOverlayHeight;

			textOverlay = new TextView(context);

			// Configure text overlay visible size and position
			LayoutParams rParams = (LayoutParams) generateDefaultLayoutParams();
			rParams.width = widthInPixels;
			rParams.height = heightInPixels;
			rParams.topMargin = (this.getHeight() * 2 / 100);  // 2% from top

			rParams.leftMargin = (this.getWidth() * 2 / 100);  // 2% from left
			textOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);
			textOverlay.setTextColor(0xFFFFFFFF);
			textOverlay.setShadowLayer(1.0f, 0.0f, 0.0f, 0xFF000000);
			addView(textOverlay,  rParams);
		}

		if (null != text) 
			textOverlay.setText(text);
	}
	
	/**
	 * Show an image overlay built from the RGBA buffer
	 * @param buffer      RGBA buffer of the bitmap
	 * @param width       width of the bitmap in pixels
	 * @param height      height of the bitmap in pixels
	 * @param topMargin   top align, in percent of overlay view height
	 * @param leftMargin  left align, in percent of overlay view width
	 */
	protected final void setImageOverlay(ByteBuffer buffer, int width, int height, int topMargin, int leftMargin) {
		
		// Any previous overlay is always removed. A null buffer therefore only clears.
		if(null != imageOverlay) {
			removeView(imageOverlay);
			imageOverlay = null;
		}
		
		if (null != buffer) {
			
	     	int widthInPixels = Math.round(displayDensity * width);
			int heightInPixels = Math.round(displayDensity * height);

			imageOverlay = new ImageView(context);
			imageOverlay.setImageBitmap(null);

			// Configure image size and position
			LayoutParams rParams = (LayoutParams) generateDefaultLayoutParams();
			rParams.width = widthInPixels;
			rParams.height = heightInPixels;
			// Margins are percentages of the view size. For example, a height of 1000 and
			// topMargin 5 give 50 px.
			rParams.topMargin = (this.getHeight() * topMargin / 100);
			rParams.leftMargin = (this.getWidth() * leftMargin / 100);

			addView(imageOverlay,  rParams);
			// The buffer must hold width*height*4 bytes from its current position.
			videoBitmap = Bitmap.createBitmap( width,  height, Bitmap.Config.ARGB_8888 );
			videoBitmap.copyPixelsFromBuffer( buffer );
			imageOverlay.setImageBitmap(videoBitmap);
		}
	}
	
    /**
     * Remove rendered textual content (typically subtitles)
     */
    public final void clearOverlays() {
        
        if (null != subtitleView) {
            subtitleView.clearSubtitles();
            subtitleView.setVisibility(View.GONE);
        }
        
        if (null != subtitleText) {
            //remove current displayed subtitle
            subtitleText.setVisibility(View.GONE);
        }
        
        if (null != subtitleImage) {
        	//remove current displayed subtitle
        	subtitleImage.setVisibility(View.GONE);
        }
        
        if (null != subtitleTypes) {
            // Emptied so later removal events for old tracks find no subtype and do nothing.
            subtitleTypes.clear();
        }
    }
    

	/**
	 * Set the aspect ratio of the displayed image
	 * @param w  width of the video image (unscaled unclipped)
	 * @param h  height of the video image (unscaled unclipped)
	 */
	protected final void setVideoSize(int w, int h) {  
	    videoHeight = h;
	    videoWidth = w;
	    updateLayout();
	    if (surfaceView != null) {
	    	surfaceView.requestLayoutUpdate();
	    }
	}
	
	
	// override subtitle CSS styling
	public void setSubtitleCustomCSSStyling(String style) {
	    customCss = style;
	    if (null != subtitleView) {
	        subtitleView.injectCustomStyle2(style);
	    }
	}
	

	// subtitles <-> control overlay
	public void setUIOnTop(boolean isUIOnTop) {
	    uiOnTop = isUIOnTop;
	    if (null != subtitleView) {
	        // The web view is told the UI is on top only when the blank band above the video is
	        // under 50 px.
	        if (uiOnTop && letterboxOffset < 50) {
	            subtitleView.setUIOnTop2(true);
	        }
	        else {
	            subtitleView.setUIOnTop2(false);
	        }
	    }
	}
}
