/*
 * Shows the songs held in audiobooks in a RecyclerView with touch handling. The presenter is
 * created in onCreate, and views are bound in onCreateView. The list is set up in onViewCreated,
 * and data is requested then and on each swipe refresh. Results arrive through showSongsAndBooks,
 * which refills the same list objects given to the adapter and toggles the empty-state views.
 * onListChanged hands the current order to the presenter for a background save, and onDestroyView
 * unbinds the views and tears down the presenter.
 */
package com.media.music.ui.audiobook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.media.music.menu.SongMenu;
import com.media.music.menu.SortMenu;
import com.media.music.data.DatabaseManager;
import com.media.music.data.local.dao.GreenDAOHelper;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.AudioBookFragment;
import com.media.music.ui.main.MainActivity;
import com.media.music.ui.playlist.addsong.playlist.PlaylistAddSongActivity;
import com.media.music.ui.songs.SongTouchCallback;
import com.sja.music.mp3.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class BookFragment extends AudioBookFragment implements AudioBookView {

    @BindView(R.id.rv_pl_detail)
    RecyclerView rvPlDetail;
    @BindView(R.id.tv_pl_detail_title)
    TextView tvPlDetailTitle;
    @BindView(R.id.swipe_refresh_pl_detail)
    SwipeRefreshLayout swipeRefreshPlDetail;
    @BindView(R.id.iv_no_data)
    ImageView ivPlDetailNoSong;
    @BindView(R.id.ib_pl_detail_more)
    ImageView ivPlMore;
    @BindView(R.id.tv_no_data)
    TextView tvPlDetailNoSong;
    @BindView(R.id.iv_guide)
    ImageView ivGuide;
    @BindView(R.id.ib_pl_detail_add)
    ImageView ivPlDetailAdd;
    @BindView(R.id.ll_ads_container_empty)
    LinearLayout llAdsContainerEmptyPlDetail;

    private long audioBookId;
    private SortMenu sortPopup;
    private SongMenu songMenuPopup;

    /**
     * These list instances are passed to the adapter, so they are refilled in place and never
     * replaced.
     */
    private List<Song> songs = new ArrayList<>();
    private List<AudioBook> audioBooks = new ArrayList<>();

    private Context context;
    private GreenDAOHelper greenDaoHelper;
    private AudioBookPresenter presenter;
    private Unbinder unbinder;

    /**
     * Builds a new instance with an empty argument bundle.
     */
    public static BookFragment newInstance() {
        Bundle bundle = new Bundle();
        BookFragment fragment = new BookFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // The presenter registers with EventBus in its constructor, so it reacts to events from
        // here until onDestroyView() runs.
        presenter = new AudioBookPresenter(context);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audiobooks, container, false);
        // The returned unbinder must be released in onDestroyView, which nulls the bound fields
        // and removes their click listeners.
        unbinder = ButterKnife.bind(this, view);
        sortPopup = new SortMenu(context);
        greenDaoHelper = DatabaseManager.getInstance().getGreenDaoHelper();

        ivPlDetailNoSong.setImageResource(R.drawable.guide_audio_book);
        tvPlDetailNoSong.setText(getString(R.string.book_guide_l1));

        return view;
    }

    @OnClick(R.id.btn_sort_list)
    void sortListSong(View v) {
        sortPopup.show(v, "SONG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView();
    }

    public void initRecyclerView() {
        // This runs after the view exists so the bound RecyclerView is available; the touch helper
        // is given to both the adapter and the list so the callback can handle row gestures.
        adapter = new AudioBookAdapter(context, songs, audioBooks, this);
        adapter.setSelectedId(audioBookId);
        SongTouchCallback callback = new SongTouchCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        adapter.setItemTouchHelper(itemTouchHelper);

        rvPlDetail.setLayoutManager(new LinearLayoutManager(context));
        rvPlDetail.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(rvPlDetail);

        // Loading waits until the adapter is set, because showSongsAndBooks calls
        // notifyDataSetChanged on it.
        presenter.loadData();

        // A pull to refresh reloads, and the spinner is stopped in showSongsAndBooks once data
        // arrives.
        swipeRefreshPlDetail.setOnRefreshListener(this::reloadData);
    }


    private void reloadData() {
        presenter.loadData();
    }

    private void setEmptyViewVisible(boolean visible) {
        // The text, the image and the ad container are always shown or hidden together.
        if (visible) {
            tvPlDetailNoSong.setVisibility(View.VISIBLE);
            ivPlDetailNoSong.setVisibility(View.VISIBLE);
            llAdsContainerEmptyPlDetail.setVisibility(View.VISIBLE);
        } else {
            tvPlDetailNoSong.setVisibility(View.GONE);
            ivPlDetailNoSong.setVisibility(View.GONE);
            llAdsContainerEmptyPlDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSongsAndBooks(List<Song> songs, List<AudioBook> audioBooks) {
        if (swipeRefreshPlDetail.isRefreshing()) {
            swipeRefreshPlDetail.setRefreshing(false);
        }
        // Refilling in place keeps the adapter pointed at these lists; for example, a reload
        // returning 3 songs leaves exactly those 3 before the redraw.
        this.songs.clear();
        this.songs.addAll(songs);

        this.audioBooks.clear();
        this.audioBooks.addAll(audioBooks);
        adapter.notifyDataSetChanged();

        // The empty state depends only on songs; if songs is empty while audiobooks has entries,
        // the guide still shows.
        if (this.songs.isEmpty()) {
            setEmptyViewVisible(true);
        } else {
            setEmptyViewVisible(false);
        }
    }

    @Override
    public void onListChanged() {
        // The live list is passed here, and the presenter copies it before queuing the save.
        presenter.saveSongOrder(songs);
    }

    @Override
    public void onSongClick(Song song, int position) {
        // The whole list is passed along with the tapped index rather than just the single song.
        PlayerManager.playSongs(songs, position, true);
    }

    @Override
    public void onSongMenuClick(View v, Song song, int position) {
        if (songMenuPopup == null) {
            songMenuPopup = new SongMenu(context, getChildFragmentManager());
        }
        // The menu gets a snapshot of the list, not the list the adapter draws from.
        songMenuPopup.showSongMenu(v, song, position, new ArrayList<>(songs));
    }

    @OnClick(R.id.ib_pl_detail_back)
    void onBack() {
        // The host activity must be MainActivity for the cast on the next line to succeed.
        getBaseActivity().onBackPressed();
        ((MainActivity) getBaseActivity()).fabCreatePlaylist.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ib_pl_detail_add)
    void onAddSongToPlaylist() {
        Intent intent = new Intent(context, PlaylistAddSongActivity.class);
        intent.putExtra("AUDIOBOOKS_ID", 1);
        context.startActivity(intent);
    }

    @OnClick(R.id.iv_guide)
    void onShowGuideDialog() {
        new AudioBookGuideDialog(getContext()).show();
    }

    /**
     * Registering a click handler makes the root clickable, so touches stop here instead of
     * reaching views underneath.
     */
    @OnClick(R.id.root_container)
    void fakeClick() {
        // do nothing.
    }

    @Override
    public void onBecameVisible() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind nulls the views, and then the presenter detaches and unregisters, so later events
        // and loads no longer reach this fragment.
        unbinder.unbind();
        presenter.onDestroy();
    }
}
