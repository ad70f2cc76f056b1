// Stand-in for CameraView 1.x's CameraListener: callbacks of a CameraView, each doing nothing by default.
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onCameraOpened(CameraOptions options) {
    }

    public void onPictureTaken(byte[] jpeg) {
    }
}
