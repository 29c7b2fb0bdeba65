package toplogic;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to location updates and records them in TLStorage: total_pos counts every fix,
 * acc_pos the accurate ones (accuracy within ACCURATE_METRES), and pos_data holds the fixes as a
 * JSON array of {lat, lng, acc, time}.
 */
public class TLGPS implements LocationListener {

    private static final float ACCURATE_METRES = 20;

    private LocationManager manager;
    private TLStorage storage;

    public TLGPS(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        storage = new TLStorage(context);
    }

    /**
     * useGps true listens to the GPS provider, false to the network provider.
     */
    public void startListen(boolean useGps) {
        String provider = useGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e("TLGPS", "No location permission: " + e.getMessage());
        }
    }

    public void stopListen() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        storage.setValueString("total_pos", Integer.toString(count("total_pos") + 1));
        if (location.hasAccuracy() && location.getAccuracy() <= ACCURATE_METRES)
            storage.setValueString("acc_pos", Integer.toString(count("acc_pos") + 1));
        try {
            String old = storage.getValueString("pos_data");
            JSONArray positions = old.isEmpty() ? new JSONArray() : new JSONArray(old);
            JSONObject pos = new JSONObject();
            pos.put("lat", location.getLatitude());
            pos.put("lng", location.getLongitude());
            pos.put("acc", location.getAccuracy());
            pos.put("time", location.getTime());
            positions.put(pos);
            storage.setValueString("pos_data", positions.toString());
        } catch (JSONException e) {
            Log.e("TLGPS", e.getMessage());
        }
    }

    private int count(String key) {
        String v = storage.getValueString(key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
