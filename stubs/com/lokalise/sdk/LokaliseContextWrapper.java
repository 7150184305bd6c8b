// Stand-in for Lokalise's LokaliseContextWrapper: hands back the context it is given, so the app's own strings are used.
package com.lokalise.sdk;

import android.content.Context;

public final class LokaliseContextWrapper {

    private LokaliseContextWrapper() {
    }

    public static Context wrap(Context base) {
        return base;
    }
}
