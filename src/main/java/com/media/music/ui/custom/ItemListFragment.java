package com.media.music.ui.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.menu.ItemMenuHandler;
import com.media.music.menu.MenuAction;
import com.media.music.menu.SongPopupMenu;
import com.media.music.menu.SortMenu;
import com.media.music.ui.base.BaseFragment;
import com.sja.music.mp3.musicplayer.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A main-screen tab listing albums, artists, playlists or folders. A tap plays the item's songs,
 * the row's more button opens SongPopupMenu, the sort button opens SortMenu at this list's section,
 * and the list reloads on the events that change it. The list is owned here and shared with the
 * adapter, so it is refilled in place.
 */
public abstract class ItemListFragment<T> extends BaseFragment implements ItemListAdapter.Listener<T> {

    protected final List<T> items = new ArrayList<>();
    protected Context context;
    private ItemListAdapter<T> adapter;
    private View emptyView;
    private SortMenu sortMenu;
    private SongPopupMenu popupMenu;
    private Unbinder unbinder;

    /**
     * SortMenu's tag for this list, or null when SortMenu has no section for it: the sort button
     * is then hidden.
     */
    protected abstract String getSortTag();

    protected abstract int getEmptyText();

    /**
     * Loads the items in display order and hands them to showItems.
     */
    protected abstract void loadData();

    /**
     * Whether an event of this type changes the list.
     */
    protected abstract boolean reloadsOn(EventType type);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_tab_list, container, false);
        // Binds BaseFragment's ad slot, which is also this tab's empty state.
        unbinder = ButterKnife.bind(this, view);
        emptyView = view.findViewById(R.id.ll_ads_root);
        ((TextView) view.findViewById(R.id.tv_no_data)).setText(getEmptyText());
        sortMenu = new SortMenu(context);
        popupMenu = new SongPopupMenu(context);
        View btnSort = view.findViewById(R.id.btn_sort_list);
        if (getSortTag() == null) {
            btnSort.setVisibility(View.GONE);
        } else {
            btnSort.setOnClickListener(v -> sortMenu.show(v, getSortTag()));
        }

        adapter = new ItemListAdapter<>(items, this);
        RecyclerView rvItems = view.findViewById(R.id.rv_list);
        rvItems.setLayoutManager(new LinearLayoutManager(context));
        rvItems.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        loadData();
    }

    protected void showItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (reloadsOn(event.getType())) {
            loadData();
        }
    }

    /**
     * Plays the item's songs (ItemMenuHandler loads them in the song sort).
     */
    @Override
    public void onItemClick(View v, T item, int pos) {
        new ItemMenuHandler(context).handleAction(item, MenuAction.PLAY);
    }

    @Override
    public void onItemMore(View anchor, T item) {
        popupMenu.showPopup(anchor, item);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
