/*
 * Runs the signed-in app against the stub dispatch server to check the balance panel. The
 * balance_list reply fills the payment history. Each pushed balance event then updates the label
 * and shows or hides the top-up banner, against the minimum held in settings.
 */
package app.ui.panels;

import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import resources.ViewIds;
import stubs.Device;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BalancePanelTest {

    /**
     * The balance panel lists the server's payments; the server pushes the balance over the socket
     * and the open panel shows it; at or below the company's minimum (when it wants the warning) the banner asks to top up.
     */
    @Test
    public void pushedBalanceIsShownAndALowOneWarned() throws Exception {
        // launch returns the Device whose dispatch stub answers requests and emits socket events;
        // stop in the finally block runs even when an assertion fails.
        Device device = SignedInDriver.launch(true);
        try {
            // "1" turns the low-balance warning on and "100" sets the minimum, so 120.5 stays
            // silent and 99.5 raises the banner.
            VarApplication.settings.putString("cost_order_minus_balance_msg", "1");
            VarApplication.settings.putString("cost_order_minus_balance_min", "100");
            // The reply is registered before the panel opens, so the panel's request finds it. The
            // one payment's plus of 100 is what its row shows.
            device.dispatch.put("balance_list", new JSONObject().put("balance", new JSONArray().put(new JSONObject().put("id", 2)
                    .put("order_id", "0").put("car_id", "7").put("plus", "100").put("minus", "0").put("before", "0").put("after", "150.5")
                    .put("datetime", "2024-05-01 10:00:00").put("comment", ""))));
            SignedInDriver.menu("Баланс");
            device.idle(300);
            ListView list = ActivityMain.getInstance().findViewById(ResourceIdsOne.balanceList);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("+100 руб", list.getAdapter().getItem(0).toString());
            device.dispatch.emit("balance", new JSONObject().put("client_id", "3").put("balance", "120.5"));
            device.idle(500);
            // Dots are turned into commas before comparing, so the check holds whichever decimal
            // separator the label uses.
            assertEquals("Баланс: 120,5 руб", text(ResourceIdsOne.balanceLabel).replace('.', ','));
            assertFalse(ActivityMain.getInstance().findViewById(ViewIds.statusBanner).isShown());

            device.dispatch.emit("balance", new JSONObject().put("client_id", "3").put("balance", "99.5"));
            device.idle(500);
            assertEquals("Баланс: 99,5 руб", text(ResourceIdsOne.balanceLabel).replace('.', ','));
            assertTrue(ActivityMain.getInstance().findViewById(ViewIds.statusBanner).isShown());
            // The banner keeps the figure as the server sent it, with a dot.
            assertEquals("На Вашем счету 99.5 руб\nПожалуйста, пополните свой счет", text(ViewIds.statusSubtitle));
        } finally {
            device.stop();
        }
    }

    private static String text(int id) {
        return ((TextView) ActivityMain.getInstance().findViewById(id)).getText().toString();
    }
}
