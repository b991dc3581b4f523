package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import app.ui.AppState;

/**
 * This abstract class defines common operations used for creating a new instance of a view,
 * such as string to gravity conversion
 */
public abstract class ViewBuilder {

	//the context of the view
	private Context context;

	//the scaling for the view
	private int scale;

	//the map for horizontal and vertical rules
	private HashMap<String, Integer> horizontalRules = new HashMap<String, Integer>();
	private HashMap<String, Integer> verticalRules = new HashMap<String, Integer>();

	/**
	 * scale is captured once at construction, so applyAttributes uses the screen width as it was
	 * when this builder was created.
	 */
	protected ViewBuilder(Context context) {
		this.context = context;
		this.scale = AppState.getScreenWidth();
		// Keys are the values accepted by the "horizontal" attribute. LO and RO place the view
		// beside the anchor; L and R align edges with it.
		horizontalRules.put("LO", RelativeLayout.LEFT_OF);
		horizontalRules.put("L", RelativeLayout.ALIGN_LEFT);
		horizontalRules.put("C", RelativeLayout.CENTER_HORIZONTAL);
		horizontalRules.put("R", RelativeLayout.ALIGN_RIGHT);
		horizontalRules.put("RO", RelativeLayout.RIGHT_OF);

		// Keys are the values accepted by the "vertical" attribute. AB and BE place the view above
		// or below the anchor.
		verticalRules.put("AB", RelativeLayout.ABOVE);
		verticalRules.put("T", RelativeLayout.ALIGN_TOP);
		verticalRules.put("C", RelativeLayout.CENTER_VERTICAL);
		verticalRules.put("B", RelativeLayout.ALIGN_BOTTOM);
		verticalRules.put("BE", RelativeLayout.BELOW);
	}

	/**
	 * Creates a new view using a specific parser
	 *
	 * @param parser the parser
	 * @return the instantiated view
	 */
	public abstract View createView(XmlResourceParser parser);

	/**
	 * Applies frame to a view
	 *
	 * @param view the view instance
	 * @param x    the x position
	 * @param y    the y position
	 * @param w    the view width
	 * @param h    the view height
	 */
	protected void applyFrame(View view, float x, float y, float w, float h) {
		// This method reads the current screen width, not the width captured at construction.
		float scale = AppState.getScreenWidth();
		if (scale >= 0) {
			view.setX(x * scale);
			view.setY(y * scale);
			// Sizes follow the toLayoutSize rules: a value of 0 or less gives WRAP_CONTENT, 1 or
			// more gives MATCH_PARENT, and anything else gives ceil(value × width) pixels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(toLayoutSize(w, scale), toLayoutSize(h, scale));
			view.setLayoutParams(lp);
		}
	}

	/**
	 * Scales a value using a factor, rounding up
	 *
	 * @param value   the original value
	 * @param factor factor of scaling
	 * @return the scaled value
	 */
	public int scaleToPixels(float value, float factor) {
		// Rounds up. For example, 0.1 × 1366 = 136.6 gives 137.
		return (int) Math.ceil(value * factor);
	}

	/**
	 * Converts horizontal and vertical align strings to a gravity value
	 *
	 * @param hAlign the horizontal alignment
	 * @param vAlign the vertical alignment
	 * @return gravity value
	 */
	protected int toGravity(String hAlign, String vAlign) {
		// LEFT is only the result when hAlign is null; an unknown hAlign gives NO_GRAVITY.
		int gravity = Gravity.LEFT;
		if (hAlign != null) {
			switch (hAlign) {
				case "L":
					gravity = Gravity.LEFT;
					break;

				case "R":
					gravity = Gravity.RIGHT;
					break;

				case "C":
					// CENTER already includes vertical centering, so adding a vertical flag below
					// combines with it.
					gravity = Gravity.CENTER;
					break;

				default:
					gravity = Gravity.NO_GRAVITY;
					break;
			}
		}

		if (vAlign != null) {
			// unknown vertical values keep only the horizontal gravity
			switch (vAlign) {
				case "T":
					gravity |= Gravity.TOP;
					break;

				case "C":
					gravity |= Gravity.CENTER;
					break;

				case "B":
					gravity |= Gravity.BOTTOM;
					break;
			}

		} else {
			// A missing vAlign means top.
			gravity |= Gravity.TOP;
		}
		return gravity;
	}

	/**
	 * Converts a value from XML to a value linked to the extend of a view
	 *
	 * @param value       the original value
	 * @param scaleFactor the scaling factor
	 * @return an Integer value for a view layout
	 */
	public int toLayoutSize(float value, float scaleFactor) {
		// A fraction below 0 or 1 can never be expressed as a pixel size.
		if (value <= 0) {
			return RelativeLayout.LayoutParams.WRAP_CONTENT;
		} else if (value >= 1) {
			return RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			return scaleToPixels(value, scaleFactor);
		}
	}

	/**
	 * Returns the context of the current view
	 *
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}


	/**
	 * Applies all the attributes to a view
	 *
	 * @param view   the instantiated view
	 * @param parser the parser
	 */
	protected void applyAttributes(View view, XmlResourceParser parser) {
		RelativeLayout.LayoutParams copyLayoutParams;
		// read all attributes
		float marginTop;
		float marginBottom;
		float marginLeft;
		float marginRight;
		float paddingTop;
		float paddingBottom;
		float paddingLeft;
		float paddingRight;


		// Any anchorId of 0 or more switches from absolute x and y to rules relative to that view.
		int anchorId = parser.getAttributeIntValue(null, "anchorId", -1);

		// reads other attributes
		float x = parser.getAttributeFloatValue(null, "x", 0);
		float y = parser.getAttributeFloatValue(null, "y", 0);

		// Width and height default to 1, meaning MATCH_PARENT.
		float w = parser.getAttributeFloatValue(null, "width", 1);
		float h = parser.getAttributeFloatValue(null, "height", 1);

		paddingTop = parser.getAttributeFloatValue(null, "paddingTop", 0);
		paddingBottom = parser.getAttributeFloatValue(null, "paddingBottom", 0);
		paddingLeft = parser.getAttributeFloatValue(null, "paddingLeft", 0);
		paddingRight = parser.getAttributeFloatValue(null, "paddingRight", 0);

		marginTop = parser.getAttributeFloatValue(null, "marginTop", 0);
		marginBottom = parser.getAttributeFloatValue(null, "marginBottom", 0);
		marginLeft = parser.getAttributeFloatValue(null, "marginLeft", 0);
		marginRight = parser.getAttributeFloatValue(null, "marginRight", 0);

		//creates LayoutParams specifications
		copyLayoutParams = new RelativeLayout.LayoutParams(toLayoutSize(w, scale), toLayoutSize(h, scale));
		//add rules for relative to another view
		//if anchor available, add horizontal and vertical rules
		if (anchorId >= 0) {
			String horizontal = parser.getAttributeValue(null, "horizontal");
			if (horizontal != null && !horizontal.isEmpty() && horizontalRules.containsKey(horizontal))
				copyLayoutParams.addRule(horizontalRules.get(horizontal), anchorId);

			String vertical = parser.getAttributeValue(null, "vertical");
			if (vertical != null && !vertical.isEmpty() && verticalRules.containsKey(vertical)) {
				copyLayoutParams.addRule(verticalRules.get(vertical), anchorId);
			}

		}
		//otherwise, places the view
		else {
			// Without an anchor, x and y are fractions of screen width, including y.
			view.setX(x * scale);
			view.setY(y * scale);
		}

		//adding margins
		copyLayoutParams.setMargins(
				scaleToPixels(marginLeft, scale),
				scaleToPixels(marginTop, scale),
				scaleToPixels(marginRight, scale),
				scaleToPixels(marginBottom, scale));

		//adding paddings
		view.setPadding(
				scaleToPixels(paddingLeft, scale),
				scaleToPixels(paddingTop, scale),
				scaleToPixels(paddingRight, scale),
				scaleToPixels(paddingBottom, scale));

		//scales the layout
		view.setLayoutParams(copyLayoutParams);
	}
}
