/*
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location, not
 * served): API and FusedLocationApi as utils.MyLocation uses them. There is no fused location
 * client here: building the API's client fails, and getLastLocation knows no location.
 * utils.MyLocation only uses them when Google Play services is installed.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API",
            new Api.zza<Api.zzb, Api.ApiOptions.NoOptions>() {
                @Override
                public Api.zzb zza(Context context, Looper looper, com.google.android.gms.common.internal.zzf settings,
                                   Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                                   GoogleApiClient.OnConnectionFailedListener failedListener) {
                    throw new UnsupportedOperationException("no fused location client in this stand-in");
                }
            },
            new Api.zzc<Api.zzb>());

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    };

    private LocationServices() {
    }
}
