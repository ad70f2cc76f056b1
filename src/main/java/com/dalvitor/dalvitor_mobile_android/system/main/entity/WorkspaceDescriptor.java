/*
 * Identifies a workspace by its code, fixed at construction and read-only.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class WorkspaceDescriptor {
    private String workspaceCode;

    public WorkspaceDescriptor(String workspaceCode) {
        this.workspaceCode = workspaceCode;
    }

    public String getWorkspaceCode() {
        return workspaceCode;
    }
}
