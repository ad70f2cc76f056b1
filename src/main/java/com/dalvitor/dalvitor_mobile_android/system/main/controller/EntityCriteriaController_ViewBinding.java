/*
 * Attaches an EntityCriteriaController's view fields to views found under a given root view, and
 * sends clicks on two of those views to the controller's handler methods. The constructor does all
 * the binding, and unbind undoes it. Unbind clears the controller's fields, drops the click
 * listeners and forgets the target, so it works only once; a second call throws.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class EntityCriteriaController_ViewBinding implements Unbinder {
  private EntityCriteriaController target;

  /**
   * Kept apart from the target's field so that unbind can still reach the view to remove its click
   * listener after that field has been nulled.
   */
  private View view7f0901a4;

  private View view7f0901b3;

  public EntityCriteriaController_ViewBinding(final EntityCriteriaController target, View source) {
    this.target = target;

    View view;
    target.imgEntityImage = Utils.findRequiredViewAsType(source, R.id.imgEntityImage, "field 'imgEntityImage'", ImageView.class);
    target.lblEntityCriteriaHeader = Utils.findRequiredViewAsType(source, R.id.lblEntityCriteriaHeader, "field 'lblEntityCriteriaHeader'", TextView.class);
    target.entityCriteriaContainer = Utils.findRequiredViewAsType(source, R.id.entityCriteriaContainer, "field 'entityCriteriaContainer'", LinearLayout.class);
    // findRequiredView throws if the id is missing under source; the message names both the field
    // and the click method bound to this view.
    view = Utils.findRequiredView(source, R.id.lytBtnShowToggleAdvancedCriteriaContainer, "field 'lytBtnShowToggleAdvancedCriteriaContainer' and method 'lytBtnShowToggleAdvancedCriteriaContainerClick'");
    target.lytBtnShowToggleAdvancedCriteriaContainer = view;
    view7f0901a4 = view;
    // A DebouncingOnClickListener lets only one click of a quick burst through, so the handler is
    // not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lytBtnShowToggleAdvancedCriteriaContainerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.lytQueryButtonContainer, "field 'lytQueryButtonContainer' and method 'onBtnQueryClick'");
    target.lytQueryButtonContainer = view;
    view7f0901b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnQueryClick();
      }
    });
    target.lytInvisible = Utils.findRequiredViewAsType(source, R.id.lytInvisible, "field 'lytInvisible'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EntityCriteriaController target = this.target;
    // Once the bindings are cleared the target is null, so a second unbind fails here before it
    // touches any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgEntityImage = null;
    target.lblEntityCriteriaHeader = null;
    target.entityCriteriaContainer = null;
    target.lytBtnShowToggleAdvancedCriteriaContainer = null;
    target.lytQueryButtonContainer = null;
    target.lytInvisible = null;

    // Removing the listeners keeps the views from holding anonymous listeners that still refer to
    // the released controller.
    view7f0901a4.setOnClickListener(null);
    view7f0901a4 = null;
    view7f0901b3.setOnClickListener(null);
    view7f0901b3 = null;
  }
}
