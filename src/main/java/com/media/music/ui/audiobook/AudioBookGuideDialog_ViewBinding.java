/*
 * Wires the guide dialog's cancel view: it finds the view by id, stores it in the dialog's field
 * and routes its clicks to onCancel; unbind undoes both.
 */
package com.media.music.ui.audiobook;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sja.music.mp3.musicplayer.R;

public class AudioBookGuideDialog_ViewBinding implements Unbinder {
    private AudioBookGuideDialog target;

    private View cancelView;

    public AudioBookGuideDialog_ViewBinding(AudioBookGuideDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onCancel'");
        target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
        cancelView = view;
        // ButterKnife's debouncing listener drops rapid repeat clicks, so dismiss is not triggered
        // twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel(v);
            }
        });
    }

    @Override
    public void unbind() {
        AudioBookGuideDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCancel = null;

        // The click listener is removed and the view reference dropped so this binding no longer
        // holds the dialog's view.
        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
