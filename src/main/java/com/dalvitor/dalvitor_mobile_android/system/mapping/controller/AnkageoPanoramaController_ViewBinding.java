/*
 * Binds and unbinds the controller's web view field: the constructor finds the required WebView by
 * id in the source view, and unbind clears it.
 */
package com.dalvitor.dalvitor_mobile_android.system.mapping.controller;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class AnkageoPanoramaController_ViewBinding implements Unbinder {
  private AnkageoPanoramaController target;

  public AnkageoPanoramaController_ViewBinding(AnkageoPanoramaController target, View source) {
    this.target = target;

    target.webViewAnkageoPanorama = Utils.findRequiredViewAsType(source, R.id.webViewAnkageoPanorama, "field 'webViewAnkageoPanorama'", WebView.class);
  }

  @Override
  public void unbind() {
    AnkageoPanoramaController target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewAnkageoPanorama = null;
  }
}
