// Stand-in (stubs/) for the Mapbox annotation plugin, which draws through the map's renderer.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** A marker on the map: where it stands, the style image it shows, and its sort key. */
public class Symbol {
    private final long id;
    private LatLng latLng;
    /**
     * Fixed here; the plugin's Symbol can change it.
     */
    private final String iconImage;
    private final Float symbolSortKey;

    Symbol(long id, LatLng latLng, String iconImage, Float symbolSortKey) {
        this.id = id;
        this.latLng = latLng;
        this.iconImage = iconImage;
        this.symbolSortKey = symbolSortKey;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public Float getSymbolSortKey() {
        return symbolSortKey;
    }
}
