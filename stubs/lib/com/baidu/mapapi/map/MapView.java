/*
 * Stand-in for the Baidu map SDK's MapView: a plain view that draws its map's ground overlays as a
 * tint and each marker as its icon and title, placed by longitude and latitude within the markers'
 * extent; a tap on a marker's spot reports that marker.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty, whereas the SDK's MapView resumes its map rendering here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker && ((Marker) overlay).position != null) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /** x, y of each marker in this view, within the markers' extent with a margin */
    private float[] place(Marker marker, List<Marker> markers) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (Marker m : markers) {
            minLat = Math.min(minLat, m.position.latitude);
            maxLat = Math.max(maxLat, m.position.latitude);
            minLng = Math.min(minLng, m.position.longitude);
            maxLng = Math.max(maxLng, m.position.longitude);
        }
        float margin = 40;
        double lngSpan = Math.max(maxLng - minLng, 1e-6);
        double latSpan = Math.max(maxLat - minLat, 1e-6);
        // With one marker both spans are zero and clamp to 1e-6, so that marker lands at (40, 40).
        float x = (float) (margin + (marker.position.longitude - minLng) / lngSpan * (getWidth() - 2 * margin));
        float y = (float) (margin + (maxLat - marker.position.latitude) / latSpan * (getHeight() - 2 * margin));
        return new float[]{x, y};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof GroundOverlay) {
                canvas.drawColor(Color.argb((int) (60 * ((GroundOverlay) overlay).transparency), 0, 156, 255));
            }
        }
        List<Marker> markers = markers();
        paint.setTextSize(28);
        for (Marker marker : markers) {
            float[] xy = place(marker, markers);
            if (marker.icon != null && marker.icon.bitmap != null) {
                canvas.drawBitmap(marker.icon.bitmap, xy[0] - marker.icon.bitmap.getWidth() / 2f,
                        xy[1] - marker.icon.bitmap.getHeight(), paint);
            }
            paint.setColor(Color.BLACK);
            canvas.drawText(marker.title, xy[0], xy[1] + 28, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch and never pans or zooms, unlike the SDK's map.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        List<Marker> markers = markers();
        for (Marker marker : markers) {
            float[] xy = place(marker, markers);
            if (Math.abs(event.getX() - xy[0]) < 40 && Math.abs(event.getY() - xy[1]) < 40) {
                return map.clickMarker(marker);
            }
        }
        return true;
    }
}
