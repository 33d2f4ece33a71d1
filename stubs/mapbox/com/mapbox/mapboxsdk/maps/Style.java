// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/** A loaded map style and the images that symbols name as their icons. */
public class Style {
    private final MapView mapView;
    private final HashMap<String, Bitmap> images = new HashMap<>();

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    Style(MapView mapView) {
        this.mapView = mapView;
    }

    /** The images are in at once, and the map is drawn again with them. */
    public void addImagesAsync(@NonNull HashMap<String, Bitmap> images) {
        this.images.putAll(images);
        mapView.invalidate();
    }

    @Nullable
    public Bitmap getImage(@NonNull String id) {
        return images.get(id);
    }
}
