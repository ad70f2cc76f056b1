/*
 * A plain holder for an application's descriptor and its setting map; both stay null until their
 * setters run.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.Map;

public class ApplicationContextDto {
    private ApplicationDescriptorDto applicationDescriptor;
    /**
     * Setting values are untyped Objects, so readers must cast each value to the type they expect.
     */
    private Map<String, Object> applicationSettingMap;

    public ApplicationDescriptorDto getApplicationDescriptor() {
        return applicationDescriptor;
    }

    public void setApplicationDescriptor(ApplicationDescriptorDto applicationDescriptor) {
        this.applicationDescriptor = applicationDescriptor;
    }

    public Map<String, Object> getApplicationSettingMap() {
        return applicationSettingMap;
    }

    public void setApplicationSettingMap(Map<String, Object> applicationSettingMap) {
        this.applicationSettingMap = applicationSettingMap;
    }
}
