package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;

import com.valbenor.android.vip.R;

import app.ui.AppState;
import it.sephiroth.android.library.widget.HListView;

/**
 * An instance of HorizontalListBuilder is able to instantiate an HListView from a specific parser
 * available for the Context
 */
public class HorizontalListBuilder extends ViewBuilder {
	/**
	 * Creates a builder instance for creating horizontal lists with a default Context
	 */
	public HorizontalListBuilder(Context context) {
		// The shared screen-width scale is captured here as well.
		super(context);
	}

	/**
	 * Creates the HListView
	 * <p/>
	 * Attributes:
	 * <ul>
	 * <li>dividerWidth: the dimension of the spaces between appended views</li>
	 * </ul>
	 *
	 * @param parser the XML parser
	 * @return the view instance
	 */
	@Override
	public View createView(XmlResourceParser parser) {
		float width;
		float height;
		float scale = AppState.getScreenWidth();

		int id = parser.getAttributeIntValue(null, "id", -1);

		// reads other attributes
		float x = parser.getAttributeFloatValue(null, "x", 0);
		float y = parser.getAttributeFloatValue(null, "y", 0);
		width = parser.getAttributeFloatValue(null, "width", 0);
		height = parser.getAttributeFloatValue(null, "height", 0);
		// dividerWidth is a fraction of screen width, truncated to whole pixels.
		int dividerWidth = (int) (scale * parser.getAttributeFloatValue(null, "dividerWidth", 0));

		HListView horizontalListView = new HListView(getContext());
		horizontalListView.setId(id);
		horizontalListView.setX(x * scale);
		horizontalListView.setY(y * scale);
		horizontalListView.setDividerWidth(dividerWidth);
		// Width and height are stored as tags, not as layout params, so whoever adds this list
		// must read them back. The values are WRAP_CONTENT for 0 or less, MATCH_PARENT for 1 or
		// more, and pixels otherwise.
		horizontalListView.setTag(R.id.liveTVEpgListWidth, toLayoutSize(width, scale));
		horizontalListView.setTag(R.id.liveTVEpgListHeight, toLayoutSize(height, scale));


		return horizontalListView;
	}


}
