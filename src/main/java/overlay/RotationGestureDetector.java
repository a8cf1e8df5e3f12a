package overlay;

import android.view.MotionEvent;

public class RotationGestureDetector {
    protected float angle;
    private OnRotateListener listener;

    public RotationGestureDetector(OnRotateListener listener) {
        this.listener = listener;
    }

    public interface OnRotateListener {
        void onRotate(float rotate);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line between pointers 0 and 1.
     */
    private float computeAngle(MotionEvent e) {
        double deltaX = e.getX(0) - e.getX(1);
        double deltaY = e.getY(0) - e.getY(1);
        double radians = Math.atan2(deltaY, deltaX);

        return (float) Math.toDegrees(radians);
    }

    /**
     * Events without exactly two pointers are ignored.
     */
    public void onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return;
        }

        // When the second finger goes down the reference angle is reset, so the first reported
        // change is zero.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            angle = computeAngle(event);
        }

        final float thisAngle = computeAngle(event);
        // The change is taken the short way round, within -180..180, so passing the point where
        // computeAngle jumps between 180 and -180 reports a small turn and not a whole one.
        final float diffAngle = ((thisAngle - angle) % 360 + 540) % 360 - 180;
        // After this, angle equals thisAngle up to whole turns, so each call reports the change
        // since the previous event.
        angle += diffAngle;
        listener.onRotate(diffAngle);
    }
}
