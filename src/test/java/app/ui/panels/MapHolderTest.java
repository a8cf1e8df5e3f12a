/*
 * Checks what the map draws for a signed-in driver: parking and zone outlines, other cars from
 * jparks events, an order's approach and route lines with its markers, and the offline tile
 * source. Most tests launch directly; mapDrawingRules instead prepares the device, puts a stubbed
 * parkings_get answer and then starts it, so that answer is in place from the start. Overlays are
 * found in a copy of the map view's overlay list, polylines by outline colour and markers by id,
 * and points are compared to within 1e-6 degrees. Every test stops the device in a finally block.
 */
package app.ui.panels;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;
import geometry.GeometryParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import resources.ViewIds;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapHolderTest {

    /** The driver switches parkings and zones on with the map buttons; the cars the server sends in jparks appear too. */
    @Test
    public void mapShowsParkingsZonesAndOtherCars() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // Both toggles are clicked before the checks; the green parking outline and the blue
            // zone outline are then looked up by these colours.
            SignedInDriver.click(ResourceIdsOne.idParkingsToggle);
            SignedInDriver.click(ResourceIdsOne.idZonesToggle);
            // The jparks payload is a JSON string keyed "12", holding two car rows: car 9 with
            // coordinates, and id 7 with none, for which no marker is expected.
            device.dispatch.emit("jparks", new JSONObject().put("12", new JSONArray()
                    .put(car(9, 55.05, 37.05)).put(new JSONObject().put("i", 7).put("t", "0").put("s", "1").put("c", "12").put("p", "34"))).toString());
            device.idle(500);

            // Four points whose first and last are both 55.0/37.0, so the outline is a closed
            // ring, with its opposite corner 55.1/37.1 at index 2.
            Polyline parking = outline(Color.parseColor("#00FF00"));
            assertEquals(4, parking.getActualPoints().size());
            assertPoint(55.0, 37.0, parking.getActualPoints().get(0));
            assertPoint(55.0, 37.0, parking.getActualPoints().get(3));
            assertPoint(55.1, 37.1, parking.getActualPoints().get(2));
            assertNotNull("zone North", outline(Color.parseColor("#0000FF")));
            assertPoint(55.05, 37.05, carMarker("9").getPosition());
            assertNull("own car is not drawn as another car", carMarker("7"));
        } finally {
            device.stop();
        }
    }

    /**
     * A parking whose geometry cannot be read is left out and a bad colour falls back to red; cars
     * follow the latest jparks: a moved car glides to its new point, a car no longer listed goes,
     * and a row without coordinates is not drawn.
     */
    @Test
    public void mapDrawingRules() throws Exception {
        Device device = SignedInDriver.prepare();
        // Parking 12 has an empty area "[]" and parking 13 has the colour "zz"; only 13 is drawn,
        // and it is drawn in #FF3344.
        device.dispatch.put("parkings_get", new JSONObject().put("parkings", new JSONArray()
                .put(parking(12, "[]", "00FF00")).put(parking(13, SignedInDriver.RING, "zz"))));
        SignedInDriver.start(device, true);
        try {
            SignedInDriver.click(ResourceIdsOne.idParkingsToggle);
            assertEquals(1, MapHolder.parkingOverlays.size());
            assertNotNull(outline(Color.parseColor("#FF3344")));

            // The first jparks shows cars 9 and 10; the second moves 9, drops 10 and adds 11
            // without coordinates, and the 2500 ms idle gives the move time to finish.
            device.dispatch.emit("jparks", new JSONObject().put("12", new JSONArray().put(car(9, 55.05, 37.05)).put(car(10, 55.06, 37.06))).toString());
            device.idle(500);
            device.dispatch.emit("jparks", new JSONObject().put("12", new JSONArray().put(car(9, 55.07, 37.08))
                    .put(new JSONObject().put("i", 11).put("t", "0").put("s", "1").put("c", "1").put("p", "2"))).toString());
            device.idle(2500);
            // A looser 1e-3 tolerance than assertPoint is used for the moved car's end position.
            assertEquals(55.07, carMarker("9").getPosition().getLatitude(), 1e-3);
            assertEquals(37.08, carMarker("9").getPosition().getLongitude(), 1e-3);
            assertNull(carMarker("10"));
            assertNull(carMarker("11"));
        } finally {
            device.stop();
        }
    }

    /**
     * The driver taps "navigate" on one of his own orders (pickup and one more stop): the map shows
     * the approach line from the car, the route line, and the pickup and final markers, on a
     * 720x1280 phone whose map has no room for the 400 px fit border.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void navigatedOrderShowsItsRouteAndMarkers() throws Exception {
        // The qualifiers give 360x640 dp at xhdpi, twice the density, which makes a 720x1280 px
        // screen.
        Device device = SignedInDriver.launch(true);
        try {
            // The car stands at 55.02/37.08, the first point of the approach line below.
            SignedInDriver.gpsFix(device, 55.02, 37.08);
            List<GeoPoint> approach = Arrays.asList(new GeoPoint(55.02, 37.08), new GeoPoint(55.03, 37.09));
            List<GeoPoint> route = Arrays.asList(new GeoPoint(55.03, 37.09), new GeoPoint(55.04, 37.1), new GeoPoint(55.05, 37.12));
            // The pickup is 55.03/37.09 and the second stop 55.05/37.12; both lines travel in the
            // order encoded by GeometryParser.encode from the point lists above.
            device.dispatch.emit("driver_jorder", new JSONObject().put("id", 103).put("status_id", 3).put("status", "search")
                    .put("adres", "Lenina 103").put("la", "55.03").put("lo", "37.09").put("adres2", "Vokzal").put("la2", "55.05")
                    .put("lo2", "37.12").put("createtime", "2024-05-01 10:00:00").put("before_geometry", GeometryParser.encode(approach, 10))
                    .put("route_geometry", GeometryParser.encode(route, 10)));
            for (int i = 0; i < 50 && VarApplication.queuedOrders.isEmpty(); i++) device.idle(100);
            SignedInDriver.click(ResourceIdsOne.idStatusIcon);
            ListView list = ActivityMain.getInstance().findViewById(ViewIds.ticketsList);
            // The row is built through the adapter, and the navigate button's click on that built
            // row is what starts the map drawing.
            View navigate = list.getAdapter().getView(0, null, list).findViewById(ViewIds.navigateButton);
            assertEquals(View.VISIBLE, navigate.getVisibility());
            navigate.performClick();
            device.idle(1500);

            MapHolder map = ActivityMain.mapController;
            // Expected: the approach line starts at the car, the route line keeps all 3 points,
            // and there are two markers, "A" and "FIN", with FIN at the second stop.
            assertTrue(overlays().contains(map.beforeLine));
            assertPoint(55.02, 37.08, map.beforeLine.getActualPoints().get(0));
            assertTrue(overlays().contains(map.routeLine));
            assertEquals(3, map.routeLine.getActualPoints().size());
            assertEquals(2, map.markerOverlay.size());
            assertEquals("A", map.markerOverlay.getItem(0).getTitle());
            assertEquals("FIN", map.markerOverlay.getItem(1).getTitle());
            assertPoint(55.05, 37.12, (GeoPoint) map.markerOverlay.getItem(1).getPoint());
        } finally {
            device.stop();
        }
    }

    /** With the offline map chosen, the map reads the sqlite archive in my_osm under the source its tiles are stored for. */
    @Test
    public void offlineMapUsesTheArchiveInMyOsm() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "my_osm");
        dir.mkdirs();
        // The archive holds one row in a tiles table whose provider column is 'Town'; the map is
        // expected to take its tile source name from that column.
        SQLiteDatabase archive = SQLiteDatabase.openOrCreateDatabase(new File(dir, "atlas.sqlite"), null);
        archive.execSQL("CREATE TABLE tiles (key INTEGER PRIMARY KEY, provider TEXT, tile BLOB)");
        archive.execSQL("INSERT INTO tiles VALUES (1, 'Town', x'00')");
        archive.close();
        // The map choice is stored before launch, so it is already in place when the activity and
        // its map view are created.
        VarApplication.settings.putString("map", "3");
        Device device = SignedInDriver.launch(false);
        try {
            assertEquals("Town", ActivityMain.mapController.mapView.getTileProvider().getTileSource().name());
        } finally {
            device.stop();
        }
    }

    private static JSONObject car(int id, double la, double lo) throws Exception {
        // Besides the coordinates and angle 90, the c and p fields are "1" and "2" followed by the
        // id, e.g. "19" and "29" for car 9.
        return new JSONObject().put("i", id).put("t", "0").put("s", "1").put("c", "1" + id).put("p", "2" + id)
                .put("la", la).put("lo", lo).put("ang", 90);
    }

    private static JSONObject parking(int id, String area, String color) throws Exception {
        // position repeats the id, the name is "P" plus the id, and the colour is given without a
        // leading '#'.
        return new JSONObject().put("id", id).put("owner", 0).put("position", id).put("name", "P" + id).put("gpscheck", 0)
                .put("area_sektor", area).put("city_id", 1).put("color", color);
    }

    private static List<Overlay> overlays() {
        // Returns a copy, so the searches below walk a snapshot even if the map's list changes
        // meanwhile.
        return new ArrayList<>(ActivityMain.mapController.mapView.getOverlays());
    }

    /**
     * Returns the first polyline drawn in the given colour, or null if none is drawn in it.
     */
    private static Polyline outline(int color) {
        for (Overlay overlay : overlays()) {
            if (overlay instanceof Polyline && ((Polyline) overlay).getOutlinePaint().getColor() == color) return (Polyline) overlay;
        }
        return null;
    }

    /**
     * Matches markers by their id string, which for cars is the "i" field of the jparks row.
     */
    private static Marker carMarker(String id) {
        for (Overlay overlay : overlays()) {
            if (overlay instanceof Marker && id.equals(((Marker) overlay).getId())) return (Marker) overlay;
        }
        return null;
    }

    private static void assertPoint(double la, double lo, GeoPoint point) {
        assertNotNull(point);
        // Coordinates must match to 1e-6 degrees, far tighter than the 0.01-degree steps the tests
        // use.
        assertEquals(la, point.getLatitude(), 1e-6);
        assertEquals(lo, point.getLongitude(), 1e-6);
    }
}
