/*
 * Wraps a single control type code string, set once in the constructor and afterwards only read.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityFieldControlType {
    private String code;

    public EntityFieldControlType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
