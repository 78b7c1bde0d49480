// Stand-in for Google Play services' maps (the phone's Play services app, which no machine here has): a plain view
// drawing the markers on an equirectangular projection around the camera target.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final FrameLayout view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Marker, BitmapDescriptor> markers = new LinkedHashMap<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Marker shown;
    private View window;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                drawMap(canvas);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                if (window != null) {
                    RectF box = box(shown);
                    window.setX(box.centerX() - window.getWidth() / 2f);
                    window.setY(box.top - window.getHeight());
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only the finger lift is handled, so there is no gesture panning or zooming as on
                // the real map, and a drag ends as a tap.
                if (event.getAction() == MotionEvent.ACTION_UP) tap(event.getX(), event.getY());
                return true;
            }
        };
        view.setWillNotDraw(false);
        view.setBackgroundColor(0xFFE6EDDD);
        paint.setTextSize(dp(12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.put(marker, options.getIcon());
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        setWindow(null);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.requestLayout();
        view.invalidate();
    }

    // Like the real map, the my-location layer needs a location permission.
    public void setMyLocationEnabled(boolean enabled) {
        Context c = view.getContext();
        if (enabled && c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // For Marker: opens the given marker's window, or with null redraws and closes the window of a hidden marker.
    public void refresh(Marker show) {
        if (show != null) setWindow(show.isVisible() ? show : null);
        else if (shown != null && !shown.isVisible()) setWindow(null);
        view.invalidate();
    }

    // The adapter's whole window, or its contents in a plain white frame; a tap on it goes to the click listener.
    private void setWindow(final Marker marker) {
        if (window != null) view.removeView(window);
        shown = marker;
        // With no adapter set this throws, where the real map falls back to a default window
        // showing the marker's title.
        window = marker == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (marker != null && window == null) {
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setBackgroundColor(Color.WHITE);
            frame.setPadding(dp(8), dp(8), dp(8), dp(8));
            frame.addView(infoWindowAdapter.getInfoContents(marker));
            window = frame;
        }
        if (window != null) {
            window.setOnClickListener(clicked -> {
                if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
            });
            // The window stays a live view here; the real map draws it as a static image, so there
            // only the whole window takes clicks.
            view.addView(window, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        view.invalidate();
    }

    // A tap on a marker goes to the marker listener; unless that consumes it, the map centres the marker and opens
    // its window. A tap elsewhere closes the window.
    private void tap(float x, float y) {
        Marker hit = null;
        for (Marker m : markers.keySet()) if (m.isVisible() && box(m).contains(x, y)) hit = m;
        if (hit == null) {
            setWindow(null);
        } else if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
            hit.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLngZoom(hit.getPosition(), zoom));
        }
    }

    // 256 dp for 360 degrees at zoom 0, doubling with each zoom level, the camera target at the centre.
    private float[] project(LatLng p) {
        // Latitude is scaled linearly like longitude, whereas the real map uses Web Mercator, so
        // points far from the equator land elsewhere.
        double scale = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom) / 360;
        return new float[]{view.getWidth() / 2f + (float) ((p.longitude - target.longitude) * scale),
                view.getHeight() / 2f - (float) ((p.latitude - target.latitude) * scale)};
    }

    private Drawable icon(Marker m) {
        BitmapDescriptor d = markers.get(m);
        return d == null ? null : view.getContext().getDrawable(d.resourceId);
    }

    // Screen box of a marker: its icon standing on its point, or a dot centred on it.
    private RectF box(Marker m) {
        float[] p = project(m.getPosition());
        Drawable icon = icon(m);
        if (icon == null) return new RectF(p[0] - dp(8), p[1] - dp(8), p[0] + dp(8), p[1] + dp(8));
        return new RectF(p[0] - icon.getIntrinsicWidth() / 2f, p[1] - icon.getIntrinsicHeight(), p[0] + icon.getIntrinsicWidth() / 2f, p[1]);
    }

    private void drawMap(Canvas canvas) {
        for (Marker m : markers.keySet()) {
            if (!m.isVisible()) continue;
            RectF box = box(m);
            Drawable icon = icon(m);
            paint.setColor(Color.RED);
            if (icon == null) {
                canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint);
            } else {
                icon.setBounds((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
                icon.draw(canvas);
            }
            paint.setColor(Color.DKGRAY);
            // Titles are drawn on the map under each marker; the real map shows them only in the
            // info window.
            if (m.getTitle() != null) canvas.drawText(m.getTitle(), box.centerX(), box.bottom + dp(14), paint);
        }
        if (myLocationEnabled) {
            LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            paint.setColor(Color.BLUE);
            // A dot is drawn for each enabled provider's last fix and there is no my-location
            // button, where the real layer shows one live fused dot with the button.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l == null) continue;
                float[] p = project(new LatLng(l.getLatitude(), l.getLongitude()));
                canvas.drawCircle(p[0], p[1], dp(6), paint);
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }
}
