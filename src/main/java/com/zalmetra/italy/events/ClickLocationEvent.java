package com.zalmetra.italy.events;

/**
 * Posted on the EventBus when a row of the locations list is tapped.
 */
public class ClickLocationEvent {

    private final int position;

    private final String name;

    /**
     * Whether the list was in edit mode when tapped; the forecast opens only outside it.
     */
    private final boolean editMode;

    public ClickLocationEvent(int position, String name, boolean editMode) {
        this.position = position;
        this.name = name;
        this.editMode = editMode;
    }

    public int getPosition() {
        return position;
    }

    public String getName() {
        return name;
    }

    public boolean isEditMode() {
        return editMode;
    }
}
