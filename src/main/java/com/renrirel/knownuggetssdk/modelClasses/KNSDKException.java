package com.renrirel.knownuggetssdk.modelClasses;

/**
 * An SDK failure carried through a Task: the message and the numeric code that callers turn into
 * a KNError.
 */
public class KNSDKException extends Exception {

    private final int errorCode;

    public KNSDKException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
