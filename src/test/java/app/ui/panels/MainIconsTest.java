/*
 * Checks the main screen's icon row for a signed-in driver on a stub device. Each test launches,
 * taps through tap, which clicks and then idles so the app finishes what the click started, and
 * then checks toasts, dialogs, panels and the events the stubbed socket received. Positions come
 * from SignedInDriver.gpsFix and, in the GPS test, from Robolectric's shadow location manager.
 * Tests that need "no fix yet" first clear NotificationService's static current and last location.
 * The device is stopped in a finally block in every test.
 */
package app.ui.panels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import resources.ViewIds;
import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The icon row of the main screen: marker, accident, SOS, exit, the left/right buttons and the status icon. */
@RunWith(RobolectricTestRunner.class)
public class MainIconsTest {

    /** The marker asks how long to show it and a note; the point goes on the map and to the server. */
    @Test
    public void markerWithANoteGoesOnTheMapAndToTheServer() throws Exception {
        // Both static positions are cleared so the fix set below is the only one the app has.
        NotificationService.currentLocation = NotificationService.lastLocation = null;
        Device device = SignedInDriver.launch(true);
        try {
            // clusterItems is static; clearing it makes the count of 1 at the end count only this
            // marker.
            MapHolder.clusterItems.clear();
            SignedInDriver.gpsFix(device, 55.05, 37.08);
            tap(device, ResourceIdsOne.idMarkerButton);
            // Item 1 of the first dialog picks how long the marker stays; the payload below
            // expects a timeout of 20 for it.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) note.findViewById(ResourceIdsOne.idMarkerNote)).setText("Яма \"тут\"");
            note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            device.idle(300);
            // The event's first argument is a JSON string; parsing and serialising it again lets
            // it be compared with the expected title, type 0 and timeout 20.
            assertEquals(new JSONObject().put("title", "Яма \"тут\"").put("type", 0).put("timeout", 20).toString(),
                    new JSONObject((String) device.dispatch.awaitEvent("driver_new_poi", 5000).args.get(0)).toString());
            assertEquals(1, MapHolder.clusterItems.size());
        } finally {
            device.stop();
        }
    }

    /**
     * Without a GPS fix the accident and SOS icons only say so; with one, the accident point goes
     * at once and SOS, once confirmed, sends the driver's position.
     */
    @Test
    public void accidentAndSosNeedAFixAndSosAConfirmation() throws Exception {
        NotificationService.currentLocation = NotificationService.lastLocation = null;
        Device device = SignedInDriver.launch(true);
        try {
            // Both icons are tapped without a fix: the latest toast names the missing coordinates
            // and no dialog exists, so SOS opens no confirmation before a fix.
            tap(device, ResourceIdsOne.idSosButton);
            tap(device, ResourceIdsOne.idAccidentButton);
            assertEquals("GPS координаты не определены", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            SignedInDriver.gpsFix(device, 55.05, 37.08);
            // With a fix, the accident point is sent at once, with no dialog, as type 1 and
            // timeout 60.
            tap(device, ResourceIdsOne.idAccidentButton);
            JSONObject accident = new JSONObject((String) device.dispatch.awaitEvent("driver_new_poi", 5000).args.get(0));
            assertEquals(1, accident.getInt("type"));
            assertEquals(60, accident.getInt("timeout"));
            tap(device, ResourceIdsOne.idSosButton);
            // Right after the SOS tap nothing has been sent; the event waits for the dialog's
            // positive button.
            assertTrue(device.dispatch.events("driver_sos").isEmpty());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            device.idle(300);
            // The SOS arguments are latitude and longitude as strings with six decimals, 55.05
            // becoming "55.050000".
            assertEquals(Arrays.asList("55.050000", "37.080000"), device.dispatch.awaitEvent("driver_sos", 5000).args);
        } finally {
            device.stop();
        }
    }

    /** The exit icon refuses while an order is active; otherwise it says bye to the server and stops the service. */
    @Test
    public void exitIconLeavesUnlessAnOrderIsActive() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            device.dispatch.emit("driver_jorder", order(401, 4, 0));
            // Waits up to 50 x 100 ms for the emitted order to become lastOrder before the exit
            // icon is tapped.
            for (int i = 0; i < 50 && VarApplication.lastOrder == null; i++) device.idle(100);
            tap(device, ResourceIdsOne.idMenuIcon);
            assertEquals("Сначала завершите заказ!", ShadowToast.getTextOfLatestToast());
            assertTrue(VarApplication.running);

            // Clearing lastOrder directly, without finishing the order, is enough to make the next
            // tap take the exit path.
            VarApplication.lastOrder = null;
            tap(device, ResourceIdsOne.idMenuIcon);
            assertNotNull(device.dispatch.awaitEvent("driver_bye", 5000));
            assertFalse(VarApplication.running);
            assertEquals(1, VarApplication.settings.getInt("normal_exit", 0));
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        } finally {
            // The exit set the static running flag false; it is set back even when an assertion
            // fails, so it does not carry over to other tests.
            VarApplication.running = true;
            device.stop();
        }
    }

    /** The right button opens the GPS panel: unknown position until the fix, then the fix and the satellites in it. */
    @Test
    public void rightButtonShowsTheGpsFixAndSatellites() throws Exception {
        NotificationService.currentLocation = NotificationService.lastLocation = null;
        Device device = SignedInDriver.launch(true);
        try {
            tap(device, ResourceIdsOne.idButtonRight);
            device.idle(1000);
            assertTrue(view(ViewIds.gpsPanel).isShown());
            assertEquals("GPS координаты не определены", text(ViewIds.gpsStatus));
            SignedInDriver.gpsFix(device, 55.05, 37.08);
            GnssStatus.Builder satellites = new GnssStatus.Builder();
            // Three GPS satellites, ids 1 to 3; the usedInFix argument is true only for i < 3, so
            // 2 of the 3 are in the fix, shown as "3 / 2 FIX".
            for (int i = 1; i <= 3; i++) satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, i < 3, false, 0, false, 0);
            ShadowLocationManager gps = shadowOf((LocationManager) device.service.get().getSystemService(Context.LOCATION_SERVICE));
            gps.simulateGnssStatus(satellites.build());
            device.idle(300);
            // The new location copies the last fix, changes only its latitude and gets the current
            // elapsed time, so the panel receives a fresh position.
            Location moved = new Location(NotificationService.lastLocation);
            moved.setLatitude(55.0501);
            moved.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateLocation(moved);
            device.idle(300);
            assertEquals("3 / 2 FIX", text(ViewIds.gpsSatellites));
            assertEquals("5 м", text(ViewIds.gpsAccuracy));
            // The comma is replaced because the coordinates may be formatted with a decimal comma.
            assertEquals("55.050100 / 37.080000", text(ViewIds.gpsCoordinates).replace(',', '.'));
            assertFalse(view(ViewIds.gpsStatus).isShown());
        } finally {
            device.stop();
        }
    }

    /** The left button opens the connection status, which follows the socket. */
    @Test
    public void leftButtonShowsTheConnection() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            tap(device, ResourceIdsOne.idButtonLeft);
            assertTrue(view(ViewIds.statusPanel).isShown());
            // The connection text follows the socket asynchronously, so the test polls up to 100 x
            // 100 ms for each state.
            for (int i = 0; i < 100 && !text(ViewIds.statusConnection).equals("Подключен"); i++) device.idle(100);
            assertEquals("Подключен", text(ViewIds.statusConnection));
            device.dispatch.dropDrivers();
            for (int i = 0; i < 100 && !text(ViewIds.statusConnection).equals("Отключен"); i++) device.idle(100);
            assertEquals("Отключен", text(ViewIds.statusConnection));
        } finally {
            device.stop();
        }
    }

    /** The status icon opens the driver's own orders in the offers panel; its tabs switch to the on-time ones. */
    @Test
    public void statusIconOpensMyOrdersAndTheTabsSwitch() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            device.dispatch.emit("driver_jorder", order(103, 3, 0));
            // The second order has pr 1; it is expected under the on-time tab, while order 103
            // with pr 0 is expected under "Мои".
            device.dispatch.emit("driver_jorder", order(102, 1, 1));
            for (int i = 0; i < 50 && VarApplication.ontimeOrders.isEmpty(); i++) device.idle(100);
            tap(device, ResourceIdsOne.idStatusIcon);
            assertTrue(view(ViewIds.ticketsPanel).isShown());
            assertEquals("Мои: 1", text(ViewIds.ticketsMyTab));
            assertEquals("Lenina 103", firstAddress());
            tap(device, ViewIds.ticketsScheduledTab);
            assertEquals("На время: 1", text(ViewIds.ticketsScheduledTab));
            assertEquals("Lenina 102", firstAddress());
        } finally {
            device.stop();
        }
    }

    private static JSONObject order(int id, int statusId, int pr) throws Exception {
        // Only id, status_id and pr vary; the address is "Lenina " plus the id, which lets
        // firstAddress tell the orders apart.
        return new JSONObject("{id:" + id + ",status_id:" + statusId + ",pr:" + pr + ",status:'search',adres:'Lenina " + id
                + "',cost:'150',la:'55.75',lo:'37.61',createtime:'2024-05-01 10:00:00',jtariff:'1'}");
    }

    private static String firstAddress() {
        // Requires exactly one row, then builds that row afresh through the adapter instead of
        // reading the on-screen view.
        ListView list = (ListView) view(ViewIds.ticketsList);
        assertEquals(1, list.getAdapter().getCount());
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(ViewIds.addressText)).getText().toString();
    }

    private static View view(int id) {
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Taps a view the driver sees, then lets the app run what the tap started (the socket's emits too). */
    private static void tap(Device device, int viewId) {
        SignedInDriver.click(viewId);
        device.idle(300);
    }
}
