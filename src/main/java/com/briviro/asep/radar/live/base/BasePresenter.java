package com.briviro.asep.radar.live.base;

/**
 * Holds one attached view. getView returns null before attachView and after detachView.
 */
public abstract class BasePresenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return this.view;
    }
}
