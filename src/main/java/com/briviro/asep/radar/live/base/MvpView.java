package com.briviro.asep.radar.live.base;

/**
 * Empty marker type that bounds BasePresenter's view parameter and sits at the root of the view
 * interfaces.
 */
public interface MvpView {
}
