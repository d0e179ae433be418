package com.renrirel.knownuggetssdk.bus.events;

/**
 * Posted on the EventBus when a course opened from a notification is left with back.
 */
public class CourseDetailBackPressEvent {
}
