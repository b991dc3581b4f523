/*
 * Fills a vertical strip with copies of one drawable, sized from attribute fractions of the screen
 * width, until the view's own layout height is covered. Each copy's view id is its index. A tap on
 * any copy goes to this view's onClick, which forwards the strip and that index to the registered
 * ImageListOnClickListener. setVisibleChildById uses the same index-as-id scheme to show or hide
 * single copies.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.AppState;

import com.tv.za.van.vip.AppGlobalVariables;

public class ImageList extends LinearLayout implements View.OnClickListener  {
    AppGlobalVariables mGlobal;
    /**
     * While null, taps on the images are ignored.
     */
    ImageListOnClickListener mImageListOnClickListener = null;

    public ImageList(Context context) {
        super(context);
        // Casts the context itself, not its application context, so this view must be created with
        // the AppGlobalVariables application object or it throws ClassCastException.
        mGlobal = ((AppGlobalVariables) context);
    }

    public void generateImages(AttributeSet attrs) {
        float singleImageHeight;
        float singleImageWidth;
        float elementHeight;
        float elementWidth;
        int imgResourceId;
        String imgName;

        float screenWidth = AppState.getScreenWidth();

        // Both attributes are fractions of the screen width, defaulting to 1, and are read with a
        // null namespace. For example, a screen width of 1000 with elementHeight 0.1 gives
        // 100-pixel rows.
        elementHeight = screenWidth * attrs.getAttributeFloatValue(null, "elementHeight", 1);
        elementWidth = screenWidth * attrs.getAttributeFloatValue(null, "imageWidth", 1);

        imgName = attrs.getAttributeValue(null, "imageName");

        // Needs layout params to be set before this call. A negative MATCH_PARENT or WRAP_CONTENT
        // height makes the loop below add no images.
        singleImageHeight = getLayoutParams().height;
        singleImageWidth = elementWidth;
        imgResourceId = 0;

        // imgResourceId stays 0 when imageName is absent, and getIdentifier also returns 0 for an
        // unknown name.
        if (imgName!=null) {
            imgResourceId = mGlobal.getResources()
                    .getIdentifier(imgName,
                            "drawable", mGlobal.getPackageName());
        }


        // adds images until the layout height is filled; each image's id is its index
        int elementsCount = 0;
        float accumulatedHeight = 0;
        // Stops only once the sum reaches the height, so the last row may overflow. For example,
        // with 100-pixel rows and a 350-pixel height, sums of 0, 100, 200 and 300 each add a row,
        // giving 4 images. elementHeight must be positive whenever the height is positive, or the
        // loop never ends.
        while (accumulatedHeight < singleImageHeight) {
            accumulatedHeight = accumulatedHeight + elementHeight;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) singleImageWidth,
                    (int) elementHeight);
            lp.gravity=Gravity.CENTER_VERTICAL;

            ImageView itemView = new ImageView(mGlobal);
            itemView.setImageResource(imgResourceId);
            itemView.setLayoutParams(lp);
            // Ids start at 0 and count up, which is the position reported to the listener.
            itemView.setId(elementsCount);

            itemView.setOnClickListener(ImageList.this);

            addView(itemView);
            elementsCount++;
        }

    }

    @Override
    public void onClick(View view) {
        // Reports this ImageList as the view and the tapped image's id as its position.
        if (mImageListOnClickListener  != null) {
            mImageListOnClickListener.onImageListClick(this,view.getId());
        }
    }

    public void setImageListOnClickListener(ImageListOnClickListener listener) {
        mImageListOnClickListener =listener;
    }

    /**
     * Looks the child up by the index-based id assigned in generateImages, and does nothing if no
     * such id exists.
     */
    public void setVisibleChildById(int visibility, int id) {
        View child = findViewById(id);
        if (child!=null) {
            child.setVisibility(visibility);
        }
    }
}
