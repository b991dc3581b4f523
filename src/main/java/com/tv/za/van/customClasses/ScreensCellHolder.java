/*
 * Caches a row's child views in its tag so that adapters can rebind them without looking them up
 * again.
 */
package com.tv.za.van.customClasses;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScreensCellHolder {
    public LinearLayout wrappedRowContent = null;
    public ImageView imgIcon = null;
    public TextView txtTitle =  null;
    public TextView txtDescription = null;
}
