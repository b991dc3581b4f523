package com.telvanex.voplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.telvanex.common.VOLibraryLoader;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class VOSurfaceViewOpenGL extends GLSurfaceView implements SurfaceHolder.Callback {
    private ReleaseCallback releaseCallback;
    private boolean surfaceReady = false;

    /*
     * The renderer contains the jni native code, this glSurfaceView is used to provide a GLContext
     */
    private VORenderer mRenderer = new VORenderer();

    static {
        // Load our library and jni wrapper when class is loaded
        VOLibraryLoader.loadLibraries();
    }

    protected interface ReleaseCallback {
        void release();
    }

    /**
     * Synchronized so that two calls cannot both queue a finish; after the first call mRenderer is
     * null and later calls only notify the callback again.
     */
    private synchronized void releaseResources() {
        if (null != releaseCallback) {
            releaseCallback.release();
        }
        if (null != mRenderer) {
            // nativeFinish is queued to run on the GL thread, which owns the context; the runnable
            // keeps its own reference because mRenderer is cleared right after.
            queueEvent(new FinishRunnable(mRenderer));
            mRenderer = null;
        }
    }

    private static final class FinishRunnable implements Runnable {
        private VORenderer renderer;

        FinishRunnable(VORenderer renderer) {
            this.renderer = renderer;
        }

        public final void run() {
            if (null != renderer) {
                renderer.nativeFinish();
            }
        }
    }

    /**
     * Sets the callback notified when the renderer resources are released
     *
     * @param callBack the callBack to call on release
     */
    protected final void setReleaseCallback(ReleaseCallback callBack) {
        releaseCallback = callBack;
    }

    /**
     * Enables or disables rendering
     *
     * @param visible true to enable rendering, false to disable it
     */
    protected final void setRendererActive(boolean visible) {
        VORenderer renderer = mRenderer;
        if (renderer != null) {
            renderer.setRenderingEnabled(visible);
        }
    }

    /**
     * Checks if renderer is ready
     *
     * @return true if renderer is ready, false otherwise
     */
    protected final boolean hasRenderer() {
        return mRenderer != null;
    }

    @Override
    public void onPause() {

        // Switching to on-demand rendering before waiting stops new continuous frames from being
        // requested while pending frames drain.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        // mRenderer is read into a local once because releaseResources may set the field to null
        // from another thread between the check and the call.
        VORenderer renderer = mRenderer;
        if (renderer != null) {
            renderer.nativeWaitFramesAreRendered();
        }
    }

    @Override
    public void onResume() {
        // Nothing to do in renderer but wake up glSurfaceView
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        VORenderer renderer = mRenderer;
        if (renderer != null) {
            renderer.nativeInit();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mRenderer != null) {
            // When the context was lost, only buffers are flushed and the renderer is kept, so a
            // new context can be created on the next surface; otherwise resources are released for
            // good.
            if (true == contextFactory.isContextLost()) {
                mRenderer.nativeFlushBuffers();
            } else {
                releaseResources();
            }
        }
        // Resource release is queued before calling super, which stops the GL thread; the queued
        // FinishRunnable must reach the GL thread before that.
        super.surfaceDestroyed(holder);
    }

    protected VOSurfaceViewOpenGL(Context context, AttributeSet attrs) {
        super(context, attrs);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The required GL ES version is read but not used
        int reqGlEsVersion = am.getDeviceConfigurationInfo().reqGlEsVersion;
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Create an egl config with at least a transparent pixel
        setEGLConfigChooser(new RgbaConfigChooser(8, 8, 8, 8, 0, 0));
        // Set our custom EGLContextFactory here to be able to detect the losing of the GL context
        this.setEGLContextFactory(contextFactory);
        // setRenderer must come after the config chooser and context factory are set, because
        // GLSurfaceView rejects those setters once a renderer is installed.
        this.setRenderer(mRenderer);
        // Init native context to prepare for being associated to the source(decoder)
        mRenderer.initNative();
        // Render only when requested
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // surfaceReady is set here but never read within this class.
        surfaceReady = true;
        // Add callback to be aware of surface events and release resources
        this.getHolder().addCallback(this);
    }


    /**
     * The factory outlives individual contexts so surfaceDestroyed can ask whether the last
     * context was destroyed.
     */
    ContextLossTracker contextFactory = new ContextLossTracker();

    private static final class ContextLossTracker implements GLSurfaceView.EGLContextFactory {

        /**
         * Attribute key passed with the value 2 to request an OpenGL ES 2.0 client context.
         */
        private static int contextClientVersionKey = 0x3098;

        private boolean contextLost = false;

        public boolean isContextLost() {
            return contextLost;
        }

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Create an OpenGL ES 2.0 context.
            int[] contextClientVersionAtt = { contextClientVersionKey, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextClientVersionAtt);

            // The flag is reset on each new context so a later surface destroy releases resources
            // normally.
            contextLost = false;
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // The system has killed the OpenGL ES context. Any resources associated with the context are lost.
            contextLost = true;
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * RGB/R-G-B config chooser.
     *
     */
    private static final class RgbaConfigChooser implements GLSurfaceView.EGLConfigChooser {

        // EGL_OPENGL_ES2_BIT
        private static int GL_ES2_BIT = 4;
        /**
         * Minimum request of 4 bits per colour with ES2 renderability; the exact sizes are
         * filtered afterwards in findMatchingConfig.
         */
        private static int configSpec[] = {
                EGL10.EGL_RED_SIZE, 4,
                EGL10.EGL_GREEN_SIZE, 4,
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, GL_ES2_BIT,
                EGL10.EGL_NONE
        };

        protected int redSize, greenSize, blueSize, alphaSize;
        protected int depthSize, stencilSize;

        /**
         * Create a new chooser.
         * @param red required red bits.
         * @param green required green bits.
         * @param blue required blue bits.
         * @param alpha required alpha bits.
         * @param depth required depth bits.
         * @param stencil required stencil bits.
         */
        public RgbaConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {

            this.redSize = red;
            this.greenSize = green;
            this.blueSize = blue;
            this.alphaSize = alpha;
            this.depthSize = depth;
            this.stencilSize = stencil;
        }

        /**
         * Shared scratch buffer for attribute reads; the chooser is therefore not meant to be used
         * from several threads at once.
         */
        private int[] attribValue = new int[1];

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {

            // A failed attribute query yields 0, which fails any nonzero exact colour match and
            // passes a zero depth or stencil minimum.
            return egl.eglGetConfigAttrib(display, config, attribute, attribValue) ? attribValue[0] : 0;
        }

        /**
         * Depth and stencil are minimums while colour and alpha sizes must match exactly; with (8,
         * 8, 8, 8, 0, 0) only an RGBA8888 config passes. Returns the first match in EGL order, or
         * null if none.
         */
        public final EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            int depth, stencil, r, g, b, a;

            for (EGLConfig config : configs) {
                depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
                stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);

                if (depth < depthSize || stencil < stencilSize) {
                    continue;
                }

                r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
                g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
                b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
                a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);

                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
                    return config;
                }

            }

            return null;
        }

        public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            // First call passes a null array only to count the matching configs.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Throws when the device offers no config at all; a non-empty list with no exact RGBA
            // match instead returns null from this method.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            EGLConfig config = findMatchingConfig(egl, display, configs);

            return config;
        }

    }
}
