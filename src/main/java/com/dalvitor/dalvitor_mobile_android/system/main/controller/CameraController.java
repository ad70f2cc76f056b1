package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;
import com.dalvitor.dalvitor_mobile_android.DalvitorApplication;
import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;

import java.io.File;
import java.io.IOException;

/**
 * Simple Camera controller
 */
public class CameraController extends BaseController {
    // Phone orientations
    private static final int ORIENTATION_PORTRAIT_NORMAL = 1;
    /**
     * These values are only compared to detect a change. The initial -1 matches none of them, so
     * the first reading always rotates the buttons.
     */
    private static final int ORIENTATION_PORTRAIT_INVERTED = 2;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 3;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 4;

    private CameraImageListener cameraImageListener;

    /**
     * Temporary file name for image capturing
     */
    private final String fileName = "temp.jpg";
    private final String subFolderName = "/tmp/camera";
    /**
     * Built once per instance. Every capture overwrites this same file, which the preview
     * controller then reads.
     */
    private final String filePath = DalvitorApplication.ROOT_PATH + subFolderName + '/' + fileName;


    @BindView(R.id.cameraView)
    public CameraView cameraView;

    @BindView(R.id.imgBtnToggleFlash)
    public ImageButton imgBtnToggleFlash;

    @BindView(R.id.imgBtnToggleCamera)
    public ImageButton imgBtnToggleCamera;

    @BindView(R.id.imgBtnCapturePhoto)
    public ImageButton imgBtnCapturePhoto;

    private boolean isCameraFlashEnabled = false;

    /**
     * Current orientation of phone, specifies one of ORIENTATION_ values
     */
    private int currentOrientation = -1;

    /**
     * This value accumulates and is never wrapped to 0..360, so the animation always turns the
     * short way. For example, 270 followed by 0 gives 360, not 0.
     */
    private float currentRotation = 0;

    /**
     * Stores previous angle to calculate correct rotation
     */
    private float previousAngle = 0;

    /**
     * Orientation listener which checks for phone orientation
     */
    private OrientationEventListener orientationEventListener;


    /*************************************************/
    /* Constructors
    /*************************************************/

    public CameraController() {
        // RETAIN_DETACH keeps the view, and so the CameraView, across detach. That is why the
        // camera is started and stopped on attach and detach but destroyed only in onDestroyView.
        setRetainViewMode(Controller.RetainViewMode.RETAIN_DETACH);
    }

    /**
     * Camera controller for multiple usage
     */
    public CameraController(CameraImageListener cameraImageListener) {
        // Delegates so this constructor also gets the retain mode.
        this();
        this.cameraImageListener = cameraImageListener;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.controller_camera, container, false);
    }

    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);

        // INVISIBLE, not GONE, so the other buttons keep their positions.
        if (!checkCameraFlashAvailable()) {
            imgBtnToggleFlash.setVisibility(View.INVISIBLE);
        }

        //create directory for tmp camera image files
        createTempPictureDirectory();

        // The JPEG is written to filePath, replacing any earlier capture, and only then is the
        // preview pushed.
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                // Save file to temporary location and initialize preview
                FileUtilityService.writeToFile(createTempFile(filePath), jpeg);

                previewCapturedImage();
            }

            @Override
            public void onCameraOpened(CameraOptions options) {
                /** set camera flash mode if flash mode enabled **/
                if (isCameraFlashEnabled) {
                    // This reapplies the user's flash choice each time the camera opens.
                    cameraView.setFlash(Flash.ON);
                }

                super.onCameraOpened(options);
            }
        });

        /** Orientation event listener which will handle phone orientation changes */
        orientationEventListener = new OrientationEventListener(getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int angle) {
                // Check if camera view is inflated, if not then return
                if (cameraView == null || !cameraView.isStarted()) {
                    // Readings arrive before start and after stop as well; they are ignored so the
                    // buttons are not animated without a running camera.
                    return;
                }

                // These are four 90° bands centred on 0, 90, 180 and 270. An unknown reading (-1,
                // device lying flat) is below 45 and so counts as portrait.
                if ((angle >= 315 || angle < 45)) {
                    // Orientation is portrait (normal)
                    if (currentOrientation != ORIENTATION_PORTRAIT_NORMAL) {
                        // We have detected orientation change, trigger action
                        currentOrientation = ORIENTATION_PORTRAIT_NORMAL;

                        calculateRotation(0);
                        animateButtons();
                    }
                } else if ((angle < 315 && angle >= 225)) {
                    // Orientation is landscape (normal)
                    if (currentOrientation != ORIENTATION_LANDSCAPE_NORMAL) {
                        currentOrientation = ORIENTATION_LANDSCAPE_NORMAL;

                        // A sensor angle near 270 needs the buttons turned by +90 to stay upright.
                        // A sensor angle near 90 (else branch) needs +270.
                        calculateRotation(90);
                        animateButtons();
                    }
                } else if ((angle < 225 && angle >= 135)) {
                    // Orientation is portrait (inverted)
                    if (currentOrientation != ORIENTATION_PORTRAIT_INVERTED) {
                        currentOrientation = ORIENTATION_PORTRAIT_INVERTED;

                        calculateRotation(180);
                        animateButtons();
                    }
                } else {
                    // Orientation is landscape (inverted)
                    if (currentOrientation != ORIENTATION_LANDSCAPE_INVERTED) {
                        currentOrientation = ORIENTATION_LANDSCAPE_INVERTED;

                        calculateRotation(270);
                        animateButtons();
                    }
                }
            }
        };

    }

    /**
     * Calculate camera button rotation, so that its always upright
     *
     * @param angle Received angle
     */
    private void calculateRotation(float angle) {
        // A jump between 270 and 0 is taken as a 90° step, not a 270° swing. For example, from
        // previous 270 to new 0 the rotation goes from 270 to 360. From previous 0 to new 270 it
        // goes from 0 to -90.
        if (angle - previousAngle == -270) {
            currentRotation += 90;
        } else if (angle - previousAngle == 270) {
            currentRotation -= 90;
        } else {
            currentRotation += angle - previousAngle;
        }

        previousAngle = angle;
    }

    /**
     * Animate buttons when their rotation has been changed
     */
    private void animateButtons() {
        // Start buttons rotation
        imgBtnCapturePhoto.animate().rotation(currentRotation).start();
        imgBtnToggleCamera.animate().rotation(currentRotation).start();
        if (imgBtnToggleFlash.getVisibility() == View.VISIBLE) {
            imgBtnToggleFlash.animate().rotation(currentRotation).start();
        }
    }

    @Override
    protected void onAttach(View view) {
        // Change Requested Orientation and full screen flags
        changeRequestedOrientationAndScreenFlags(true);

        // The orientation lock and fullscreen flags are applied before the base attach runs.
        super.onAttach(view);

        // Enable camera view
        this.cameraView.start();
        // Apply camera flash mode state
        if (this.cameraView != null && isCameraFlashEnabled) {
            this.cameraView.setFlash(Flash.ON);
        }
        // Enable listener
        if (this.orientationEventListener.canDetectOrientation()) {
            // On devices without an orientation sensor the listener stays off and the buttons keep
            // their current rotation.
            this.orientationEventListener.enable();
        }
    }

    @Override
    protected void onDetach(View view) {
        // Disable Camera View
        this.cameraView.stop();

        // The camera is stopped before the base detach runs.
        super.onDetach(view);
    }

    @Override
    protected void onDestroyView(View view){
        // Disable previously enabled orientation listener
        this.orientationEventListener.disable();
        // onViewBound creates a new listener for every bound view, so the old one is dropped here.
        this.orientationEventListener = null;
        // Destroy camera view
        this.cameraView.destroy();
        super.onDestroyView(view);
    }

    @Override
    public boolean handleBack() {
        // Change requested orientation and screen flags for Controllers
        changeRequestedOrientationAndScreenFlags(false);

        // Portrait lock and fullscreen are lifted before the pop, so the previous controller is
        // shown with sensor rotation.
        return super.handleBack();
    }

    /**
     * Show captured image in Preview mode
     */
    private void previewCapturedImage() {
        // The preview gets the same file path and approval listener. The flags are restored after
        // the push so the preview is not shown fullscreen.
        getRouter().pushController(RouterTransaction.with(new CameraPreviewController(filePath, cameraImageListener))
                .pushChangeHandler(new HorizontalChangeHandler())
                .popChangeHandler(new HorizontalChangeHandler()));

        // Restore requested orientation and screen flags
        changeRequestedOrientationAndScreenFlags(false);
    }

    /**
     * Create an empty temporary file at the given path, replacing any existing one
     *
     * @param path Path of the temporary file
     */
    private File createTempFile(String path) {
        // Any earlier capture is deleted first. A failed create is reported, but the File is still
        // returned and written to.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            ExceptionHandlerService.handle(getApplicationContext(), e);
        }
        return file;
    }

    /**
     * Create directory for temporary picture file
     */
    private void createTempPictureDirectory() {
        FileUtilityService.createDirectory(subFolderName);
    }

    /**
     * Capture photo
     */
    @OnClick(R.id.imgBtnCapturePhoto)
    public void onCapturePhotoClick() {
        // Capture image
        this.cameraView.capturePicture();
    }

    /**
     * Switch between back and front camera
     */
    @OnClick(R.id.imgBtnToggleCamera)
    public void onToggleCameraClicked() {
        // Toggle camera facing between front and back
        this.cameraView.toggleFacing();

        // Check Camera facing and set visibility for toggle flash button
        if (this.cameraView.getFacing() == Facing.FRONT) {
            // Disable flash
            this.imgBtnToggleFlash.setVisibility(View.INVISIBLE);
        } else {
            // If device has built-in flash, then allow flash usage, otherwise disable it
            if (checkCameraFlashAvailable()) {
                // Switching back to the rear camera shows the button only on devices with a flash.
                // isCameraFlashEnabled is left as it was.
                imgBtnToggleFlash.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Enable or disable camera flash
     */
    @OnClick(R.id.imgBtnToggleFlash)
    public void onToggleFlashClicked() {
        // The decision follows the camera's current mode, not isCameraFlashEnabled, so any mode
        // other than OFF turns the flash off. The field records the choice for onAttach and
        // onCameraOpened.
        if (this.cameraView.getFlash() == Flash.OFF) {
            isCameraFlashEnabled = true;
            // Set camera flash to ON state
            this.cameraView.setFlash(Flash.ON);
            // Change flash button state
            imgBtnToggleFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
        } else {
            isCameraFlashEnabled = false;
            // Set camera flash to OFF state
            this.cameraView.setFlash(Flash.OFF);
            // Change flash button state
            imgBtnToggleFlash.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
        }
    }

    /**
     * Check camera flash available
     *
     * @return bool True if device has camera flash , otherwise false
     */
    private boolean checkCameraFlashAvailable() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Change Requested Orientation and screen flags
     * @param isFullScreen True for portrait full screen mode, false to restore sensor orientation
     */
    private void changeRequestedOrientationAndScreenFlags(boolean isFullScreen){
        // Add or Remove Full Screen Mode...
        if (isFullScreen) {
            // The two fullscreen flags are opposites, so each branch clears one before adding the
            // other.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // FULL_SENSOR allows all four rotations, including upside-down portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Receives the approved camera picture
     */
    public interface CameraImageListener {
        /**
         * This listener is passed unchanged to CameraPreviewController.
         */
        void cameraPictureApproved(Uri uri);
    }

    public void closeController() {
        // Removes this controller from the router wherever it sits in the backstack.
        getRouter().popController(this);
    }

}
