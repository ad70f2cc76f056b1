/*
 * Pushes a checked or unchecked state down to every child, and pulls a state worked out from the
 * children up through each parent group.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer group. Its state follows its children: 1 or 0 when they all agree, 2 otherwise.
 */
public class LayerSwitcherGroupItem extends LayerSwitcherItem {

    private List<LayerSwitcherItem> childItems = new ArrayList<LayerSwitcherItem>();

    public LayerSwitcherGroupItem(String name, int checkedState, LayerSwitcherGroupItem parentItem) {
        super(name, checkedState, parentItem);
    }

    @Override
    public boolean getIsGroup() {
        return true;
    }

    public List<LayerSwitcherItem> getChildItems() {
        return childItems;
    }

    public void addChildItem(LayerSwitcherItem childItem) {
        childItems.add(childItem);
        // Recomputes after each add, so the state of this group and of its ancestors reflects the
        // new child.
        updateCheckedStateFromChildren();
    }

    /**
     * A checked or unchecked group checks or unchecks all its children.
     */
    @Override
    protected void applyCheckedState(int checkedState) {
        super.applyCheckedState(checkedState);
        if (getUpdateParentOrChildItemState() && checkedState != 2) {
            for (LayerSwitcherItem childItem : childItems) {
                childItem.applyCheckedState(checkedState);
            }
        }
    }

    void updateCheckedStateFromChildren() {
        // Starts from the first child's state, so the list must not be empty. For example,
        // children 1, 1, 0 give 2 at the third child, while 0, 0 give 0.
        int state = childItems.get(0).getCheckedState();
        for (LayerSwitcherItem childItem : childItems) {
            if (childItem.getCheckedState() != state) {
                state = 2;
            }
        }
        // Uses the base setter, so the computed state is not pushed back down to the children.
        super.applyCheckedState(state);
        if (getParentItem() != null) {
            getParentItem().updateCheckedStateFromChildren();
        }
    }
}
