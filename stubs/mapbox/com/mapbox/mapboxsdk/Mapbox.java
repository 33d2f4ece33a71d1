// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk;

import android.content.Context;

/** Holds the access token the app starts the map SDK with; the stand-in needs none. */
public final class Mapbox {
    private static Mapbox instance;
    private final String accessToken;

    private Mapbox(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null || !accessToken.equals(instance.accessToken)) {
            instance = new Mapbox(accessToken);
        }
        return instance;
    }
}
