package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvitor.dalvitor_mobile_android.core.ui.SecondLevelExpandableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * One group, an overlay group item with a tri-state box, whose children are its layers or nested
 * groups (a nested list of their own). Rows are cached by position, as in
 * LayerSwitcherParentAdapter.
 */
public class LayerSwitcherOverlayLayerChildAdapter extends BaseLayerSwitcherAdapter {

    private Context context;
    private LayerSwitcherGroupItem groupItem;
    private LayoutInflater inflater;
    private LayerSwitcherOverlayLayerChildAdapter parentAdapter;
    private View groupView;
    private Map<Integer, View> childPositionViewMap = new HashMap<Integer, View>();
    private Map<Integer, LayerSwitcherOverlayLayerChildAdapter> childAdapterMap = new HashMap<Integer, LayerSwitcherOverlayLayerChildAdapter>();

    public LayerSwitcherOverlayLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater) {
        this(context, groupItem, inflater, null);
    }

    private LayerSwitcherOverlayLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater,
                                                  LayerSwitcherOverlayLayerChildAdapter parentAdapter) {
        this.context = context;
        this.groupItem = groupItem;
        this.inflater = inflater;
        this.parentAdapter = parentAdapter;
    }

    /**
     * A row's change can reach the groups nested below it and the groups above it.
     */
    @Override
    public void notifyDataSetChanged() {
        redrawWithNestedLists();
        for (LayerSwitcherOverlayLayerChildAdapter adapter = parentAdapter; adapter != null; adapter = adapter.parentAdapter) {
            adapter.redraw();
        }
    }

    private void redraw() {
        super.notifyDataSetChanged();
    }

    private void redrawWithNestedLists() {
        redraw();
        for (LayerSwitcherOverlayLayerChildAdapter childAdapter : childAdapterMap.values()) {
            childAdapter.redrawWithNestedLists();
        }
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupItem.getChildItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupItem;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupItem.getChildItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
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
                SecondLevelExpandableListView expandableListView = new SecondLevelExpandableListView(context);
                expandableListView.setGroupIndicator(null);
                expandableListView.setDivider(null);
                expandableListView.setDividerHeight(0);
                LayerSwitcherOverlayLayerChildAdapter childAdapter = new LayerSwitcherOverlayLayerChildAdapter(context, (LayerSwitcherGroupItem) childItem, inflater, this);
                expandableListView.setAdapter(childAdapter);
                childAdapterMap.put(childPosition, childAdapter);
                itemView = expandableListView;
            } else {
                itemView = buildLayerSwitcherOverlayLayerItemView(childItem, false, inflater, context);
            }
            childPositionViewMap.put(childPosition, itemView);
        }
        if (!childItem.getIsGroup()) {
            updateLayerSwitcherOverlayLayerItemView(itemView, childItem, false);
        }
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
