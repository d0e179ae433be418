package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when a nugget opened from a course is done, so the course screen can refresh.
 */
public class CourseDoneEvent {
}
