package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus with the selfie taken for a check-out (end of shift), as compressed image bytes.
 */
public class EndShiftImageEvent {
    private final byte[] image;

    public EndShiftImageEvent(byte[] image) {
        this.image = image;
    }

    public byte[] getImage() {
        return image;
    }
}
