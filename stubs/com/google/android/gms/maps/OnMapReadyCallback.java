// Stand-in for the Google Maps SDK's OnMapReadyCallback: a plain stand-in, not the real map renderer.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
