/*
 * Adapts cScreens rows to settings cells, each showing an icon, a white title and a description.
 * It uses the same width calculation and holder reuse as the screens menu, with its own row
 * layout. Rows are rebound on every getView call, and setItems swaps the list and triggers a
 * redraw.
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

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SettingsAdapter extends ArrayAdapter<cScreens> {
	private ArrayList<cScreens> items;
	
	private float screenWidth;
	private float screenHeight;
	private float density;
    private AppGlobalVariables mGlobal;
    private int screenLayout;
	
	/**
	 * Looks up a static int field by name through reflection; a missing or unreadable field is
	 * logged and returns -1.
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
	
	public SettingsAdapter(Context context, int textViewResourceId, ArrayList<cScreens> rowItems) {
        super(context, textViewResourceId, rowItems);
        items = rowItems;
        // The context itself, not its application context, must be the AppGlobalVariables
        // instance, or the cast throws; inflation and resource lookups below use it.
        mGlobal = (AppGlobalVariables) context;
        
        this.density = AppState.getScaledDensity();
        this.screenLayout = context.getResources().getConfiguration().screenLayout;
        
        this.screenHeight = AppState.getScreenHeight(); //get screen height
        this.screenWidth = AppState.getScreenWidth(); // get screen width
        
        // Taking the longer side keeps the size the same in portrait and landscape.
        if(this.screenWidth > this.screenHeight) {
        	this.screenHeight = this.screenWidth;
        }
        
        // Always three cells, whatever the screen size.
        int datePickerSelectorSize = 3;
        
        int topChannelBarHeight = DisplayHelpers.getTopChannelBarHeight(this.screenLayout, mGlobal);
        // The padding is scaled by density and rounded to the nearest pixel: 16 at density 3 gives
        // (int)48.5 = 48.
        int menuPaddingTop = (int)((float)DisplayHelpers.getMenuPaddingTop(this.screenLayout, mGlobal) * this.density + 0.5);
        this.screenHeight = this.screenHeight - menuPaddingTop;
        this.screenHeight = this.screenHeight - ((int)(Math.ceil(topChannelBarHeight * 3)));
        // Example: length 1920, padding 48 and bar height 60 give 1920 - 48 - 180 = 1692, and 1692
        // / 3 = 564.
        this.screenHeight = (int)Math.ceil(this.screenHeight / datePickerSelectorSize);
    }
	
	 @Override
  public View getView(int position, View convertView, ViewGroup parent) {
  ScreensCellHolder holder = null;
  // New rows get their fonts and title colour once; recycled rows reuse the holder stored in their
  // tag.
  if(convertView == null) {

      LayoutInflater mInflater = (LayoutInflater) mGlobal.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = mInflater.inflate(R.layout.row_settings, null);

      holder = new ScreensCellHolder();
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.screenHeight, LinearLayout.LayoutParams.MATCH_PARENT);

      holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgRowScreen);
      holder.txtTitle= (TextView) convertView.findViewById(R.id.txtRowScreenTitle);
      holder.txtDescription= (TextView) convertView.findViewById(R.id.txtDescription);
      
      Typeface tfLight = AppState.getPrimaryFont();
      holder.txtTitle.setTypeface(tfLight);
      holder.txtDescription.setTypeface(tfLight);
      
      holder.txtTitle.setTextColor(Color.WHITE);

      convertView.setTag(holder);

  } else {
      holder = (ScreensCellHolder) convertView.getTag();
  }
  
  cScreens row_pos = items.get(position);

  if (row_pos != null) {
	  holder.txtTitle.setText(row_pos.getTitle());
      // Settings rows also fill the description view that screens rows leave untouched.
      holder.txtDescription.setText(row_pos.getDescription());
      // The icon string must name at least a type and a name, since only the package is given as a
      // default.
      int resource = mGlobal.getResources().getIdentifier(row_pos.getIcon(), null, mGlobal.getPackageName());
      Drawable imgDrawable = mGlobal.getResources().getDrawable(resource);
      holder.imgIcon.setImageDrawable(imgDrawable);
  }

  return convertView;
 }
	 
	 @Override
	 public int getCount() {
		 // The count comes from this field, so a list passed to setItems is what gets shown.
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
