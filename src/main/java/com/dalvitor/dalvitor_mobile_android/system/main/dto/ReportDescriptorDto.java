/*
 * Identifies one report by a numeric id and a display name; the id is a boxed Long and may be
 * null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class ReportDescriptorDto {
    private Long reportId;
    private String reportName;

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }
}
