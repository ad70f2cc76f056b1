/*
 * Builds and refreshes the rows of a layer switcher. Overlay layers get a tri-state checkbox and
 * base layers get radio buttons. The build methods inflate a fresh layout for an item and indent
 * it by its depth. They also attach listeners that write the control's state into the item's
 * checked state (0 unchecked, 1 checked, 2 indeterminate). The update methods push that state back
 * into the controls and set the group arrows. The item's update flag is the shared guard: code
 * clears it around programmatic control changes, so listeners skip writing back.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.dalvitor.dalvitor_mobile_android.R;

import java.util.Map;
import java.util.Set;

public abstract class BaseLayerSwitcherAdapter extends BaseExpandableListAdapter {

    /**
     * Inflates a new overlay row on every call and never reuses a view. Group items get the group
     * layout with a name label and an arrow, and leaf items show their name on the checkbox
     * itself. Which listener is attached depends on the API level: Lollipop and up listen for
     * state changes, KitKat up to Lollipop intercept touches, and older versions get no listener.
     * isExpanded is not read here.
     */
    protected View buildLayerSwitcherOverlayLayerItemView(final LayerSwitcherItem layerSwitcherItem,
                                                          boolean isExpanded, LayoutInflater inflater, final Context context) {
        View view = null;

        if (layerSwitcherItem.getIsGroup()) {
            view = inflater.inflate(R.layout.layer_switcher_overlay_layer_group, null);
        } else {
            view = inflater.inflate(R.layout.layer_switcher_overlay_layer_layer, null);
        }

        // Define child level.
        int childLevel;
        if (layerSwitcherItem.getParentItem() != null) {
            childLevel = 1;

            if (layerSwitcherItem.getParentItem().getParentItem() != null) {
                childLevel = 2;
            }
        } else {
            childLevel = 0;
        }

        final IndeterminateCheckBox chcVisible = (IndeterminateCheckBox) view.findViewById(R.id.chcLayerSwitcherItem);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            chcVisible.setOnStateChangedListener(new IndeterminateCheckBox.OnStateChangedListener() {
                @Override
                public void onStateChanged(IndeterminateCheckBox checkBox, Boolean state) {

                    // The flag is false while updateLayerSwitcherOverlayLayerItemView sets the box
                    // from the model. Those programmatic changes are then not written back and do
                    // not start another notifyDataSetChanged round.
                    if (layerSwitcherItem.getUpdateParentOrChildItemState()) {
                        // ======================= //
                        // LayerSwitcherItemState
                        // 0 --> unchecked
                        // 1 --> checked
                        // 2 --> indeterminate
                        // ======================= //
                        int iControlState = 0;

                        // A null state means indeterminate and maps to 2; true maps to 1 and false
                        // to 0.
                        if (state != null) {
                            if (state.booleanValue()) {
                                iControlState = 1;
                            } else {
                                iControlState = 0;
                            }
                        } else {
                            iControlState = 2;
                        }

                        layerSwitcherItem.setCheckedState(iControlState);
                        // Redrawing the list makes the adapter call the update method for each
                        // visible row, which re-syncs every checkbox with the model after this
                        // change.
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            chcVisible.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Only touch-up is handled. performClick runs the box's click handling before
                    // its state is read. Returning true consumes every touch event, including down
                    // and move, so the view's own touch handling never runs.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.performClick();
                        IndeterminateCheckBox ctrlChcVisible = (IndeterminateCheckBox) v;

                        if (layerSwitcherItem.getUpdateParentOrChildItemState()) {
                            // ======================= //
                            // LayerSwitcherItemState
                            // 0 --> unchecked
                            // 1 --> checked
                            // 2 --> indeterminate
                            // ======================= //
                            int iControlState = 0;

                            if (ctrlChcVisible.getState() != null) {
                                if (ctrlChcVisible.getState().booleanValue()) {
                                    iControlState = 1;
                                } else {
                                    iControlState = 0;
                                }
                            } else {
                                iControlState = 2;
                            }

                            layerSwitcherItem.setCheckedState(iControlState);
                            notifyDataSetChanged();
                        }
                    }

                    return true;
                }
            });
        }

        if (layerSwitcherItem.getIsGroup()) {
            TextView nameGroup = (TextView) view.findViewById(R.id.lblLayerGroupItemName);
            nameGroup.setText(layerSwitcherItem.getName());

            ImageView grpIndicator = (ImageView) view.findViewById(R.id.grpIndicatorLayerSwitcherItem);

            // Set child level margin.
            if (childLevel > 0) {
                // The start margin grows by childLevel times the size_2 dimension in pixels,
                // truncated to int. For example, with size_2 = 8px and an existing margin of 16px,
                // a level-2 item gets 16 + 2 * 8 = 32px.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) grpIndicator.getLayoutParams();

                int iMarginStart = marginLayoutParams.getMarginStart();
                int iMarginOffset = (int) context.getResources().getDimension(R.dimen.size_2);
                marginLayoutParams.setMarginStart(iMarginStart + childLevel * iMarginOffset);
                // Changing the layout params object in place does not trigger a layout pass by
                // itself, so one is requested.
                grpIndicator.requestLayout();
            }
        } else {
            chcVisible.setText(layerSwitcherItem.getName());

            if (childLevel > 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) chcVisible.getLayoutParams();

                int iMarginStart = marginLayoutParams.getMarginStart();
                int iMarginOffset = (int) context.getResources().getDimension(R.dimen.size_2);
                marginLayoutParams.setMarginStart(iMarginStart + childLevel * iMarginOffset);
                chcVisible.requestLayout();
            }
        }

        return view;
    }

    /**
     * Groups get only a name label. Leaf items get a radio button that is registered in the shared
     * map, which is how selecting one button can clear all the others. Each call inflates anew and
     * overwrites the item's map entry, so the map always points at the most recently built button.
     */
    protected View buildLayerSwitcherBaseLayerItemView(final LayerSwitcherItem layerSwitcherItem,
                                                       boolean isExpanded,
                                                       LayoutInflater inflater,
                                                       final Context context,
                                                       final Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap) {
        View view = null;

        // Define child level.
        int childLevel;
        if (layerSwitcherItem.getParentItem() != null) {
            childLevel = 1;

            if (layerSwitcherItem.getParentItem().getParentItem() != null) {
                childLevel = 2;
            }
        } else {
            childLevel = 0;
        }

        if (layerSwitcherItem.getIsGroup()) {
            view = inflater.inflate(R.layout.layer_switcher_base_layer_group, null);

            TextView nameGroup = (TextView) view.findViewById(R.id.lblLayerGroupItemName);
            nameGroup.setText(layerSwitcherItem.getName());
        } else {
            view = inflater.inflate(R.layout.layer_switcher_base_layer_layer, null);

            final RadioButton rbBaseLayerSwitcherItem = (RadioButton) view.findViewById(R.id.rbBaseLayer);
            rbBaseLayerSwitcherItem.setText(layerSwitcherItem.getName());
            rbBaseLayerSwitcherItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Before each other item's button is unchecked, that item's flag is cleared.
                    // Otherwise the uncheck would run that item's own listener, which would walk
                    // the map again. Its state is set to 0 directly, and the flag is restored
                    // afterwards.
                    if (layerSwitcherItem.getUpdateParentOrChildItemState()) {
                        // Uncheck other base layers.
                        Set<LayerSwitcherItem> baseLayerSwitcherItemKeys = baseLayerSwitcherItemRadioButtonMap.keySet();

                        for (LayerSwitcherItem baseLayerSwitcherItem : baseLayerSwitcherItemKeys) {
                            if (baseLayerSwitcherItem != layerSwitcherItem) {
                                RadioButton baseLayerSwitcherItemRadioButton = baseLayerSwitcherItemRadioButtonMap.get(baseLayerSwitcherItem);
                                baseLayerSwitcherItem.setUpdateParentOrChildItemState(false);
                                baseLayerSwitcherItem.setCheckedState(0);
                                baseLayerSwitcherItemRadioButton.setChecked(false);
                                baseLayerSwitcherItem.setUpdateParentOrChildItemState(true);
                            }
                        }

                        // ======================= //
                        // LayerSwitcherItemState
                        // 0 --> unchecked
                        // 1 --> checked
                        // ======================= //
                        int iControlState = 0;

                        if (isChecked) {
                            iControlState = 1;
                        } else {
                            iControlState = 0;
                        }

                        // No notifyDataSetChanged is issued here; radio rows are not re-synced by
                        // the update method anyway.
                        layerSwitcherItem.setCheckedState(iControlState);
                    }
                }
            });

            // Set child level margin.
            if (childLevel > 0) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rbBaseLayerSwitcherItem.getLayoutParams();

                int iMarginStart = marginLayoutParams.getMarginStart();
                int iMarginOffset = (int) context.getResources().getDimension(R.dimen.size_2);
                marginLayoutParams.setMarginStart(iMarginStart + childLevel * iMarginOffset);
                rbBaseLayerSwitcherItem.requestLayout();
            }

            // The checked state is applied after the listener is attached. An item whose state is
            // 1 therefore fires the listener on a new button, which unchecks every other mapped
            // base layer, provided the item's flag is set.
            boolean isChecked = false;

            if (layerSwitcherItem.getCheckedState() == 1) {
                isChecked = true;
            }

            rbBaseLayerSwitcherItem.setChecked(isChecked);

            // Keyed by item identity or equality, so rebuilding the same item replaces its old
            // button.
            baseLayerSwitcherItemRadioButtonMap.put(layerSwitcherItem, rbBaseLayerSwitcherItem);
        }

        return view;
    }

    /**
     * Picks the arrow from isExpanded and sets the checkbox from the item: 1 checks it, 0 unchecks
     * it, and any other value makes it indeterminate. The null checks let the method accept views
     * that lack either id.
     */
    protected void updateLayerSwitcherOverlayLayerItemView(View view, LayerSwitcherItem layerSwitcherItem, boolean isExpanded) {
        if (layerSwitcherItem.getIsGroup()) {
            ImageView grpIndicator = (ImageView) view.findViewById(R.id.grpIndicatorLayerSwitcherItem);

            if (grpIndicator != null) {
                if (isExpanded) {
                    grpIndicator.setImageResource(R.drawable.layer_switcher_down_arrow_small);
                } else {
                    grpIndicator.setImageResource(R.drawable.layer_switcher_right_arrow_small);
                }
            }
        }

        IndeterminateCheckBox chcVisible = (IndeterminateCheckBox) view.findViewById(R.id.chcLayerSwitcherItem);

        if (chcVisible != null) {
            // The flag is cleared so the listeners skip the changes below, then it is restored
            // once the control matches the model.
            layerSwitcherItem.setUpdateParentOrChildItemState(false);

            if (layerSwitcherItem.getCheckedState() == 1) {
                chcVisible.setChecked(true);
            } else if (layerSwitcherItem.getCheckedState() == 0) {
                chcVisible.setChecked(false);
            } else {
                chcVisible.setIndeterminate(true);
            }

            layerSwitcherItem.setUpdateParentOrChildItemState(true);
        }
    }

    /**
     * Only the group arrow is updated. Radio buttons are set when they are built and afterwards
     * only through their listeners.
     */
    protected void updateLayerSwitcherBaseLayerItemView(View view, LayerSwitcherItem baseLayerSwitcherItem, boolean isExpanded) {
        if (baseLayerSwitcherItem.getIsGroup()) {
            ImageView grpIndicator = (ImageView) view.findViewById(R.id.grpIndicatorLayerSwitcherItem);

            if (grpIndicator != null) {
                if (isExpanded) {
                    grpIndicator.setImageResource(R.drawable.layer_switcher_down_arrow_small);
                } else {
                    grpIndicator.setImageResource(R.drawable.layer_switcher_right_arrow_small);
                }
            }
        }
    }
}
