/*
 * Pairs a list of cache models with a map from entity context to a next item index.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityCacheModelResponse {
    private List<EntityCacheModel> entityCacheModelList;
    /**
     * EntityContext does not override equals or hashCode, so keys match by identity and a look-up
     * needs the very same context instance. The map is created here and has no setter, so callers
     * fill it through the getter.
     */
    private Map<EntityContext, Integer> entityContextNextItemIndexMap = new HashMap<EntityContext, Integer>();

    public List<EntityCacheModel> getEntityCacheModelList() {
        return entityCacheModelList;
    }

    public void setEntityCacheModelList(List<EntityCacheModel> entityCacheModelList) {
        this.entityCacheModelList = entityCacheModelList;
    }

    public Map<EntityContext, Integer> getEntityContextNextItemIndexMap() {
        return entityContextNextItemIndexMap;
    }
}
