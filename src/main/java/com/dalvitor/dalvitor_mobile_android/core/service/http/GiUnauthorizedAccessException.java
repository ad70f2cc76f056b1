package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;

/**
 * Not a GiUserException: ExceptionHandlerService answers it with logout and the login screen.
 */
public class GiUnauthorizedAccessException extends GiCoreException {
    public GiUnauthorizedAccessException() {
        super("Unauthorized access");
    }
}
