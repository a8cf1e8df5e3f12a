package overlay;

/**
 * A point in the plane. PolygonContainment and LineSegment read x and y directly; callers pass
 * (latitude, longitude) pairs for the tested point and the polygon vertices alike.
 */
public class Point2D {
    /**
     * x holds the latitude and y the longitude, as the callers pass them.
     */
    public double x;
    public double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return String.format("(%s,%s)", x, y);
    }
}
