/*
 * Routes taps and long presses on RecyclerView item views to callbacks that receive the adapter
 * position. attachTo keeps one helper per RecyclerView by storing it as a view tag. The helper's
 * child-attach listener installs the shared click and long-click handlers on each item view as it
 * attaches. Those handlers look up the view holder for the tapped view and pass the RecyclerView,
 * its adapter position and the view to whichever listener is set.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbenor.android.vip.R;

public class ItemClickHelper
{
	private final RecyclerView recyclerView;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	public interface OnItemClickListener
	{
		public void onItemClick(RecyclerView parentView, int position,
				View childView);
	}

	public interface OnItemLongClickListener
	{
		public boolean onItemLongClick(RecyclerView parentView, int position,
				View childView);
	}

	/**
	 * Checks the listener again at tap time, so setting it to null turns taps on views that
	 * already have the handler into no-ops.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (itemClickListener != null)
			{
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
				// pending updates, and that value is passed on unchanged.
				itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			if (itemLongClickListener != null)
			{
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				return itemLongClickListener.onItemLongClick(recyclerView,
						holder.getAdapterPosition(), v);
			}
			return false;
		}
	};

	private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener()
	{
		@Override
		public void onChildViewAttachedToWindow(View view)
		{
			// Handlers are installed only if a listener is already set when the view attaches;
			// views attached before the first listener was set get the handler on their next
			// attach.
			if (itemClickListener != null)
			{
				view.setOnClickListener(clickListener);
			}
			if (itemLongClickListener != null)
			{
				view.setOnLongClickListener(longClickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view)
		{
		}
	};

	private ItemClickHelper(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
		this.recyclerView.setTag(R.id.item_click_helper, this);
		this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	public static ItemClickHelper attachTo(RecyclerView recyclerView)
	{
		ItemClickHelper helper = (ItemClickHelper) recyclerView
				.getTag(R.id.item_click_helper);
		// Repeated calls return the tagged helper, so the same RecyclerView never gets a second
		// attach listener.
		return helper == null ? new ItemClickHelper(recyclerView) : helper;
	}

	public ItemClickHelper setOnItemClickListener(OnItemClickListener listener)
	{
		itemClickListener = listener;
		return this;
	}

	public ItemClickHelper setOnItemLongClickListener(
			OnItemLongClickListener listener)
	{
		itemLongClickListener = listener;
		return this;
	}
	

}
