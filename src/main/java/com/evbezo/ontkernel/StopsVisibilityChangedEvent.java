package com.evbezo.ontkernel;

/**
 * Event carrying whether the stops are checked to be visible
 */
public class StopsVisibilityChangedEvent {
    /**
     * Set once in the constructor and never changed.
     */
    private final boolean mChecked;

    public StopsVisibilityChangedEvent(boolean checked) {
        mChecked = checked;
    }

    public boolean isChecked() {
        return mChecked;
    }
}
