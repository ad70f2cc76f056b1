/*
 * Pairs one list query with the response it produced, so the two can travel together. Both
 * references are set once in the constructor and there are no setters; either may be null if
 * passed as null.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.entity;

public class EntityListQueryContextEntityListQueryResponseMap {
    private EntityListQueryContext entityListQueryContext;
    private EntityListQueryResponse entityListQueryResponse;

    public EntityListQueryContextEntityListQueryResponseMap(EntityListQueryContext entityListQueryContext, EntityListQueryResponse entityListQueryResponse) {
        this.entityListQueryContext = entityListQueryContext;
        this.entityListQueryResponse = entityListQueryResponse;
    }

    public EntityListQueryContext getEntityListQueryContext() {
        return entityListQueryContext;
    }

    public EntityListQueryResponse getEntityListQueryResponse() {
        return entityListQueryResponse;
    }
}
