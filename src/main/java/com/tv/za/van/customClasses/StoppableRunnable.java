/*
 * Wraps a unit of work: each call to run clears a volatile stop flag, invokes stoppableRun, then
 * raises the flag with stop, which ends the loop; any thread may call stop or read isStopped.
 */
package com.tv.za.van.customClasses;

public abstract class StoppableRunnable implements Runnable {
    /**
     * Volatile, so a stop made on another thread is seen by the loop and by isStopped.
     */
    private volatile boolean mIsStopped = false;

    private void setStopped(boolean isStopped) {

        if (mIsStopped!=isStopped) {
            mIsStopped = isStopped;
        }
    }

    public StoppableRunnable() {

    }


    public boolean isStopped() {
        return mIsStopped;
    }

    /**
     * Do not override;
     * <p>
     * <p>
     * override <code>stoppableRun</code> instead
     */
    @Override
    public void run() {
        setStopped(false);
        while (!mIsStopped) {
            stoppableRun();
            stop();
        }
    }

    public void stop() {
        setStopped(true);
    }

    public abstract void stoppableRun();
}
