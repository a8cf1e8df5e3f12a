/*
 * Feeds RotationGestureDetector two synthetic two-finger events and checks the turn it reports for
 * the move.
 */
package overlay;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map's two-finger turn (CompassOverlay): each move reports the turn since the last one. */
@RunWith(RobolectricTestRunner.class)
public class RotationGestureDetectorTest {

    /** The line between the fingers turns from 178 to 182 degrees, where its angle reads -178. */
    @Test
    public void aTurnPastHalfARoundIsReportedTheShortWay() {
        List<Float> turns = new ArrayList<>();
        // Every reported turn is recorded; the pointer-down already adds one, so the move's turn
        // is at index 1.
        RotationGestureDetector detector = new RotationGestureDetector(turns::add);
        // Pointer index 1, shifted into the action, marks the second finger coming down.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 178));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 182));
        // The angle reading jumps from 178 to -178, which is 356 apart; 4 is the short way round.
        assertEquals(4f, turns.get(1), 1e-3f);
    }

    private static MotionEvent twoFingers(int action, double degrees) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Finger 0 sits 100 px from finger 1 at (500, 500), at the given angle; at 178 degrees
        // that is about (400.06, 503.49).
        at[0].x = 500 + 100 * (float) Math.cos(Math.toRadians(degrees));
        at[0].y = 500 + 100 * (float) Math.sin(Math.toRadians(degrees));
        at[1].x = at[1].y = 500;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
