/*
 * Declares native memory-tracking entry points, and its static initializer loads the native
 * libraries through VOLibraryLoader before any of them run.
 */
package com.telvanex.voplayer;

import com.telvanex.common.VOLibraryLoader;

class VOMemoryManager
{
  static
  {
    VOLibraryLoader.loadLibraries();
  }

  protected VOMemoryManager()
  {
  }

  private static final native void native_cleanup();

  private static final native void native_dump();

  private static final native int native_getCurrentAlloc();

  private static final native void native_start(String paramString);
}
