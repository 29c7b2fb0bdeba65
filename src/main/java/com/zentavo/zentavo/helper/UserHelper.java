package com.zentavo.zentavo.helper;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import appconfig.API;
import toplogic.TLHTTPCallback;
import toplogic.TLHTTPRequest;
import toplogic.TLHelper;
import toplogic.TLStorage;

/**
 * Keeps the signed-in user's profile in TLStorage, under the same key names the server uses.
 */
public class UserHelper {

    private static final String[] PROFILE_KEYS = {"reg_id", "rgs_name", "rgs_email", "rgs_id", "rgs_age",
            "rgs_gender", "rgs_marital", "rgs_foodtype", "rgs_ht", "rgs_wt", "rgs_waist", "rgs_hip",
            "rgs_neck", "dob_print", "race", "race_list", "image", "bmr", "name", "xmpp_user",
            "subscription", "featured_status", "charity_status", "share_text", "xmpp_password"};

    private TLStorage sto;
    private TLHelper hlp;

    public UserHelper(Context context) {
        sto = new TLStorage(context);
        hlp = new TLHelper(context);
    }

    /**
     * Refreshes the stored profile from the server in the background; nothing is shown.
     */
    public void getProfileData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("device_id", hlp.getDeviceID());
        params.put("device_type", "A");
        params.put("reg_id", sto.getValueString("reg_id"));

        TLHTTPRequest request = new TLHTTPRequest(API.URL_PROFILE_DATA, params, new TLHTTPCallback() {
            @Override
            public void processFinish(String output) {
                try {
                    JSONObject jObj = new JSONObject(output);
                    if (jObj.getString("status").equalsIgnoreCase("1"))
                        saveUserProfile(jObj.getJSONObject("data"));
                } catch (JSONException e) {
                    Log.e("JSON Failed", e.getMessage());
                }
            }

            @Override
            public void processFailed(int responseCode, String message) {
                Log.e("Response Failed", Integer.toString(responseCode) + " - " + message);
            }
        });
        request.execute();
    }

    /**
     * Stores, before returning, each profile key that data holds; a JSON null is stored as
     * "null" and an array as its JSON text.
     */
    public void saveUserProfile(JSONObject data) {
        for (String key : PROFILE_KEYS) {
            if (data.has(key))
                sto.setValueString(key, data.optString(key));
        }
    }
}
