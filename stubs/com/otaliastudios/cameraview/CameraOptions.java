// Stand-in for CameraView 1.x's CameraOptions: what the opened camera supports (the app reads none of it).
package com.otaliastudios.cameraview;

public class CameraOptions {
}
