package com.media.music.ui.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.music.ui.base.BaseViewHolder;
import com.sja.music.mp3.musicplayer.R;

import java.util.List;

/**
 * Rows of the album, artist, playlist and folder tabs: a title, an optional subtitle and a more
 * button. The list is held by reference, so the owner refills it and calls notifyDataSetChanged.
 */
public class ItemListAdapter<T> extends RecyclerView.Adapter<ItemListAdapter<T>.ViewHolder> {

    /**
     * What the rows show and what their taps do.
     */
    public interface Listener<T> {
        String getTitle(T item);

        /** The second line, or null for none. */
        String getSubtitle(T item);

        void onItemClick(View v, T item, int pos);

        /** The row's more button was tapped; anchor is that button. */
        void onItemMore(View anchor, T item);
    }

    private final List<T> items;
    private final Listener<T> listener;

    public ItemListAdapter(List<T> items, Listener<T> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends BaseViewHolder {
        private final TextView tvTitle;
        private final TextView tvSubtitle;
        private final View ibMore;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_item_title);
            tvSubtitle = view.findViewById(R.id.tv_item_subtitle);
            ibMore = view.findViewById(R.id.ib_item_more);
        }

        @Override
        protected void clearContent() {
            tvTitle.setText("");
            tvSubtitle.setText("");
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);
            final T item = items.get(pos);
            tvTitle.setText(listener.getTitle(item));
            String subtitle = listener.getSubtitle(item);
            tvSubtitle.setText(subtitle);
            tvSubtitle.setVisibility(subtitle == null ? View.GONE : View.VISIBLE);
            itemView.setOnClickListener(v -> listener.onItemClick(v, item, pos));
            ibMore.setOnClickListener(v -> listener.onItemMore(v, item));
        }
    }
}
