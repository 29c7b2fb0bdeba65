package toplogic;

import android.content.Context;
import android.content.SharedPreferences;

import appconfig.APP;

/**
 * Key/value store on the shared preferences file APP.PREF_NAME, which other code also reads
 * directly. Unset keys read as "" or 0.
 */
public class TLStorage {

    private SharedPreferences pref;

    public TLStorage(Context context) {
        pref = context.getSharedPreferences(APP.PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getValueString(String key) {
        return pref.getString(key, "");
    }

    public void setValueString(String key, String value) {
        pref.edit().putString(key, value).commit();
    }

    public long getValueLong(String key) {
        return pref.getLong(key, 0);
    }

    public void setValueLong(String key, long value) {
        pref.edit().putLong(key, value).commit();
    }

    /**
     * Wipes every key, the session included.
     */
    public void clearStorageData() {
        pref.edit().clear().commit();
    }
}
