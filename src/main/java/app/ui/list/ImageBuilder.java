package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

/**
 * An instance of ImageBuilder is able to instantiate an image view from a specific parser
 * available for the Context
 */
public class ImageBuilder extends ViewBuilder {

	/**
	 * Creates a builder instance for creating images with a default Context
	 */
	public ImageBuilder(Context context) {
		super(context);
	}

	/**
	 * Creates an image view
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>name: the name of the image resources</li>
	 * <li>color: the color value</li>
	 * <li>alpha: the transparency factor</li>
	 * <li>hidden: the boolean value for showing/hiding the image</li>
	 * </ul>
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {
		// Without an id attribute the image gets -1.
		int id = parser.getAttributeIntValue(null, "id", -1);
		int color = parser.getAttributeIntValue(null, "color", Color.TRANSPARENT);
		boolean hidden = parser.getAttributeBooleanValue(null, "hidden", false);
		float alpha = parser.getAttributeFloatValue(null, "alpha", 1);
		String imageName = parser.getAttributeValue(null, "name");
		ImageView image = new ImageView(getContext());
		image.setId(id);
		image.setBackgroundColor(color);
		image.setAlpha(alpha);
		if (imageName != null) {
			// getIdentifier returns 0 when no drawable has that name.
			int imageRes = getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
			image.setImageResource(imageRes);
		}
		if (hidden)
			image.setVisibility(View.INVISIBLE);
		//apply other attributes
		applyAttributes(image, parser);
		return image;
	}


}
