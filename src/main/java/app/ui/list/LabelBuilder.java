package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.iconify.DisplayHelpers;
import app.ui.AppState;
import app.ui.Localizer;

/**
 * An instance of LabelBuilder is able to instantiate an Android TextView from a specific parser
 * available for the Context
 */
public class LabelBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating labels with a default Context
	 */
	public LabelBuilder(Context context) {
		super(context);
	}

	/**
	 * Creates a label from a parser
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>text: the text content</li>
	 * <li>ptSize: the dimension of the text inside the label</li>
	 * <li>hAlign: the horizontal alignment value of the text for the container</li>
	 * <li>vAlign: the vertical alignment value of the text for the container</li>
	 * <li>color: the color of the text</li>
	 * <li>bgColor: the color of the background</li>
	 * <li>alpha: the alpha value of the label</li>
	 * </ul>
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {

		// Without an id attribute the label gets -1.
		int id = parser.getAttributeIntValue(null, "id", -1);

		String text = parser.getAttributeValue(null, "text");

		Typeface font = AppState.getPrimaryFont();

		// ptSize is a fraction of screen width. For example, 0.025362 × 1280 ≈ 32.5 before
		// scaling.
		float fontSize = AppState.getScreenWidth() * parser.getAttributeFloatValue(null, "ptSize", 0.025362F);

		String hAlign = parser.getAttributeValue(null, "hAlign");
		String vAlign = parser.getAttributeValue(null, "vAlign");
		int textColor = parser.getAttributeIntValue(null, "color", Color.WHITE);
		int bgColor = parser.getAttributeIntValue(null, "bgColor", Color.TRANSPARENT);
		float alpha = parser.getAttributeFloatValue(null, "alpha", 1);

		TextView label = new TextView(getContext());
		// Labels never wrap to a second line.
		label.setSingleLine();
		label.setId(id);
		label.setTextSize(DisplayHelpers.toScaledPixels(fontSize));
		label.setTextColor(textColor);
		label.setBackgroundColor(bgColor);
		label.setAlpha(alpha);
		label.setTypeface(font);
		// A label without text stays empty and is not translated.
		if (text != null)
			label.setText(Localizer.translate(text));

		//apply other attributes
		applyAttributes(label, parser);

		//applies the gravities
		label.setGravity(toGravity(hAlign, vAlign));

		return label;
	}


}
