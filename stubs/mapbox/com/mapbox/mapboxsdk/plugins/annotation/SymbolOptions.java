// Stand-in (stubs/) for the Mapbox annotation plugin, which draws through the map's renderer.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Builds symbols from place, icon and sort key; unlike Mapbox's plugin, draggable is ignored.
 */
public class SymbolOptions {
    private LatLng latLng;
    private String iconImage;
    private Float symbolSortKey;
    private boolean draggable;

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public SymbolOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public SymbolOptions withSymbolSortKey(Float symbolSortKey) {
        this.symbolSortKey = symbolSortKey;
        return this;
    }

    public SymbolOptions withDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    Symbol build(long id) {
        return new Symbol(id, latLng, iconImage, symbolSortKey);
    }
}
