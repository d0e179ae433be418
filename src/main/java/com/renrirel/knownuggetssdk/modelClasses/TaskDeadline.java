/*
 * Holds a single hour count used as a deadline warning buffer, defaulting to 6.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class TaskDeadline {
    /**
     * The no-argument constructor keeps this 6, and no constructor or setter rejects zero or
     * negative values.
     */
    int deadlineWarningBufferHours = 6;

    public TaskDeadline() {

    }

    public TaskDeadline(int deadlineWarningBufferHours) {
        this.deadlineWarningBufferHours = deadlineWarningBufferHours;
    }

    public int getDeadlineWarningBufferHours() {
        return deadlineWarningBufferHours;
    }

    public void setDeadlineWarningBufferHours(int deadlineWarningBufferHours) {
        this.deadlineWarningBufferHours = deadlineWarningBufferHours;
    }
}
