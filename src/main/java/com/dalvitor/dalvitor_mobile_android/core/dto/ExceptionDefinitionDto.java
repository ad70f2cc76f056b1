/*
 * Jackson fills it through the setters; fields absent from the JSON stay null, and extra ones are
 * ignored by the shared ObjectMapper.
 */
package com.dalvitor.dalvitor_mobile_android.core.dto;

import java.util.Map;

/**
 * Body of an HTTP 400 or 500 error answer.
 */
public class ExceptionDefinitionDto {
    private String code;
    private String message;
    /**
     * Untyped values; with the shared mapper, whole numbers arrive as Long.
     */
    private Map<String, Object> data;
    private String stackTrace;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
