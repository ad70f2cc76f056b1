/*
 * Copies the application code and name out of an ApplicationDescriptorDto at construction and
 * offers no setters, so both stay fixed afterwards.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.ApplicationDescriptorDto;

public class ApplicationDescriptor {
    private String applicationCode;
    private String applicationName;

    /**
     * The DTO must not be null, since both fields are read from it directly.
     */
    public ApplicationDescriptor(ApplicationDescriptorDto applicationDescriptorDto) {
        this.applicationCode = applicationDescriptorDto.getApplicationCode();
        this.applicationName = applicationDescriptorDto.getApplicationName();
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
