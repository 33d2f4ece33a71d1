// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;

/** Camera changes: to a point at a zoom, or to fit a box inside the view less its padding. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    /**
     * Fits the box in plain degrees per pixel, where Mapbox fits it in Web Mercator.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return map -> {
            int width = Math.max(1, map.getProjection().getWidth() - left - right);
            int height = Math.max(1, map.getProjection().getHeight() - top - bottom);
            double degreesPerPixel = Math.max(bounds.getLongitudeSpan() / width, bounds.getLatitudeSpan() / height);
            double zoom = Projection.MAX_ZOOM;
            if (degreesPerPixel > 0) {
                zoom = Math.max(0, Math.min(Projection.MAX_ZOOM, Projection.zoomFor(degreesPerPixel)));
            }
            // The box's centre sits in the middle of the padded area, not of the whole view.
            double step = Projection.degreesPerPixel(zoom);
            LatLng center = bounds.getCenter();
            return new CameraPosition(new LatLng(center.getLatitude() + (top - bottom) / 2.0 * step,
                    center.getLongitude() - (left - right) / 2.0 * step), zoom);
        };
    }
}
