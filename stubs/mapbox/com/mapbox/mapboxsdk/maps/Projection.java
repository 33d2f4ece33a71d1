// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * A plain linear mapping between the map view's pixels and degrees around the camera: at zoom z
 * the world's 360 degrees span 256 * 2^z pixels, on both axes.
 */
public class Projection {
    public static final double MAX_ZOOM = 22;

    private final MapView mapView;
    private final MapboxMap map;

    Projection(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    public static double degreesPerPixel(double zoom) {
        return 360 / (256 * Math.pow(2, zoom));
    }

    public static double zoomFor(double degreesPerPixel) {
        return Math.log(360 / (256 * degreesPerPixel)) / Math.log(2);
    }

    public int getWidth() {
        return mapView.getWidth();
    }

    public int getHeight() {
        return mapView.getHeight();
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double step = degreesPerPixel(camera.zoom);
        return new PointF((float) (getWidth() / 2.0 + (latLng.getLongitude() - camera.target.getLongitude()) / step),
                (float) (getHeight() / 2.0 - (latLng.getLatitude() - camera.target.getLatitude()) / step));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double step = degreesPerPixel(camera.zoom);
        return new LatLng(camera.target.getLatitude() - (point.y - getHeight() / 2.0) * step,
                camera.target.getLongitude() + (point.x - getWidth() / 2.0) * step);
    }
}
