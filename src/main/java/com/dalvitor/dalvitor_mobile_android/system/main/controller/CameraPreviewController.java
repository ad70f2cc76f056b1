/*
 * Built with the saved photo's path and the listener that CameraController hands over; the view
 * decodes that file into the image view and labels both buttons through I18nService. Retake only
 * pops this screen, leaving the camera below it in the router. Approve closes every
 * CameraController in the backstack and pops itself before reporting the file's Uri.
 */
package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.RouterTransaction;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.i18n.I18nService;

import java.io.File;

/**
 * Shows the picture CameraController took: approving hands its Uri to the listener and closes the
 * camera screens, retaking goes back to the camera.
 */
public class CameraPreviewController extends BaseController {
    /**
     * A full file system path, used unchanged by decodeFile and new File, not a path relative to
     * ROOT_PATH.
     */
    private String filePath;
    private CameraController.CameraImageListener cameraImageListener;

    @BindView(R.id.imgCapturedPhoto)
    public ImageView imgCapturedPhoto;

    @BindView(R.id.btnRetakePhoto)
    public Button btnRetakePhoto;

    @BindView(R.id.btnApprovePhoto)
    public Button btnApprovePhoto;

    /**
     * Empty constructor for Conductor's recreation of controllers.
     */
    public CameraPreviewController() {
    }

    public CameraPreviewController(String filePath, CameraController.CameraImageListener cameraImageListener) {
        this.filePath = filePath;
        this.cameraImageListener = cameraImageListener;
    }

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.controller_camera_preview, container, false);
    }

    @Override
    protected void onViewBound(@NonNull View view) {
        super.onViewBound(view);
        // Decoded at full size; a file that cannot be decoded leaves the image empty.
        imgCapturedPhoto.setImageBitmap(BitmapFactory.decodeFile(filePath));
        // label.retakePhoto and label.approvePhoto have no built-in texts, so the keys show until
        // the server texts are loaded.
        btnRetakePhoto.setText(I18nService.getInstance().getI18N("label.retakePhoto"));
        btnApprovePhoto.setText(I18nService.getInstance().getI18N("label.approvePhoto"));
    }

    @OnClick(R.id.btnRetakePhoto)
    public void onRetakePhotoClick() {
        // The camera stays below this screen, so the user lands back in it.
        getRouter().popController(this);
    }

    @OnClick(R.id.btnApprovePhoto)
    public void onApprovePhotoClick() {
        // The camera below is removed first, so popping the preview goes straight back to its opener.
        for (RouterTransaction transaction : getRouter().getBackstack()) {
            // Every CameraController in the router is closed, not only the one directly below.
            if (transaction.controller() instanceof CameraController)
                ((CameraController) transaction.controller()).closeController();
        }
        getRouter().popController(this);
        cameraImageListener.cameraPictureApproved(Uri.fromFile(new File(filePath)));
    }
}
