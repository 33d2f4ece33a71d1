// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.maps;

/** The map's switches; the stand-in draws no attribution and has no rotate gesture to turn off. */
public final class UiSettings {
    private boolean attributionEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setAttributionEnabled(boolean enabled) {
        attributionEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
