/*
 * Holds the entity descriptors of a workspace together with a separate list of entity aliases.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.dto;

import java.util.List;
import java.util.Map;

public class WorkspaceEntityContextDto {
    /**
     * A Map keyed by string despite its name, so look-ups go by key, and iteration order is
     * whatever the map type gives.
     */
    private Map<String, EntityDescriptorDto> entityDescriptorList;
    private List<String> entityAliasList;

    public Map<String, EntityDescriptorDto> getEntityDescriptorList() {
        return entityDescriptorList;
    }

    public void setEntityDescriptorList(Map<String, EntityDescriptorDto> entityDescriptorList) {
        this.entityDescriptorList = entityDescriptorList;
    }

    public List<String> getEntityAliasList() {
        return entityAliasList;
    }

    public void setEntityAliasList(List<String> entityAliasList) {
        this.entityAliasList = entityAliasList;
    }
}
