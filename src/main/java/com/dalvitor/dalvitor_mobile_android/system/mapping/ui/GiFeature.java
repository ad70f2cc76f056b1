package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import com.vividsolutions.jts.geom.Geometry;

import java.util.HashMap;
import java.util.Map;

/**
 * A geometry in longitude/latitude with its attributes. The attributes ride on the drawn map
 * objects as their tag, and a tapped feature is handed on by them. Equality is identity.
 */
public class GiFeature {

    private Geometry geometry;
    private Map<String, Object> attributes;

    public GiFeature(Geometry geometry) {
        this.geometry = geometry;
        this.attributes = new HashMap<String, Object>();
    }

    /**
     * With an entity alias, the attributes also get "entityAlias", "entityId" and
     * "hasEntityAttributes", which a tap on the feature reads. The given map is copied.
     */
    public GiFeature(String entityAlias, String entityId, Map<String, Object> attributes, Geometry geometry, boolean hasEntityAttributes) {
        this.geometry = geometry;
        this.attributes = new HashMap<String, Object>(attributes);
        if (entityAlias != null) {
            this.attributes.put("entityAlias", entityAlias);
            this.attributes.put("entityId", entityId);
            this.attributes.put("hasEntityAttributes", hasEntityAttributes);
        }
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
