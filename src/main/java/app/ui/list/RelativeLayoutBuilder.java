package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.RelativeLayout;

import com.valbenor.android.vip.R;

import app.ui.AppState;

/**
 * An instance of RelativeLayoutBuilder is able to instantiate an Android RelativeLayout from a specific parser
 * available for the Context
 */
public class RelativeLayoutBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating relative layouts with a default Context
	 */
	public RelativeLayoutBuilder(Context context) {
		super(context);
	}

	/**
	 * Creates a relative layout from a parser
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>color: the color of the background</li>
	 * <li>alpha: the alpha value of the layout</li>
	 * <li>x, y, width, height: the scaled frame, stored as tags of the layout</li>
	 * </ul>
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

		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setId(id);
		layout.setBackgroundColor(color);
		layout.setAlpha(alpha);
		float scale = AppState.getScreenWidth();

		// The frame is not applied here. It is stored as tags for the parent to apply: x and y in
		// pixels as floats, and width and height as toLayoutSize values.
		layout.setTag(R.id.relativeLayoutX, relativeX * scale);
		layout.setTag(R.id.relativeLayoutY, relativeY * scale);
		layout.setTag(R.id.relativeLayoutWidth, toLayoutSize(relativeWidth, scale));
		layout.setTag(R.id.relativeLayoutHeight, toLayoutSize(relativeHeight, scale));

		return layout;
	}


}
