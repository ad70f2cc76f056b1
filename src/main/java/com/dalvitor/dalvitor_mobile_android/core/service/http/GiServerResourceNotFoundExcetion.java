/*
 * A GiCoreException rather than a GiUserException, so it carries no error code.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;

public class GiServerResourceNotFoundExcetion extends GiCoreException {
    public GiServerResourceNotFoundExcetion() {
        super("Server resource not found");
    }
}
