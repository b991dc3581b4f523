package app.ui.list;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses UI files that describe a view hierarchy. The syntax is defined by XML, and we are able to instantiate a
 * set of recognized kind of Android widgets (such as Button, Labels, ...)
 * <p/>
 * ViewInflater iterates over the XML nodes, and a ViewBuilder creates the corresponding view for each single node.
 * <p/>
 * This class receives an input view definition XML file, and returns the view created for its first element.
 * The instantiated views are the same views found in the XML files.
 */

public class ViewInflater {
    //maintains the context
    Context context;

    //a mapper to contain the kind of view that can be created using corresponding builder object, which help in doing so.
    HashMap<String, ViewBuilder> viewBuilders = new HashMap<String, ViewBuilder>();

    /**
     * Creates a new instance of ViewInflater that use a specific context
     *
     * @param context the context (an Activity, for example)
     */
    public ViewInflater(Context context) {
        // Each tag name maps to one builder, and aliases share the same builder instance. An alias
        // must be registered after the builder it looks up, or get() returns null and the alias
        // maps to null.
        this.context = context;
        //registers the builders
        registerBuilder("Image", new ImageBuilder(context));
        registerBuilder("Label", new LabelBuilder(context));
        registerBuilder("ProgressIndicator", new ProgressIndicatorBuilder(context));
        registerBuilder("RelativeLayout", new RelativeLayoutBuilder(context));
        registerBuilder("LinearLayout", new LinearLayoutBuilder(context));
        // Cell, LiveTVScreen and View are built exactly like RelativeLayout.
        registerBuilder("Cell", viewBuilders.get("RelativeLayout"));
        registerBuilder("LiveTVScreen", viewBuilders.get("RelativeLayout"));
        registerBuilder("View", viewBuilders.get("RelativeLayout"));
        registerBuilder("HorizontalList", new HorizontalListBuilder(context));
        registerBuilder("LiveTVEpgList", viewBuilders.get("HorizontalList"));
        registerBuilder("VerticalList", new ListViewFactory(context));
        registerBuilder("LiveTVList", viewBuilders.get("VerticalList"));
        registerBuilder("ImageList", new ImageListBuilder(context));
        registerBuilder("Button", new ButtonBuilder(context));
        registerBuilder("Scroll", viewBuilders.get("LinearLayout"));
        registerBuilder("SearchBar", new SearchBarBuilder(context));
    }

    /**
     * This method reads the file, and parses it tag by tag
     *
     * @param resource the UI resource identifier
     * @return the assembled view
     */
    public View inflate(int resource) {
        // The parser is positioned at START_DOCUMENT here, so the loop below sees every event in
        // order.
        XmlResourceParser parser = context.getResources().getXml(resource);
        SparseArray<ViewGroup> parentViews = null;

        ViewGroup currentParent = null;
        View rootView = null;
        View newView = null;
        int currentDepth = -1;
        try {
            // Maps an XML depth to the ViewGroup that receives tags found at that depth.
            parentViews = new SparseArray<ViewGroup>();
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                //begin with root tag
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String tagName = parser.getName();
                    int depth = parser.getDepth();
                    // A view still pending at a new start tag had no end tag in between, so this
                    // tag is its child. The pending view is attached to its own parent and becomes
                    // the parent for this depth, which requires it to be a ViewGroup.
                    if (newView != null) {
                        addChild(currentParent, newView);
                        parentViews.put(depth, (ViewGroup) newView);
                    }
                    if (depth != currentDepth) {
                        currentDepth = depth;
                    }
                    // At depth 1, the root tag, nothing is registered, so currentParent is null
                    // and the root is never added to anything.
                    currentParent = parentViews.get(currentDepth);

                    ViewBuilder builder = viewBuilders.get(tagName);

                    //parse the tag to create the view
                    newView = builder.createView(parser);

                    // the first element is the root of all
                    if (rootView == null) {
                        rootView = newView;
                    }
                    // an end tag has been encountered
                } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                    // A leaf view is attached when its end tag arrives. Clearing both fields makes
                    // a later end tag for an enclosing element a no-op, because that view was
                    // already attached when its first child started.
                    if (currentParent != null && newView != null) {
                        addChild(currentParent, newView);
                        currentParent = null;
                        newView = null;

                    }
                }
                //parse next tag
                parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are only printed, so whatever part of the tree was built before the
            // error is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is null when the resource contains no start tag.
        return rootView;
    }

    /**
     * Adds a child to the parent view
     *
     * @param parent    the parent view
     * @param childView the child to be added
     */
    public void addChild(ViewGroup parent, View childView) {
        // A null parent means the view is the root, so it is left detached.
        if (parent == null)
            return;
        parent.addView(childView);
    }


    /**
     * Registers a builder for handling a specific XML tag
     *
     * @param tag     the name of the XML tag
     * @param builder the builder instance per tag
     */
    public void registerBuilder(String tag, ViewBuilder builder) {
        // Registering an existing tag replaces its builder.
        viewBuilders.put(tag, builder);
    }
}
