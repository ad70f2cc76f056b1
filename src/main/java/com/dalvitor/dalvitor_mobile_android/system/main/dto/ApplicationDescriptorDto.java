/*
 * Carries an application's code and its name as two settable strings, both null until set.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class ApplicationDescriptorDto {
    private String applicationCode;
    private String applicationName;

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }
}
