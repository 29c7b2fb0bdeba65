// Stand-in for Play services' GcmPubSub (GCM topics): only the instance is asked for.
package com.google.android.gms.gcm;

import android.content.Context;

public final class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();

    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }
}
