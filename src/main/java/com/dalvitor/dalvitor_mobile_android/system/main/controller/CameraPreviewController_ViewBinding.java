package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitor.dalvitor_mobile_android.R;

public class CameraPreviewController_ViewBinding implements Unbinder {
  private CameraPreviewController target;

  private View viewBtnRetakePhoto;

  private View viewBtnApprovePhoto;

  public CameraPreviewController_ViewBinding(final CameraPreviewController target, View source) {
    this.target = target;

    View view;
    target.imgCapturedPhoto = Utils.findRequiredViewAsType(source, R.id.imgCapturedPhoto, "field 'imgCapturedPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btnRetakePhoto, "field 'btnRetakePhoto' and method 'onRetakePhotoClick'");
    target.btnRetakePhoto = Utils.castView(view, R.id.btnRetakePhoto, "field 'btnRetakePhoto'", Button.class);
    viewBtnRetakePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetakePhotoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApprovePhoto, "field 'btnApprovePhoto' and method 'onApprovePhotoClick'");
    target.btnApprovePhoto = Utils.castView(view, R.id.btnApprovePhoto, "field 'btnApprovePhoto'", Button.class);
    viewBtnApprovePhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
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

    viewBtnRetakePhoto.setOnClickListener(null);
    viewBtnRetakePhoto = null;
    viewBtnApprovePhoto.setOnClickListener(null);
    viewBtnApprovePhoto = null;
  }
}
