package com.dalvitor.dalvitor_mobile_android.core.exception;

import java.util.Map;

/**
 * An error meant for the user: ExceptionHandlerService shows the text of "errMessage." + code,
 * filled with the data values.
 */
public class GiUserException extends GiCoreException {
    private final String exceptionCode;
    private Map<String, Object> data;

    public GiUserException(String message, String exceptionCode, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public GiUserException(String message, String exceptionCode) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public GiUserException(String message) {
        this(message, "UNEXPECTED_ERROR");
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
