/*
 * Binds the list container from an inflated layout into a MapContextMenuController field and
 * clears it again on unbind. Each binding can be unbound only once, because the target is dropped
 * on the first call.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class MapContextMenuController_ViewBinding implements Unbinder {
  private MapContextMenuController target;

  public MapContextMenuController_ViewBinding(MapContextMenuController target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a LinearLayout, so the
    // layout must provide it.
    target.lnrLytSelectList = Utils.findRequiredViewAsType(source, R.id.lnrLytSelectList, "field 'lnrLytSelectList'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MapContextMenuController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lnrLytSelectList = null;
  }
}
