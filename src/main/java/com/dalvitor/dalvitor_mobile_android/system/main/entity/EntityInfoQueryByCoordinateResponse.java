/*
 * Holds the answer to a map point query: a list of entity contexts and a list of entities, each
 * entity being a map of string keys to untyped values.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityInfoQueryByCoordinateResponse {
    /**
     * Both lists start empty, not null, but a setter can replace either of them with null.
     */
    private List<EntityContext> entityContextList = new ArrayList<EntityContext>();
    private List<Map<String, Object>> entityList = new ArrayList<Map<String, Object>>();

    public List<EntityContext> getEntityContextList() {
        return entityContextList;
    }

    public void setEntityContextList(List<EntityContext> entityContextList) {
        this.entityContextList = entityContextList;
    }

    public List<Map<String, Object>> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<Map<String, Object>> entityList) {
        this.entityList = entityList;
    }
}
