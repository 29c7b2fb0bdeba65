// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers with the profile in system property zentavo.fb_profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String DEFAULT_PROFILE = "{\"id\":\"1000\",\"name\":\"Test User\",\"email\":\"fb.user@example.com\"}";

    private final GraphJSONObjectCallback callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** The fields asked for are ignored: the whole profile is answered. */
    public void setParameters(Bundle parameters) {
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        final JSONObject profile;
        try {
            profile = new JSONObject(System.getProperty("zentavo.fb_profile", DEFAULT_PROFILE));
        } catch (JSONException e) {
            throw new FacebookException("zentavo.fb_profile is not a JSON object: " + e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(profile, new GraphResponse(profile));
            }
        });
    }
}
