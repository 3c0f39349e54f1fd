/*
 * Wires BookFragment's annotated fields and click handlers to views in its inflated layout. The
 * constructor looks up each view by id, casts it to the field's type and fails if it is missing.
 * It attaches a debouncing listener that forwards clicks to the matching fragment method. Each
 * clickable view is kept in a field so unbind can detach its listener. unbind may run only once:
 * it nulls the fragment's view fields and listeners, then lets the base class clear its own
 * bindings.
 */
package com.media.music.ui.audiobook;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.media.music.ui.base.BaseFragment_ViewBinding;
import com.sja.music.mp3.musicplayer.R;

public class BookFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * This becomes null after unbind and is what detects a second call.
   */
  private BookFragment target;

  /**
   * Each of these view fields is held only so unbind can clear the listener set on it.
   */
  private View view2131296486;

  private View view2131296448;

  private View view2131296334;

  private View view2131296449;

  private View view2131296759;

  public BookFragment_ViewBinding(final BookFragment target, View source) {
    // The base binding receives the same target and root view before this class binds its own
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.tvPlDetailTitle = Utils.findRequiredViewAsType(source, R.id.tv_pl_detail_title, "field 'tvPlDetailTitle'", TextView.class);
    target.rvPlDetail = Utils.findRequiredViewAsType(source, R.id.rv_pl_detail, "field 'rvPlDetail'", RecyclerView.class);
    target.swipeRefreshPlDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_pl_detail, "field 'swipeRefreshPlDetail'", SwipeRefreshLayout.class);
    target.ivPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.iv_no_data, "field 'ivPlDetailNoSong'", ImageView.class);
    target.ivPlMore = Utils.findRequiredViewAsType(source, R.id.ib_pl_detail_more, "field 'ivPlMore'", ImageView.class);
    target.tvPlDetailNoSong = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvPlDetailNoSong'", TextView.class);
    // A view that is both a field and a click target is found once, cast for the field, stored,
    // and then given its listener.
    view = Utils.findRequiredView(source, R.id.iv_guide, "field 'ivGuide' and method 'onShowGuideDialog'");
    target.ivGuide = Utils.castView(view, R.id.iv_guide, "field 'ivGuide'", ImageView.class);
    view2131296486 = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowGuideDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd' and method 'onAddSongToPlaylist'");
    target.ivPlDetailAdd = Utils.castView(view, R.id.ib_pl_detail_add, "field 'ivPlDetailAdd'", ImageView.class);
    view2131296448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSongToPlaylist();
      }
    });
    target.llAdsContainerEmptyPlDetail = Utils.findRequiredViewAsType(source, R.id.ll_ads_container_empty, "field 'llAdsContainerEmptyPlDetail'", LinearLayout.class);
    // The sort button has no field, only a listener, and the clicked view is passed on to
    // sortListSong.
    view = Utils.findRequiredView(source, R.id.btn_sort_list, "method 'sortListSong'");
    view2131296334 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sortListSong(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_pl_detail_back, "method 'onBack'");
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
    // Binding a listener here is what makes the root container consume clicks.
    view = Utils.findRequiredView(source, R.id.root_container, "method 'fakeClick'");
    view2131296759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    BookFragment target = this.target;
    // A second call throws instead of silently clearing again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing this first makes the guard above trip on any later call.
    this.target = null;

    target.tvPlDetailTitle = null;
    target.rvPlDetail = null;
    target.swipeRefreshPlDetail = null;
    target.ivPlDetailNoSong = null;
    target.ivPlMore = null;
    target.tvPlDetailNoSong = null;
    target.ivGuide = null;
    target.ivPlDetailAdd = null;
    target.llAdsContainerEmptyPlDetail = null;

    // Removing the listeners stops the retained views from calling back into the fragment.
    view2131296486.setOnClickListener(null);
    view2131296486 = null;
    view2131296448.setOnClickListener(null);
    view2131296448 = null;
    view2131296334.setOnClickListener(null);
    view2131296334 = null;
    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296759.setOnClickListener(null);
    view2131296759 = null;

    // The base class bindings are cleared last, after this class has released its own.
    super.unbind();
  }
}
