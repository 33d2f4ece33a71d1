// Stand-in (stubs/) for the Mapbox annotation plugin, which draws through the map's renderer.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.collection.LongSparseArray;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Projection;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map's symbols under their ids, which go on counting from one create to the next. The
 * map view draws them in that order, each as the style image it names, centred at its place.
 */
public class SymbolManager {
    private final MapView mapView;
    private final MapboxMap map;
    private final Style style;
    private final LongSparseArray<Symbol> annotations = new LongSparseArray<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private Boolean iconAllowOverlap;
    private long nextId;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
        this.mapView = mapView;
        this.map = map;
        this.style = style;
        mapView.addSymbolManager(this);
    }

    /**
     * Stored only; every symbol gets drawn, while the plugin hides colliding icons unless overlap
     * is allowed.
     */
    public void setIconAllowOverlap(Boolean allow) {
        iconAllowOverlap = allow;
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    public List<Symbol> create(List<SymbolOptions> options) {
        List<Symbol> created = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            Symbol symbol = options.get(i).build(nextId++);
            annotations.put(symbol.getId(), symbol);
            created.add(symbol);
        }
        mapView.invalidate();
        return created;
    }

    public void delete(List<Symbol> symbols) {
        for (Symbol symbol : symbols) {
            if (annotations.get(symbol.getId()) == symbol) {
                annotations.remove(symbol.getId());
            }
        }
        mapView.invalidate();
    }

    /** A symbol is read from its own fields: the map is drawn again with them. */
    public void update(Symbol symbol) {
        mapView.invalidate();
    }

    /** Where the symbol's image stands on the map view; null while the style lacks the image. */
    private RectF imageBounds(Symbol symbol, Projection projection) {
        Bitmap image = style.getImage(symbol.getIconImage());
        if (image == null) {
            return null;
        }
        PointF place = projection.toScreenLocation(symbol.getLatLng());
        return new RectF(place.x - image.getWidth() / 2f, place.y - image.getHeight() / 2f,
                place.x + image.getWidth() / 2f, place.y + image.getHeight() / 2f);
    }

    /** Called by the map view when it draws. */
    public void draw(Canvas canvas) {
        Projection projection = map.getProjection();
        // Drawn in id order, with no regard to the sort key the plugin orders by.
        for (int i = 0; i < annotations.size(); i++) {
            Symbol symbol = annotations.valueAt(i);
            RectF bounds = imageBounds(symbol, projection);
            if (bounds != null) {
                canvas.drawBitmap(style.getImage(symbol.getIconImage()), bounds.left, bounds.top, null);
            }
        }
    }

    /**
     * Called by the map view on a single tap: the click listeners are told of the symbol drawn
     * last whose image holds the point. False when the tap falls on no symbol.
     */
    public boolean click(float x, float y) {
        Projection projection = map.getProjection();
        for (int i = annotations.size() - 1; i >= 0; i--) {
            Symbol symbol = annotations.valueAt(i);
            RectF bounds = imageBounds(symbol, projection);
            if (bounds != null && bounds.contains(x, y)) {
                for (OnSymbolClickListener listener : clickListeners) {
                    listener.onAnnotationClick(symbol);
                }
                return true;
            }
        }
        return false;
    }

    public LongSparseArray<Symbol> getAnnotations() {
        return annotations;
    }
}
