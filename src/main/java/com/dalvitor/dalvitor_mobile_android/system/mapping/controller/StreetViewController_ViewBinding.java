/*
 * Sets StreetViewController's WebView field from the inflated layout and clears it in unbind(). A
 * missing view or one of another class throws IllegalStateException, and so does a second
 * unbind().
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class StreetViewController_ViewBinding implements Unbinder {
  private StreetViewController target;

  public StreetViewController_ViewBinding(StreetViewController target, View source) {
    this.target = target;

    target.webViewStreetView = Utils.findRequiredViewAsType(source, R.id.webViewStreetView, "field 'webViewStreetView'", WebView.class);
  }

  @Override
  public void unbind() {
    StreetViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewStreetView = null;
  }
}
