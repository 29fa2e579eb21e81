package com.briviro.asep.radar.live.base;

/**
 * Marker interface for activity-level views; it adds nothing to MvpView.
 */
public interface ActivityView extends MvpView {
}
