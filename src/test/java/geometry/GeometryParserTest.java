/*
 * Encodes three fixed points with GeometryParser and compares the text with a known polyline, then
 * decodes that text back and compares each point.
 */
package geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Polyline coding of track geometry (NotificationService.newTrack) and map routes (MapHolder).
 */
public class GeometryParserTest {

    /**
     * Both tests share these points, so the encoder's input and the decoder's expected output are
     * the same.
     */
    private static final List<GeoPoint> POINTS = Arrays.asList(
            new GeoPoint(38.5, -120.2), new GeoPoint(40.7, -120.95), new GeoPoint(43.252, -126.453));

    @Test
    public void encodesGoogleSampleAtFiveDecimals() {
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", GeometryParser.encode(POINTS, 10));
    }

    @Test
    public void decodesGoogleSampleAtFiveDecimals() {
        ArrayList<GeoPoint> points = GeometryParser.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@", 10, false);
        assertEquals(POINTS.size(), points.size());
        for (int i = 0; i < POINTS.size(); i++) {
            // Compared within 1e-6 rather than exactly, as decoded coordinates are doubles.
            assertEquals(POINTS.get(i).getLatitude(), points.get(i).getLatitude(), 1e-6);
            assertEquals(POINTS.get(i).getLongitude(), points.get(i).getLongitude(), 1e-6);
        }
    }
}
