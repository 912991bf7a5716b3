package com.mivitra.taxi.client.feature.trip.event;

/**
 * Toolbar navigation: action 0 = a sub-view is shown (up arrow), 1 = navigation or back pressed
 * (drawer icon again).
 */
public class ToolBarNavigationEvent {

    private int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
