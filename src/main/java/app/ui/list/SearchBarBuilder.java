package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenor.android.vip.R;
import com.tv.za.van.customClasses.SearchBar;

import app.ui.AppState;

/**
 * An instance of SearchBarBuilder is able to instantiate a SearchBar from a specific parser
 * available for the Context
 */
public class SearchBarBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating search bars with a default Context
	 */
	public SearchBarBuilder(Context context) {
		super(context);
	}


	/**
	 * Creates a search bar; its scaled frame is stored as tags of the view
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {

		// Without an id attribute the id is 0.
		int id = parser.getAttributeIntValue(null, "id", 0);
		// This default has no alpha byte, so it is fully transparent unless the attribute supplies
		// one.
		int color = parser.getAttributeIntValue(null, "color", 0x30869C);
		float alpha = parser.getAttributeFloatValue(null, "alpha", 1);
		float relativeX = parser.getAttributeFloatValue(null, "x", 0);
		float relativeY = parser.getAttributeFloatValue(null, "y", 0);
		float relativeWidth = parser.getAttributeFloatValue(null, "width", 1);
		float relativeHeight = parser.getAttributeFloatValue(null, "height", 1);

		// Typed as RelativeLayout, so only RelativeLayout setters are used here.
		RelativeLayout layout = new SearchBar(getContext());
		layout.setId(id);
		layout.setBackgroundColor(color);
		layout.setAlpha(alpha);
		float scale = AppState.getScreenWidth();

		// The frame is stored as tags, under the same keys RelativeLayoutBuilder uses, so both can
		// be sized by the same code.
		layout.setTag(R.id.relativeLayoutX, relativeX * scale);
		layout.setTag(R.id.relativeLayoutY, relativeY * scale);
		layout.setTag(R.id.relativeLayoutWidth, toLayoutSize(relativeWidth, scale));
		layout.setTag(R.id.relativeLayoutHeight, toLayoutSize(relativeHeight, scale));

		return layout;
	}


}
