// Stand-in for Google Play services' FusedLocationProviderClient: a plain stand-in, not the real device location service; it answers from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /**
     * The GPS provider's last known location, else any enabled provider's; null when none has one.
     */
    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        for (String provider : locationManager.getProviders(true)) {
            if (location == null) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        return Tasks.forResult(location);
    }
}
