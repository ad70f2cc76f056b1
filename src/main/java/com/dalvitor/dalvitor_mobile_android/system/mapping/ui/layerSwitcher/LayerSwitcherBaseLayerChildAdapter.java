package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dalvitor.dalvitor_mobile_android.core.ui.SecondLevelExpandableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * One group, a base layer group item, whose children are its layers (radio rows sharing the
 * parent's radio map) or nested groups (a nested list of their own). Rows are cached by position,
 * as in LayerSwitcherParentAdapter.
 */
public class LayerSwitcherBaseLayerChildAdapter extends BaseLayerSwitcherAdapter {

    private Context context;
    private LayerSwitcherGroupItem groupItem;
    private LayoutInflater inflater;
    private Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap;
    private View groupView;
    private Map<Integer, View> childPositionViewMap = new HashMap<Integer, View>();

    public LayerSwitcherBaseLayerChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater,
                                              Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap) {
        this.context = context;
        this.groupItem = groupItem;
        this.inflater = inflater;
        this.baseLayerSwitcherItemRadioButtonMap = baseLayerSwitcherItemRadioButtonMap;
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
                SecondLevelExpandableListView expandableListView = new SecondLevelExpandableListView(context);
                expandableListView.setGroupIndicator(null);
                expandableListView.setDivider(null);
                expandableListView.setDividerHeight(0);
                expandableListView.setAdapter(new LayerSwitcherBaseLayerChildAdapter(context, (LayerSwitcherGroupItem) childItem, inflater, baseLayerSwitcherItemRadioButtonMap));
                itemView = expandableListView;
            } else {
                itemView = buildLayerSwitcherBaseLayerItemView(childItem, false, inflater, context, baseLayerSwitcherItemRadioButtonMap);
            }
            childPositionViewMap.put(childPosition, itemView);
        }
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
