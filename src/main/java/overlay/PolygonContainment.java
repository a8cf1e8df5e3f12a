/*
 * Tests whether a point lies inside a polygon by ray casting. PolygonBuilder joins consecutive
 * points with LineSegments while tracking their bounding box, and build closes the ring. isInside
 * rejects points outside that box. It then runs a segment from just left of the box's lower-left
 * corner to the point and counts the polygon edges that segment crosses.
 */
package overlay;

import java.util.ArrayList;
import java.util.List;

public class PolygonContainment {
    private final List<LineSegment> segments;
    private final Bounds bounds;

    public static class Bounds {
        public double minX = Double.NEGATIVE_INFINITY;
        public double maxX = Double.NEGATIVE_INFINITY;
        public double minY = Double.NEGATIVE_INFINITY;
        public double maxY = Double.NEGATIVE_INFINITY;
    }

    public static class PolygonBuilder {
        private List<Point2D> points = new ArrayList<>();
        private List<LineSegment> lines = new ArrayList<>();
        private Bounds bounds = null;
        private boolean closed = false; // whether the points list has been closed
        private boolean first = true;

        private void updateBounds(Point2D point) {
            if (first) {
                final Bounds bounds = new Bounds();
                bounds.minX = bounds.maxX = point.x;
                bounds.minY = bounds.maxY = point.y;
                this.bounds = bounds;
                first = false;
            } else {
                if (point.x > bounds.maxX) {
                    bounds.maxX = point.x;
                } else if (point.x < bounds.minX) {
                    bounds.minX = point.x;
                }
                if (point.y > bounds.maxY) {
                    bounds.maxY = point.y;
                } else if (point.y < bounds.minY) {
                    bounds.minY = point.y;
                }
            }
        }

        private void checkMinPoints() {
            if (points.size() < 3) {
                throw new RuntimeException("Polygon must have at least 3 points");
            }
        }

        /**
         * Each point after the first adds an edge from the previous point, so points must be given
         * in order around the polygon.
         */
        public PolygonBuilder addPoint(Point2D point) {
            if (closed) {
                points = new ArrayList<>();
                closed = false;
            }
            updateBounds(point);
            points.add(point);
            if (points.size() > 1) {
                lines.add(new LineSegment(points.get(points.size() - 2), point));
            }

            return this;
        }

        public PolygonContainment build() {
            checkMinPoints();
            if (!closed) {
                // Adds the closing edge from the last point back to the first; for (0,0), (10,0),
                // (10,10), (0,10) it adds (0,10)-(0,0) as the fourth edge.
                lines.add(new LineSegment(points.get(points.size() - 1), points.get(0)));
            }

            // The builder's lines list and Bounds object are passed without copying, so the
            // polygon shares them with the builder.
            return new PolygonContainment(lines, bounds);
        }
    }

    public PolygonContainment(List<LineSegment> segments, Bounds bounds) {
        this.segments = segments;
        this.bounds = bounds;
    }

    public boolean isInside(Point2D point) {
        if (isWithinBounds(point)) {
            final LineSegment r = createRay(point);
            int intersections = 0;
            for (LineSegment segment : segments) {
                if (intersects(r, segment)) {
                    ++intersections;
                }
            }

            // Odd parity means inside, because each crossing switches between outside and inside,
            // starting from a point outside the polygon.
            return intersections % 2 == 1;
        }
        return false;
    }

    private LineSegment createRay(Point2D point) {
        // The start sits one hundredth of the box width left of minX, at minY, which places it
        // outside the polygon; for minX 0 and maxX 10, xStart is -0.1.
        final double xStart = bounds.minX - (bounds.maxX - bounds.minX) / 100;
        final Point2D rStart = new Point2D(xStart, bounds.minY);
        return new LineSegment(rStart , point);
    }

    private boolean isWithinBounds(Point2D point) {
         return point.x >= bounds.minX && point.x <= bounds.maxX && point.y >= bounds.minY && point.y <= bounds.maxY;
    }

    private boolean intersects(LineSegment r, LineSegment s) {
        Point2D p;
        if (!r.isVertical() && !s.isVertical()) {
            final double sm = r.getSlope() - s.getSlope();
            // Equal slopes mean parallel lines, which count as no crossing even when they overlap.
            if (sm == 0) {
                return false;
            }
            final double x = (s.getIntercept() - r.getIntercept()) / (r.getSlope() - s.getSlope());
            final double y = s.getSlope() * x + s.getIntercept();
            p = new Point2D(x, y);
        } else if (r.isVertical() && !s.isVertical()) {
            final double x = r.getStart().x;
            final double y = s.getSlope() * x + s.getIntercept();
            p = new Point2D(x, y);
        } else if (!r.isVertical() && s.isVertical()) {
            final double x = s.getStart().x;
            final double y = r.getSlope() * x + r.getIntercept();
            p = new Point2D(x, y);
        } else {
            return false;
        }

        // The computed point lies on both infinite lines, so the box tests decide whether it is on
        // both segments. For the square above and point (5,5), the ray from (-0.1,0) meets the
        // left edge at about (0, 0.098), inside both boxes. The other three crossings fall outside
        // one box, giving one crossing, so the point is inside.
        return s.containsPoint(p) && r.containsPoint(p);
    }
}
