/*
 * Supplies an ExpandableListView with one group row, the group item itself, and the group's
 * children as child rows. Subclasses build the row views and fill groupView and
 * childPositionViewMap, and buildNestedList wraps a nested group's adapter in a list view of its
 * own. Ids are the positions.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListAdapter;

import com.dalvitor.dalvitor_mobile_android.core.ui.SecondLevelExpandableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * The nested list of one group item: the group's own row, then its children (layers, or nested
 * groups with a nested list of their own). Rows are cached by position, as in
 * LayerSwitcherParentAdapter.
 */
abstract class LayerSwitcherChildAdapter extends BaseLayerSwitcherAdapter {
    protected final Context context;
    protected final LayerSwitcherGroupItem groupItem;
    protected final LayoutInflater inflater;
    /**
     * Built by the subclass on first request and reused afterwards.
     */
    protected View groupView;
    /**
     * Child row views by child position, one view per position, kept for the adapter's life.
     */
    protected final Map<Integer, View> childPositionViewMap = new HashMap<Integer, View>();

    LayerSwitcherChildAdapter(Context context, LayerSwitcherGroupItem groupItem, LayoutInflater inflater) {
        this.context = context;
        this.groupItem = groupItem;
        this.inflater = inflater;
    }

    protected SecondLevelExpandableListView buildNestedList(ExpandableListAdapter adapter) {
        SecondLevelExpandableListView expandableListView = new SecondLevelExpandableListView(context);
        // No group indicator, no divider and a divider height of zero, so the nested rows show no
        // expand arrow and no separating lines.
        expandableListView.setGroupIndicator(null);
        expandableListView.setDivider(null);
        expandableListView.setDividerHeight(0);
        expandableListView.setAdapter(adapter);
        return expandableListView;
    }

    @Override
    public int getGroupCount() {
        // Exactly one group row: the group item this adapter was made for.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected through the list.
        return false;
    }
}
