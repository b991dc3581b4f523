package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An instance of LinearLayoutBuilder is able to instantiate an Android layout from a specific parser
 * available for the Context
 */
public class LinearLayoutBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating layouts with a default Context
	 */
	public LinearLayoutBuilder(Context context) {
		super(context);
	}

	/**
	 * Creates a layout from a parser
	 * <p/>
	 * Attributes:
	 * <p/>
	 * x: horizontal position of the topLeft corner (0 if not specified)
	 * y: vertical position of the topLeft corner (0 if not specified)
	 * width: width of the element based on screen width (1 if not specified)
	 * height: height of the element based on screen width (1 if not specified)
	 * hidden: if the element should be present, but invisible.
	 * <p/>
	 * This view can be somehow customized using the following attributes:
	 * <ul>
	 * <li>color: the color of the background</li>
	 * <li>alpha: the alpha value of the background</li>
	 * </ul>
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {
		// Without an id attribute the id is 0.
		int id = parser.getAttributeIntValue(null, "id", 0);
		int color = parser.getAttributeIntValue(null, "color", Color.TRANSPARENT);
		float alpha = parser.getAttributeFloatValue(null, "alpha", 1);
		float x = parser.getAttributeFloatValue(null, "x", 0);
		float y = parser.getAttributeFloatValue(null, "y", 0);
		// Width and height default to 1, which becomes MATCH_PARENT through toLayoutSize.
		float width = parser.getAttributeFloatValue(null, "width", 1);
		float height = parser.getAttributeFloatValue(null, "height", 1);
		boolean hidden = parser.getAttributeBooleanValue(null, "hidden", false);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setId(id);
		layout.setBackgroundColor(color);
		layout.setAlpha(alpha);
		// Hidden means INVISIBLE, not GONE, so the layout still takes up its space.
		if (hidden){
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		// The params are LinearLayout ones. The parent decides whether it accepts them.
		applyFrame(layout, x, y, width, height);
		return layout;
	}


}
