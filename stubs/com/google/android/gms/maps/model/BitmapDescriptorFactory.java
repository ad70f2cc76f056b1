// Stand-in for the Google Maps SDK's BitmapDescriptorFactory: a plain stand-in, not the real map renderer.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
