package com.media.music.ui.base.lifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes an activity's lifecycle to the custom views created in it.
 */
public class LifecycleDispatcher {
    private final List<BaseCustomView> views = new ArrayList<>();

    public void register(BaseCustomView view) {
        views.add(view);
    }

    /**
     * The views act only on ON_DESTROY: each gets onDestroy, and the dispatcher lets go of them.
     */
    public void dispatch(LifecycleEvent event) {
        if (event == LifecycleEvent.ON_DESTROY) {
            for (BaseCustomView view : views) {
                view.onDestroy();
            }
            views.clear();
        }
    }
}
