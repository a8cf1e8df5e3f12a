/*
 * Tests of app start and sign-in, run under Robolectric against a Device stub that holds a
 * dispatch server and a detect server. Each test registers its canned answers with put or setError
 * before the activity is built, then drives the views, lets the app run with idle, and checks
 * settings, databases, view visibility and the calls and socket events the stubs recorded. The two
 * sign-in tests share the parking, zone and driver answers built by serveReferenceData. Every test
 * stops the device in a finally block, even when an assertion fails.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.model.OrderItem;
import app.model.OrderRecord;

import elletra.taxidriver.main.VarApplication;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import resources.ViewIds;

import stubs.ApiCall;
import stubs.Device;
import stubs.DispatchServer;

import static org.junit.Assert.*;

/** The app starts (Application, ActivityMain, NotificationService) and the driver signs in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * A signed-in driver: the databases and settings exist, every panel is hidden, the
     * service starts, its start loads the reference data from the dispatch server into the
     * databases, and the socket joins with the driver's client key.
     */
    @Test
    public void startsSignedInAndLoadsReferenceData() throws Exception {
        // The stored client key ck1 is the value later expected as the first argument of
        // driver_join.
        Device device = new Device().signedIn("ck1");
        try {
            // The driver's config names the dispatch stub's own port as udp_port, so the socket
            // join is awaited on that same stub.
            serveReferenceData(device.dispatch, device.dispatch.port());
            // setup() takes the activity through create, start and resume.
            device.activity = Robolectric.buildActivity(ActivityMain.class).setup();
            List<String> databases = Arrays.asList(RuntimeEnvironment.getApplication().databaseList());
            // containsAll lets the app create extra databases; the failure message lists the ones
            // that actually exist.
            assertTrue(databases.toString(), databases.containsAll(Arrays.asList("mainsettings.db", "parks.db", "zones.db",
                    "track.db", "tarif.db", "tarif_list.db", "tarif_add.db", "balance.db", "objects.db")));
            assertEquals("true", VarApplication.settings.getString("socket_io", ""));
            // The first child of the content frame is the layout root. Its child 0 is the main
            // view and every later child is an overlay panel, which may be either INVISIBLE or
            // GONE.
            ViewGroup screen = (ViewGroup) ((ViewGroup) device.activity.get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(View.VISIBLE, screen.getChildAt(0).getVisibility());
            for (int i = 1; i < screen.getChildCount(); i++) {
                assertNotEquals("overlay panel " + i, View.VISIBLE, screen.getChildAt(i).getVisibility());
            }

            // Half a second of app time for the service to start before it is checked.
            device.idle(500);
            assertNotNull("service started", device.service);
            DispatchServer.SocketEvent join = device.dispatch.awaitEvent("driver_join", 15000);
            assertNotNull("driver_join", join);
            assertEquals("ck1", join.args.get(0));
            // Each list has one entry (parking "Central", zone "Airport"), so index 0 is the only
            // row.
            assertEquals("Central", ((OrderItem) VarApplication.parkSource.getList().get(0)).getName());
            assertEquals("Airport", ((OrderRecord) VarApplication.zoneSource.getList().get(0)).getName());
            assertEquals("Ivan", VarApplication.settings.getString("name", ""));
        } finally {
            device.stop();
        }
    }

    /**
     * Login: the driver code goes to the detect service; its server is stored, the driver signs in
     * there with the server's driver client key, gets a key of his own, and the service joins
     * the socket with it.
     */
    @Test
    public void signsInWithDriverCode() throws Exception {
        Device device = new Device();
        try {
            // Empties the stored server settings before launch; the test then expects the login
            // panel and no running service.
            for (String key : new String[] {"host", "port", "udp_port", "key"}) VarApplication.settings.setString(key, "");
            // The detect answer points at localhost and the dispatch stub's port, so the app
            // reaches the dispatch stub only through this answer. Its driver_client_key "dck" is
            // the key the login call must carry.
            device.detect.put("detect_server_by_driver_code", new JSONObject().put("servers", new JSONArray().put(new JSONObject()
                    .put("city_gid", "1").put("city_id", "7").put("city_name", "Town").put("taxi_name", "Taxi")
                    .put("currency", "EUR").put("phone_prefix", "+1").put("tile_server", "").put("la", "50.1")
                    .put("lo", "30.2").put("zoom", "12").put("host", "localhost").put("port", device.dispatch.port())
                    .put("mob_port", "0").put("key", "key").put("driver_client_key", "dck"))));
            // The id "42" and client_key "ck2" come back below as the stored client_id and as the
            // key the socket joins with.
            device.dispatch.put("login", new JSONObject().put("login", new JSONObject().put("id", "42").put("client_key", "ck2")));
            serveReferenceData(device.dispatch, device.dispatch.port());
            ActivityMain activity = device.launch();
            assertNull(device.service);
            assertEquals(View.VISIBLE, activity.findViewById(ViewIds.loginPanel).getVisibility());

            ((EditText) activity.findViewById(ViewIds.loginCodeInput)).setText("12345678");
            activity.findViewById(ViewIds.loginSubmitButton).performClick();
            // One second of app time for the detect call, the login call and the service start to
            // complete.
            device.idle(1000);
            assertEquals("12345678", device.detect.calls("detect_server_by_driver_code").get(0).form().get("driver_code"));
            ApiCall login = device.dispatch.calls("login").get(0);
            assertTrue(login.signatureOk);
            // The login is keyed with the server's driver client key ("dck"), not with a key of
            // the driver's own, which does not exist yet.
            assertEquals("dck", login.pathPairs.get("client_key"));
            assertEquals(String.valueOf(device.dispatch.port()), VarApplication.settings.getString("port", ""));
            assertEquals("Taxi", VarApplication.settings.getString("taxi_name", ""));
            assertEquals(1, VarApplication.settings.getInt("registered", 0));
            assertEquals(1, VarApplication.settings.getInt("authorized", 0));
            assertEquals("42", VarApplication.settings.getString("client_id", ""));
            assertNotEquals(View.VISIBLE, activity.findViewById(ViewIds.loginPanel).getVisibility());
            assertNotNull("service started", device.service);
            DispatchServer.SocketEvent join = device.dispatch.awaitEvent("driver_join", 15000);
            assertNotNull("driver_join", join);
            assertEquals("ck2", join.args.get(0));
        } finally {
            device.stop();
        }
    }

    /** A driver code the detect service refuses: its message shows and the login is back at the code step. */
    @Test
    public void aRefusedDriverCodeShowsTheErrorAndAsksForTheCodeAgain() throws Exception {
        Device device = new Device();
        try {
            // Error code 2 with a message; that exact text is expected in the status banner's
            // subtitle.
            device.detect.setError("detect_server_by_driver_code", 2, "Код водителя не найден");
            ActivityMain activity = device.launch();
            ((EditText) activity.findViewById(ViewIds.loginCodeInput)).setText("12345678");
            activity.findViewById(ViewIds.loginSubmitButton).performClick();
            device.idle(500);
            // isShown is true only if the view and all of its ancestors are visible.
            assertTrue(activity.findViewById(ViewIds.statusBanner).isShown());
            assertEquals("Код водителя не найден", ((TextView) activity.findViewById(ViewIds.statusSubtitle)).getText().toString());
            // The title "Авторизация" together with the shown code input and submit button marks
            // the code step.
            assertEquals("Авторизация", ((TextView) activity.findViewById(ViewIds.loginTitle)).getText().toString());
            assertTrue(activity.findViewById(ViewIds.loginCodeInput).isShown());
            assertTrue(activity.findViewById(ViewIds.loginSubmitButton).isShown());
        } finally {
            device.stop();
        }
    }

    /** One parking, one zone and the driver (whose config names the socket port), as DccApi reads them. */
    private static void serveReferenceData(DispatchServer dispatch, int socketPort) throws Exception {
        dispatch.put("parkings_get", new JSONObject().put("parkings", new JSONArray().put(place("Central"))));
        dispatch.put("zones_get", new JSONObject().put("zones", new JSONArray().put(place("Airport").put("add_summ", "50"))));
        JSONObject driver = new JSONObject().put("driverID", "5").put("config", new JSONObject().put("udp_port", String.valueOf(socketPort)));
        for (String key : new String[] {"name", "nickname", "email", "balance", "rate", "city_id", "last_car_id", "last_order_date",
                "last_order_id", "birthday", "card", "version_tarifs", "email_confirmed", "vip", "nosms", "blacklist"}) {
            // Every scalar field is the string "0" except name, which is "Ivan" so the first test
            // can read it back from the settings.
            driver.put(key, key.equals("name") ? "Ivan" : "0");
        }
        // The list fields are empty arrays rather than absent.
        for (String list : new String[] {"actions_list", "penalty_list", "cause_list", "cars", "cities"}) driver.put(list, new JSONArray());
        dispatch.put("driver_get", new JSONObject().put("driver", driver));
    }

    /**
     * A shared area row (id 1, city 7) with an empty polygon; the zone adds add_summ on top of it.
     */
    private static JSONObject place(String name) throws Exception {
        return new JSONObject().put("id", 1).put("owner", 0).put("position", 1).put("name", name).put("gpscheck", 0)
                .put("area_sektor", "[]").put("city_id", 7).put("color", "ff0000");
    }
}
