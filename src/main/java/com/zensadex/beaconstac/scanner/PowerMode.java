package com.zensadex.beaconstac.scanner;

/**
 * Scan power modes, from the lowest duty cycle to a continuous scan.
 */
public enum PowerMode {
    LOW, BALANCED, HIGH
}
