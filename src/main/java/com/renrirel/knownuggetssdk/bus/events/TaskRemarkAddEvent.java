package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when a remark was added to a task.
 */
public class TaskRemarkAddEvent {
}
