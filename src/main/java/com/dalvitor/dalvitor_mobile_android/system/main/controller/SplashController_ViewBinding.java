/*
 * Binds SplashController's annotated fields to views found in the inflated layout, and wires the
 * retry container's click to onlytBtnReInitializeApplicationContainerClicked. The constructor
 * performs the binding; unbind nulls every bound field and removes the click listener. Because
 * unbind also clears target, a second call throws IllegalStateException.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class SplashController_ViewBinding implements Unbinder {
  private SplashController target;

  /**
   * Keeps the clickable container so unbind can remove its listener after the target's field is
   * nulled.
   */
  private View view7f090195;

  public SplashController_ViewBinding(final SplashController target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source; the string only names the field
    // and method in that failure message.
    view = Utils.findRequiredView(source, R.id.lytBtnReInitializeApplicationContainer, "field 'lytBtnReInitializeApplicationContainer' and method 'onlytBtnReInitializeApplicationContainerClicked'");
    target.lytBtnReInitializeApplicationContainer = Utils.castView(view, R.id.lytBtnReInitializeApplicationContainer, "field 'lytBtnReInitializeApplicationContainer'", ConstraintLayout.class);
    view7f090195 = view;
    // DebouncingOnClickListener ignores taps that arrive in quick succession, so a double tap does
    // not start initialization twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onlytBtnReInitializeApplicationContainerClicked();
      }
    });
    target.lblReInitializeApplication = Utils.findRequiredViewAsType(source, R.id.lblReInitializeApplication, "field 'lblReInitializeApplication'", TextView.class);
    target.spinnerSwitchServerUrl = Utils.findRequiredViewAsType(source, R.id.spinnerSwitchServerUrl, "field 'spinnerSwitchServerUrl'", Spinner.class);
    target.lblServerConnectionErrorMessage = Utils.findRequiredViewAsType(source, R.id.lblServerConnectionErrorMessage, "field 'lblServerConnectionErrorMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    SplashController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lytBtnReInitializeApplicationContainer = null;
    target.lblReInitializeApplication = null;
    target.spinnerSwitchServerUrl = null;
    target.lblServerConnectionErrorMessage = null;

    // Uses the kept reference because target's container field was already nulled above.
    view7f090195.setOnClickListener(null);
    view7f090195 = null;
  }
}
