/*
 * Builds the rows of a base layer group and of every group nested in it, passing one radio map
 * down so that all base rows, at any depth, land in the same map. The group row is built once and
 * refreshed on each call; child rows are built once per position and then returned from the cache.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.Map;

/**
 * A base layer group's nested list: its layers are radio rows sharing the parent's radio map.
 */
public class LayerSwitcherBaseLayerChildAdapter extends LayerSwitcherChildAdapter {
    /**
     * Passed unchanged to every nested adapter this one creates.
     */
    private Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap;

    public LayerSwitcherBaseLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater,
                                              Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap) {
        super(context, groupItem, inflater);
        this.baseLayerSwitcherItemRadioButtonMap = baseLayerSwitcherItemRadioButtonMap;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (groupView == null) {
            groupView = buildLayerSwitcherBaseLayerItemView(groupItem, isExpanded, inflater, context, baseLayerSwitcherItemRadioButtonMap);
        }
        updateLayerSwitcherBaseLayerItemView(groupView, groupItem, isExpanded);
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        View itemView = childPositionViewMap.get(childPosition);
        if (itemView == null) {
            LayerSwitcherItem childItem = groupItem.getChildItems().get(childPosition);
            if (childItem.getIsGroup()) {
                // A nested group gets its own adapter with the same radio map, so its rows go into
                // the same map.
                itemView = buildNestedList(new LayerSwitcherBaseLayerChildAdapter(context, (LayerSwitcherGroupItem) childItem, inflater, baseLayerSwitcherItemRadioButtonMap));
            } else {
                itemView = buildLayerSwitcherBaseLayerItemView(childItem, false, inflater, context, baseLayerSwitcherItemRadioButtonMap);
            }
            // Later calls for this position return this view as it is, without updating it.
            childPositionViewMap.put(childPosition, itemView);
        }
        return itemView;
    }
}
