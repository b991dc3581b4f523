/*
 * Key listener that, when Enter or the D-pad center key goes down on a view, asks the input method
 * manager to show the soft keyboard for that view and consumes that key-down.
 */
package app.recycler;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeEnterKeyListener implements View.OnKeyListener
{
    private Context context;
    
    public ImeEnterKeyListener(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            // Only ACTION_DOWN is consumed; the matching key-up returns false and reaches the view
            // as usual.
            return true;
        }
        
        return false;
    }
}
