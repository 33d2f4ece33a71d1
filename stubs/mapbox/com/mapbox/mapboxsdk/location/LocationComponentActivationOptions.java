// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private LocationComponentActivationOptions() {
    }

    /**
     * Both arguments are ignored, where Mapbox keeps them.
     */
    public static Builder builder(Context context, Style style) {
        return new Builder();
    }

    public static class Builder {
        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions();
        }
    }
}
