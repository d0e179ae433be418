package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when images were added to a task: how many.
 */
public class TaskImageAddEvent {
    private final int count;

    public TaskImageAddEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
