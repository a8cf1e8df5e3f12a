package app.ui.panels;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import elletra.taxidriver.R;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.Device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A driver who signed in before (client key "ck1"), launched on the device with the stand-in
 * dispatch server holding the reference data: city 1 "Town", car 7 (ch 12, poz 34, plate A123BC,
 * chat on), parking 12 "Center" and zone 5 "North" (both the same triangle near 55.0/37.0).
 */
public final class SignedInDriver {

    /**
     * A single ring of three points that both parking 12 and zone 5 use as their area, so one GPS
     * fix inside it falls in both at once.
     */
    static final String RING = "[[[55.0,37.0],[55.0,37.1],[55.1,37.1]]]";

    private SignedInDriver() {
    }

    /** Launches ActivityMain and, with online, waits until the socket joined and the server answered it. */
    static Device launch(boolean online) throws Exception {
        // Same as prepare() then start(); a test that needs other server data calls prepare(),
        // changes device.dispatch, and then calls start() itself.
        return start(prepare(), online);
    }

    /** The device with the stand-ins holding the reference data; a test may hand in other data before start. */
    static Device prepare() throws Exception {
        // Static state left by an earlier test in this JVM; a new process starts without it.
        VarApplication.lastOrder = VarApplication.selectedOrder = null;
        // This chained assignment sets all three fields to 0.
        VarApplication.parkId = VarApplication.queuePosition = VarApplication.parkStatus = 0;
        VarApplication.currentZone = null;
        MapHolder.freeCars.clear();
        // selectedTariffs may still be null here, before the app has built it, so it is cleared
        // only when it exists.
        if (VarApplication.selectedTariffs != null) VarApplication.selectedTariffs.clear();
        VarApplication.queuedOrders.clear();
        // The field is private, so it is reset through reflection; otherwise the value left by an
        // earlier test would carry into this one.
        ReflectionHelpers.setStaticField(NotificationService.class, "lastGpsSendSec", 0L);
        // "ck1" is the client key that later checks expect in the signed request paths.
        Device device = new Device().signedIn("ck1");
        // Every value is a string, as the server sends it, except config; chat "1" turns the car's
        // chat on.
        JSONObject car = new JSONObject().put("id", "7").put("ch", "12").put("poz", "34").put("carnr", "A123BC").put("mark", "Lada")
                .put("model", "Vesta").put("color", "white").put("status", "1").put("cause", "").put("tariff", "1").put("jtarif", "1")
                .put("options", "").put("config", new JSONObject().put("chat", "1"));
        // last_car_id "7" and city_id "1" point at the one car and the one city listed in this
        // object.
        JSONObject driver = new JSONObject().put("name", "Ivan").put("nickname", "ivan").put("email", "").put("balance", "150.5")
                .put("driverID", "3").put("rate", "4").put("city_id", "1").put("last_car_id", "7").put("last_order_date", "")
                .put("last_order_id", "0").put("birthday", "").put("card", "").put("version_tarifs", "1").put("email_confirmed", "1")
                .put("vip", "0").put("nosms", "0").put("blacklist", "0").put("actions_list", new JSONArray())
                .put("penalty_list", new JSONArray()).put("cause_list", new JSONArray()).put("cars", new JSONArray().put(car))
                .put("cities", new JSONArray().put(new JSONObject().put("id", 1).put("name", "Town").put("la", "55.75").put("lo", "37.61")))
                .put("config", new JSONObject().put("park_on", "1").put("show_parkings", "1").put("mob_whoonqueue", "1").put("currency", "руб"));
        // The server answers each API method by its name with the object stored under that name.
        device.dispatch.put("driver_get", new JSONObject().put("driver", driver));
        device.dispatch.put("parkings_get", new JSONObject().put("parkings", new JSONArray().put(new JSONObject().put("id", 12)
                .put("owner", 0).put("position", 1).put("name", "Center").put("gpscheck", 0).put("area_sektor", RING)
                .put("city_id", 1).put("color", "00FF00"))));
        device.dispatch.put("zones_get", new JSONObject().put("zones", new JSONArray().put(new JSONObject().put("id", 5)
                .put("owner", 0).put("position", 1).put("name", "North").put("gpscheck", 0).put("area_sektor", RING)
                .put("city_id", 1).put("color", "0000FF").put("add_summ", "50"))));
        return device;
    }

    static Device start(Device device, boolean online) throws Exception {
        // Offline only launches the app and does not wait for the socket.
        if (online) connect(device, true); else device.launch();
        return device;
    }

    /** Launches the app and waits until its socket is on the server; with joined, the server then says driver_joined. */
    public static ActivityMain connect(Device device, boolean joined) throws Exception {
        ActivityMain activity = device.launch();
        // Fails the test if the socket has not reached the server within 15 s.
        assertTrue("socket on the server", device.dispatch.awaitDriver(15000));
        if (joined) {
            // Without this event the app stays connected but not joined; the 500 ms idle lets it
            // process the event.
            device.dispatch.emit("driver_joined");
            device.idle(500);
        }
        return activity;
    }

    /** The system grants the location permission the app asks for, and GPS reports a fix. */
    static void gpsFix(Device device, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Granting in the shadow does not resume the app, so the callback is invoked directly, as
        // the system does after its dialog.
        ActivityMain.getInstance().onRequestPermissionsResult(1010, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        device.idle(300);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The service looks up the parking on its next second tick.
        for (long end = System.currentTimeMillis() + 3000; VarApplication.currentZone == null && System.currentTimeMillis() < end; ) {
            // Polls in 100 ms steps for at most 3 s and returns quietly if no zone was found, so
            // callers must assert the zone themselves.
            device.idle(100);
        }
    }

    /** Opens the menu with its icon and taps the entry. */
    static void menu(String entry) {
        click(ResourceIdsOne.idOnlineIcon);
        ListView menu = ActivityMain.getInstance().findViewById(R.id.menu_list);
        // Matches the first item whose text contains the entry, so the entry must not also be part
        // of an earlier item's text.
        shadowOf(menu).clickFirstItemContainingText(entry);
    }

    static void click(int viewId) {
        View view = ActivityMain.getInstance().findViewById(viewId);
        assertNotNull("view " + viewId, view);
        // performClick works on hidden views too; isShown also needs every ancestor visible, so
        // this asserts that a user could really tap the view.
        assertTrue("shown: " + view.getResources().getResourceEntryName(viewId), view.isShown());
        view.performClick();
    }
}
