package com.media.music.ui.base.lifecycle;

/**
 * Activity lifecycle steps that BaseActivity hands to its LifecycleDispatcher.
 */
public enum LifecycleEvent {
    ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
}
