/*
 * Bundles what describes one workspace as received: a version string, the workspace code, the
 * entity context with its descriptors, the list of workspace operations and a map descriptor. It
 * only stores references: each setter keeps the passed list or object itself, so later changes the
 * caller makes show through.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import com.dalvitor.dalvitor_mobile_android.system.mapping.dto.MapDescriptorDto;
import java.util.List;

public class WorkspaceContextDto {
    private String version;
    private String workspaceCode;
    private WorkspaceEntityContextDto workspaceEntityContext;
    /**
     * Each entry carries a single operation code; the list may be null or empty when no operations
     * are given.
     */
    private List<WorkspaceOperationDto> workspaceOperationList;
    private MapDescriptorDto mapDescriptor;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getWorkspaceCode() {
        return workspaceCode;
    }

    public void setWorkspaceCode(String workspaceCode) {
        this.workspaceCode = workspaceCode;
    }

    public WorkspaceEntityContextDto getWorkspaceEntityContext() {
        return workspaceEntityContext;
    }

    public void setWorkspaceEntityContext(WorkspaceEntityContextDto workspaceEntityContext) {
        this.workspaceEntityContext = workspaceEntityContext;
    }

    public List<WorkspaceOperationDto> getWorkspaceOperationList() {
        return workspaceOperationList;
    }

    public void setWorkspaceOperationList(List<WorkspaceOperationDto> workspaceOperationList) {
        this.workspaceOperationList = workspaceOperationList;
    }

    public MapDescriptorDto getMapDescriptor() {
        return mapDescriptor;
    }

    public void setMapDescriptor(MapDescriptorDto mapDescriptor) {
        this.mapDescriptor = mapDescriptor;
    }
}
