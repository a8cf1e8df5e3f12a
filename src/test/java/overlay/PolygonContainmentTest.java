package overlay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The point-in-polygon rule behind zone detection (VarApplication.isPointInZone): points are
 * (latitude, longitude) pairs, the ring is closed by the builder.
 */
public class PolygonContainmentTest {

    /**
     * This takes x, y pairs; an odd count throws on the missing y.
     */
    private static PolygonContainment polygon(double... xy) {
        PolygonContainment.PolygonBuilder builder = new PolygonContainment.PolygonBuilder();
        for (int i = 0; i < xy.length; i += 2) {
            builder.addPoint(new Point2D(xy[i], xy[i + 1]));
        }
        return builder.build();
    }

    private static boolean inside(PolygonContainment polygon, double x, double y) {
        return polygon.isInside(new Point2D(x, y));
    }

    @Test
    public void pointsInsideAreFoundAndOutsideAreNot() {
        PolygonContainment square = polygon(0, 0, 0, 10, 10, 10, 10, 0);
        assertTrue(inside(square, 5, 5));
        // Near a corner, the point is still inside.
        assertTrue(inside(square, 9.5, 0.5));
        assertFalse(inside(square, 15, 5));
        assertFalse(inside(square, -1, 5));
        // This point is just beyond the edge at y 10.
        assertFalse(inside(square, 5, 10.5));
    }

    @Test
    public void concaveShapesAndBoundingBoxCorners() {
        // A "U": the notch between x 3..7 above y 3 lies inside the bounding box but outside.
        PolygonContainment u = polygon(0, 0, 10, 0, 10, 10, 7, 10, 7, 3, 3, 3, 3, 10, 0, 10);
        assertFalse(inside(u, 5, 8));
        assertTrue(inside(u, 1.5, 8));
        assertTrue(inside(u, 8.5, 8));
        // Below the notch, the U is solid.
        assertTrue(inside(u, 5, 1));

        // The far corner of a triangle's bounding box is outside the triangle.
        PolygonContainment triangle = polygon(0, 0, 10, 0, 0, 10);
        // (9, 9) lies past the hypotenuse x + y = 10.
        assertFalse(inside(triangle, 9, 9));
        assertTrue(inside(triangle, 2, 2));
    }

    @Test(expected = RuntimeException.class)
    public void fewerThanThreePointsIsRejected() {
        // Two points form no ring, so build() must throw.
        polygon(0, 0, 10, 10);
    }
}
