package com.zensadex.beaconstac.util;

/**
 * Priority levels expressed as thread priority values.
 */

public enum Priority {

    /**
     * With MAX_PRIORITY 10, NORM_PRIORITY 5 and MIN_PRIORITY 1, the values are 7, 5 and 3.
     */
    HIGH(Thread.MAX_PRIORITY - 3),

    MEDIUM(Thread.NORM_PRIORITY),

    LOW(Thread.MIN_PRIORITY + 2);

    private int value;

    Priority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
