/*
 * Carries a single workspace operation code as a string, which may be null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

public class WorkspaceOperationDto {
    private String workspaceOperationCode;

    public String getWorkspaceOperationCode() {
        return workspaceOperationCode;
    }

    public void setWorkspaceOperationCode(String workspaceOperationCode) {
        this.workspaceOperationCode = workspaceOperationCode;
    }
}
