/*
 * A GiUserException with code SERVER_CONNECTION_ERROR, whose text I18nService knows before any
 * server texts load.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;

public class GiServerConnectionException extends GiUserException {
    public GiServerConnectionException() {
        super("Can not connect to server", "SERVER_CONNECTION_ERROR");
    }
}
