// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;

/** The map's camera, style and listeners. Camera changes take effect at once. */
public final class MapboxMap {
    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent;
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 1);
    private Style style;

    public interface OnMoveListener {
        void onMoveBegin(@NonNull MoveGestureDetector detector);

        void onMove(@NonNull MoveGestureDetector detector);

        void onMoveEnd(@NonNull MoveGestureDetector detector);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.locationComponent = new LocationComponent(mapView.getContext());
    }

    /** The style loads at once; the callback follows on the main thread. */
    public void setStyle(String uri, Style.OnStyleLoaded callback) {
        // The uri is ignored, where Mapbox loads the style from it.
        style = new Style(mapView);
        Style loaded = style;
        handler.post(() -> callback.onStyleLoaded(loaded));
    }

    public Style getStyle() {
        return style;
    }

    public void getStyle(Style.OnStyleLoaded callback) {
        // With no style yet the callback is dropped, where Mapbox calls it once a style loads.
        if (style != null) {
            callback.onStyleLoaded(style);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public Projection getProjection() {
        return new Projection(mapView, this);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(this);
        mapView.invalidate();
    }

    /** Moves the camera and reports the end of the move on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored and the camera jumps, where Mapbox animates over that time.
        moveCamera(update);
        if (callback != null) {
            handler.post(callback::onFinish);
        }
    }

    /** Removes the map's own markers; the stand-in draws none, symbols live in SymbolManager. */
    public void clear() {
    }

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    void onMoveBegin(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveBegin(detector);
        }
    }

    /** Pans by the finger's travel in pixels: the camera goes the other way. */
    void onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
        double step = Projection.degreesPerPixel(cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        cameraPosition = new CameraPosition(new LatLng(target.getLatitude() - distanceY * step,
                target.getLongitude() + distanceX * step), cameraPosition.zoom);
        mapView.invalidate();
        for (OnMoveListener listener : moveListeners) {
            listener.onMove(detector);
        }
    }

    void onMoveEnd(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveEnd(detector);
        }
    }
}
