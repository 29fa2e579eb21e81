/*
 * Single callback that reports whether a network request succeeded, with its data as an untyped
 * object.
 */
package com.briviro.asep.radar.live.network;

public interface RequestCallback {
    void onResult(boolean isSuccess,  Object data);
}
