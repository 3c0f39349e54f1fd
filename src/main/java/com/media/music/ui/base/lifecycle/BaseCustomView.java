package com.media.music.ui.base.lifecycle;

import android.content.Context;
import android.widget.FrameLayout;

import com.media.music.ui.base.BaseActivity;

/**
 * A view built in code inside a BaseActivity, which tells it when the activity is destroyed.
 */
public abstract class BaseCustomView extends FrameLayout {
    private final BaseActivity baseActivity;

    /**
     * context must be a BaseActivity. initView runs here, before the subclass's own field
     * initialisers, so its views are bound before any service callback can reach them.
     */
    public BaseCustomView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
        baseActivity.addLifecycleListener(this);
        initView();
    }

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    /**
     * Inflates the content and binds it.
     */
    public abstract void initView();

    public void onServiceEvent() {
    }

    /**
     * Called by the fragment that shows this view when its view is destroyed.
     */
    public void onDestroyView() {
    }

    /**
     * Called when the activity is destroyed.
     */
    public void onDestroy() {
    }
}
