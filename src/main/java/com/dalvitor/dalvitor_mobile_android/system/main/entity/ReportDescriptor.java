/*
 * Identifies one report by id and name, both copied from the DTO at construction and read-only
 * afterwards; either is null if the DTO gives none.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.ReportDescriptorDto;

public class ReportDescriptor {
    private Long reportId;
    private String reportName;

    public ReportDescriptor(ReportDescriptorDto reportDescriptorDto) {
        this.reportId = reportDescriptorDto.getReportId();
        this.reportName = reportDescriptorDto.getReportName();
    }

    public Long getReportId() {
        return reportId;
    }

    public String getReportName() {
        return reportName;
    }
}
