/*
 * ItemTouchHelper callback that uses fixed drag and swipe direction flags, forwards moves and
 * swipes to an ActionListener by adapter position, and fades an item while it is swiped.
 */
package app.recycler;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeCallback extends ItemTouchHelper.Callback {
    
    
	
	public interface ActionListener{
        void onSwiped(int adapterPosition);
        void onMoved(int fromPosition, int toPosition);
    }
    private ActionListener scroller;
    
    private int dragFlags = 0;
    private int swipeFlags = 0;
    
    public SwipeCallback(ActionListener adapter,int dragFlags,int swipeFlags) {
        scroller = adapter;
        this.dragFlags = dragFlags;
        this.swipeFlags = swipeFlags;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
            boolean isCurrentlyActive) {
      { 
    	  if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
    	  {
    		  // Alpha falls linearly with swipe distance: on a list 1000 px wide, a dX of -250
    		  // gives 0.75, and a full-width swipe gives 0.
    		  final float alpha = 1.0f - Math.abs(dX) / (float) recyclerView.getWidth();
    	      viewHolder.itemView.setAlpha(alpha);
    	  }
      }
      super.onChildDraw(c,recyclerView,viewHolder,dX,dY,actionState,isCurrentlyActive);
    }
    /**
     * With long-press dragging off, drags start only through ItemTouchHelper.startDrag.
     */
    @Override public boolean isLongPressDragEnabled() { return false; }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every holder gets the same flags from the constructor; zero flags turn that kind of
        // movement off.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
            RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        scroller.onMoved(fromViewHolder.getAdapterPosition(), toViewHolder.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so onMoved must reorder the data
        // to match.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        scroller.onSwiped(viewHolder.getAdapterPosition());
    }
}
