/*
 * Drives a sliding-up panel that shows entity info: initialize sets the anchor and hides the
 * panel, then show and hide move it between anchored and hidden. initialize must run first so the
 * anchor point is set before the panel is shown.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.ui;

import android.content.Context;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class EntityBottomInfoPanelManager {
    /**
     * Fraction of the panel's range at which the ANCHORED state stops.
     */
    private static final float ANCHOR_POINT = 0.45f;
    private SlidingUpPanelLayout slidingUpPanelLayout;

    public EntityBottomInfoPanelManager(Context context, SlidingUpPanelLayout slidingUpPanelLayout) {
        this.slidingUpPanelLayout = slidingUpPanelLayout;
    }

    public void initialize() {
        this.slidingUpPanelLayout.setAnchorPoint(ANCHOR_POINT);
        this.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    public void showEntityBottomInfoPanel() {
        this.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    public void hideEntityBottomInfoPanel() {
        this.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }
}
