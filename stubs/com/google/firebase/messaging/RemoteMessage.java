// Stand-in for Firebase's RemoteMessage: reads the data payload and the notification out of the message's extras bundle.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String[] NOTIFICATION_PREFIXES = {"gcm.n.", "gcm.notification."};

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !isReserved(key)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            for (String prefix : NOTIFICATION_PREFIXES) {
                if (key.startsWith(prefix)) {
                    return new Notification(bundle);
                }
            }
        }
        return null;
    }

    private static boolean isReserved(String key) {
        return key.startsWith("google.") || key.startsWith("gcm.") || key.equals("from")
                || key.equals("message_type") || key.equals("collapse_key");
    }

    /**
     * Only the channel id, title and body are read here; the Firebase Notification also exposes
     * fields such as icon, image, tag and click action, and keys for localized titles and bodies.
     */
    public static class Notification {

        private final String channelId;
        private final String title;
        private final String body;

        Notification(Bundle bundle) {
            channelId = read(bundle, "android_channel_id");
            title = read(bundle, "title");
            body = read(bundle, "body");
        }

        private static String read(Bundle bundle, String name) {
            for (String prefix : NOTIFICATION_PREFIXES) {
                String value = bundle.getString(prefix + name);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
