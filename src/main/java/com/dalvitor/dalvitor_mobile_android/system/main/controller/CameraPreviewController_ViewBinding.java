/*
 * Connects a CameraPreviewController to its inflated view: the constructor finds the image view
 * and both buttons by id, stores them in the controller's public fields and sets click listeners
 * that call its two handlers. unbind undoes all of this once and throws IllegalStateException when
 * called again. BaseController keeps it as the Unbinder and releases it in onDestroyView.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class CameraPreviewController_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private CameraPreviewController target;

  /**
   * Kept so unbind can remove the retake button's listener.
   */
  private View view7f090041;

  /**
   * Kept so unbind can remove the approve button's listener.
   */
  private View view7f090040;

  public CameraPreviewController_ViewBinding(final CameraPreviewController target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the field when the id is missing or the view has another
    // type.
    target.imgCapturedPhoto = Utils.findRequiredViewAsType(source, R.id.imgCapturedPhoto, "field 'imgCapturedPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnRetakePhoto, "field 'btnRetakePhoto' and method 'onRetakePhotoClick'");
    target.btnRetakePhoto = Utils.castView(view, R.id.btnRetakePhoto, "field 'btnRetakePhoto'", Button.class);
    view7f090041 = view;
    // The debounced listener ignores a second tap that arrives before the first has been handled,
    // so the handler does not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetakePhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApprovePhoto, "field 'btnApprovePhoto' and method 'onApprovePhotoClick'");
    target.btnApprovePhoto = Utils.castView(view, R.id.btnApprovePhoto, "field 'btnApprovePhoto'", Button.class);
    view7f090040 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApprovePhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    CameraPreviewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCapturedPhoto = null;
    target.btnRetakePhoto = null;
    target.btnApprovePhoto = null;

    // Removing the listeners leaves the views without a reference to the controller.
    view7f090041.setOnClickListener(null);
    view7f090041 = null;
    view7f090040.setOnClickListener(null);
    view7f090040 = null;
  }
}
