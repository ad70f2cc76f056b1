// Stand-in for Fast Android Networking's ANError: a failed request's HTTP status (0 when no answer came), detail and body.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorDetail;
    private final String errorBody;

    public ANError(int errorCode, String errorDetail, String errorBody, Throwable cause) {
        super(errorDetail, cause);
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
