/*
 * Reaches the debug panels the way a driver would: launch a signed-in driver on a stub device,
 * turn debug_screen on, open the status screen with the left button and follow a link, then read
 * the panel's text. Each test stops the device in a finally block, so a failed assertion does not
 * leave it running.
 */
package app.ui.panels;

import android.view.View;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;
import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The debug panels, reached through the status screen (left icon) of a car with debugging on. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    @Test
    public void settingsDumpShowsTheStoredSettings() throws Exception {
        Device device = SignedInDriver.launch(false);
        try {
            VarApplication.settings.putInt("debug_screen", 1);
            SignedInDriver.click(ResourceIdsOne.idButtonLeft);
            SignedInDriver.click(ViewIds.statusDumpLink);
            assertEquals(View.VISIBLE, view(R.id.debug_frame).getVisibility());
            String dump = text(R.id.debug_info);
            // Passing the dump as the message puts the whole text into a failure report; lines end
            // in CRLF and stored settings appear as ". key = value".
            assertTrue(dump, dump.startsWith("Selected Order: NULL\r\nCurrent Order: NULL\r\n"));
            assertTrue(dump, dump.contains(". car_id = 7\r\n"));
            assertTrue(dump, dump.contains(". carnr = A123BC\r\n"));
        } finally {
            device.stop();
        }
    }

    /** The database panel counts the queued orders the server sent and lists them; its reset empties the queue. */
    @Test
    public void databasePanelListsQueuedOrdersAndResetsThem() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            VarApplication.settings.putInt("debug_screen", 1);
            // One order, id 103 with status 'search', arrives on the socket; the idle lets the app
            // take it in before the panel is opened.
            device.dispatch.emit("driver_jorder", new JSONObject("{id:103,status_id:3,pr:0,status:'search',adres:'Lenina 103',"
                    + "cost:'150',la:'55.75',lo:'37.61',createtime:'2024-05-01 10:00:00',jtariff:'1'}"));
            device.idle(500);
            SignedInDriver.click(ResourceIdsOne.idButtonLeft);
            SignedInDriver.click(ViewIds.statusResetLink);
            assertEquals(View.VISIBLE, view(ViewIds.debugPanel).getVisibility());
            String info = text(ViewIds.debugInfo);
            // The count and the list line "103: search" both come from that one emitted order.
            assertTrue(info, info.contains("DB очередь заказов: 1\r\n"));
            assertTrue(info, info.contains("Заказы в очереди: 1\r\n103: search\r\n"));

            // After the reset the panel is opened again through the same path, and both counts
            // must then read 0.
            SignedInDriver.click(ViewIds.debugReset);
            SignedInDriver.click(ResourceIdsOne.idButtonLeft);
            SignedInDriver.click(ViewIds.statusResetLink);
            info = text(ViewIds.debugInfo);
            assertTrue(info, info.contains("DB очередь заказов: 0\r\n"));
            assertTrue(info, info.contains("Заказы в очереди: 0\r\n"));
        } finally {
            device.stop();
        }
    }

    private static View view(int id) {
        // Searches the whole window of the main activity, so any view on screen can be found by
        // its id.
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
