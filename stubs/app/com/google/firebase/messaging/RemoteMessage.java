// Stand-in for Firebase messaging's RemoteMessage: a data-only push message.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The sender; a stand-in message has none. */
    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** A data-only message carries no notification payload. */
    public Notification getNotification() {
        return null;
    }

    /** Type of a notification payload; never made, as stand-in messages carry data only. */
    public static final class Notification {
        private Notification() {
        }

        public String getBody() {
            return null;
        }
    }
}
