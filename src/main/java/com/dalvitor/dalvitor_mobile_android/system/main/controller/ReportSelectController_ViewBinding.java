/*
 * Finds the header text view and the list container in the inflated layout and assigns them to the
 * controller's bound fields. unbind nulls both fields and drops the target. A second unbind throws
 * IllegalStateException, because the target is already null by then.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class ReportSelectController_ViewBinding implements Unbinder {
  private ReportSelectController target;

  public ReportSelectController_ViewBinding(ReportSelectController target, View source) {
    this.target = target;

    // A required lookup: if the id is missing or the view has the wrong type, it throws instead of
    // leaving the field null.
    target.txtSelectHeader = Utils.findRequiredViewAsType(source, R.id.txtSelectHeader, "field 'txtSelectHeader'", TextView.class);
    target.lnrLytSelectList = Utils.findRequiredViewAsType(source, R.id.lnrLytSelectList, "field 'lnrLytSelectList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReportSelectController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSelectHeader = null;
    target.lnrLytSelectList = null;
  }
}
