package com.mivitra.taxi.client.core.service;

/**
 * Receives socket replies. Both methods are called on socket or timer threads.
 */
public interface QUpListener {

    void onSocketResponse(String action, Object data);

    void onRequestNetworkError();
}
