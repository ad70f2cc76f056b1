// Stand-in for CameraView 1.x's Facing: which camera of the device is used.
package com.otaliastudios.cameraview;

public enum Facing {
    BACK, FRONT
}
