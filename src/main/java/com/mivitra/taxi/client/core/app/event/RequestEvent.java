/*
 * Carries one request from a caller to the handling code: the listener to notify, an optional
 * action name, an optional payload and a mode flag. Each constructor fills a different subset, so
 * the action and listener may stay null, while the payload getter never returns null.
 */
package com.mivitra.taxi.client.core.app.event;

import com.mivitra.taxi.client.core.service.QUpListener;

public class RequestEvent {

    public static final int WITHOUT_ON = 1;
    public static final int WITHOUT_ERROR = 2;
    public static final int CONNECT = 3;
    public static final int DISCONNECT = 4;
    public static final int REGISTRATION = 5;
    public static final int LOG_OUT = 6;

    private QUpListener listener;
    private String action;
    private Object object;
    /**
     * Starts at 0, which matches none of the constants above; only setMode changes it.
     */
    private int mode = 0; //WITHOUT_ON || WITHOUT_ERROR


    public RequestEvent() {
    }

    public RequestEvent(Object object, QUpListener listener) {
        this.object = object;
        this.listener = listener;
    }

    public RequestEvent(Object object, String action, QUpListener listener) {
        this.action = action;
        this.object = object;
        this.listener = listener;
    }

    public RequestEvent(String action, QUpListener listener) {
        this.action = action;
        this.listener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAction() {
        return action;
    }

    public Object getObject() {
        // A missing payload is replaced once by a plain Object and kept, so every later call
        // returns that same instance.
        if (object == null) {
            object = new Object();
        }
        return object;
    }

    public QUpListener getListener() {
        return listener;
    }

}
