package elletra.taxidriver.network;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import app.model.OrderInfo;

import app.ui.panels.SignedInDriver;

import elletra.taxidriver.R;
import elletra.taxidriver.flipdigit.lib.Flipmeter;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.ApiCall;
import stubs.Device;
import stubs.DispatchServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The GPS taximeter on the company's tariffs, with the app launched and the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaximeterTest {

    /** A city (parking 1 of city 7) and, inside it, a priced zone "Airport" (+30) further north. */
    static final String CITY = "[[[50.0,30.0],[50.1,30.0],[50.1,30.1],[50.0,30.1]]]";
    /**
     * Latitudes 50.015 to 50.03: of the ride's fixes (50.003 to 50.021), those at 50.017, 50.019
     * and 50.021 lie strictly inside.
     */
    static final String AIRPORT = "[[[50.015,30.0],[50.03,30.0],[50.03,30.1],[50.015,30.1]]]";

    /**
     * Tariffs (with an addition for these hours), parkings and zones come from the server; the first
     * GPS fix puts the car in the city, whose fare (raised by the addition) replaces the intercity
     * one; the meter started from the panel charges the km beyond the included one and the panel's
     * digits show the running cost; stopping it tells the server the total (with the zone), shows
     * the receipt, and the ride's track goes to /api/cars/tracker.
     */
    @Test
    public void rideOnCompanyTariffsIsMeteredShownAndSent() throws Exception {
        Device device = new Device().signedIn("ck1");
        try {
            // A fresh process: no ride left by an earlier test in this JVM.
            VarApplication.currentTrack = VarApplication.summaryTrack = null;
            VarApplication.getCurrentTrack();
            Application app = RuntimeEnvironment.getApplication();
            // These are granted up front so the app's permission checks pass. Robolectric never
            // answers a permission request itself, so the result is delivered by hand below.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The intercity row (park -1) comes first; the city row (park 0) is the one the GPS
            // fix must switch to.
            device.dispatch.put("tarifs_get", tariffs(cost(71, -1, "0", "100", "20", "6"), cost(72, 0, "1", "50", "10", "0")));
            device.dispatch.put("parkings_get", new JSONObject().put("parkings", new JSONArray().put(area("Center", CITY))));
            device.dispatch.put("zones_get", new JSONObject().put("zones", new JSONArray().put(area("Airport", AIRPORT).put("add_summ", "30"))));
            // The config's udp_port points the app's socket at the same server port.
            device.dispatch.put("driver_get", driver(device.dispatch.port()));
            ActivityMain activity = SignedInDriver.connect(device, false);
            // The tariffs load on the API's own thread; the order panel shows the addition once applied.
            TextView bonus = activity.findViewById(R.id.bonusText);
            // This also waits for the bonus text, because the panel updates after the tariff
            // fields are set.
            await(device, 5000, () -> VarApplication.activeTariffCost != null && VarApplication.activeTimeRange != null
                    && "Вечер".equals(bonus.getText().toString()));
            assertEquals(-1, VarApplication.activeTariffCost.getZoneCode());
            assertEquals("Вечер", VarApplication.activeTimeRange.getTitle());
            assertEquals("Вечер", bonus.getText().toString());

            // The app asks for the location permission; the system grants it and GPS starts.
            assertEquals(1010, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(1010, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // This lets the app register its GPS listener; a location simulated before that
            // reaches no one.
            device.idle(300);
            ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            gps.simulateLocation(fix(50.001, 0, 0));
            // Zone code 0 is the city row, picked once the fix falls inside CITY.
            await(device, 5000, () -> VarApplication.activeTariffCost.getZoneCode() == 0);
            // This is parking id 1, the id area() gives every polygon.
            assertEquals(1, VarApplication.gpsParkId);
            // City boarding is 50 plus the evening addition of 10.
            assertEquals(50 + 10, VarApplication.activeTariffCost.getBoardingPrice(), 0.001);

            // The dispatcher has the driver joined and the car free; the meter starts from the panel.
            device.dispatch.emit("driver_joined");
            device.dispatch.emit("driver_car_status", new JSONObject().put("park", 0).put("park_status", 1)
                    .put("penalty_id", 0).put("penalty_cause_id", 0).toString());
            // Both the socket and the car status must be applied before the button is shown.
            await(device, 5000, () -> VarApplication.parkStatus == 1 && VarApplication.socketConnected == 1);
            assertEquals(View.VISIBLE, ActivityMain.orderPanel.openTaxoButton.getVisibility());
            ActivityMain.orderPanel.openTaxoButton.performClick();
            assertEquals(1, NotificationService.taxoState);
            assertNotNull(device.dispatch.awaitEvent("driver_tax_on", 5000));

            // Ten fixes 0.002 degrees (about 222 m) apart at 72 km/h, the last ones in the Airport zone.
            for (int i = 1; i <= 10; i++) {
                // 20 m/s is 72 km/h, above the row's 5 km/h minimum speed; fix i is stamped at
                // ride second i.
                gps.simulateLocation(fix(50.001 + 0.002 * i, 20, i));
                device.idle(100);
            }
            // This waits until the Airport fixes have added the zone extra.
            await(device, 5000, () -> VarApplication.summaryTrack.getExtra() > 0);
            OrderInfo summary = VarApplication.summaryTrack;
            // From 50.001 to 50.021 is 0.02 degrees of latitude: 10 × 0.222 km ≈ 2.22 km.
            assertEquals(2.22, summary.getDistance(), 0.01);
            // 60 boarding + 10 a km beyond the included km (1.22 km).
            assertEquals(72.24, summary.getCost(), 0.05);
            assertEquals(30, summary.getExtra(), 0.001);
            // The panel refreshes every second.
            String cost = "" + Math.round(summary.getCost() * 100);
            await(device, 5000, () -> cost.equals(meter(ActivityMain.orderPanel.flipmeter)));
            assertEquals(cost, meter(ActivityMain.orderPanel.flipmeter));

            // Stop: the server hears the total with the zone, the receipt shows it, the track is sent.
            ActivityMain.orderPanel.stopButton.performClick();
            DispatchServer.SocketEvent off = device.dispatch.awaitEvent("driver_tax_off", 5000);
            // 72.24 + 30 = 102.24; matching "102.2" also accepts any further decimals.
            assertTrue(off.toString(), off.args.get(0).toString().contains("cost:102.2"));
            device.idle(300);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.check_frame).getVisibility());
            assertEquals("102", ActivityMain.checkPanel.amountText.getText().toString());
            String trackId = "" + VarApplication.lastTrack.getId();
            // This is served before the next 16 s send, so the first answer already names this
            // track.
            device.dispatch.put("tracker", new JSONObject().put("track_id", trackId));
            // ActivityMain sends the unsent tracks every 16 s, each on its own thread; the server's
            // answer marks the ride's one sent.
            await(device, 40000, () -> sentTrack(device, trackId) != null && VarApplication.orderDataSource.getUnsentBatch()
                    .stream().noneMatch(row -> ("" + ((OrderInfo) row).getId()).equals(trackId)));
            JSONObject sent = sentTrack(device, trackId);
            assertNotNull("the ride's track was not sent", sent);
            // Distance goes with one decimal and start_cost with two: boarding 50 + addition 10.
            assertEquals("2.2", sent.getString("distance"));
            assertEquals(102.24, sent.getDouble("cost"), 0.05);
            assertEquals("60.00", sent.getString("start_cost"));
            assertFalse(sent.getString("geometry").isEmpty());
            assertTrue(VarApplication.orderDataSource.getUnsentBatch().stream()
                    .noneMatch(row -> ("" + ((OrderInfo) row).getId()).equals(trackId)));
        } finally {
            // VarApplication and NotificationService keep these in static fields, which outlive
            // the test in this JVM; they are reset even when the test fails.
            device.stop();
            NotificationService.currentLocation = null;
            VarApplication.currentTrack = VarApplication.summaryTrack = VarApplication.lastTrack = null;
            VarApplication.tariffNodes = null;
            VarApplication.activeTimeRange = null;
            VarApplication.zoneEntries.clear();
            VarApplication.gpsParkId = VarApplication.gpsCityId = 0;
        }
    }

    /** Runs the app (its timers tick in real time) until the condition holds or the time is up. */
    static void await(Device device, long millis, BooleanSupplier condition) {
        // The condition is checked before each step. On timeout this returns quietly, and the
        // asserts after it report the failure.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) device.idle(100);
    }

    /** The body of the app's /api/cars/tracker call that carries the track, or null. */
    static JSONObject sentTrack(Device device, String trackId) {
        try {
            for (ApiCall call : device.dispatch.calls("tracker")) {
                JSONObject body = new JSONObject(call.bodyText());
                // A call without track_id gives an empty string here, so it never matches a real
                // id.
                if (body.optString("track_id").equals(trackId)) return body;
            }
        } catch (JSONException e) {
            // A body that is not JSON fails the test instead of counting as not sent.
            throw new AssertionError(e);
        }
        return null;
    }

    /** A GPS fix on longitude 30.05 at the given second of the ride (updates are asked for every second). */
    static Location fix(double latitude, float speed, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(30.05);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Second 0 for the first fix, then one second per fix, matching the one-second update
        // interval.
        location.setElapsedRealtimeNanos(second * 1_000_000_000L);
        return location;
    }

    /** The digits the flip meter shows, leading zeros hidden. */
    static String meter(Flipmeter meter) {
        StringBuilder shown = new StringBuilder();
        for (int i = 6; i >= 0; i--) {
            View cell = meter.findViewById(id("idSpinner" + i));
            // A hidden cell is a leading zero and adds nothing; a shown cell adds each visible
            // digit image.
            for (int d = 0; d < 10 && cell.getVisibility() == View.VISIBLE; d++) {
                if (cell.findViewById(id("idDigitImage" + d)).getVisibility() == View.VISIBLE) shown.append(d);
            }
        }
        return shown.toString();
    }

    private static int id(String name) {
        // Cell ids are built from numbers, so they are looked up by name; an unknown name gives 0.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "elletra.taxidriver");
    }

    /** tarifs_get's answer: tariff 7 "Эконом" with the given fare rows and an addition of 10 for these hours. */
    static JSONObject tariffs(JSONObject... costs) throws Exception {
        JSONArray list = new JSONArray().put(new JSONObject().put("id", "7").put("n", "Эконом").put("cid", "1")
                .put("gid", "1").put("d", "0").put("tid", "7").put("p", "1"));
        // The addition window runs from the hour before to two hours after now, so the test's time
        // is inside it. At 14 it is 13:00–16:00; at 0 it wraps to 23:00–02:00.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        JSONArray additions = new JSONArray().put(new JSONObject().put("id", "1").put("d", "Вечер").put("tid", "7")
                .put("st", String.format("%02d:00", (hour + 23) % 24)).put("et", String.format("%02d:00", (hour + 2) % 24)).put("c", "10").put("p", "0"));
        return new JSONObject().put("tariff_cost", new JSONArray(costs)).put("tariff_add_cost", additions).put("tariff_list", list);
    }

    /** A fare row of tariff 7 for a park (-1 intercity, 0 city); min. speed 5 km/h, no free wait. */
    static JSONObject cost(int id, int park, String freeKm, String boarding, String perKm, String perMinute) throws Exception {
        return new JSONObject().put("id", "" + id).put("tid", "7").put("pid", "" + park).put("def", "1").put("fwt", "0")
                .put("fk", freeKm).put("pc", boarding).put("kc", perKm).put("wtc", perMinute).put("wto", "0").put("ms", "5");
    }

    static JSONObject area(String name, String polygon) throws Exception {
        return new JSONObject().put("id", 1).put("owner", 0).put("position", 1).put("name", name).put("gpscheck", 0)
                .put("area_sektor", polygon).put("city_id", 7).put("color", "ff0000");
    }

    private static JSONObject driver(int socketPort) throws Exception {
        JSONObject driver = new JSONObject().put("driverID", "5").put("config", new JSONObject()
                .put("udp_port", String.valueOf(socketPort)).put("open_taxometer", "1").put("sendgpstimenobase", "0"));
        for (String key : new String[] {"name", "nickname", "email", "balance", "rate", "city_id", "last_car_id", "last_order_date",
                "last_order_id", "birthday", "card", "version_tarifs", "email_confirmed", "vip", "nosms", "blacklist"}) {
            driver.put(key, "0");
        }
        for (String list : new String[] {"actions_list", "penalty_list", "cause_list", "cars", "cities"}) driver.put(list, new JSONArray());
        return new JSONObject().put("driver", driver);
    }
}
