// Stand-in for Zoho SalesIQ's ZohoLiveChat: a chat that keeps its theme colours and FAQ visibility and records being opened, showing nothing.
package com.zoho.livechat.android;

import com.zoho.commons.Color;
import java.util.HashMap;
import java.util.Map;

public final class ZohoLiveChat {

    private ZohoLiveChat() {
    }

    public static final class Chat {

        private static final Map<String, Color> themeColors = new HashMap<>();
        private static int openCount;

        private Chat() {
        }

        public static synchronized void setThemeColor(String name, Color color) {
            themeColors.put(name, color);
        }

        public static synchronized void open() {
            openCount++;
        }
    }

    public static final class FAQ {

        private static boolean visible = true;

        private FAQ() {
        }

        public static synchronized void setVisibility(boolean visibility) {
            visible = visibility;
        }
    }
}
