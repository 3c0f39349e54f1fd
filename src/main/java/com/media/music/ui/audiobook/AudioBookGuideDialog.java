/*
 * Shows the audiobook guide layout as an untitled dialog with a transparent window background,
 * closed by its cancel text.
 */
package com.media.music.ui.audiobook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sja.music.mp3.musicplayer.R;

public class AudioBookGuideDialog extends Dialog {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;

    private Context context;

    public AudioBookGuideDialog(Context context) {
        super(context);

        // The title feature must be requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_guide_audiobook);

        // Binding runs after setContentView so the cancel view exists to be found.
        ButterKnife.bind(this);

        this.context = context;
    }

    @OnClick(R.id.tv_cancel)
    public void onCancel(View view) {
        dismiss();
    }
}
