package com.media.music.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that is cleared before each bind, so a recycled row never shows the old item's text.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void clearContent();

    public void bind(int pos) {
        clearContent();
    }
}
