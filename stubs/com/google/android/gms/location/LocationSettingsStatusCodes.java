// Stand-in for Google Play services' LocationSettingsStatusCodes: a plain stand-in, not the real device location service; RESOLUTION_REQUIRED comes from CommonStatusCodes.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    private LocationSettingsStatusCodes() {
    }
}
