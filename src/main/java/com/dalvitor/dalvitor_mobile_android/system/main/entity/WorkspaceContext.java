/*
 * Builds a workspace's client-side state from its DTO: a descriptor holding the code, the entity
 * context, the list of granted operations and a map context around the workspace's map descriptor.
 * isOperationGranted answers whether an operation code is among those granted.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import com.dalvitor.dalvitor_mobile_android.system.main.dto.WorkspaceContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.WorkspaceOperationDto;
import com.dalvitor.dalvitor_mobile_android.system.mapping.entity.MapDescriptor;

import java.util.ArrayList;
import java.util.List;

public class WorkspaceContext {
    private WorkspaceDescriptor workspaceDescriptor;
    private WorkspaceEntityContext workspaceEntityContext;
    private List<WorkspaceOperation> workspaceOperationList = new ArrayList<WorkspaceOperation>();
    private WorkspaceMapContext workspaceMapContext;

    public WorkspaceContext(WorkspaceContextDto workspaceContextDto) {
        this.workspaceDescriptor = new WorkspaceDescriptor(workspaceContextDto.getWorkspaceCode());
        this.workspaceEntityContext = new WorkspaceEntityContext(workspaceContextDto.getWorkspaceEntityContext());
        // The DTO's operation list must be non-null; an empty list grants nothing.
        for (WorkspaceOperationDto workspaceOperationDto : workspaceContextDto.getWorkspaceOperationList()) {
            workspaceOperationList.add(new WorkspaceOperation(workspaceOperationDto));
        }
        this.workspaceMapContext = new WorkspaceMapContext(new MapDescriptor(workspaceContextDto.getMapDescriptor()));
    }

    /**
     * Scans the list in order and returns true on the first equal code, e.g. codes [A, B] with "B"
     * give true and with "C" give false; a null argument gives false because equals(null) is
     * false.
     */
    public boolean isOperationGranted(String workspaceOperationCode) {
        for (WorkspaceOperation workspaceOperation : workspaceOperationList) {
            if (workspaceOperation.getWorkspaceOperationCode().equals(workspaceOperationCode)) {
                return true;
            }
        }
        return false;
    }

    public WorkspaceDescriptor getWorkspaceDescriptor() {
        return workspaceDescriptor;
    }

    public WorkspaceEntityContext getWorkspaceEntityContext() {
        return workspaceEntityContext;
    }

    public WorkspaceMapContext getWorkspaceMapContext() {
        return workspaceMapContext;
    }
}
