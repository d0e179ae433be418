/*
 * Unchecked exception carrying a numeric code that identifies the scanner error.
 */
package com.zensadex.beaconstac.scanner;

public class ScannerException extends RuntimeException {
    private int errorCode = -1;

    public ScannerException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
