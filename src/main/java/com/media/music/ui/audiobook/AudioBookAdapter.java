/*
 * RecyclerView adapter for the audiobook track list. Each row shows a song from songs, with
 * listening progress taken from the AudioBook entry whose track id equals the song's cursor id.
 * Row taps and menu presses go to the SongItemListener. The delete button opens a confirmation
 * dialog that removes the record, posts AUDIO_BOOK_LIST_CHANGED and drops the song from the list
 * and the player. Dragging a row by its handle goes through the ItemTouchHelper given to
 * setItemTouchHelper, and onItemMove reorders songs.
 */
package com.media.music.ui.audiobook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.media.music.data.DatabaseManager;
import com.media.music.data.models.AudioBook;
import com.media.music.data.models.Song;
import com.media.music.events.EventType;
import com.media.music.events.MessageEvent;
import com.media.music.pservices.PlayerManager;
import com.media.music.ui.base.BaseViewHolder;
import com.media.music.ui.songs.SongItemListener;
import com.media.music.ui.songs.SongTouchCallback;
import com.media.music.utils.UiUtils;
import com.sja.music.mp3.musicplayer.R;
import com.utility.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudioBookAdapter extends RecyclerView.Adapter implements SongTouchCallback.TouchAdapter {

    private Context context;
    private SongItemListener songListener;
    /**
     * The list passed to the constructor is used directly, so removals and moves here change the
     * caller's list.
     */
    private List<Song> songs;
    private List<AudioBook> audioBooks;

    /**
     * Written into each more button's tag on bind; stays 0 unless setSelectedId is called.
     */
    private long selectedId = 0;

    // Callbacks
    private ItemTouchHelper itemTouchHelper;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((BaseViewHolder) holder, position);
    }

    public AudioBookAdapter(Context context, List<Song> songs, List<AudioBook> audioBooks, SongItemListener songListener) {
        this.context = context;
        this.songs = songs;
        this.audioBooks = audioBooks;
        this.songListener = songListener;
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // Without a listener the no-press layout is used, and the ViewHolder also collapses the
        // delete button.
        int layoutId = songListener == null ? R.layout.item_audiobook_no_press : R.layout.item_audiobook;
        View view = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void bindHolder(BaseViewHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public int getItemCount() {
        // The row count follows songs only; audioBooks entries without a matching song get no row.
        return songs.size();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_normal)
        ImageView ivItemNormal;
        @BindView(R.id.iv_item_song_visualization)
        ImageView ivItemSongVisualization;
        @BindView(R.id.iv_item_song_avatar)
        ImageView ivItemSongAvatar;
        @BindView(R.id.playProgress)
        ProgressBar playProgress;
        @BindView(R.id.tv_item_song_title)
        TextView tvItemSongTitle;
        @BindView(R.id.tv_item_song_artist)
        TextView tvItemSongArtist;
        @BindView(R.id.ib_item_song_more)
        ImageButton ibItemSongMore;
        @BindView(R.id.ib_item_song_del)
        ImageButton ibItemSongDel;
        @BindView(R.id.tv_item_song_duration)
        TextView tvItemSongDuration;
        @BindView(R.id.bestplayer_iv_item_drag)
        ImageView ivDrag;
        @BindView(R.id.rl_song)
        RelativeLayout rlSong;

        /**
         * Per-holder click throttle: a tap within 400 ms of the last accepted tap on the same row
         * is ignored.
         */
        private final long clickIntervalMs = 400;
        private long lastClickTime = 0;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            // Progress is expressed in percent, 0 to 100.
            playProgress.setMax(100);
            playProgress.setProgress(0);

            if (songListener == null) {
                // Zero width hides the delete button while keeping it in the layout.
                ibItemSongDel.getLayoutParams().width = 0;
            }
        }

        @Override
        protected void clearContent() {
            tvItemSongTitle.setText("");
            tvItemSongArtist.setText("");
            tvItemSongDuration.setText("");
            ivItemNormal.setImageResource(R.drawable.music_wave);
        }

        @Override
        public void bind(int pos) {
            super.bind(pos);

            final Song song = songs.get(pos);

            String path = song.getData();
            UiUtils.loadImage(context, path, R.drawable.audio_book_default, ivItemSongAvatar);

            AudioBook audioBook = null;
            // Linear search pairing the row's song with its AudioBook entry; with no match seekPos
            // stays 0 and the row shows 0%.
            for (AudioBook book : audioBooks) {
                if (book.getTrackId() == song.getCursorId()) {
                    audioBook = book;
                    break;
                }
            }

            long seekPos = 0;
            if (audioBook != null) {
                seekPos = audioBook.getSeekPos();
            }

            int percent;
            // A zero or negative duration is treated as no progress, which also avoids dividing by
            // zero.
            if (song.duration <= 0) {
                percent = 0;
            } else {
                // Multiplying before dividing keeps integer precision, e.g. seekPos 90000 with
                // duration 360000 gives 9000000 / 360000 = 25.
                percent = (int) (seekPos * 100 / song.duration);
            }
            playProgress.setProgress(percent);

            tvItemSongTitle.setText(song.getTitle());

            if (song.duration <= 0) {
                tvItemSongArtist.setText(song.getArtistName());
            } else {
                // The percent suffix appears only when the duration is known.
                tvItemSongArtist.setText(song.getArtistName() + "  " + percent + "%");
            }

            tvItemSongDuration.setText(UiUtils.formatDuration(song.getDuration()));

            // Rows are recycled, so the idle icon is reset before the playback state is applied.
            ivItemNormal.setImageResource(R.drawable.music_wave);
            // Three states: the playing song, matched by data path, gets the animated wave. A
            // current but paused song, matched by cursor id, gets the static active icon. Every
            // other song shows the idle icon.
            if (PlayerManager.isPlaying() && PlayerManager.getCurrentSong().getData().equals(song.getData())) {
                DebugLog.loge("Playing : " + song.getTitle());
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.wave).into(ivItemSongVisualization);
            } else if (PlayerManager.getCurrentSong().cursorId == song.cursorId) {
                DebugLog.loge("Pause : " + song.getTitle());
                ivItemSongVisualization.setVisibility(View.VISIBLE);
                ivItemNormal.setVisibility(View.GONE);
                ivItemSongVisualization.setImageResource(R.drawable.music_wave_active);
            } else {
                ivItemSongVisualization.setVisibility(View.GONE);
                ivItemNormal.setVisibility(View.VISIBLE);
            }

            ibItemSongDel.setOnClickListener(view -> onDeleteClicked(song, view));
            // The more button's tag is read by SongMenu: a positive value would be a playlist id,
            // and this list is none.
            ibItemSongMore.setTag(selectedId);
            // pos is captured at bind time and handed to the listener on click.
            ibItemSongMore.setOnClickListener(view -> onMoreClicked(song, pos, view));

            ivDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Dragging starts on touch down; returning false leaves the touch
                            // unconsumed.
                            itemTouchHelper.startDrag(ViewHolder.this);
                            break;
                    }
                    return false;
                }
            });

            itemView.setOnClickListener(view -> onItemClicked(song, pos, view));
        }

        private void onDeleteClicked(Song song, View view) {
            confirmRemove(song);
        }


        private void onMoreClicked(Song song, int pos, View view) {
            if (songListener != null) {
                songListener.onSongMenuClick(view, song, pos);
            }
        }
        private void onItemClicked(Song song, int pos, View view) {
            long now = System.currentTimeMillis();
            // Example: a tap at 1000 ms is accepted, one at 1300 ms is ignored, one at 1450 ms is
            // accepted.
            if (now - lastClickTime < clickIntervalMs) {
                return;
            }
            lastClickTime = now;
            if (songListener != null) {
                songListener.onSongClick(song, pos);
            }
        }

    }

    /**
     * The AudioBook entry is looked up again when the user confirms; if none matches, nothing is
     * deleted and the list is unchanged.
     */
    public void confirmRemove(Song song) {
        new MaterialDialog.Builder(context)
                .title(R.string.remove_from_audiobooks)
                .content(song.getTitle())
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.mi_delete)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Remove audio book
                        AudioBook audioBook = null;

                        for (AudioBook book : audioBooks) {
                            if (book.getTrackId() == song.getCursorId()) {
                                audioBook = book;
                                break;
                            }
                        }

                        if (audioBook == null) return;

                        // The stored record is deleted and the change event posted before the
                        // in-memory list and player are updated.
                        DatabaseManager.getInstance().getGreenDaoHelper().deleteAudioBook(audioBook);
                        EventBus.getDefault().post(new MessageEvent(EventType.AUDIO_BOOK_LIST_CHANGED));

                        songs.remove(song);
                        PlayerManager.removeSong(song);
                        // The whole list is redrawn, since the removed row's position is not
                        // tracked.
                        notifyDataSetChanged();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove then insert: moving from 1 to 3 in [A, B, C, D] gives [A, C, D, B].
        Song song = songs.remove(fromPosition);
        songs.add(toPosition, song);
        notifyItemMoved(fromPosition, toPosition);

        if (songListener != null) {
            // The listener is notified after every single move step, not once per drag.
            songListener.onListChanged();
        }
    }
}
