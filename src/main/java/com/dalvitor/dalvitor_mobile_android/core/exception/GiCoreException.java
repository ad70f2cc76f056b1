/*
 * Unchecked base of the app's exceptions, thrown without declaring it; a cause can be kept for the
 * wrapped failure.
 */
package com.dalvitor.dalvitor_mobile_android.core.exception;

public class GiCoreException extends RuntimeException {
    public GiCoreException(String message) {
        super(message);
    }

    public GiCoreException(String message, Throwable cause) {
        super(message, cause);
    }

    public GiCoreException(Throwable cause) {
        super(cause);
    }
}
