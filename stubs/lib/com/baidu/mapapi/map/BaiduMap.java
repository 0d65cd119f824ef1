/*
 * Stand-in for the Baidu map SDK's BaiduMap (the map is a renderer that cannot be had here): it
 * holds the overlays added to it, tells its listener of a tapped marker, and has its MapView draw.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create(this);
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        view.invalidate();
    }

    /** What the map holds now, in drawing order. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** A tap on a marker, as the map's touch handling reports it. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
