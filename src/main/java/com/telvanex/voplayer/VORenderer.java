/*
 * Connects GLSurfaceView's renderer callbacks to native rendering. Surface size changes and frame
 * draws go to native methods. When rendering is disabled, each frame is cleared to transparent
 * black instead.
 */
package com.telvanex.voplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VORenderer
  implements GLSurfaceView.Renderer
{
  private final long mNativeHDSettings;
  private final long mNativeJniInterfaceCtx;
  private final long mNativeRenderer;
  private boolean initialized;
  private boolean renderingEnabled;

  VORenderer()
  {
    long l = 0L;
    this.mNativeRenderer = l;
    this.mNativeHDSettings = 0L;
    this.mNativeJniInterfaceCtx = 0L;
    this.initialized = false;
    this.renderingEnabled = true;
  }

  protected final void initNative()
  {
    // nativeInit runs at most once per instance, tracked by the initialized flag.
    if (!this.initialized)
    {
      nativeInit();
      this.initialized = true;
    }
  }

  protected native int nativeChangeSurface(int surfaceWidth, int surfaceHeight);

  protected native int nativeDraw();

  protected native void nativeFinish();

  protected native void nativeFlushBuffers();

  protected native void nativeInit();

  protected native void nativeWaitFramesAreRendered();

  @Override
  public void onDrawFrame(GL10 gl)
  {
    if (this.renderingEnabled)
      nativeDraw();
    if (!this.renderingEnabled)
    {
      gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
      // 16384 | 256 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT, so both the color and depth
      // buffers are cleared.
      gl.glClear(16384 | 256);
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    nativeChangeSurface(width, height);
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
  }

  /**
   * The new value takes effect on the next onDrawFrame.
   */
  protected final void setRenderingEnabled(boolean enable)
  {
    this.renderingEnabled = enable;
  }
}
