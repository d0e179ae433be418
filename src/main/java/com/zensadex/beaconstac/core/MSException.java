/*
 * Checked exception passed to the error and result callbacks; getErrorMessage returns the message
 * only when built with the two-argument constructor.
 */
package com.zensadex.beaconstac.core;

public class MSException extends Exception {

    private String errorMessage = "unknown error";

    public MSException(String message) {
        super(message);
    }

    public MSException(String message, int retryTime) {
        super(message);
        errorMessage = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
