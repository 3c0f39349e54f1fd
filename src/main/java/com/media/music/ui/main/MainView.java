/*
 * View contract for the main screen, adding a permission-denied callback.
 */
package com.media.music.ui.main;

import com.media.music.ui.base.BaseView;

public interface MainView extends BaseView {

    void showPermissionDenied();
}
