/*
 * Builds a MaterialDialog around the dialog_exit layout and places the cached exit banner in that
 * layout's frame. Only the positive button has a handler, and it finishes the hosting activity.
 */
package com.media.music.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.media.music.utils.AdCache;
import com.media.music.utils.AdFactory;
import com.sja.music.mp3.musicplayer.R;

/**
 * Asks whether to leave the app, with the cached exit banner under the question. Exit finishes
 * the host activity.
 */
public class DialogExitFragment extends DialogFragment {

    public static DialogExitFragment newInstance() {
        return new DialogExitFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // build() must come before the banner is added, because the frame only exists once the
        // dialog's custom view has been inflated.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .customView(R.layout.dialog_exit, false)
                .negativeText(R.string.msg_cancel)
                .positiveText(R.string.lbl_exit)
                .onPositive((d, which) -> getActivity().finish())
                .build();
        // AdFactory puts AdCache.exitDialogBanner into fl_exit_ads each time the dialog is
        // created.
        AdFactory.addAdView(dialog.getCustomView().findViewById(R.id.fl_exit_ads), AdCache.exitDialogBanner);
        return dialog;
    }
}
