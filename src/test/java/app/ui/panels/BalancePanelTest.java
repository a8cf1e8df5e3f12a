package app.ui.panels;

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
     * The server pushes the balance over the socket and the open balance panel shows it; at or
     * below the company's minimum (when it wants the warning) the banner asks to top up.
     */
    @Test
    public void pushedBalanceIsShownAndALowOneWarned() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            VarApplication.settings.putString("cost_order_minus_balance_msg", "1");
            VarApplication.settings.putString("cost_order_minus_balance_min", "100");
            device.dispatch.put("balance_list", new JSONObject().put("balance", new JSONArray()));
            SignedInDriver.menu("Баланс");
            device.dispatch.emit("balance", new JSONObject().put("client_id", "3").put("balance", "120.5"));
            device.idle(500);
            assertEquals("Баланс: 120,5 руб", text(ResourceIdsOne.balanceLabel).replace('.', ','));
            assertFalse(ActivityMain.getInstance().findViewById(ViewIds.statusBanner).isShown());

            device.dispatch.emit("balance", new JSONObject().put("client_id", "3").put("balance", "99.5"));
            device.idle(500);
            assertEquals("Баланс: 99,5 руб", text(ResourceIdsOne.balanceLabel).replace('.', ','));
            assertTrue(ActivityMain.getInstance().findViewById(ViewIds.statusBanner).isShown());
            assertEquals("На Вашем счету 99.5 руб\nПожалуйста, пополните свой счет", text(ViewIds.statusSubtitle));
        } finally {
            device.stop();
        }
    }

    private static String text(int id) {
        return ((TextView) ActivityMain.getInstance().findViewById(id)).getText().toString();
    }
}
