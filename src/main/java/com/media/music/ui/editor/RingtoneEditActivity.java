package com.media.music.ui.editor;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.media.music.utils.UiUtils;
import com.media.music.utils.storage.FileUtils;
import com.sja.music.mp3.musicplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Makes a ringtone from a song: opened with ACTION_EDIT and the song's file path as data, it copies
 * the file into the public Ringtones folder, where the media scanner indexes it as a ringtone, and
 * finishes with RESULT_OK (MainActivity's request 1234 then refreshes the song list).
 */
public class RingtoneEditActivity extends AppCompatActivity {
    private File source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        // The data is the plain path, which toString gives back unchanged.
        source = new File(getIntent().getData().toString());
        ((TextView) findViewById(R.id.tv_ringtone_file)).setText(source.getName());
        findViewById(R.id.btn_save_ringtone).setOnClickListener(v -> saveRingtone());
    }

    private void saveRingtone() {
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), source.getName());
        Observable.fromCallable(() -> {
            target.getParentFile().mkdirs();
            FileUtils.copy(new FileInputStream(source), new FileOutputStream(target));
            FileUtils.scanFile(getApplicationContext(), target.getPath());
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    UiUtils.showToast(this, R.string.msg_ringtone_saved);
                    setResult(RESULT_OK);
                    finish();
                }, error -> UiUtils.showToast(this, R.string.msg_ringtone_failed));
    }
}
