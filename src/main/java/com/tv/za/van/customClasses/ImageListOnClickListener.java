/*
 * Callback through which an ImageList reports the index of a tapped image.
 */
package com.tv.za.van.customClasses;

import android.view.View;

public interface ImageListOnClickListener {
    void onImageListClick(View view, int position);
}
