package app.ui.panels;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;
import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The driver's car: chosen from the server's list, and its status as the server sets it. */
@RunWith(RobolectricTestRunner.class)
public class CarListPanelTest {

    /** The server asks for a car; the list shows the driver's cars and the one tapped is sent back. */
    @Test
    public void driverPicksACarTheServerAskedFor() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // With car_id at 0, the stored id checked after the tap can only come from the choice.
            VarApplication.settings.putString("car_id", "0");
            device.dispatch.emit("need_car_select");
            device.idle(500);
            assertTrue(view(ResourceIdsOne.idFrame).isShown());
            ListView list = (ListView) view(ResourceIdsOne.idList);
            assertEquals("Lada Vesta A123BC", ((TextView) list.getAdapter().getView(0, null, list)
                    .findViewById(android.R.id.text1)).getText().toString());
            shadowOf(list).performItemClick(0);
            device.idle(300);
            // The tapped row's car id goes back as a number, not as the string the settings hold.
            assertEquals(7, ((Number) device.dispatch.awaitEvent("driver_set_car", 5000).args.get(0)).intValue());
            // The choice is stored locally too, number plate included.
            assertEquals("7", VarApplication.settings.getString("car_id", ""));
            assertEquals("A123BC", VarApplication.settings.getString("carnr", ""));
        } finally {
            device.stop();
        }
    }

    /**
     * driver_car_status: at home (3) the title says so and the parking button is gone; free (1)
     * brings it back; a penalty (park below 0, status 4) shows the error and cuts the socket.
     */
    @Test
    public void carStatusFromTheServerShowsAndBlocks() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            carStatus(device, 0, 3);
            assertEquals("- Дома", text(ResourceIdsOne.titleText).trim());
            assertFalse(view(ViewIds.btn_parking).isShown());
            carStatus(device, 0, 1);
            assertEquals("- Свободен", text(ResourceIdsOne.titleText).trim());
            assertTrue(view(ViewIds.btn_parking).isShown());
            assertFalse(view(ViewIds.statusBanner).isShown());
            // A park below 0 with status 4 is the penalty case.
            carStatus(device, -1, 4);
            assertTrue(view(ViewIds.statusBanner).isShown());
            // The socket is cut asynchronously, so this polls for up to 5 s (50 × 100 ms).
            for (int i = 0; i < 50 && device.dispatch.driverCount() > 0; i++) device.idle(100);
            assertEquals(0, device.dispatch.driverCount());
        } finally {
            device.stop();
        }
    }

    private static void carStatus(Device device, int park, int status) throws Exception {
        // The status goes out as JSON text, not as a JSONObject.
        device.dispatch.emit("driver_car_status", new JSONObject().put("park", park).put("park_status", status)
                .put("penalty_id", 0).put("penalty_cause_id", 0).toString());
        device.idle(500);
    }

    private static View view(int id) {
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
