/*
 * Builds an overlay group's rows and keeps a tree of adapters that matches the nested groups: each
 * nested group's adapter records its parent, and each adapter records the nested adapters it has
 * built. A change notified on any adapter redraws that adapter and every nested adapter built
 * below it, then each ancestor alone. Leaf rows are refreshed on every getChildView call, while
 * nested group rows refresh through their own adapters.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * An overlay group's nested list: the group row has a tri-state box, and a change redraws the
 * nested lists below and the groups above.
 */
public class LayerSwitcherOverlayLayerChildAdapter extends LayerSwitcherChildAdapter {

    /**
     * Null for the top-level adapter built through the public constructor.
     */
    private LayerSwitcherOverlayLayerChildAdapter parentAdapter;
    /**
     * Filled only as nested group rows are first built, so nested lists not yet built are not
     * redrawn.
     */
    private Map<Integer, LayerSwitcherOverlayLayerChildAdapter> childAdapterMap = new HashMap<Integer, LayerSwitcherOverlayLayerChildAdapter>();

    public LayerSwitcherOverlayLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater) {
        this(context, groupItem, inflater, null);
    }

    private LayerSwitcherOverlayLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater,
                                                  LayerSwitcherOverlayLayerChildAdapter parentAdapter) {
        super(context, groupItem, inflater);
        this.parentAdapter = parentAdapter;
    }

    /**
     * A row's change can reach the groups nested below it and the groups above it.
     */
    @Override
    public void notifyDataSetChanged() {
        redrawWithNestedLists();
        for (LayerSwitcherOverlayLayerChildAdapter adapter = parentAdapter; adapter != null; adapter = adapter.parentAdapter) {
            // Ancestors call redraw, not notifyDataSetChanged, so their other nested lists are not
            // redrawn and the walk upward runs only once.
            adapter.redraw();
        }
    }

    private void redraw() {
        // Calls the base notifyDataSetChanged directly, bypassing the override above so that it
        // does not recurse.
        super.notifyDataSetChanged();
    }

    private void redrawWithNestedLists() {
        redraw();
        for (LayerSwitcherOverlayLayerChildAdapter childAdapter : childAdapterMap.values()) {
            childAdapter.redrawWithNestedLists();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (groupView == null) {
            groupView = buildLayerSwitcherOverlayLayerItemView(groupItem, isExpanded, inflater, context);
        }
        updateLayerSwitcherOverlayLayerItemView(groupView, groupItem, isExpanded);
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        LayerSwitcherItem childItem = groupItem.getChildItems().get(childPosition);
        View itemView = childPositionViewMap.get(childPosition);
        if (itemView == null) {
            if (childItem.getIsGroup()) {
                LayerSwitcherOverlayLayerChildAdapter childAdapter = new LayerSwitcherOverlayLayerChildAdapter(context, (LayerSwitcherGroupItem) childItem, inflater, this);
                childAdapterMap.put(childPosition, childAdapter);
                itemView = buildNestedList(childAdapter);
            } else {
                itemView = buildLayerSwitcherOverlayLayerItemView(childItem, false, inflater, context);
            }
            childPositionViewMap.put(childPosition, itemView);
        }
        // Leaf rows are updated on every call; nested group rows are left to their own adapters.
        if (!childItem.getIsGroup()) {
            updateLayerSwitcherOverlayLayerItemView(itemView, childItem, false);
        }
        return itemView;
    }
}
