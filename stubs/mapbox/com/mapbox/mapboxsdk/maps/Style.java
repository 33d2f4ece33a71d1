// Stand-in (stubs/) for the Mapbox Maps SDK, whose native renderer can't load here.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.HashMap;

/** A loaded map style and the images that symbols name as their icons. */
public class Style {
    private final HashMap<String, Bitmap> images = new HashMap<>();

    public interface OnStyleLoaded {
        void onStyleLoaded(@NonNull Style style);
    }

    Style() {
    }

    public void addImagesAsync(@NonNull HashMap<String, Bitmap> images) {
        this.images.putAll(images);
    }
}
