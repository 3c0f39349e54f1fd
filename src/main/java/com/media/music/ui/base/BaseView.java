package com.media.music.ui.base;

/**
 * Marker for the views that a {@link BasePresenter} drives.
 */
public interface BaseView {
}
