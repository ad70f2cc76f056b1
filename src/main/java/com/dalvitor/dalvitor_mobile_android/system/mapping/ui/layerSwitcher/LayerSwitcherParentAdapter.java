/*
 * Drives a two-section expandable list: section 0 holds the base layers plus a footer with an
 * auto-toggle checkbox, and section 1 holds the overlay layers. Section 1 disappears when there
 * are no overlay items. Each child row is built once per position, cached, then refreshed through
 * the base class update methods each time it is shown. setLayerSwitcherModel resets every cache
 * and, while the model's auto-toggle flag is unset, decides whether zoom auto-toggle is available.
 * onZoomChange uses the radio-button map to select an unchecked base layer whose zoom range covers
 * the new zoom level.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.ui.layerSwitcher;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;
import com.dalvitor.dalvitor_mobile_android.core.ui.SecondLevelExpandableListView;
import com.dalvitor.dalvitor_mobile_android.system.mapping.ui.ZoomChangeListener;

import java.util.HashMap;
import java.util.Map;

public class LayerSwitcherParentAdapter extends BaseLayerSwitcherAdapter implements ZoomChangeListener {

	private LayerSwitcherModel			layerSwitcherModel;
	private Context						context;
	private LayoutInflater 				inflater;
	/**
	 * Placeholder texts that the constructor replaces with localized labels.
	 */
	private String 						baseLayerHeader = "Base Layer";
	private String 						overlayLayerHeader = "Overlay Layer";
	/**
	 * Group header views cached by group position.
	 */
	private Map<Integer, View> 			groupPositionViewMap;
	/**
	 * Per-group caches of child views, keyed by group then child position; a group's inner map is
	 * created in getGroupView.
	 */
	private Map<Integer, Map<Integer, View>> childPositionViewMap;
	/**
	 * Filled while base rows are built, and shared with the nested child adapters so that every
	 * base-layer button joins one selection.
	 */
	private Map<LayerSwitcherItem, RadioButton> baseLayerSwitcherItemRadioButtonMap;
	/**
	 * Maps a base item inside a group to the nested list that shows it, so onZoomChange can expand
	 * that list.
	 */
	private Map<LayerSwitcherItem, ExpandableListView> baseLayerSwitcherItemExpandableListViewMap;
			
	public LayerSwitcherParentAdapter(Context context, LayerSwitcherModel layerSwitcherModel) {
		this.context = context;
		this.baseLayerHeader = I18nService.getInstance().getI18N("label.baseLayers");
		this.overlayLayerHeader = I18nService.getInstance().getI18N("label.overlayLayers");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayerSwitcherModel(layerSwitcherModel);
	}

    public int getGroupCount() {
    	// The overlay section is shown only when overlay items exist.
    	return this.layerSwitcherModel.getOverlayLayerSwitcherItems().isEmpty() ? 1 : 2;
    }

    public int getChildrenCount(int groupPosition) {
    	if (groupPosition == 0) {
    		// The extra row is the auto-toggle footer placed after the last base layer.
    		return this.layerSwitcherModel.getBaseLayerSwitcherItems().size() + 1;
    	} else {
    		return this.layerSwitcherModel.getOverlayLayerSwitcherItems().size();
    	}    	  
    }

    public Object getGroup(int groupPosition) {
    	if (groupPosition == 0) {
    		return this.baseLayerHeader;
    	} else {
    		return this.overlayLayerHeader;
    	}
    }

    public Object getChild(int groupPosition, int childPosition) {
    	if (groupPosition == 0) {
    		// The footer position has no model item, so null is returned for it.
    		if (childPosition < this.layerSwitcherModel.getBaseLayerSwitcherItems().size()) {
    			return this.layerSwitcherModel.getBaseLayerSwitcherItems().get(childPosition);
    		} else {
    			return null;
    		}
        } else {
        	return this.layerSwitcherModel.getOverlayLayerSwitcherItems().get(childPosition);
        }  
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    /**
     * Ignores the recycled view and caches one header per position. It also creates the child-view
     * cache for the group, so getChildView needs getGroupView to have run for that group first.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        View itemView = this.groupPositionViewMap.get(groupPosition);

        if (itemView == null) {
            String headerTitle;

	        if (groupPosition == 0) {
	        	headerTitle = this.baseLayerHeader;
	        } else {
	        	headerTitle = this.overlayLayerHeader;
	        }

            itemView = this.inflater.inflate(R.layout.layer_switcher_parent_group, null);

            TextView txtHeader = (TextView) itemView.findViewById(R.id.txtParentGroupHeader);
            txtHeader.setText(headerTitle);
            
            this.groupPositionViewMap.put(groupPosition, itemView);
            this.childPositionViewMap.put(groupPosition, new HashMap<Integer, View>());
        }
        
        return itemView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
    	// Is null if getGroupView has not yet run for this group.
    	Map<Integer, View> childPositionViewMap = this.childPositionViewMap.get(groupPosition);
    	View itemView = childPositionViewMap.get(childPosition);
    	
    	if (itemView == null) {
    		if (groupPosition == 0) {
    			if (childPosition < this.layerSwitcherModel.getBaseLayerSwitcherItems().size()) {
    				final LayerSwitcherItem layerSwitcherItem = this.layerSwitcherModel.getBaseLayerSwitcherItems().get(childPosition);

    				if (layerSwitcherItem.getIsGroup()) {
                        final SecondLevelExpandableListView expandableListView = new SecondLevelExpandableListView(context);
						itemView = expandableListView;
                        expandableListView.setGroupIndicator(null);
						expandableListView.setDivider(null);
						expandableListView.setDividerHeight(0);
                        // The nested adapter receives the shared radio map, so buttons inside
                        // groups take part in the same single selection.
                        expandableListView.setAdapter(new LayerSwitcherBaseLayerChildAdapter(this.context, (LayerSwitcherGroupItem) layerSwitcherItem, this.inflater, this.baseLayerSwitcherItemRadioButtonMap));

                        // Only direct children of the group are recorded.
                        for (LayerSwitcherItem childLayerSwitcherItem : ((LayerSwitcherGroupItem) layerSwitcherItem).getChildItems()) {
                        	this.baseLayerSwitcherItemExpandableListViewMap.put(childLayerSwitcherItem, expandableListView);
						}
					} else {
    					itemView = buildLayerSwitcherBaseLayerItemView(layerSwitcherItem, false, this.inflater, this.context, this.baseLayerSwitcherItemRadioButtonMap);
					}
	            } else {
	            	// The position after the last base layer is the footer row.
	            	itemView = this.inflater.inflate(R.layout.layer_switcher_base_layer_footer, null);
	            	CompoundButton chkAutoToggleBaseLayers;

					// The same id is cast to CheckBox from Lollipop on and to
					// IndeterminateCheckBox before; either way it is used only as a
					// CompoundButton.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						chkAutoToggleBaseLayers = (CheckBox) itemView.findViewById(R.id.chkAutoToggleBaseLayer);
					} else {
						chkAutoToggleBaseLayers = (IndeterminateCheckBox) itemView.findViewById(R.id.chkAutoToggleBaseLayer);
			}

					// The footer checkbox is hidden when auto-toggle was not enabled for this
					// model.
					if (layerSwitcherModel.getAutoToggleBaseLayerActive()==false){
						chkAutoToggleBaseLayers.setVisibility(View.GONE);
					} else {
						chkAutoToggleBaseLayers.setText(I18nService.getInstance().getI18N("label.autoZoomBaseLayers"));
						chkAutoToggleBaseLayers.setChecked(layerSwitcherModel.getAutoToggleBaseLayer());
						chkAutoToggleBaseLayers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
								// Only the model flag changes; onZoomChange reads it on the next
								// zoom change.
								layerSwitcherModel.setAutoToggleBaseLayer(checked);
							}
						});
					}
				}
    		} else {
				final LayerSwitcherItem layerSwitcherItem = this.layerSwitcherModel.getOverlayLayerSwitcherItems().get(childPosition);

                if (layerSwitcherItem.getIsGroup()) {
                    SecondLevelExpandableListView expandableListView = new SecondLevelExpandableListView(this.context);
                    itemView = expandableListView;
                    expandableListView.setGroupIndicator(null);
                    expandableListView.setDivider(null);
                    expandableListView.setDividerHeight(0);
                    expandableListView.setAdapter(new LayerSwitcherOverlayLayerChildAdapter(this.context, (LayerSwitcherGroupItem) layerSwitcherItem, this.inflater));
                } else {
                	itemView = buildLayerSwitcherOverlayLayerItemView(layerSwitcherItem, false, this.inflater, this.context);
				}
    		}
			
        	// Caches the row, so later calls reuse it and only run the refresh below.
        	childPositionViewMap.put(childPosition, itemView);
    	}
    	
    	// Runs on every call, cached or not. Base rows get only the arrow update, overlay leaf
    	// rows are re-synced from the model, and overlay group rows are not refreshed here.
    	if (groupPosition == 0) {
            if (childPosition < this.layerSwitcherModel.getBaseLayerSwitcherItems().size()) {
                LayerSwitcherItem layerSwitcherItem = this.layerSwitcherModel.getBaseLayerSwitcherItems().get(childPosition);
                updateLayerSwitcherBaseLayerItemView(itemView, layerSwitcherItem, false);
            }
        } else {
        	LayerSwitcherItem layerSwitcherItem = this.layerSwitcherModel.getOverlayLayerSwitcherItems().get(childPosition);

            if (!layerSwitcherItem.getIsGroup()) {
                updateLayerSwitcherOverlayLayerItemView(itemView, layerSwitcherItem, false);
            }
        }
    	
    	return itemView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Replacing the model drops every cached view and map, so rows are rebuilt on their next draw.
     * Auto-toggle is only decided while the model's flag is null. It is enabled when any top-level
     * base LayerSwitcherLayerItem has both a min and a max auto-visible zoom level. Items inside
     * base groups are not examined.
     */
    public void setLayerSwitcherModel(LayerSwitcherModel layerSwitcherModel) {
        this.layerSwitcherModel = layerSwitcherModel;
        this.groupPositionViewMap = new HashMap<Integer, View>();
        this.childPositionViewMap = new HashMap<Integer, Map<Integer, View>>();
        this.baseLayerSwitcherItemRadioButtonMap = new HashMap<LayerSwitcherItem, RadioButton>();
        this.baseLayerSwitcherItemExpandableListViewMap = new HashMap<LayerSwitcherItem, ExpandableListView>();

        if (layerSwitcherModel.getAutoToggleBaseLayerActive() == null){
			layerSwitcherModel.setAutoToggleBaseLayerActive(false);
			layerSwitcherModel.setAutoToggleBaseLayer(false);
			if (layerSwitcherModel.getBaseLayerSwitcherItems().size() > 0){
				for (LayerSwitcherItem layerSwitcherItem : layerSwitcherModel.getBaseLayerSwitcherItems()) {
					if (layerSwitcherItem instanceof LayerSwitcherLayerItem){
						LayerSwitcherLayerItem layerSwitcherLayerItem = (LayerSwitcherLayerItem)layerSwitcherItem;
						if ((layerSwitcherLayerItem.getGiLayer().getMinAutoVisibleZoomLevel() != null) && (layerSwitcherLayerItem.getGiLayer().getMaxAutoVisibleZoomLevel() != null)){
							layerSwitcherModel.setAutoToggleBaseLayerActive(true);
							layerSwitcherModel.setAutoToggleBaseLayer(true);
							break;
						}
					}
				}
			}
		}
    }

	@Override
	public void onZoomChange(float zoomLevel) {
		// Every key in the radio map is cast to LayerSwitcherLayerItem. The map holds only
		// rendered base leaf items, including those in nested lists. Items missing either bound
		// are skipped.
		if ((layerSwitcherModel.getAutoToggleBaseLayerActive()) && (layerSwitcherModel.getAutoToggleBaseLayer()) && (layerSwitcherModel.getBaseLayerSwitcherItems().size() > 0)){
			LayerSwitcherItem selectedLayer = null;
			for (LayerSwitcherItem layerSwitcherItem : baseLayerSwitcherItemRadioButtonMap.keySet()) {
				LayerSwitcherLayerItem layerSwitcherLayerItem = (LayerSwitcherLayerItem)layerSwitcherItem;
				if ((layerSwitcherLayerItem.getGiLayer().getMinAutoVisibleZoomLevel() == null) || (layerSwitcherLayerItem.getGiLayer().getMaxAutoVisibleZoomLevel() == null)){
					continue;
				}

				boolean span = false;
				// The range is inclusive at both ends: with min 10 and max 14, zoom 10, 12.5 and
				// 14 all match, and zoom 14.1 does not.
				if ((layerSwitcherLayerItem.getGiLayer().getMinAutoVisibleZoomLevel() <= zoomLevel) && (layerSwitcherLayerItem.getGiLayer().getMaxAutoVisibleZoomLevel() >= zoomLevel)){
					span = true;
				}

				// Only unchecked items can be chosen. When several match, the last one in the
				// HashMap's iteration order wins.
				if ((span) && (layerSwitcherItem.getCheckedState() == 0)){
					selectedLayer = layerSwitcherItem;
				}
			}

			if (selectedLayer != null){
				RadioButton rb = baseLayerSwitcherItemRadioButtonMap.get(selectedLayer);
				// Checking the button runs its listener, which unchecks the other base layers and
				// records state 1 for this item.
				rb.setChecked(true);
				ExpandableListView chlidExpListView = baseLayerSwitcherItemExpandableListViewMap.get(selectedLayer);
				// Top-level items have no nested list. For grouped items, its single group is
				// expanded so the newly selected button is visible.
				if (chlidExpListView != null){
					chlidExpListView.expandGroup(0);
				}
			}
		}
	}
}
