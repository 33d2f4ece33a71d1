// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position on the map. Once activated, its last known location is the one last
 * forced on it, else the newest fix that the device's enabled providers hold.
 */
public final class LocationComponent {
    private final Context context;
    private boolean activated;
    private boolean enabled;
    private int cameraMode;
    private int renderMode;
    private Location forcedLocation;

    public LocationComponent(Context context) {
        this.context = context;
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        // Options are ignored here, where Mapbox takes its style and location engine from them.
        activated = true;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public void forceLocationUpdate(Location location) {
        forcedLocation = location;
    }

    public Location getLastKnownLocation() {
        if (!activated) {
            return null;
        }
        if (forcedLocation != null) {
            return forcedLocation;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
