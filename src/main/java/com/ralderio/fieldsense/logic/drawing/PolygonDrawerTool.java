/*
 * Lets the user draw a polygon on a GoogleMap by tapping points while a drawing session is active.
 * The constructor takes over the map's click and marker-drag listeners: taps add a point and a
 * draggable tinted marker, and drags move the matching point. Every change rebuilds the polygon
 * from the point list and reports to the Callback whether points exist and whether drawing is
 * active. Call start() to begin a session; undo() removes the last point and reset() clears
 * everything and ends the session.
 */
package com.ralderio.fieldsense.logic.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.ralderio.fieldsense.R;
import com.ralderio.fieldsense.utils.DrawableUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class PolygonDrawerTool {

    /**
     * Shared styling: the stroke and marker tint use this color resource, and the fill is white at
     * alpha 40 of 255, so the map stays visible under the shape.
     */
    private static final int POLYGON_COLOR_RES = R.color.md_black_1000;
    private static final float NOTE_STROKE_WIDTH = 5;
    private static final float NOTE_Z_INDEX = 1005f;
    private static final int NOTE_FILL_COLOR = Color.argb(40, 255, 255, 255);

    private final Callback callback;

    public interface Callback {
        void onUpdateUi(boolean hasPoints, boolean isCreating);
        void onMapClick(LatLng latLng);
    }



    private boolean creating;
    private Polygon polygon;

    /**
     * Kept index-aligned with markers: the marker at index i stands for the point at index i,
     * which the drag and undo code rely on.
     */
    List<LatLng> points = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();

    private final Context context;
    private final GoogleMap map;

    private PolygonOptions rectOptions;

    PolygonDrawerTool(Context context, GoogleMap map, Callback callback) {
        this.context = context;
        this.map = map;
        this.callback = callback;

        // A GoogleMap keeps a single click listener, so this replaces any earlier one; outside a
        // session, taps are passed on through onMapClick.
        map.setOnMapClickListener(latLng -> {
                if (creating) {
                    addPoint(latLng);
                    redraw();
                    callback.onUpdateUi(hasPoints(), creating);
                } else {
                    callback.onMapClick(latLng);
                }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                // The dragged marker's list position picks the point to overwrite, so the polygon
                // follows the marker while it moves.
                int index = markers.indexOf(marker);
                points.set(index, marker.getPosition());
                redraw();
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                int index = markers.indexOf(marker);
                points.set(index, marker.getPosition());
                redraw();
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {

            }
        });
    }

    /**
     * Does nothing outside a session; the point is stored before the marker is created.
     */
    void addPoint(LatLng latLng) {
        if (this.creating) {
            points.add(latLng);
            // TODO: Possible to hide each polygon marker if any are drawn?
            Drawable d = ContextCompat.getDrawable(context, R.mipmap.note_simple_marker_black);
            if (d != null) {
                // SRC_ATOP recolors the icon's opaque pixels with the polygon color and keeps its
                // transparency.
                d.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, POLYGON_COLOR_RES), BlendModeCompat.SRC_ATOP));
                markers.add(map.addMarker(new MarkerOptions()
                        .icon(DrawableUtils.INSTANCE.getMarkerIconFromDrawable(d))
                        .position(latLng)
                        .draggable(true)));
            }
        }
    }


    /**
     * The old polygon is removed before a new one is built from all current points; with no points
     * left, nothing is drawn.
     */
    private void redraw() {
        if (polygon!=null) {
            polygon.remove();
        }
        if (hasPoints()) {
            rectOptions = new PolygonOptions();
            rectOptions.addAll(points);
            rectOptions.strokeColor(ContextCompat.getColor(context, POLYGON_COLOR_RES));
            rectOptions.strokeWidth(NOTE_STROKE_WIDTH);
            rectOptions.fillColor(NOTE_FILL_COLOR);
            rectOptions.zIndex(NOTE_Z_INDEX);
            polygon = map.addPolygon(rectOptions);
        }
    }

    /**
     * Drops the newest point and its marker; on an empty list lastIndex is -1 and only the UI
     * callback runs.
     */
    public void undo() {
        int lastIndex = points.size()-1;
        if (lastIndex < points.size() && lastIndex >= 0) {
            markers.get(lastIndex).remove();
            markers.remove(lastIndex);
            points.remove(lastIndex);
            redraw();
        }
        callback.onUpdateUi(hasPoints(), creating);
    }

    /**
     * Only acts during a session: it removes the polygon and every marker from the map, ends the
     * session and notifies the UI with no points.
     */
    void reset() {
        if (creating) {
            creating = false;
            points.clear();
            rectOptions = null;
            if (polygon != null) {
                polygon.remove();
                polygon = null;
            }

            if (markers.size() > 0) {
                for (Marker _marker : markers) {
                    _marker.remove();
                }
                markers.clear();
            }
            callback.onUpdateUi(hasPoints(), creating);
        }
    }

    /**
     * Starting while already drawing discards the current shape first, so each session begins
     * empty.
     */
    public void start() {
        if (creating) {
            reset();
        }
        creating = true;
        callback.onUpdateUi(hasPoints(), creating);
    }


    boolean hasPoints() {
        return points.size() > 0;
    }

    boolean isCreating() {
        return creating;
    }

}
