/*
 * Callback that receives the attribute map of a tapped map feature.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui;

import java.util.Map;

public interface FeatureClickListener {

    void onFeatureClick(Map<String, Object> feature);
}
