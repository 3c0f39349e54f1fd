package com.media.music.ui.base;

/**
 * Holds the view a presenter drives. The view is null before attachView and after detachView,
 * so presenters check getMvpView() before telling it anything.
 */
public class BasePresenter<V extends BaseView> {

    private V mvpView;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        mvpView = null;
    }

    public V getMvpView() {
        return mvpView;
    }
}
