package com.telvanex.voplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.common.VOLibraryLoader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * VO player video surface.
 */
public class VOSurfaceViewVideo extends RelativeLayout
{
	// debug
	private String			tag									= "VOSurfaceViewVideo";
	private static int		instanceCounter;

	// constants
	private static final int VO_VIDEO_SCALE_FIT					= 0;

	// variables
	private Context			context								= null;
	private AttributeSet	attributes							= null;
	private VOSurfaceView	parentSurface						= null;

	// render surfaces
	private VOSurfaceViewAmlogic amlogicSurface					= null;	// Amlogic video surface
	private View			mainView							= null;	// Optional main TextureView where the video is rendered
	private VOSurfaceViewOpenGL	openGlSurface					= null;	// OpenGL surface
	private AspectSurfaceView secureSurface						= null;	// Optional secure surface
	private SurfaceView		primarySurface						= null;	// The primary surface, whose holder is returned by getHolder()
	private SurfaceView		backgroundSurface					= null;	// Black background surface

	// overlays
	private boolean			primarySurfaceAdded					= false;
	private Bitmap	 		frameBitmap	 						= null;
	private ImageView		imageOverlay						= null;	// Optional image overlay
	private TextView		textOverlay							= null;	// Optional text overlay

	// video surface configuration
	private Object			surfaceTexture						= null;	// the surface texture of the main view
	private int 			screenWidth = -1, screenHeight = -1;		// the screen resolution
	private float			density								= 1;	// used for overlay sizes
	private float			scale								= 1;	// the video scale
	private int				scaleMode;									// Scale mode
	private boolean			uiOnTop 							= false;	// Sets whether the UI is on top or bottom
	private String			subtitleCss							= null;	// CSS stylesheet
	private int				subtitleOffset						= 0;	// position of subtitles in letter box mode
	private boolean			attached							= false;// Whether the view is attached to a window
	private boolean			secureFlag							= true;	// Whether the surfaces and the window are secure
	private boolean 		demoMode							= false;// Whether to display a "DEMO" watermark
	private int				videoWidth, videoHeight;					// the video resolution

	// text subtitles
	private TextView		subtitleTextView					= null;

	// html/ttml subtitles
	private SubtitleWebView	subtitleView						= null;

	// image subtitles (bitmaps)
	private ImageView		subtitleImageView					= null;
	private Bitmap			subtitleBitmap						= null;

	// focus
	private boolean	hasFocus									= true;

	// UI thread handler
	protected Handler mainHandler								= new Handler(Looper.getMainLooper())
	{
		@Override
		public final void handleMessage(Message msg)
		{
			// size changed
			if (mainView != null)
			{
				// This assumes mainView is an AspectTextureView, which is the only type
				// createTextureSurface ever assigns to it. The layout padding is copied from the
				// inner video area, so that children laid out inside the padding line up with the
				// picture.
				VOSurfaceViewVideo.this.setPadding(
					((AspectTextureView) mainView).getLeftPadding(), ((AspectTextureView) mainView).getTopPadding(),
					((AspectTextureView) mainView).getRightPadding(), ((AspectTextureView) mainView).getBottomPadding());
			} else if (secureSurface != null)
			{
				VOSurfaceViewVideo.this.setPadding(
					secureSurface.getLeftPadding(), secureSurface.getTopPadding(),
					secureSurface.getRightPadding(), secureSurface.getBottomPadding());
				// The secure surface branch also resizes the surface holder after copying its
				// padding.
				secureSurface.applyHolderSize();
			}

			updateSubtitleLayout();
		}
	};

	// subtitles
	private HashMap<Integer, Integer> subtitleStates			= null;

	public VOSurfaceViewVideo(Context context)
	{
		super(context);
		init(context, null);
	}

	public VOSurfaceViewVideo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Shared by both constructors. It gives each instance a distinct tag, loads the native
	 * libraries, picks the default secure flag, adds the primary and background surfaces, and
	 * paints the layout black.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		// The counter is static and only ever grows, so the first instance is tagged "#0", the
		// next "#1", and so on. toString uses the tag to tell instances apart.
		tag += "#" + instanceCounter++;

		this.context = context;
		this.attributes = attrs;

		updateScreenMetrics(true);

		// load the library from here
		VOLibraryLoader.loadLibraries();

		// use secure surfaces from Android 4.4 (API 19) on.
		if (android.os.Build.VERSION.SDK_INT >= 19)
			secureFlag = true;
		else
			secureFlag = false;

		// create the primary surface.
		if (primarySurfaceAdded == false)
		{
			// Only the holder of this surface is exposed, through getHolder(). The empty callback
			// adds no behaviour of its own, and configureSurfaceView shrinks the view so it stays
			// in the layout without being seen.
			primarySurface = new SurfaceView(context, attrs);
			configureSurfaceView(primarySurface);
			primarySurface.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}
				@Override
				public void surfaceCreated(SurfaceHolder arg0) {}
				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {}
			});
			// It goes in at index 0. The background surface is then also inserted at 0, and every
			// video surface created later is inserted at 0 too, so each new one lands behind the
			// ones already added.
			addView(primarySurface, 0);
			primarySurfaceAdded = true;

			// enable hardware acceleration on the activity window.
			try
			{
				((Activity) context).getWindow().setFlags(0x1000000, 0x1000000);	// FLAG_HARDWARE_ACCELERATED
			}catch (ClassCastException e)
			{
			}
		}

		// create the background surface (black screen)
		if (backgroundSurface == null)
		{
			// The cast relies on generateDefaultLayoutParams of a RelativeLayout returning
			// RelativeLayout.LayoutParams. The same cast appears wherever default params are
			// generated in this class.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;

			backgroundSurface = new SurfaceView(context, attrs);
			backgroundSurface.setLayoutParams(params);
			backgroundSurface.setBackgroundColor(0xFF000000);
			addView(backgroundSurface, 0);
		}

		setBackgroundColor(0xFF000000);	// black background
	}

	/**
	 * Shrinks a view to a tiny, transparent size so that it stays in the layout without being seen.
	 */
	private void configureSurfaceView(View view)
	{
		// A view that is already exactly 1 pixel high counts as shrunk and keeps its params.
		// Otherwise it becomes 2x1 pixels, except that on the two matched device models one
		// dimension is stretched to MATCH_PARENT.
		if (1 != view.getHeight())
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();

			// full width on SEI-S90 devices.
			if (android.os.Build.MODEL.startsWith("SEI-S90"))
			{
				params.width = LayoutParams.MATCH_PARENT;
			} else
				params.width = 2;

			// full height on MIBOX4 devices.
			if (android.os.Build.MODEL.startsWith("MIBOX4"))
			{
				params.height = LayoutParams.MATCH_PARENT;
			} else
				params.height = 1;

			// The alpha is only set above API 10, so on older releases the shrunk view stays
			// opaque.
			view.setLayoutParams(params);

			// Hide the view, using the alpha available from Android 3.0.
			if (Build.VERSION.SDK_INT > 10)
			{
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Stores the surface texture and notifies the handler.
	 */
	private void notifyTextureReady(Handler handler, Object surfaceTexture)
	{
		// dispatchMessage runs the handler on the calling thread straight away instead of
		// queueing. The handler therefore sees the texture before this method returns, on
		// whichever thread the listener fired.
		this.surfaceTexture = surfaceTexture;
		handler.dispatchMessage(handler.obtainMessage(12001, null));
	}

	/**
	 * Resizes the view to fill this layout if needed, and brings it to front followed by the
	 * views that came after it, if a video surface is among them.
	 *
	 * @param view Candidate view to bring to front.
	 */
	private void bringOverlaysToFront(View view)
	{
		// resize the view when it does not fill this layout.
		boolean updateLayout = (getWidth() - getPaddingLeft() - getPaddingRight()) != (view.getWidth() + view.getPaddingLeft() + view.getPaddingRight()) ||
							   (getHeight() - getPaddingTop() - getPaddingBottom()) != (view.getHeight() + view.getPaddingTop() + view.getPaddingBottom());

		// The check compares this layout's content area with the view's own size plus its padding.
		// A view shrunk to 2x1 fails the check, so it is stretched to MATCH_PARENT and made opaque
		// again.
		if (updateLayout)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			view.setLayoutParams(params);

			if (android.os.Build.VERSION.SDK_INT > 10)
			{
				view.setAlpha(1);
			}
		}

		// list the non video views from the candidate view on.
		List<View> overlays = new ArrayList<View>();
		boolean passedView = false;
		boolean aboveVideoSurface = false;

		for (int i = 0; i < this.getChildCount(); i++)
		{
			View child = this.getChildAt(i);

			if (child == view)
				passedView = true;

			if (passedView)
			{
				// The comparison uses the exact class, so a subclass of one of these surface types
				// is treated as an overlay and brought to front.
				if (child.getClass() == VOSurfaceViewAmlogic.class	||
					child.getClass() == VOSurfaceViewOpenGL.class	||
					child.getClass() == AspectSurfaceView.class		||
					child.getClass() == AspectTextureView.class) {
					// Once any video surface appears at or after the candidate view, the
					// reordering below is needed. Without it the candidate would stay drawn under
					// that surface.
					aboveVideoSurface = true;
				} else
				{
					overlays.add(child);
				}
			}
		}

		// if there is any video surface, reorder the views.
		if (aboveVideoSurface == true)
		{
			// bring the candidate view to front.
			bringChildToFront(view);

			// bring back the overlays to front.
			for (int i = 0; i < overlays.size(); i++)
				bringChildToFront(overlays.get(i));
		}

		// The order matters: the candidate view is brought to front first and the overlays after
		// it. This keeps subtitles and watermarks above the video surface.
		overlays.clear();
	}

	/**
	 * Update the screen dimensions for video scaling (resize).
	 * @param requestLayout Whether the subtitle layout is updated.
	 */
	private void updateScreenMetrics(boolean requestLayout)
	{
		// It starts from the window metrics. From API 17 on, getRealSize replaces the width and
		// height with the full display size, including any system decoration areas.
		final DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		int densityDpi = dm.densityDpi;
		density = dm.density;

		// use the real display size when available
		if (Build.VERSION.SDK_INT > 16)
		{
			Point point = new Point();
			windowManager.getDefaultDisplay().getRealSize(point);

			screenWidth  = point.x;
			screenHeight = point.y;
		}

		if (requestLayout == true)
			updateSubtitleLayout();
	}

	/**
	 * Switches rendering to the OpenGL surface or away from it.
	 * @param activate true to hide the main view, shrink the secure surface and bring the OpenGL surface to front;
	 * false to shrink and pause the OpenGL surface.
	 */
	private void setPlaybackActive(boolean activate)
	{
		// "Active" here means the OpenGL surface takes over rendering. The texture view is hidden
		// and the secure surface is shrunk rather than removed, so both can be brought back later.
		if (activate == true)
		{
			// hide the main view if it exists.
			if (mainView != null)
				mainView.setVisibility(View.INVISIBLE);

			// shrink the secure surface.
			if (secureSurface != null)
			{
				configureSurfaceView(secureSurface);
			}

			// get the OpenGL surface back in front.
			if (openGlSurface != null)
			{
				// The renderer is activated before the view is reordered and resumed. In the
				// inactive branch below, it is deactivated before the view is shrunk and paused.
				openGlSurface.setRendererActive(true);
				bringOverlaysToFront(openGlSurface);
				openGlSurface.onResume();
			}
		} else
		{
			// disable the OpenGL renderer.
			if (openGlSurface != null)
			{
				openGlSurface.setRendererActive(false);
				configureSurfaceView(openGlSurface);
				openGlSurface.onPause();
			}
		}
	}

	/**
	 * Update the video layout based on the current scaleMode and scale.
	 */
	private void updateVideoLayout()
	{
		// Only one surface is laid out, in the priority amlogicSurface, then the texture view,
		// then the secure surface. The surface size is capped by both the screen and this view;
		// for example, a 1920x1080 screen with a 1280x720 view gives 1280x720.
		if (amlogicSurface != null)
		{
			amlogicSurface.setAspectRatio(scale);
			amlogicSurface.updateVideoLayout(scaleMode, videoHeight, videoWidth);
		} else if (mainView != null)
		{
			((AspectTextureView) mainView).setScale(scale);
			((AspectTextureView) mainView).setSurfaceSize(Math.min(screenWidth, this.getWidth()), Math.min(screenHeight, this.getHeight()));
			((AspectTextureView) mainView).updateLayout(scaleMode, videoHeight, videoWidth);
		} else if (secureSurface != null)
		{
			secureSurface.setScale(scale);
			secureSurface.setSurfaceSize(Math.min(screenWidth, this.getWidth()), Math.min(screenHeight, this.getHeight()));
			secureSurface.updateLayout(scaleMode, videoHeight, videoWidth);
		}

		// removeMessages(0) drops any pending update that has not run yet, so repeated calls
		// collapse into one padding and subtitle update. The handler ignores the message content.
		mainHandler.removeMessages(0);
		mainHandler.sendMessage(Message.obtain(null, null));
	}

	/**
	 * Force the sub view to layout again
	 */
	private void relayoutChildren()
	{
		// This measures and lays out again with the current size and position, without waiting for
		// a layout pass. It is used right after children are added or removed.
		this.measure(
			MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.EXACTLY),
			MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.EXACTLY));
		this.layout(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
	}

	/**
	 * update the subtitle views.
	 */
	private void updateSubtitleLayout()
	{
		// check if the subtitle view is initialized
		if (subtitleView == null)
			return;

		// the subtitle views are only moved when there is neither a texture view nor a secure surface
		boolean adjustPadding = mainView == null && secureSurface == null;

		// The offset is recomputed from scratch on every call. setUIOnTop reads it afterwards, so
		// it must be up to date before that call at the end.
		subtitleOffset = 0;

		int mainViewHeight = getHeight();
		int mainViewWidth = getWidth();
		float mainViewRatio = (float) mainViewHeight / (float) mainViewWidth;

		int videoRatioHeight = videoHeight;
		int videoRatioWidth = videoWidth;

		int paddingHorizontal = 0;
		int effectiveVideoViewHeight = 0;
		int fontSize;

		// With a zero video width or height, no bands are computed. effectiveVideoViewHeight then
		// stays 0, which makes the font size 0 below.
		if (videoRatioWidth != 0 && videoRatioHeight != 0)
		{
			// Compute the video aspect ratio.
			float scaledVideoRatio = (float) videoRatioWidth / videoRatioHeight / scale;

			// compute the scaling factors of the video within the view
			float heightFactor = (float) mainViewHeight / videoRatioWidth;
			float widthFactor = (float) mainViewWidth / (videoRatioHeight * scale);
			int effectiveVideoViewWidth;
			if (heightFactor < widthFactor)
			{
				effectiveVideoViewHeight = (int) (videoRatioWidth * heightFactor);
				effectiveVideoViewWidth = (int) (videoRatioHeight * heightFactor * scale);
			} else
			{
				effectiveVideoViewHeight = (int) (videoRatioHeight * widthFactor * scale);
				effectiveVideoViewWidth = (int) (videoRatioWidth * widthFactor);
			}

			if (scaleMode == VO_VIDEO_SCALE_FIT)
			{
				// In fit mode, only one kind of band is kept: an offset at the top and bottom, or
				// padding at the left and right, never both.
				if (scaledVideoRatio < mainViewRatio)
				{
					/* we have black bands on top and bottom of video*/
					subtitleOffset = Math.round((mainViewHeight - effectiveVideoViewHeight) / 2);
				}
				else
				{
					/* we have black bands on left and right of video*/
					paddingHorizontal = Math.round((mainViewWidth - effectiveVideoViewWidth) / 2);
				}
			}
			else
			{
				/* No band is applied, Offset is 0*/
				subtitleOffset = 0;
			}

			// update the subtitle positions (via padding and margins)
			if (adjustPadding == true)
			{
				subtitleTextView.setPadding(paddingHorizontal, subtitleOffset, paddingHorizontal, subtitleOffset);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params.setMargins(paddingHorizontal, subtitleOffset, paddingHorizontal, subtitleOffset);
				subtitleView.setLayoutParams(params);

				// update the position of the image subtitle view.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) subtitleImageView.getLayoutParams();
				// The image subtitle keeps a zero top margin and is aligned to the bottom, so only
				// the bottom offset moves it up out of the lower band.
				lp.setMargins(paddingHorizontal, 0, paddingHorizontal, subtitleOffset);
				subtitleImageView.setLayoutParams(lp);

				requestLayout();
			}
		}

		// font size relative to the displayed video height
		fontSize = (int) (float) (effectiveVideoViewHeight / 15.0 * 0.85);

		subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		// just update the subtitleView layout without resetting the CSS.
		setUIOnTop(uiOnTop);
	}

	/**
	 * Sets the video scale factor.
	 * @param scale The new video scale factor (0 resets it to 1).
	 */
	protected final void setScale(float scale)
	{
		// The view is not cleared on zero: the scale becomes 1 and the subtitle layout is
		// recomputed. Any other value, including a negative one, is stored unchanged.
		this.scale = scale;

		if (0 == this.scale)
			this.scale = 1;

		updateSubtitleLayout();
	}

	/**
	 * Update the VO video player surface state.
	 * 
	 * @param voVideoSurfaceState The video surface to show: 1 (texture view), 6 (Amlogic surface) or 7 (secure surface).
	 */
	protected final void setVideoState(int voVideoSurfaceState)
	{
		try
		{
			// stays true when no requested video surface exists, which switches to the OpenGL surface.
			boolean active = true;

			if (1 == voVideoSurfaceState)
			{
				if (mainView != null)
				{
					mainView.setVisibility(View.VISIBLE);
					active = false;
				}
			} else if (7 == voVideoSurfaceState)
			{
				if (secureSurface != null)
				{
					bringOverlaysToFront(secureSurface);
					active = false;
				}
			}
			else if (6 == voVideoSurfaceState)
			{
				if (amlogicSurface != null)
				{
					amlogicSurface.setVisibility(View.VISIBLE);
					active = false;
				}
			}

			// hide the background view
			if (backgroundSurface != null)
				backgroundSurface.setVisibility(View.INVISIBLE);

			// The background surface is always hidden first, so after this the visible picture
			// comes from either the chosen surface or the OpenGL surface.
			setPlaybackActive(active);

			// disable the demo mode when no video surface is shown.
			if (active == true)
				setDemoMode(false);

			// layout the children again.
			post(new Runnable()
			{
				@Override
				public void run()
				{
					relayoutChildren();
				}
			});
		} catch (java.lang.Exception e)
		{
		}
	}

	/**
	 * Sets the maximum resolution for subtitles.
	 * @param videoWidth Max. video width.
	 * @param videoHeight Max. video height.
	 */
	protected final void setSubtitleDimensions(int videoWidth, int videoHeight)
	{
		if (subtitleView != null)
		{
			subtitleView.setMaxResolution(videoWidth, videoHeight);
		}
	}

	/**
	 * Updates the video geometry (scale mode, width, height, scale) of all video views managed by this view.
	 *
	 * @param newScaleMode		Scale mode (negative values keep the current geometry).
	 * @param newVideoHeight	Video height.
	 * @param newVideoWidth		Video width.
	 */
	protected final void setVideoGeometry(int newScaleMode, int newVideoHeight, int newVideoWidth)
	{
		// A negative scale mode keeps the stored mode and size and just reapplies them to the
		// current surface. Note the parameter order: height comes before width.
		if (newScaleMode >= 0)
		{
			scaleMode = newScaleMode;
			videoWidth = newVideoWidth;
			videoHeight = newVideoHeight;
		}

		if (amlogicSurface != null)
		{
			amlogicSurface.setAspectRatio(scale);
			amlogicSurface.updateVideoLayout(scaleMode, videoHeight, videoWidth);

			// the padding values are also updated
			updateSubtitleLayout();
		} else if (mainView != null)
		{
			((AspectTextureView) mainView).setScale(scale);
			((AspectTextureView) mainView).updateLayout(scaleMode, videoHeight, videoWidth);

			// the padding values are also updated
			mainHandler.removeMessages(0);
			mainHandler.sendMessage(Message.obtain(null, null));
		} else if (secureSurface != null)
		{
			secureSurface.setScale(scale);
			secureSurface.updateLayout(scaleMode, videoHeight, videoWidth);

			// the padding values are also updated
			mainHandler.removeMessages(0);
			mainHandler.sendMessage(Message.obtain(null, null));
		}

		// signal the parent surface.
		if (parentSurface != null)
			parentSurface.requestLayoutUpdate();
	}

	/**
	 * Handles text rendering within the subtitle views.
	 * 
	 * @param action Action (2100 shows a subtitle, 2200 removes it).
	 * @param id The subtitle ID.
	 * @param subtitle The subtitle to (de)queue.
	 */
	protected final void handleSubtitle(final int action, final int id, VOSubtitle subtitle)
	{
		// initialize subtitle views
		initSubtitleViews();

		// enqueue subtitle.
		if (2100 == action)
		{
			// A null subtitle with the show action hides all three subtitle views. Its id is not
			// recorded.
			if (subtitle != null)
			{
				// The subtype is recorded per id so that the remove action knows which view to
				// clear. A later subtitle with the same id overwrites it.
				subtitleStates.put(id, subtitle.getSubType());

				// styled text subtitle
				if (subtitle.getSubType() == 2)
				{
					SubtitleRenderer.renderStyledText(subtitle, subtitleTextView);
					subtitleView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleTextView.setVisibility(View.VISIBLE);
				}
				// we have a bitmap subtitle
				else if (5 == subtitle.getSubType())
				{
					// recycle the previous subtitle bitmap
					if (subtitleBitmap != null)
					{
						subtitleBitmap.recycle();
						subtitleBitmap = null;
					}

					// create a new bitmap with the new subtitle dimensions
					int bitmapWidth = (subtitle.getSettingsAttributes().getRight() - subtitle.getSettingsAttributes().getLeft());
					int bitmapHeight = (subtitle.getSettingsAttributes().getBottom() - subtitle.getSettingsAttributes().getTop());

					subtitleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

					byte tmpByte1, tmpByte2;
					// The raw buffer is read as 4 bytes per pixel, so it must hold at least width
					// * height * 4 bytes. For example, a 720x100 image needs 288000 bytes.
					int imageLength = bitmapWidth * bitmapHeight;

					ByteBuffer buffer = ByteBuffer.wrap(subtitle.getRawText());
					// clear() resets the position to 0 and the limit to the capacity. This lets
					// copyPixelsFromBuffer read from the start after the absolute get and put
					// calls.
					buffer.clear();

					// clear the remaining bytes of the pixels that start with 0x00 0x88
					for (int i = 0; i < imageLength; i++)
					{
						tmpByte1 = buffer.get(i * 4);
						tmpByte2 = buffer.get(i * 4 + 1);
						if (tmpByte1 == 0 && -120 == tmpByte2)
						{
							// The buffer is changed in place, so the subtitle's raw byte array is
							// altered as well, assuming wrap shares it.
							buffer.put(i * 4 + 1, (byte) 0);
							buffer.put(i * 4 + 2, (byte) 0);
							buffer.put(i * 4 + 3, (byte) 0);
						}
					}
					subtitleBitmap.copyPixelsFromBuffer(buffer);

					// scale the image view height to the bitmap aspect ratio.
					double ratio = (double) subtitleImageView.getWidth() / (double) bitmapWidth * (double) bitmapHeight;
					ViewGroup.LayoutParams lp = subtitleImageView.getLayoutParams();
					lp.height = (int) ratio;
					subtitleImageView.setLayoutParams(lp);
					subtitleImageView.setImageBitmap(subtitleBitmap);

					subtitleTextView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.VISIBLE);
				}else if (6 == subtitle.getSubType())
				{
					// update the subtitles list
					SubtitleRenderer.RenderedSubtitle ret = SubtitleRenderer.createRenderedSubtitle(subtitle);

					// TTML subtitles carry their own styling buffer when present. Without it they
					// go through the same path as generic HTML subtitles.
					if(subtitle.getTtmlStylingBuffer()!=null)
					{
						String ttmlStylingBuffer = subtitle.getTtmlStylingBuffer();
						subtitleView.newTtmlSubtitle2(id, ret,ttmlStylingBuffer);
					}
					else
					{
						subtitleView.newSubtitle2(id, ret);
					}
					subtitleTextView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.VISIBLE);
				} else if (3 == subtitle.getSubType())
				{
					SubtitleRenderer.RenderedSubtitle ret = SubtitleRenderer.createRenderedSubtitle(subtitle);
					VOSubtitleSettingsAttributes settingGeneric = subtitle.getSettingsAttributes();
					subtitleView.newWebVttSubtitle2(id, ret, settingGeneric.getCueSettings(), settingGeneric.getRegionSettings());

					subtitleTextView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.VISIBLE);
				} else
				{
					// update the subtitles list
					SubtitleRenderer.RenderedSubtitle ret = SubtitleRenderer.createRenderedSubtitle(subtitle);
					subtitleView.newSubtitle2(id, ret);

					subtitleTextView.setVisibility(View.GONE);
					subtitleImageView.setVisibility(View.GONE);
					subtitleView.setVisibility(View.VISIBLE);
				}
			} else
			{
				subtitleTextView.setVisibility(View.GONE);
				subtitleView.setVisibility(View.GONE);
				subtitleImageView.setVisibility(View.GONE);
			}
		} else if (2200 == action)
		{
			// Removing an unknown id does nothing except the map removal below. Any subtype other
			// than 2 or 5 is handed to the web view to remove.
			Integer state = subtitleStates.get(id);

			if (state != null)
			{
				// check for subtype, and remove the subtitle.
				if (2 == state)
				{
					subtitleTextView.setVisibility(GONE);
				} else if (5 == state)
				{
					subtitleImageView.setVisibility(GONE);
					// free the subtitle bitmap.
					if (subtitleBitmap != null)
					{
						subtitleBitmap.recycle();
						subtitleBitmap = null;
					}
				} else
				{
					subtitleView.removeSubtitle2(id);
				}
			}

			subtitleStates.remove(id);
		}
	}

	/**
	 * Sets the surface mode.
	 * @param surfaceMode the new surface mode: 1 (texture view), 6 (Amlogic surface) or 7 (secure surface).
	 * @param handler the video player surface handler.
	 */
	protected final void setSurfaceMode(int surfaceMode, final Handler handler)
	{
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		boolean needsRemoveMainView = true;
		boolean needsRemoveSecureSurface;

		// amlogicSurface is only created on that platform. Mode 6 elsewhere falls through to the
		// last branch and changes no surface.
		if (VOLibraryLoader.isAmlogicPlatform() && 6 == surfaceMode)
		{
			if (amlogicSurface == null)
			{
				amlogicSurface = new VOSurfaceViewAmlogic(this.context, attributes);
				amlogicSurface.setLayoutParams(params);

				// insert the surface as the first child to be drawn.
				addView(amlogicSurface, 0);
			}
			needsRemoveSecureSurface = false;
			needsRemoveMainView = false;
		} else if (1 == surfaceMode)
		{
			// a new texture view replaces the secure surface
			if (mainView == null)
			{
				createTextureSurface(handler, null);
				// The secure surface is dropped only when a new texture view is created here, not
				// when one already exists.
				needsRemoveSecureSurface = true;
			} else
				needsRemoveSecureSurface = false;
			needsRemoveMainView = false;
		}
		// a new secure surface replaces the main view
		else if (7 == surfaceMode && secureSurface == null)
		{
			createSecureSurface(handler);
			needsRemoveSecureSurface = false;
		} else
		{
			needsRemoveSecureSurface = false;
			needsRemoveMainView = false;
		}

		// setup the OpenGL surface
		if (openGlSurface == null)
		{
			openGlSurface = new VOSurfaceViewOpenGL(this.context, this.attributes);
			openGlSurface.setLayoutParams(params);
			addView(openGlSurface, 0);
		}

		// clear the main view
		if (needsRemoveMainView == true)
		{
			if (mainView != null)
			{
				mainView.setVisibility(View.INVISIBLE);
				mainView = null;
			}
		}

		// clear the secure surface.
		if (needsRemoveSecureSurface == true)
		{
			if (secureSurface != null)
			{
				secureSurface.setVisibility(View.INVISIBLE);
				secureSurface = null;
			}
		}

		// layout the children again.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				relayoutChildren();
			}
		});

		// The stored flag is reapplied so that surfaces created above get the same secure state as
		// the window.
		setSecure(secureFlag);
	}

	/**
	 * Creates a secure drawing surface. The video is scaled against the surface size and the given scale and scale mode.
	 * 
	 * @param handler The video player surface handler, notified when the surface is created.
	 */
	protected final void createSecureSurface(final Handler handler)
	{
		if (secureSurface == null)
		{
			// create the secure surface view.
			secureSurface = new AspectSurfaceView(context, attributes);
			// The surface starts shrunk and becomes full size only when setVideoState(7) brings it
			// to front.
			configureSurfaceView(secureSurface);
			secureSurface.getHolder().addCallback(new SurfaceHolder.Callback()
			{
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
				{
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder)
				{
					// notify the handler that the secure surface is created.
					handler.dispatchMessage(handler.obtainMessage(12002, parentSurface));
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder)
				{
				}
			});

			// use the custom scale for resizing the surface.
			secureSurface.setScale(this.scale);
			// The size is taken from the current width and height. Before the first layout these
			// are 0, and the size is updated again by updateVideoLayout.
			secureSurface.setSurfaceSize(Math.min(screenWidth, this.getWidth()), Math.min(screenHeight, this.getHeight()));

			// insert the secure surface as the first child to be drawn.
			addView(secureSurface, 0);

			relayoutChildren();
		}
	}

	/**
	 * Creates a texture drawing surface. The video is scaled against the surface size and the given scale and scale mode.
	 * @param handler the video player surface handler.
	 * @param surfaceTexture An optional surface texture to attach to the texture view.
	 */
	protected final void createTextureSurface(final Handler handler, Object surfaceTexture)
	{
		if (mainView != null)
		{
			// The old texture view is removed from the layout, while the stored surfaceTexture
			// field is kept. If the field is still set, the availability check below does not
			// notify again.
			removeView(mainView);
		}
		TextureView textureView = new AspectTextureView(this.context);

		// reattach the given surface texture.
		if (surfaceTexture != null)
			textureView.setSurfaceTexture((SurfaceTexture) surfaceTexture);

		// add the surface texture listener to setup the rendering surface.
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener()
		{
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
			{
				notifyTextureReady(handler, surface);
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
			{
				// Returning true lets the TextureView release the texture. It is kept only while a
				// texture is stored, so that it can be reattached through createTextureSurface.
				return VOSurfaceViewVideo.this.surfaceTexture == null;
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
			{
				// The size-changed and updated callbacks also notify while no texture is stored.
				// This covers the case where the available callback fired before the field was
				// set.
				if (VOSurfaceViewVideo.this.surfaceTexture == null)
				{
					notifyTextureReady(handler, surface);

				}
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface)
			{
				if (VOSurfaceViewVideo.this.surfaceTexture == null)
					notifyTextureReady(handler, surface);
			}
		});

		// the surface texture may already be available.
		if (textureView.isAvailable() && this.surfaceTexture == null)
		{
			notifyTextureReady(handler, textureView.getSurfaceTexture());
		}

		// initialize the layout parameters based on the parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		textureView.setLayoutParams(params);

		textureView.setScaleX(1.00001f);

		// insert the main surface as the first child to be drawn.
		addView(textureView, 0);

		// assign the new main view
		mainView = textureView;

		// force
		updateVideoLayout();
		relayoutChildren();
	}

	/**
	 * Display the AD information.
	 * @param info The VO ad information
	 */
	protected final void showAdInfo(VOPlayer.AdInformation info)
	{
		// subtitleView must already exist, meaning initSubtitleViews has run, or this throws.
		// hideSubtitle has the same requirement.
		subtitleView.beginAdBanner(info);
		subtitleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the current overlay text, used to display the demo mode.
	 * @param string Overlay text (null to clear).
	 */
	protected final void setOverlayText(String string)
	{
		// Passing null while demo mode is on shows the watermark instead of clearing it.
		// setDemoMode relies on this to switch the watermark on and off.
		if (demoMode == true && string == null)
			string = "DEMO";

		if (textOverlay != null && string == null)
		{
			// remove the watermark.
			removeView(textOverlay);
			textOverlay = null;
		} else if (textOverlay == null && string != null)
		{
			// create the text overlay view.
			RelativeLayout.LayoutParams params;
			// The size is 85% of the width and 98% of the height, then multiplied by density. For
			// example, 1920x1080 at density 2 gives 3264x2117 px.
			int imageOverlayLeftWMin = (getWidth() * (100 - 15) / 100);
			int imageOverlayTopHMin = (getHeight() * (100 - 2) / 100);
			int imageOverlayLeftW = Math.round(density * imageOverlayLeftWMin);
			int imageOverlayTopH = Math.round(density * imageOverlayTopHMin);

			textOverlay = new TextView(this.context);
			params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
			params.width = imageOverlayLeftW;
			params.height = imageOverlayTopH;
			// For example, a 1920x1080 layout gives a 21 px top margin and a 38 px left margin.
			params.topMargin = (getHeight() * 2) / 100;		// 2% margin
			params.leftMargin = (getWidth() * 2) / 100;		// 2% margin

			// small label size, white text color with black shadow.
			textOverlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			textOverlay.setTextColor(0xffffffff);
			textOverlay.setShadowLayer(1, 0, 0, 0xFF000000);
			addView(textOverlay, params);
		}
		// change the text if needed.
		if (string != null)
			textOverlay.setText(string);
	}

	/**
	 * Sets the current overlay image.
	 * @param imageBuffer The updated image overlay buffer.
	 * @param imageStride The image width.
	 * @param imageHeight The image height.
	 * @param topHeight The top margin specified as a percent.
	 * @param leftWidth The left margin specified as a percent.
	 */
	protected final void setOverlayImage(java.nio.ByteBuffer imageBuffer, int imageStride, int imageHeight, int topHeight, int leftWidth)
	{
		// Each call replaces the previous overlay. A null buffer just removes it.
		if (imageOverlay != null)
		{
			// remove the previous image overlay.
			removeView(imageOverlay);
			imageOverlay = null;
		}

		if (imageBuffer != null)
		{
			// size of the image overlay based on the density.
			final int imageOverlayWidth = Math.round(density * imageStride);
			final int imageOverlayHeight = Math.round(density * imageHeight);

			// create the image overlay.
			RelativeLayout.LayoutParams params;
			imageOverlay = new ImageView(this.context);
			imageOverlay.setImageBitmap(null);
			params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
			params.width = imageOverlayWidth;
			params.height = imageOverlayHeight;
			// The margins are percentages of the layout size. For example, topHeight 10 on a 1080
			// px high layout gives 108 px.
			params.topMargin = (getHeight() * topHeight) / 100;
			params.leftMargin = (getWidth() * leftWidth) / 100;
			addView(imageOverlay, params);

			// The stride is used as the bitmap width, so the buffer must hold stride * height * 4
			// bytes. The previous frameBitmap is replaced without being recycled.
			frameBitmap = Bitmap.createBitmap(imageStride, imageHeight, Bitmap.Config.ARGB_8888);
			frameBitmap.copyPixelsFromBuffer(imageBuffer);
			imageOverlay.setImageBitmap(frameBitmap);
		}
	}

	/**
	 * Enable the demo mode for watermark video surfaces.
	 * @param status Whether to enable the demo mode or not.
	 */
	protected final void setDemoMode(boolean status)
	{
		// if the demo mode changes, the overlay text gets reset.
		if (status != demoMode)
		{
			// Nothing happens when the mode is unchanged. When it changes, setOverlayText(null)
			// shows or removes the watermark.
			demoMode = status;
			setOverlayText(null);
		}
	}

	/**
	 * Tells whether an Amlogic surface is installed.
	 * @return true if an Amlogic video surface is installed, otherwise false.
	 */
	protected final boolean hasAmlogicSurface()
	{
		return amlogicSurface != null;
	}

	/**
	 * Gets the main view (texture view).
	 * @return The main view.
	 */
	protected final View getMainView()
	{
		return mainView;
	}

	/**
	 * Ends the ad banner shown for the given id.
	 * @param id the id of the ad banner
	 */
	protected final void hideSubtitle(int id)
	{
		subtitleView.endAdBanner(id);
	}

	/**
	 * Sets the upcoming target video frame size.
	 * @param videoHeight Target video frame height.
	 * @param videoWidth Target video frame width.
	 */
	protected final void setVideoSize(int videoHeight, int videoWidth)
	{
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;

		updateSubtitleLayout();

		// signal the parent surface
		if (parentSurface != null)
			parentSurface.requestLayoutUpdate();
	}

	/**
	 * Creates and initialize the OpenGL SurfaceView.
	 * 
	 * @param handler The video player handler, notified when the new OpenGL surface is created.
	 */
	protected final void createOpenGlSurface(final Handler handler)
	{
		if (handler == null)
			return;

		// remove the previous surface.
		if (openGlSurface != null)
		{
			openGlSurface.setVisibility(View.INVISIBLE);
			post(new Runnable()
			{
				// The old surface is captured when the Runnable is built, before the field is
				// replaced below. The posted removal therefore takes out the stale view, not the
				// new one.
				VOSurfaceViewOpenGL staleSurface = openGlSurface;

				@Override
				public void run()
				{
					removeView(staleSurface);
				}
			});
		}
		openGlSurface = null;

		// setup the OpenGL surface
		openGlSurface = new VOSurfaceViewOpenGL(context, attributes);
		openGlSurface.getHolder().addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				// notify the handler that the OpenGL surface is created.
				handler.dispatchMessage(handler.obtainMessage(12000, parentSurface));
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}
		});

		// initialize the layout parameters based on the parent.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) generateDefaultLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;

		// add the surface as the back most view
		addView(openGlSurface, 0, params);

		// need to layout again
		relayoutChildren();
		// The secure flag is reapplied because the new surface starts without it.
		setSecure(secureFlag);
	}

	/**
	 * Retrieves the OpenGL Surface view.
	 */
	protected final VOSurfaceViewOpenGL getOpenGlSurface()
	{
		return openGlSurface;
	}

	/**
	 * Clear the subtitles
	 */
	public final void clearSubtitles()
	{
		if (subtitleView != null)
		{
			// reset text content
			subtitleView.clearSubtitles();
			subtitleView.setVisibility(View.GONE);
		}

		// reset other views
		if (subtitleTextView != null)
			subtitleTextView.setVisibility(View.GONE);

		if (subtitleImageView != null)
			subtitleImageView.setVisibility(View.GONE);

		// reset the subtitles states
		if (subtitleStates != null)
			subtitleStates.clear();
	}

	/**
	 * Retrieves the secure surface view.
	 */
	protected final AspectSurfaceView getSecureSurface()
	{
		return secureSurface;
	}

	/**
	 * Removes the current main view.
	 */
	protected final void removeMainView()
	{
		if (mainView != null)
		{
			removeView(mainView);
			mainView = null;
		}

		// This always leaves the OpenGL surface inactive and shrunk, even if there was no main
		// view to remove.
		setPlaybackActive(false);
	}

	/**
	 * Creates and initializes the VOPlayer subtitle views.
	 */
	protected final void initSubtitleViews()
	{
		// The views are created only once. The scale mode is reset to fit and the subtitle state
		// map is created here, so handleSubtitle depends on this having run first.
		if (subtitleView == null)
		{
			// initialize the scale mode (default scale mode)
			scaleMode = VO_VIDEO_SCALE_FIT;

			subtitleStates = new HashMap<Integer, Integer>(0);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;

			// create the subtitle views.
			if (subtitleView == null)
			{
				subtitleView = new SubtitleWebView(context);
				addView(subtitleView, params);
				subtitleView.setClickable(false);
				subtitleView.setFocusable(false);
				subtitleView.setEnabled(false);
				subtitleView.setBackgroundColor(0x00000000);
				subtitleView.clearFocus();
				subtitleView.setVisibility(View.GONE);

				// Set the current CSS stylesheet.
				subtitleView.injectCustomStyle2(subtitleCss);
			}

			if (subtitleTextView == null)
			{
				// TextView for styled text subtitles.
				subtitleTextView = new TextView(context);
				subtitleTextView.setVisibility(View.GONE);
				addView(subtitleTextView);
			}

			if (subtitleImageView == null)
			{
				// ImageView for bitmap subtitles.
				params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.WRAP_CONTENT;
				subtitleImageView = new ImageView(this.context);
				subtitleImageView.setVisibility(View.GONE);
				subtitleImageView.setImageBitmap(null);
				subtitleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(subtitleImageView, params);
			}

			// The initial layout gives the text view its font size and the other views their
			// margins, from the video size known at this point.
			updateSubtitleLayout();
		}
	}

	/**
	 * Retrieves the holder of the primary surface.
	 */
	public SurfaceHolder getHolder()
	{
		if (primarySurface != null)
			return primarySurface.getHolder();
		else
			return null;
	}

	/**
	 * Retrieves the width of the current video stream.
	 * @return The width of the current video stream.
	 */
	protected final int getVideoWidth()
	{
		return videoWidth;
	}

	/**
	 * Retrieves the height of the current video stream.
	 * @return The height of the current video stream.
	 */
	protected final int getVideoHeight()
	{
		return videoHeight;
	}

	/**
	 * Shows the background surface and disables the OpenGL renderer.
	 */
	public void showBackgroundSurface()
	{
		// Nothing happens if the background surface does not exist. The OpenGL surface stays where
		// it is; only its renderer is switched off.
		if (backgroundSurface != null)
		{
			backgroundSurface.setVisibility(View.VISIBLE);

			// disable the OpenGL renderer.
			if (openGlSurface != null)
				openGlSurface.setRendererActive(false);
		}
	}

	/**
	 * Retrieves the video scaling factor.
	 */
	protected final float getScale()
	{
		return scale;
	}

	/**
	 * Tells whether the playback surface is active or not.
	 * @return If an OpenGL surface exists, whether it has a renderer and this view is attached. Otherwise, the attached status.
	 */
	public boolean isPlaybackActive()
	{
		// When no OpenGL surface exists, only the attach state counts.
		if (openGlSurface != null)
		{
			return openGlSurface.hasRenderer() && attached;
		} else
			return attached;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		attached = true;
	}

	// update the screen size on configuration change.
	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Metrics are refreshed only while the window has focus. onWindowFocusChanged catches up
		// when focus returns.
		if (hasFocus == true)
		{
			updateScreenMetrics(false);
			updateVideoLayout();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		attached = false;
		super.onDetachedFromWindow();
	}

	/**
	 * Handle subview layout rendering.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Every size change reapplies the video layout, which also posts the padding and subtitle
		// update.
		updateVideoLayout();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);

		// update the metrics when the window gets back its focus.
		this.hasFocus = hasWindowFocus;
		if (hasFocus == true)
		{
			updateScreenMetrics(false);
			updateVideoLayout();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable background)
	{
		// apply the background to the video surfaces as well.
		if (amlogicSurface != null)
			amlogicSurface.setBackground(background);

		if (secureSurface != null)
			secureSurface.setBackgroundDrawable(background);

		if (openGlSurface != null)
			openGlSurface.setBackgroundDrawable(background);

		super.setBackground(background);
	}

	/**
	 * Sets the parent surface view.
	 */
	public void setParentSurface(VOSurfaceView parent)
	{
		parentSurface = parent;
	}

	/**
	 * Sets the secure flags for the video surfaces and the activity window.
	 * @param status Whether the surfaces and the window are secure or not.
	 */
	public void setSecure(boolean status)
	{
		// surfaces are made secure from API 17 on, except on Android 4.2.
		if (android.os.Build.VERSION.SDK_INT >= 17 && Build.VERSION.RELEASE.equals("4.2") == false)
		{
			// Below API 17, and on release 4.2, the surfaces are left unchanged, but the window
			// flag below is still applied.
			if (amlogicSurface != null)
				amlogicSurface.setSecure(status);

			if (openGlSurface != null)
				openGlSurface.setSecure(status);

			if (secureSurface != null)
				secureSurface.setSecure(status);
		}

		// update the secure flag of the activity window.
		try
		{
			// Contexts that are not an Activity cause a ClassCastException, which is ignored, so
			// only the surfaces are affected.
			if (status == true)
				((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
						WindowManager.LayoutParams.FLAG_SECURE);
			else
				((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// ignore contexts that are not activities.
		catch (ClassCastException e)
		{
		}

		// store the secure flag for surfaces created later.
		secureFlag = status;
	}

	/**
	 * Sets the CSS stylesheet used for the CSS subtitle styling.
	 *
	 * @param css CSS String.
	 */
	public void setSubtitleCustomCSSStyling(String css)
	{
		this.subtitleCss = css;

		if (subtitleView != null)
		{
			subtitleView.injectCustomStyle2(subtitleCss);
		}
	}

	/**
	 * Sets whether the UI is on top, which the subtitle view takes into account only while the subtitle offset is below 50.
	 * 
	 * @param uiOnTop whether the controls are on top or not.
	 */
	public void setUIOnTop(boolean uiOnTop)
	{
		this.uiOnTop = uiOnTop;

		if (subtitleView != null)
		{
			// The threshold is 50 px of subtitle offset. Wider top and bottom bands already keep
			// subtitles clear of the controls, so UI-on-top is not passed on to the subtitle view.
			if (true == uiOnTop && subtitleOffset < 50)
				subtitleView.setUIOnTop2(true);
			else
				subtitleView.setUIOnTop2(false);
		}
	}

	// override the toString so that this view can be told apart from other instances.
	@Override
	public String toString()
	{
		return tag + " - super=" + super.toString();
	}
}
