/*
 * Connects an EntityListController to the views of an inflated layout: the constructor looks up
 * each required view by id, stores it in the controller's fields, and routes clicks on the filter
 * button container to onBtnFilterClick. The binding keeps its own references to the controller and
 * to the clickable view so that unbind can later clear every field and detach the listener. The
 * constructor must run before the controller touches these fields, and unbind may be called only
 * once.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class EntityListController_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind, where a null value marks the bindings as already
   * released.
   */
  private EntityListController target;

  /**
   * Holds the filter button container, the only view given a click listener here, so unbind can
   * remove that listener.
   */
  private View view7f0901b0;

  public EntityListController_ViewBinding(EntityListController target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from source or the view is not of the
    // requested class, so a layout mismatch fails at bind time rather than as a later null
    // dereference.
    target.lytSlidingUpPanel = Utils.findRequiredViewAsType(source, R.id.lytSlidingUpPanel, "field 'lytSlidingUpPanel'", SlidingUpPanelLayout.class);
    view = Utils.findRequiredView(source, R.id.lytFilterButtonContainer, "field 'lytFilterButtonContainer' and method 'onBtnFilterClick'");
    target.lytFilterButtonContainer = view;
    view7f0901b0 = view;
    // The debouncing listener drops a second click that arrives before the first one has been
    // handled, so a fast double tap calls onBtnFilterClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFilterClick();
      }
    });
    target.entityResultFilterContainer = Utils.findRequiredView(source, R.id.entityResultFilterContainer, "field 'entityResultFilterContainer'");
    target.rcvEntityList = Utils.findRequiredViewAsType(source, R.id.rcvEntityList, "field 'rcvEntityList'", RecyclerView.class);
    target.lblRecordCount = Utils.findRequiredViewAsType(source, R.id.lblRecordCount, "field 'lblRecordCount'", TextView.class);
    target.imgEntityImage = Utils.findRequiredViewAsType(source, R.id.imgEntityImage, "field 'imgEntityImage'", ImageView.class);
    target.lblEntityListHeader = Utils.findRequiredViewAsType(source, R.id.lblEntityListHeader, "field 'lblEntityListHeader'", TextView.class);
    target.entityInfoHeaderText = Utils.findRequiredViewAsType(source, R.id.entityInfoHeaderText, "field 'entityInfoHeaderText'", TextView.class);
    target.lblFilterActionButton = Utils.findRequiredViewAsType(source, R.id.lblFilterActionButton, "field 'lblFilterActionButton'", TextView.class);
    target.txtViewNoRecordFound = Utils.findRequiredViewAsType(source, R.id.txtViewNoRecordFound, "field 'txtViewNoRecordFound'", TextView.class);
  }

  @Override
  public void unbind() {
    EntityListController target = this.target;
    // A second unbind call fails here, because the first call has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, so the binding stops holding the controller even
    // though the local copy is still used below.
    this.target = null;

    target.lytSlidingUpPanel = null;
    target.lytFilterButtonContainer = null;
    target.entityResultFilterContainer = null;
    target.rcvEntityList = null;
    target.lblRecordCount = null;
    target.imgEntityImage = null;
    target.lblEntityListHeader = null;
    target.entityInfoHeaderText = null;
    target.lblFilterActionButton = null;
    target.txtViewNoRecordFound = null;

    // The anonymous listener captured the constructor's target parameter, so it must be detached
    // here; otherwise the view would keep the controller reachable.
    view7f0901b0.setOnClickListener(null);
    view7f0901b0 = null;
  }
}
