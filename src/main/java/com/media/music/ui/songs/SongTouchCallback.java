package com.media.music.ui.songs;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags rows up and down for a {@link TouchAdapter}. A drag starts only from the row's drag
 * handle (the adapter calls ItemTouchHelper.startDrag), never from a long press, and rows are
 * not swiped.
 */
public class SongTouchCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter whose rows are moved.
     */
    public interface TouchAdapter {
        /** Moves the row at fromPosition to toPosition, in the data and on screen. */
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private final TouchAdapter adapter;

    public SongTouchCallback(TouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
