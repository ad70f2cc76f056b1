/*
 * A GiCoreException carrying only a message, without cause or code.
 */
package com.dalvitor.dalvitor_mobile_android.core.exception;

public class GiServerException extends GiCoreException {
    public GiServerException(String message) {
        super(message);
    }
}
