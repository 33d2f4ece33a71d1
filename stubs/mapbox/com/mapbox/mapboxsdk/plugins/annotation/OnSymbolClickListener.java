// Stand-in (stubs/) for the Mapbox annotation plugin, which draws through the map's renderer.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnSymbolClickListener {
    boolean onAnnotationClick(Symbol symbol);
}
