// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.location.modes;

/** How the device's position is drawn: NORMAL is a plain dot. */
public final class RenderMode {
    public static final int NORMAL = 0;

    private RenderMode() {
    }
}
