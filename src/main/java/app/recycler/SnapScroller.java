/*
 * Snaps a horizontal HListView so that an item's left edge lines up with the list's left edge,
 * choosing either the partly hidden first item or the one after it.
 */
package app.recycler;

import android.view.View;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

public class SnapScroller {
	
	public static void snapToItem(AbsHListView listView) {
		// Needs at least one visible child, and the casts below need the list to be an HListView.
		View Child1 = listView.getChildAt(0);
		int first = Math.abs(Child1.getLeft());
		int second = Math.abs(Child1.getRight());

		if (listView.getLastVisiblePosition() != (listView.getCount() - 1)) {
			// Example: a first child spanning -60 to 40 gives 60 >= 40, so more than half of it is
			// off-screen and the next item is selected; otherwise the first visible item is kept.
			if (first >= second) {
				((HListView) listView).setSelectionFromLeft(
						listView.getFirstVisiblePosition()
								+ ((HListView) listView).getHeaderViewsCount()
								+ 1, 0);
			} else {
				((HListView) listView).setSelectionFromLeft(
						listView.getFirstVisiblePosition()
								+ ((HListView) listView).getHeaderViewsCount(),
						0);
			}
		} else {
			int width = listView.getWidth();
			int left = Math.abs(listView.getChildAt(
					listView.getLastVisiblePosition()
							- listView.getFirstVisiblePosition()).getLeft());

			if (width - left >= (second - first)) {
				((HListView) listView).setSelectionFromLeft(
						listView.getFirstVisiblePosition()
								+ ((HListView) listView).getHeaderViewsCount()
								+ 1, 0);
			} else {
				((HListView) listView).setSelectionFromLeft(
						listView.getFirstVisiblePosition()
								+ ((HListView) listView).getHeaderViewsCount(),
						0);
			}
		}
	}
	
	
}
