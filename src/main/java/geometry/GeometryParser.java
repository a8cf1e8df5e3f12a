package geometry;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Google's encoded polyline format for a list of GeoPoints. Each coordinate is scaled to an
 * integer, stored as the difference from the previous point, and written as 5-bit chunks
 * offset by 63 (printable characters).
 * The precision divides the point's microdegrees: 1 keeps 6 decimals (track geometry sent to
 * the server), 10 keeps the usual 5 decimals (routes drawn on the map).
 */
public class GeometryParser {

    /**
     * Encodes the points in order. An empty list gives an empty string.
     */
    public static String encode(List<GeoPoint> points, int precision) {
        StringBuilder encoded = new StringBuilder();
        int prevLat = 0;
        int prevLng = 0;
        for (GeoPoint point : points) {
            // Integer division truncates toward zero, e.g. 50450001 at precision 10 becomes
            // 5045000.
            int lat = point.getLatitudeE6() / precision;
            int lng = point.getLongitudeE6() / precision;
            encodeSigned(lat - prevLat, encoded);
            encodeSigned(lng - prevLng, encoded);
            prevLat = lat;
            prevLng = lng;
        }
        return encoded.toString();
    }

    /**
     * Decodes a string made by encode with the same precision. The map's routes carry no
     * altitude; hasAltitude is taken as the callers pass it (false).
     */
    public static ArrayList<GeoPoint> decode(String encoded, int precision, boolean hasAltitude) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        int[] index = {0};
        int lat = 0;
        int lng = 0;
        // Each point is a latitude delta followed by a longitude delta; decoding stops at the end
        // of the string.
        while (index[0] < encoded.length()) {
            lat += decodeSigned(encoded, index);
            lng += decodeSigned(encoded, index);
            // The sums are absolute again; 5045000 * 10 / 1E6 gives 50.45.
            GeoPoint point = new GeoPoint(lat * precision / 1E6, lng * precision / 1E6);
            points.add(point);
        }
        return points;
    }

    private static void encodeSigned(int value, StringBuilder out) {
        // Zigzag: shift left and invert negatives so the low bit carries the sign, e.g. -1 becomes
        // 1 and 1 becomes 2.
        int rest = value < 0 ? ~(value << 1) : value << 1;
        // Every chunk but the last has 0x20 set to say another chunk follows.
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }

    private static int decodeSigned(String encoded, int[] index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            // A string cut off mid-value runs past its end and throws
            // StringIndexOutOfBoundsException.
            chunk = encoded.charAt(index[0]++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        // Undoes the zigzag: an odd result is a negative value.
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}
