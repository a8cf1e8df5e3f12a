package app.ui.panels;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import resources.ViewIds;
import stubs.Device;
import stubs.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Car 7 is the driver's own throughout these tests. Its queue row carries c "12", p "34" and 3
 * offers.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingQueueTest {

    /**
     * The driver opens the parkings, picks "Center" and sends "ready"; the server queues the car
     * second and the title, the parking's row, its queue list (the driver's own car marked) and the
     * menu show the position; the driver can leave the queue from the list. jparks finds the car
     * by id in any parking: in queue "1" the driver is free; without the car, or with a payload
     * that is no JSON object, the driver is home.
     */
    @Test
    public void driverJoinsAParkingQueueAndSeesThePosition() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            SignedInDriver.gpsFix(device, 55.02, 37.08);
            SignedInDriver.click(ViewIds.btn_parking);
            ListView parkings = ActivityMain.getInstance().findViewById(R.id.idParkList);
            // Row 0 is Center, parking 12, which is the id "ready" sends.
            View row = parkings.getAdapter().getView(0, null, parkings);
            assertEquals("Center", text(row, ViewIds.idRouteText));
            row.findViewById(ViewIds.idRouteText).performClick();
            device.idle(300);
            SignedInDriver.click(R.id.idSendButton);
            DispatchServer.SocketEvent ready = device.dispatch.awaitEvent("driver_park_ready", 5000);
            assertNotNull(ready);
            assertEquals(12, ((Number) ready.args.get(0)).intValue());

            // Car 9 is ahead of car 7, so the driver is second.
            device.dispatch.emit("jparks", queue("12", 9, 7).toString());
            device.idle(500);
            // "2-й" is the queue position, and "- 3" is car 7's "t".
            assertEquals(" Center 2-й - 3", text(ActivityMain.getInstance().getWindow().getDecorView(), ResourceIdsOne.titleText));
            SignedInDriver.click(ViewIds.btn_parking);
            View parking = parkings.getAdapter().getView(0, null, parkings);
            LinearLayout cars = parking.findViewById(ViewIds.idTagContainer);
            // One tag per queued car. Tag 1 is the driver's own car, showing its p "34".
            assertEquals(2, cars.getChildCount());
            assertEquals("34", ((TextView) cars.getChildAt(1)).getText().toString());
            parking.findViewById(ViewIds.idRouteText).performClick();
            device.idle(300);
            ListView queue = ActivityMain.getInstance().findViewById(R.id.idQueueList);
            assertEquals(2, queue.getAdapter().getCount());
            // Each item reads "position: c-p (t)", and the driver's own row gets "- Вы".
            assertEquals("1: 19-29 (0)", queue.getAdapter().getItem(0));
            assertEquals("2: 12-34 (3) - Вы", queue.getAdapter().getItem(1));
            // The send button is hidden once the driver is queued.
            assertEquals(View.GONE, ActivityMain.getInstance().findViewById(R.id.idSendButton).getVisibility());
            SignedInDriver.click(R.id.idClearButton);
            DispatchServer.SocketEvent busy = device.dispatch.awaitEvent("driver_park_busy", 5000);
            assertNotNull(busy);
            // Leaving the queue sends driver_park_busy with 0.
            assertEquals(0, ((Number) busy.args.get(0)).intValue());
            SignedInDriver.click(ResourceIdsOne.idOnlineIcon);
            assertEquals("Вы 2-й ", text(ActivityMain.getInstance().getWindow().getDecorView(), R.id.menu_status));

            // A payload that is not a JSON object leaves the driver home.
            device.dispatch.emit("jparks", "no queues");
            device.idle(300);
            assertEquals("Вы дома", VarApplication.getStatusLabel().toString());
            // Car 7 in queue "1" makes the driver free, whatever other parkings hold.
            device.dispatch.emit("jparks", new JSONObject().put("12", new JSONArray().put(row(9))).put("1", new JSONArray().put(row(7))).toString());
            device.idle(300);
            assertEquals("Вы свободны", VarApplication.getStatusLabel().toString());
            // Car 7 is missing from every queue, so the driver is home again.
            device.dispatch.emit("jparks", queue("12", 9).toString());
            device.idle(300);
            assertEquals("Вы дома", VarApplication.getStatusLabel().toString());
        } finally {
            device.stop();
        }
    }

    /**
     * A queued driver (company allows coffee breaks) takes a break and comes back with the bar's
     * buttons, then leaves the queue after confirming; the server hears each step.
     */
    @Test
    public void queuedDriverTakesABreakAndLeaves() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // Set before the jparks event so the queued bar offers the coffee button.
            VarApplication.settings.putInt("park_queue_coffe", 1);
            device.dispatch.emit("jparks", queue("12", 9, 7).toString());
            device.idle(300);
            SignedInDriver.click(ViewIds.btn_queue_coffee);
            assertNotNull(device.dispatch.awaitEvent("driver_park_coffe", 5000));
            // The server's status for parking 12 replaces the coffee button with the bar's return
            // button.
            device.dispatch.emit("driver_car_status", new JSONObject().put("park", 12).put("park_status", 2)
                    .put("penalty_id", 0).put("penalty_cause_id", 0).toString());
            device.idle(300);
            assertEquals(View.GONE, ActivityMain.getInstance().findViewById(ViewIds.btn_queue_coffee).getVisibility());
            SignedInDriver.click(ViewIds.btn_secondary);
            assertNotNull(device.dispatch.awaitEvent("driver_park_uncoffe", 5000));

            SignedInDriver.click(ViewIds.btn_cancel_order);
            // Leaving the queue needs the dialog's yes before anything is sent.
            ShadowDialog.getLatestDialog().findViewById(ViewIds.btn_dialog_yes).performClick();
            DispatchServer.SocketEvent busy = device.dispatch.awaitEvent("driver_park_busy", 5000);
            assertNotNull(busy);
            assertEquals(0, ((Number) busy.args.get(0)).intValue());
        } finally {
            device.stop();
        }
    }

    /** The parking's cars in queue order; car 7 is the driver's own, with 3 offers waiting. */
    private static JSONObject queue(String parking, int... carIds) throws Exception {
        JSONArray rows = new JSONArray();
        for (int id : carIds) rows.put(row(id));
        return new JSONObject().put(parking, rows);
    }

    /**
     * Every car except 7 gets c "1"+id, p "2"+id and no offers.
     */
    private static JSONObject row(int id) throws Exception {
        return new JSONObject().put("i", id).put("t", id == 7 ? "3" : "0").put("s", "1")
                .put("c", id == 7 ? "12" : "1" + id).put("p", id == 7 ? "34" : "2" + id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
