// Stand-in for Google Play services' LocationSettingsResponse: a plain stand-in, not the real device location service.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
