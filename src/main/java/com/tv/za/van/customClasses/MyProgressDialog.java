/*
 * Builds and shows a modal spinner dialog styled with NewDialog. The shorter show overloads fill
 * in defaults and all end in the six-argument version: not indeterminate, not cancelable and no
 * cancel listener.
 */
package com.tv.za.van.customClasses;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.valbenor.android.vip.R;

public class MyProgressDialog extends Dialog {
    /**
     * The style resource alone decides the dialog's look; no layout is set, so the content comes
     * only from addContentView.
     */
    public MyProgressDialog(Context context) {   
        super(context,R.style.NewDialog);
    } 
    public static MyProgressDialog show(Context context,CharSequence title,CharSequence message)
    {
       return show(context, title, message, false);    
    }
    public static MyProgressDialog show(Context context,CharSequence title,CharSequence message,boolean indeterminate) {
      return show(context, title, message, indeterminate, false, null); 
    }
    //Here we are adding new parameter to set our dialog cancellable or not

    public static MyProgressDialog show(Context context, CharSequence title,CharSequence message, boolean indeterminate,boolean cancelable) {
      return show(context, title, message, indeterminate, cancelable, null);    
    }

    /**
     * Sets the title, the cancel behaviour and the listener, adds a wrap-content ProgressBar as
     * extra content, then shows the dialog and returns it so the caller can dismiss it later.
     */
    public static MyProgressDialog show(Context context, CharSequence title,CharSequence message, boolean indeterminate,boolean cancelable, DialogInterface.OnCancelListener cancelListener) {          
        MyProgressDialog myProgDialog = new MyProgressDialog(context);     
        myProgDialog.setTitle(title);
       myProgDialog.setCancelable(cancelable);    
       myProgDialog.setOnCancelListener(cancelListener);          
       myProgDialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));    
       myProgDialog.show();      
       return myProgDialog;
    }
}
