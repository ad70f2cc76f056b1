// Stand-in for CameraView 1.x's CameraOptions: what the opened camera supports.
package com.otaliastudios.cameraview;

import java.util.Arrays;
import java.util.Collection;

public class CameraOptions {
    public Collection<Facing> getSupportedFacing() {
        return Arrays.asList(Facing.values());
    }

    public Collection<Flash> getSupportedFlash() {
        return Arrays.asList(Flash.values());
    }
}
