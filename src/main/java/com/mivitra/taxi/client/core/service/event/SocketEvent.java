package com.mivitra.taxi.client.core.service.event;

/**
 * Connection or session status posted on the bus: "disconnect", "reconnecting", "reconnect",
 * "duplicatedAccount", "doAnything", "serverMsg".
 */
public class SocketEvent {

    public String status;
    public String data;
    public int action;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status, String data) {
        this.status = status;
        this.data = data;
    }

    public SocketEvent(String status, int action) {
        this.status = status;
        this.action = action;
    }
}
