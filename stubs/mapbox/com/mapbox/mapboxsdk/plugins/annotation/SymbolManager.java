// Stand-in (stubs/) for the Mapbox annotation plugin, which draws through the map's renderer.
package com.mapbox.mapboxsdk.plugins.annotation;

import androidx.collection.LongSparseArray;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map's symbols. Each create numbers its symbols from 0 in the order given, so
 * getAnnotations().get(i) is the i-th symbol of the last create.
 */
public class SymbolManager {
    private final LongSparseArray<Symbol> annotations = new LongSparseArray<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private Boolean iconAllowOverlap;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
    }

    public void setIconAllowOverlap(Boolean allow) {
        iconAllowOverlap = allow;
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    public List<Symbol> create(List<SymbolOptions> options) {
        List<Symbol> created = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            Symbol symbol = options.get(i).build(i);
            annotations.put(i, symbol);
            created.add(symbol);
        }
        return created;
    }

    public void delete(List<Symbol> symbols) {
        for (Symbol symbol : symbols) {
            if (annotations.get(symbol.getId()) == symbol) {
                annotations.remove(symbol.getId());
            }
        }
    }

    /** Nothing to redraw: a symbol is read from its own fields. */
    public void update(Symbol symbol) {
    }

    public LongSparseArray<Symbol> getAnnotations() {
        return annotations;
    }
}
