/*
 * Rotates the map with a two-finger twist. While the overlay is enabled, onTouchEvent feeds events
 * to a RotationGestureDetector, which reports each change in degrees to onRotate. onRotate sums
 * the changes and turns the MapView by the total at a throttled rate. draw is empty, so the
 * overlay paints nothing.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class CompassOverlay extends Overlay implements RotationGestureDetector.OnRotateListener {
    private static final int overlayIdA = Overlay.getSafeMenuId();
    private static final int overlayIdB = Overlay.getSafeMenuId();
    private static final int overlayIdC = Overlay.getSafeMenuId();
    private float initialOrientation = 0;
    private boolean enabled = true;
    private MapView mapView;
    private final RotationGestureDetector rotationDetector;

    public CompassOverlay(Context context, MapView mapView) {
        super(context);
        this.mapView = mapView;

        rotationDetector = new RotationGestureDetector(this);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    long lastUpdate = 0;
    final long THROTTLE_MS = 25;
    float accumulatedRotation = 0f;

    @Override
    public void onRotate(float angle) {
        // Turns that arrive between updates add up here. After an update at 1000 ms, turns of 1
        // and 2 degrees at 1010 and 1030 ms are applied as 3 degrees at 1030, because only 1030 -
        // 25 exceeds 1000. Since lastUpdate starts at 0, the first call applies at once.
        accumulatedRotation += angle;

        // apply the collected rotation at most once per throttle interval
        if (System.currentTimeMillis() - THROTTLE_MS > lastUpdate) {
            lastUpdate = System.currentTimeMillis();
            // The turn is relative: the summed angle is added to the map's current orientation.
            mapView.setMapOrientation(mapView.getMapOrientation() + accumulatedRotation);
            accumulatedRotation = 0f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView viewer) {
        if (isEnabled()) {
            rotationDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event, viewer);
    }

}
