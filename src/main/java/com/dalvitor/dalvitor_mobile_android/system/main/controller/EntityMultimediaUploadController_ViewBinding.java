/*
 * Attaches the three views of the multimedia upload screen, a header label, a progress bar and a
 * progress label, to the controller's fields. unbind nulls them again, and it works only once: a
 * second call throws IllegalStateException. Each lookup throws if its view id is missing under the
 * given root view.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class EntityMultimediaUploadController_ViewBinding implements Unbinder {
  private EntityMultimediaUploadController target;

  public EntityMultimediaUploadController_ViewBinding(EntityMultimediaUploadController target, View source) {
    this.target = target;

    target.lblEntityMultimediaUploadHeader = Utils.findRequiredViewAsType(source, R.id.lblEntityMultimediaUploadHeader, "field 'lblEntityMultimediaUploadHeader'", TextView.class);
    target.pbEntityMultimediaUpload = Utils.findRequiredViewAsType(source, R.id.pbEntityMultimediaUpload, "field 'pbEntityMultimediaUpload'", ProgressBar.class);
    target.lblEntityMultimediaUploadProgress = Utils.findRequiredViewAsType(source, R.id.lblEntityMultimediaUploadProgress, "field 'lblEntityMultimediaUploadProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    EntityMultimediaUploadController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblEntityMultimediaUploadHeader = null;
    target.pbEntityMultimediaUpload = null;
    target.lblEntityMultimediaUploadProgress = null;
  }
}
