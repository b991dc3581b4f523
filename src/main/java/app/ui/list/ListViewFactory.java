/*
 * Builds a ListView from the attributes of the XML element the parser is on, scaling fractional
 * positions and sizes by the screen width. Top and bottom padding come from a pivot offset and a
 * cell height, and clip-to-padding is off so rows still draw inside that padding. Width and height
 * are not applied to the view; they are stored as tags for later layout.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.ListView;

import app.ui.AppState;

import com.valbenor.android.vip.R;

public class ListViewFactory extends ViewBuilder {
    public ListViewFactory(Context context) {
        super(context);
    }

    @Override
    public View createView(XmlResourceParser parser) {
        float screenWidth = AppState.getScreenWidth();
        float screenHeight = AppState.getScreenHeight();

        // Missing attributes fall back to defaults: id -1, x and y 0, width and height -1, and
        // padding, cell height and divider 0.
        final int id = parser.getAttributeIntValue(null, "id", -1);
        float x = parser.getAttributeFloatValue(null, "x", 0.0F);
        float y = parser.getAttributeFloatValue(null, "y", 0.0F);
        final float width = parser.getAttributeFloatValue(null, "width", -1.0F);
        float height = parser.getAttributeFloatValue(null, "height", -1.0F);
        int dividerHeight = (int) (parser.getAttributeFloatValue(null, "dividerHeight", 0.0F) * screenWidth);

        int topPad = (int) (parser.getAttributeFloatValue(null, "pivotCoordinate", 0.0F) * screenWidth);
        int cellHeight = (int) (parser.getAttributeFloatValue(null, "cellHeight", 0.0F) * screenWidth);
        // The two paddings sum to the screen height minus one cell; for example, width 1920,
        // height 1080, pivot 0.1 and cell 0.05 give topPad 192, cellHeight 96 and bottomPad 792.
        int bottomPad = (int) screenHeight - (cellHeight + topPad);

        ListView view = new ListView(getContext());

        view.setId(id);
        view.setX((x * screenWidth));
        // y is scaled by the screen width, not the height, like every other fractional value here.
        view.setY((y * screenWidth));
        view.setDividerHeight(dividerHeight);
        view.setScrollingCacheEnabled(false);
        view.setFadingEdgeLength(0);
        view.setClipToPadding(false);
        view.setFadingEdgeLength(0);
        view.setPadding(0, topPad, 0, bottomPad);
        // The -1 width and height defaults are passed to toLayoutSize unchanged.
        view.setTag(R.id.liveTVListWidth, Integer.valueOf(toLayoutSize(width, screenWidth)));
        view.setTag(R.id.liveTVListHeight, Integer.valueOf(toLayoutSize(height, screenWidth)));

        return view;
    }
}
