package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

/**
 * A row of the layer switcher tree. Checked state: 0 unchecked, 1 checked, 2 indeterminate.
 * While the update flag is on (the default), a new state also reaches a group's children and the
 * parent groups take the state their children add up to. The switcher turns the flag off while it
 * sets rows from code.
 */
public abstract class LayerSwitcherItem {

    private String name;
    private int checkedState;
    private LayerSwitcherGroupItem parentItem;
    private boolean updateParentOrChildItemState = true;

    protected LayerSwitcherItem(String name, int checkedState, LayerSwitcherGroupItem parentItem) {
        this.name = name;
        this.checkedState = checkedState;
        this.parentItem = parentItem;
    }

    public String getName() {
        return name;
    }

    public abstract boolean getIsGroup();

    public LayerSwitcherGroupItem getParentItem() {
        return parentItem;
    }

    public int getCheckedState() {
        return checkedState;
    }

    public void setCheckedState(int checkedState) {
        applyCheckedState(checkedState);
        if (updateParentOrChildItemState && parentItem != null) {
            parentItem.updateCheckedStateFromChildren();
        }
    }

    /**
     * Sets this item's own state; subclasses pass it on to what they stand for.
     */
    protected void applyCheckedState(int checkedState) {
        this.checkedState = checkedState;
    }

    public boolean getUpdateParentOrChildItemState() {
        return updateParentOrChildItemState;
    }

    public void setUpdateParentOrChildItemState(boolean updateParentOrChildItemState) {
        this.updateParentOrChildItemState = updateParentOrChildItemState;
    }
}
