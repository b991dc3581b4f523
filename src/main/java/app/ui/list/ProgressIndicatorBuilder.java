package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbenor.android.vip.R;

import app.ui.AppState;

/**
 * An instance of ProgressIndicatorBuilder is able to instantiate an Android layout from a specific parser
 * available for the Context
 */
public class ProgressIndicatorBuilder extends ViewBuilder {

	/**
	 * Creates a builder instance for creating a new progress indicator
	 *
	 * @param context the context
	 */
	public ProgressIndicatorBuilder(Context context) {
		// The shared screen-width scale is captured here as well.
		super(context);
	}

	/**
	 * Builds a custom dynamic progress bar,
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>baseColor: the value for the background color</li>
	 * <li>fillColor: the color for the filling progress view</li>
	 * </ul>
	 *
	 * @param parser the current XML parser for parsing attribute values
	 * @return the View instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {
		// read all attributes
		int id = parser.getAttributeIntValue(null, "id", -1);
		float x = parser.getAttributeFloatValue(null, "x", 0);
		float y = parser.getAttributeFloatValue(null, "y", 0);
		// Width and height default to -1.
		float width = parser.getAttributeFloatValue(null, "width", -1);
		float height = parser.getAttributeFloatValue(null, "height", -1);
		// These defaults carry a full alpha byte, so the colors are opaque unless the
		// attribute supplies its own.
		int baseColor = parser.getAttributeIntValue(null, "baseColor", 0xFF6A6A6A);
		int fillColor = parser.getAttributeIntValue(null, "fillColor", 0xFFD4D4D4);

		LinearLayout barLayout = new LinearLayout(getContext());
		barLayout.setId(id);

		float scale = AppState.getScreenWidth();

		String orientation = parser.getAttributeValue(null, "orientation");

		// applyFrame's position and params are replaced right after with raw pixel sizes. Here
		// ceil(width × scale) is used directly, so a value of 1 is full screen width rather than
		// MATCH_PARENT.
		applyFrame(barLayout, x, y, width, height);
		barLayout.setX(x * scale);
		barLayout.setY(y * scale);
		LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams((int) Math.ceil(width * scale), (int) Math.ceil(height * scale));
		// With a weight sum of 1, the filler at weight 1 and the base at weight 0 share the bar,
		// so changing these weights changes how much of the bar is filled.
		barLayout.setWeightSum(1f);

		barLayout.setLayoutParams(barLayoutParams);

		ImageView base = new ImageView(getContext());
		// The fixed ids let other code find the base and the filler inside the bar.
		base.setId(R.id.progressIndicatorBaseId);
		base.setBackgroundColor(baseColor);
		LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.00f);

		ImageView filler = new ImageView(getContext());
		filler.setId(R.id.progressIndicatorFillId);
		filler.setBackgroundColor(fillColor);
		LinearLayout.LayoutParams fillLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.00f);
		filler.setLayoutParams(fillLayoutParams);

		base.setLayoutParams(baseLayoutParams);

		if ("vertical".equals(orientation)) {
			barLayout.setOrientation(LinearLayout.VERTICAL);
			baseLayoutParams.gravity = Gravity.BOTTOM;
			// The filler is always added before the base in both orientations.
			barLayout.addView(filler);
			barLayout.addView(base);
		} else {
			barLayout.addView(filler);
			barLayout.addView(base);
		}

		return barLayout;
	}
}
