package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted by the form page each time a form's definition loads: whether its responses may be
 * shared (canShare).
 */
public class FormShareEvent {
    private final boolean canShare;

    public FormShareEvent(boolean canShare) {
        this.canShare = canShare;
    }

    public boolean canShare() {
        return canShare;
    }
}
