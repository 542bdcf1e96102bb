package com.zalmetra.italy.events;

/**
 * Posted on the EventBus when a row's delete button is tapped in edit mode.
 */
public class RemovePositionEvent {

    private final int position;

    public RemovePositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
