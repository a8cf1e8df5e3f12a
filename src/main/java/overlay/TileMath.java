/*
 * Converts coordinates along one chain: longitude and latitude in degrees, ellipsoidal Mercator
 * meters, global pixels and tile indices. Each is a two-element array with the x or longitude
 * value first. Pixels use a single scale on which a tile at zoom z spans 256 << (23 - z) pixels,
 * and zoomShift supplies the 23 - z.
 */
package overlay;

public abstract class TileMath {
    public static int zoomShift(int zoom) {
        return 23 - zoom;
    }

    public static double[] tileToPixels(long[] tiles, int zoom) {
        final long z = zoomShift(zoom);
        // Example: at zoom 20 the shift is 3, so tile (5, 2) starts at pixel (5 << 11, 2 << 11) =
        // (10240, 4096).
        final long xs = tiles[0] << (int)z;
        final long ys = tiles[1] << (int)z;

        // shift by 8 since pixel coordinates are calculated as 256 * tile index
        return new double[] { xs << 8, ys << 8 };
    }

    public static double clamp(double val, double min, double max) {
        return Math.max(Math.min(val, max), min);
    }

    public static double[] latLonToMercator(double[] coords) {
        double lon = (coords[0] * Math.PI) / 180;
        double lat = (coords[1] * Math.PI) / 180;

        // eccentricity of the ellipsoid
        double eccentricity = 0.0818191908426;
        // semi-major radius in meters
        double radius = 6378137.0;
        // Longitude scales linearly with the radius, while y follows the ellipsoidal Mercator
        // formula and grows without bound near the poles.
        return new double[] { lon * radius,
                Math.log(Math.tan(lat / 2.0 + Math.PI / 4.0) / Math.pow(Math.tan(Math.asin(eccentricity * Math.sin(lat)) / 2.0 + Math.PI / 4.0), eccentricity))
                        * radius
        };
    }


    public static long[] mercatorToTile(double[] coords, int zoom) {
        long z = zoomShift(zoom);

        long x = (long)coords[0];
        // Arithmetic shifts divide and round down, undoing tileToPixels: pixel x 10300 at zoom 20
        // gives 10300 >> 3 = 1287, then 1287 >> 8 = 5.
        x >>= z;
        // pixels to tile index
        x >>= 8;

        long y = (long)coords[1];
        y >>= z;
        // pixels to tile index
        y >>= 8;

        return new long[] { x, y };
    }

    public static double[] mercatorToLatLon(double[] coords) {
        final double x = coords[0];
        final double y = coords[1];

        // semi-major radius in meters
        double radius = 6378137.0;

        double lon = x / radius;

        // Starting latitude in radians from the inverse of the spherical formula; the sine series
        // below then corrects it.
        double lat = 0.5 * Math.PI - 2.0 * Math.atan(1.0 / Math.exp(y / radius));

        double op1 = lat;
        double op2 = Math.sin(2 * lat) * 0.003356551468879694;
        double op3 = Math.sin(4 * lat) * 6.57187271079536e-06;
        double op4 = Math.sin(6 * lat) * 1.764564338702e-08;
        double op5 = Math.sin(8 * lat) * 5.328478445e-11;

        lat = op1 + op2 + op3 + op4 + op5;

        return new double[] { lon * 180.0 / Math.PI, lat * 180.0 / Math.PI };
    }

    public static double[] mercatorToPixels(double[] coords) {
        double x = Math.round((coords[0] + 20037508.342789) * 53.5865938);
        double y = Math.round((20037508.342789 - coords[1]) * 53.5865938);

        // Limits each value to the range 0 through Integer.MAX_VALUE, so the result always fits a
        // non-negative int.
        x = clamp(x, 0.0, 2147483647.0);
        y = clamp(y, 0.0, 2147483647.0);

        return new double[] { x, y };
    }

    public static double[] pixelsToMercator(long[] pixels) {
        // Inverse of mercatorToPixels, rounded to whole units and not clamped.
        double x = Math.round(pixels[0] / 53.5865938 - 20037508.342789);
        double y = Math.round(20037508.342789 - pixels[1] / 53.5865938);
        return new double[] { x, y };
    }
}
