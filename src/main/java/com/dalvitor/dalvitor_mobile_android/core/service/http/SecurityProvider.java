/*
 * Gives read and write access to the current authentication token.
 */
package com.dalvitor.dalvitor_mobile_android.core.service.http;

public interface SecurityProvider {
    String getAuthToken();

    void setAuthToken(String authToken);
}
