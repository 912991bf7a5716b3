package com.mivitra.taxi.client.core.app.event;

import java.io.Serializable;

/**
 * Asks the main screen to show drawer screen "action" (2 new booking, 3 my bookings with a Boolean
 * "is reservation" model, 6 inbox with an Inbox model). Travels as the intent extra "event" too,
 * so the model must be Serializable.
 */
public class FragmentEvent implements Serializable {

    private int action;
    private Object model;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
