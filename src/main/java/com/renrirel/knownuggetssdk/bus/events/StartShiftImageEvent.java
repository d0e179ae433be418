package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus with the selfie taken for a check-in (start of shift), as compressed image bytes.
 */
public class StartShiftImageEvent {
    private final byte[] image;

    public StartShiftImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
