/*
 * Binds CameraController's camera view and its three image buttons, giving each button a
 * debouncing listener that calls its own no-argument handler: flash toggle, camera toggle or
 * capture. The camera view is bound as a field only, without a click listener. unbind nulls the
 * controller's fields, removes the three listeners and clears the target, so it can run only once.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;
import com.otaliastudios.cameraview.CameraView;

public class CameraController_ViewBinding implements Unbinder {
  private CameraController target;

  private View view7f090149;

  private View view7f090148;

  private View view7f09013d;

  public CameraController_ViewBinding(final CameraController target, View source) {
    this.target = target;

    View view;
    // The camera view needs no click routing, so lookup and type check are done in a single call.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'cameraView'", CameraView.class);
    view = Utils.findRequiredView(source, R.id.imgBtnToggleFlash, "field 'imgBtnToggleFlash' and method 'onToggleFlashClicked'");
    target.imgBtnToggleFlash = Utils.castView(view, R.id.imgBtnToggleFlash, "field 'imgBtnToggleFlash'", ImageButton.class);
    view7f090149 = view;
    // The handlers take no arguments, so the clicked view is ignored here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToggleFlashClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnToggleCamera, "field 'imgBtnToggleCamera' and method 'onToggleCameraClicked'");
    target.imgBtnToggleCamera = Utils.castView(view, R.id.imgBtnToggleCamera, "field 'imgBtnToggleCamera'", ImageButton.class);
    view7f090148 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onToggleCameraClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgBtnCapturePhoto, "field 'imgBtnCapturePhoto' and method 'onCapturePhotoClick'");
    target.imgBtnCapturePhoto = Utils.castView(view, R.id.imgBtnCapturePhoto, "field 'imgBtnCapturePhoto'", ImageButton.class);
    view7f09013d = view;
    // Debouncing keeps a rapid double tap from requesting two captures in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCapturePhotoClick();
      }
    });
  }

  @Override
  public void unbind() {
    CameraController target = this.target;
    // A second unbind throws because the target reference is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraView = null;
    target.imgBtnToggleFlash = null;
    target.imgBtnToggleCamera = null;
    target.imgBtnCapturePhoto = null;

    // Removing the listeners breaks their captured reference to the controller.
    view7f090149.setOnClickListener(null);
    view7f090149 = null;
    view7f090148.setOnClickListener(null);
    view7f090148 = null;
    view7f09013d.setOnClickListener(null);
    view7f09013d = null;
  }
}
