/*
 * Adapts a list of cScreens rows to menu cells, each showing an icon looked up by name and a white
 * title. The constructor derives a single cell width from the screen size. getView applies that
 * width to each newly inflated row and reuses rows through a ScreensCellHolder kept in the row
 * tag. setItems swaps the backing list and triggers a redraw.
 */
package com.tv.za.van.customClasses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.AppState;
import app.iconify.DisplayHelpers;

import com.valbenor.android.vip.R;
import com.tv.za.van.vip.AppGlobalVariables;
import com.tv.za.van.vip.Home;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ScreensAdapter extends ArrayAdapter<cScreens> {
	private ArrayList<cScreens> items;
	private Home myContext = null;
	
	private int screenLayout;
	private float screenWidth;
	private float screenHeight;
	private float density;
    private AppGlobalVariables mGlobal;
	
	
	/**
	 * Reads a static int field named resName from className by reflection, for example an id in a
	 * generated resource class; any failure is logged and gives -1.
	 */
	public static int getResId(String resName, Context c, Class<?> className) {

	    try {
	        Field idField = className.getDeclaredField(resName);
	        return idField.getInt(idField);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return -1;
	    }       
	}
	
	public ScreensAdapter(Context context, int textViewResourceId, ArrayList<cScreens> rowItems) {
        super(context, textViewResourceId, rowItems);
        items = rowItems;
        // The context must be a Home activity and its application must be an AppGlobalVariables,
        // or these casts throw.
        myContext = (Home) context;
        mGlobal = (AppGlobalVariables) context.getApplicationContext();
        
        this.density = AppState.getScaledDensity();
        this.screenLayout = context.getResources().getConfiguration().screenLayout;
        
        this.screenHeight = AppState.getScreenHeight(); //height
        this.screenWidth = AppState.getScreenWidth(); // width
        
        // Using the larger dimension makes the result the same in either orientation; screenHeight
        // then holds that length and is reduced below to a cell size.
        if( this.screenWidth > this.screenHeight) {
        	this.screenHeight = this.screenWidth;
        }
        
        // A length over 480 px is split into four cells, otherwise into three.
        int datePickerSelectorSize = (this.screenHeight>480) ?  4 : 3;
        
        int topChannelBarHeight = DisplayHelpers.getTopChannelBarHeight(this.screenLayout, mGlobal);
        // Scales the menu padding by density and rounds to the nearest pixel: for example, 20 at
        // density 2.5 gives (int)50.5 = 50.
        int menuPaddingTop = (int)((float)DisplayHelpers.getMenuPaddingTop(this.screenLayout, mGlobal) * this.density + 0.5);
        this.screenHeight = this.screenHeight - menuPaddingTop;
        this.screenHeight = this.screenHeight - ((int)(Math.ceil(topChannelBarHeight * 3)));
        // Worked example: length 1280, padding 50 and bar height 40 give 1280 - 50 - 120 = 1110,
        // and 1110 / 4 = 277.5, which rounds up to 278.
        this.screenHeight = (int)Math.ceil(this.screenHeight / datePickerSelectorSize);
        
    }
	
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
     ScreensCellHolder holder = null;
     // The width is applied only when a row is first inflated; recycled rows keep the layout they
     // already have and are only rebound below.
     if(convertView == null) {
         LayoutInflater mInflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         convertView = mInflater.inflate(R.layout.row_screens, null);

         holder = new ScreensCellHolder();
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.screenHeight, LinearLayout.LayoutParams.MATCH_PARENT);

         holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgRowScreen);
         holder.txtTitle= (TextView) convertView.findViewById(R.id.txtRowScreenTitle);
         holder.wrappedRowContent = (LinearLayout) convertView.findViewById(R.id.wrappedRowContent);
         holder.wrappedRowContent.setLayoutParams(params);

         Typeface tfLight = AppState.getPrimaryFont();
         holder.txtTitle.setTypeface(tfLight);
         holder.txtTitle.setTextColor(Color.WHITE);

         convertView.setTag(holder);
     } else {
         holder = (ScreensCellHolder) convertView.getTag();
     }
     
     cScreens row_pos = items.get(position);
     
     if (row_pos != null) {

         holder.txtTitle.setText(row_pos.getTitle());
         // No default type is passed, only the app package, so the icon string must carry at least
         // a type and a name, such as "drawable/icon".
         int resource = mGlobal.getResources().getIdentifier(row_pos.getIcon(), null, mGlobal.getPackageName());
		 Drawable imgDrawable = mGlobal.getResources().getDrawable(resource);
         holder.imgIcon.setImageDrawable(imgDrawable);
         
     }

     return convertView;
    }
	 
	 @Override
	 public int getCount() {
		 // Count and items come from this field rather than the superclass list, so a list passed
		 // to setItems is what gets shown.
		 return items.size();
    }

	 @Override
	 public cScreens getItem(int position) {
		 return items.get(position);
    }

	 public void setItems(ArrayList<cScreens> items) {
		 this.items = items;
		 notifyDataSetChanged();
    }

}
