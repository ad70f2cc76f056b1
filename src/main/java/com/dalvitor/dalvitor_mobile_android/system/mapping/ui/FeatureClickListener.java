package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import java.util.Map;

public interface FeatureClickListener {

    /**
     * Gets the tapped feature's attributes.
     */
    void onFeatureClick(Map<String, Object> feature);
}
