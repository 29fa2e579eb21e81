/*
 * Result listener that receives the request type together with either an error code and message,
 * or the response text and a request key.
 */
package com.briviro.asep.radar.live.network;

public interface RequestCallback2 {
    void onError(RequestType requestType, int errorCode, String message);

    void onSuccess(RequestType requestType, String response, String requestKey);
}
