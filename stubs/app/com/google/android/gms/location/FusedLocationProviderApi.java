// Stand-in for Play services' FusedLocationProviderApi: the last GPS or network fix the LocationManager knows.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /** The last known GPS fix, else the network one, else null; null too while the client is not connected. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            return null;
        }
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
