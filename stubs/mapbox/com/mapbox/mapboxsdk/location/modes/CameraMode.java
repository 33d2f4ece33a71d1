// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.location.modes;

/** How the camera follows the device: NONE leaves it where the app puts it. */
public final class CameraMode {
    public static final int NONE = 0;

    private CameraMode() {
    }
}
