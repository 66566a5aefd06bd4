/*
 * Keeps one app-wide helper that connects to Google Play services and remembers the last fused
 * location. Connecting is asynchronous: lastKnownLocation stays null until onConnected runs and
 * the provider returns a location. getCity and toString use the Android Geocoder to turn that
 * point into a locality name, and fall back to "UNKNOWN" text when either step yields nothing.
 */
package utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.util.List;

import net.midalor.evaristo.MidalorApplication;

public class MyLocation implements GoogleApiClient.ConnectionCallbacks {
    private static MyLocation instance = null;
    GoogleApiClient mGoogleApiClient;
    Context context;
    private Location lastKnownLocation;

    /**
     * Creates the shared instance with the application context, so it holds no reference to an
     * activity. getInstance creates it the same way if it is still missing.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new MyLocation(MidalorApplication.getInstance().getApplicationContext());
        }
    }

    public static MyLocation getInstance() {
        if (instance == null) {
            instance = new MyLocation(MidalorApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Without Play services no client is built and onConnected never runs, so the location stays
     * null.
     */
    public MyLocation(Context context) {
        this.context = context;

        if (!AppUtils.isGooglePlayServiceInstalled(context)) {
            Log.e("APPLOG", "GOogle Play Services not instaled");
        } else {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d("APPLOG", "GPS PROBLEMS");
                        }
                    })
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d("APPLOG", "gps playservices connceted");

        // A null result keeps any earlier location rather than clearing it.
        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            lastKnownLocation = mLastLocation;
        } else {
            Log.e("APPLOG", "Location not known, Moita is my guess");
        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Returns null for a null location or when the lookup throws IOException. It asks for at most
     * 5 addresses.
     */
    private List<Address> geocoder(Location loc) {
        if (loc == null) return null;
        double lat = loc.getLatitude();
        double lon = loc.getLongitude();
        Geocoder geocoder = new Geocoder(context);
        List<Address> list = null;
        try {
            // Geocoder.getFromLocation is a blocking call, so callers of getCity and toString wait
            // for it.
            list = geocoder.getFromLocation(lat, lon, 5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public Location getLastKnownLocation() {
        return lastKnownLocation;
    }

    /**
     * Returns the locality of the first address that has one. For example, if result 0 has no
     * locality and result 1 does, result 1's locality is returned.
     */
    public String getCity() {
        List<Address> addres_list = geocoder(getLastKnownLocation());
        if (addres_list != null) {
            for (Address ad : addres_list) {
                if (ad.getLocality() != null)
                    return ad.getLocality();

            }
        }

        return "UNKNOWN";
    }

    @Override
    public String toString() {
        return getLastKnownLocation() == null ? "UNKNOWN LOCATION" : "Lat: " + lastKnownLocation.getLatitude() + " Lon: " + lastKnownLocation.getLongitude() + "\n" +
                "City: " + getCity();

    }
}
