/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (play-services-location,
 * not served): only getLastLocation, which utils.MyLocation calls.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);
}
