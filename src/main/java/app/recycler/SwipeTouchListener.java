/*
 * Touch listener that compares the ACTION_DOWN and ACTION_UP points of a gesture and calls
 * onSwipeLeft or onSwipeRight for a mainly horizontal move of more than 100 pixels.
 */
package app.recycler;

import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private float downX;
    private float downY;
    private float upX;
    private float upY;

    public SwipeTouchListener() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            this.upX = event.getX();
            this.upY = event.getY();

            float deltaX = this.downX - this.upX;
            float deltaY = this.downY - this.upY;

            // Example: down at x 400 and up at x 250 give a deltaX of 150, which counts as a
            // leftward swipe if the vertical travel is under 150.
            if (Math.abs(deltaX) > 100 && Math.abs(deltaX) > Math.abs(deltaY)) {
                if (deltaX > 0) {
                	this.onSwipeLeft();
                	return true;
                } else if (deltaX < 0) {
                	this.onSwipeRight();
                	return true;
                }
            }
        }

        return false;
    }
    
    // Meant to be overridden by subclasses.
    public void onSwipeRight() {
    	// If a subclass does not override this, a detected swipe throws NullPointerException out
    	// of onTouch.
    	throw new NullPointerException();
    }

    // Meant to be overridden by subclasses.
    public void onSwipeLeft() {
    	throw new NullPointerException();
    }
}
