/*
 * Holds a segment between two points along with its line equation y = slope * x + intercept, which
 * PolygonContainment uses for crossing tests. When both x values are equal, the segment is
 * vertical: slope and intercept stay NaN and the vertical flag is set instead.
 */
package overlay;

public class LineSegment {
    private double slope = Double.NaN;
    private double intercept = Double.NaN;
    private Point2D start;
    private Point2D end;
    private boolean vertical = false;

    public LineSegment(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
        // The comparison is exact, so only identical x values count as vertical; a tiny nonzero
        // difference gives a huge but finite slope.
        if (end.x - start.x != 0) {
            this.slope = (end.y - start.y) / (end.x - start.x);
            this.intercept = start.y - (this.slope * start.x);
        } else {
            this.vertical = true;
        }
    }

    public double getSlope() {
        return slope;
    }

    public double getIntercept() {
        return intercept;
    }

    public Point2D getStart() {
        return start;
    }

    public boolean containsPoint(Point2D point) {
        double minX;
        double maxX;
        if (start.x > end.x) {
            maxX = start.x;
            minX = end.x;
        } else {
            maxX = end.x;
            minX = start.x;
        }
        double minY;
        double maxY;
        if (start.y > end.y) {
            maxY = start.y;
            minY = end.y;
        } else {
            maxY = end.y;
            minY = start.y;
        }
        // Tests only the axis-aligned box spanned by the endpoints, not the line itself; for
        // (0,0)-(2,2), the point (1,0) counts as contained. intersects relies on this after
        // placing the point on both lines.
        return point.x >= minX && point.x <= maxX
            && point.y >= minY && point.y <= maxY;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    @Override
    public String toString() {
        return String.format("%s-%s", start.toString(), end.toString());
    }
}
