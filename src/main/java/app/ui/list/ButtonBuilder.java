package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.View;
import android.widget.Button;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.Localizer;

/**
 * An instance of ButtonBuilder is able to instantiate an Android Button from a specific parser
 * available for the Context
 */
public class ButtonBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating Buttons with a default Context
	 */
	public ButtonBuilder(Context context) {
		// This is also where the shared screen-width scale is captured.
		super(context);
	}

	/**
	 * Creates a button from a parser
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>imageName: the name of the image resources</li>
	 * <li>color: the color value</li>
	 * <li>hidden: the boolean value for showing/hiding the button</li>
	 * <li>text: the text content</li>
	 * <li>ptSize: the dimension of the text inside a button</li>
	 * <li>textColor: the color of the text if any</li>
	 * </ul>
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {

		// Without an id attribute the button gets -1.
		int id = parser.getAttributeIntValue(null, "id", -1);
		int color = parser.getAttributeIntValue(null, "color", Color.TRANSPARENT);
		boolean hidden = parser.getAttributeBooleanValue(null, "hidden", false);
		String imageName = parser.getAttributeValue(null, "imageName");
		int imageRes = 0;

		Button button = new Button(getContext());
		button.setId(id);
		button.setBackgroundColor(color);
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);

		if (imageName != null) {
			// getIdentifier returns 0 when no drawable has that name.
			imageRes = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
			button.setBackgroundResource(imageRes);
		}

		//apply other attributes
		applyAttributes(button, parser);


		//add the text if any
		String text = parser.getAttributeValue(null, "text");
		// When there is text, an image is moved from the background to a left compound drawable,
		// as done below. Without text, the image stays as the background.
		if (text != null && !text.isEmpty()) {
			Typeface font = AppState.getPrimaryFont();

			// Font size is a fraction of screen width. For example, 0.025362 × 1920 ≈ 48.7 before
			// scaling.
			float fontSize = AppState.getScreenWidth() * parser.getAttributeFloatValue(null, "ptSize", 0.025362F);
			int textColor = parser.getAttributeIntValue(null, "textColor", Color.WHITE);
			button.setText(Localizer.translate(text));
			button.setTypeface(font);
			button.setTextSize(DisplayHelpers.toScaledPixels(fontSize));
			button.setTextColor(textColor);


			if (imageRes != 0) {
				// Clears the background set above so the image is not drawn twice.
				button.setBackgroundResource(0);
				Drawable d = getContext().getResources().getDrawable(imageRes);
				float drawableNativeWidth = d.getIntrinsicWidth();
				float drawableNativeHeight = d.getIntrinsicHeight();
				float buttonLineHeight = button.getLineHeight();
				// An explicit positive height from applyAttributes wins; otherwise the text line
				// height is used. A non-positive height (WRAP_CONTENT or MATCH_PARENT) falls back
				// to the line height.
				float screenHeight = button.getLayoutParams().height > 0 ? button.getLayoutParams().height : buttonLineHeight;

				// Keeps the aspect ratio. For example, a 40×20 drawable with a height of 60 gets
				// bounds 120×60.
				float scalingFactor = (float) screenHeight / (float) drawableNativeHeight;
				d.setBounds(0, 0, (int) ((float) drawableNativeWidth * scalingFactor), (int) (drawableNativeHeight * scalingFactor));
				ScaleDrawable mDrawable = new ScaleDrawable(d, 0, 100, 100);
				mDrawable.setLevel(1);
				button.setCompoundDrawables(mDrawable.getDrawable(), null, null, null);
			}
		}

		if (hidden)
			button.setVisibility(View.INVISIBLE);

		return button;
	}


}
