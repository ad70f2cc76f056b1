/*
 * Binds the help screen's text view, checkbox and OK button to MeasurementHelpController's fields
 * and sends debounced OK clicks to onBtnMeasurementHelpOkClick. unbind() clears the fields and the
 * listener, and throws if it runs a second time.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class MeasurementHelpController_ViewBinding implements Unbinder {
  private MeasurementHelpController target;

  /**
   * Kept only so unbind() can remove the click listener, which holds a reference to the
   * controller.
   */
  private View viewBtnMeasurementHelpOk;

  public MeasurementHelpController_ViewBinding(final MeasurementHelpController target, View source) {
    this.target = target;

    View view;
    target.txtMeasurementHelp = Utils.findRequiredViewAsType(source, R.id.txtMeasurementHelp, "field 'txtMeasurementHelp'", TextView.class);
    target.chkMeasurementHelpDontDisplay = Utils.findRequiredViewAsType(source, R.id.chkMeasurementHelpDontDisplay, "field 'chkMeasurementHelpDontDisplay'", CheckBox.class);
    // Found as a plain View, then cast to Button, so a view of another class at that id throws
    // IllegalStateException.
    view = Utils.findRequiredView(source, R.id.btnMeasurementHelpOk, "field 'btnMeasurementHelpOk' and method 'onBtnMeasurementHelpOkClick'");
    target.btnMeasurementHelpOk = Utils.castView(view, R.id.btnMeasurementHelpOk, "field 'btnMeasurementHelpOk'", Button.class);
    viewBtnMeasurementHelpOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnMeasurementHelpOkClick();
      }
    });
  }

  @Override
  public void unbind() {
    MeasurementHelpController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first; a later unbind() then finds null and throws.
    this.target = null;

    target.txtMeasurementHelp = null;
    target.chkMeasurementHelpDontDisplay = null;
    target.btnMeasurementHelpOk = null;

    viewBtnMeasurementHelpOk.setOnClickListener(null);
    viewBtnMeasurementHelpOk = null;
  }
}
