package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.LinearLayout;

import com.tv.za.van.customClasses.ImageList;

/**
 * An instance of ImageListBuilder is able to instantiate an ImageList from a specific parser
 * available for the Context
 */
public class ImageListBuilder extends ViewBuilder {

	/**
	 * Creates an image list builder for a specific context
	 * @param context the Android context
	 */
	public ImageListBuilder(Context context) {
		super(context);
	}

	/**
	 * Create the ImageList
	 * @param parser the XML parser
	 * @return the ImageList view
	 */
	@Override
	public View createView(XmlResourceParser parser) {
		// reads the attributes
		int id = parser.getAttributeIntValue(null, "id", 0);
		float x = parser.getAttributeFloatValue(null, "x", 0);
		float y = parser.getAttributeFloatValue(null, "y", 0);
		// Defaults of 1 turn into MATCH_PARENT through toLayoutSize.
		float width = parser.getAttributeFloatValue(null, "width", 1);
		float height = parser.getAttributeFloatValue(null, "height", 1);

		ImageList imageList = new ImageList(getContext());
		imageList.setId(id);
		imageList.setOrientation(LinearLayout.VERTICAL);

		// The frame is set before generateImages, so the items are created inside an already sized
		// list.
		applyFrame(imageList, x, y, width, height);
		//creates elements of the image list
		imageList.generateImages(parser);

		return imageList;
	}


}
