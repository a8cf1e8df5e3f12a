/*
 * Robolectric tests open the settings panel in ActivityMain for a signed-in driver, flip switches
 * and move the radius seek bar, then close the panel. After closing they check what landed in
 * VarApplication.settings, the map panel and overlay, and the driver_radius events the dispatch
 * server recorded. The helper key maps a switch's resource entry name to the settings key it must
 * write. The helper stored reads that key back: an int for radius_on, and a "true"/"false" string
 * for every other key.
 */
package app.ui.panels;

import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;
import stubs.DispatchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest {

    /** The driver turns the map off and picks a search radius; closing the settings applies both, the radius reaching the server. */
    @Test
    public void settingsAreStoredAndAppliedOnClose() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // The company lets the driver pick a radius of 100..3000 m (server config).
            VarApplication.settings.putInt("select_driver_radius", 1);
            VarApplication.settings.putInt("radius_min_distance", 100);
            VarApplication.settings.putInt("radius_max_distance", 3000);
            // radius_on starts at 0, so the single click on switch_radius below turns it on, and
            // the radius layout must then appear.
            VarApplication.settings.putInt("radius_on", 0);
            SignedInDriver.menu("Настройки");
            assertEquals(View.VISIBLE, view(R.id.settings_panel).getVisibility());
            // "12-34" joins car 7's ch 12 and poz 34 from SignedInDriver's reference data.
            assertEquals("12-34", ((TextView) view(R.id.text_location)).getText().toString());
            view(R.id.switch_map).performClick();
            view(R.id.switch_radius).performClick();
            assertEquals(View.VISIBLE, view(R.id.radius_layout).getVisibility());
            ((SeekBar) view(R.id.radius_seek_bar)).setProgress(1500);
            SignedInDriver.click(R.id.settings_close);
            device.idle(300);

            // The default is true, so a missing key fails here; only a stored false passes.
            assertFalse(VarApplication.settings.getBoolean("switch_map", true));
            assertFalse(ActivityMain.mapController.isPanelVisible());
            assertEquals(View.GONE, view(R.id.f_map_overlay).getVisibility());
            DispatchServer.SocketEvent radius = null;
            // Keeps the last recorded driver_radius event, so the checks see the most recently
            // sent value rather than any earlier one.
            for (DispatchServer.SocketEvent event : device.dispatch.events("driver_radius")) radius = event;
            assertNotNull(radius);
            // Argument 0 carries the radius_on flag and argument 1 the chosen radius.
            assertEquals(1, ((Number) radius.args.get(0)).intValue());
            assertEquals(1500, ((Number) radius.args.get(1)).intValue());
        } finally {
            device.stop();
        }
    }

    /**
     * A switch writes the key its readers use: the id's name, "tax_..." for the taximeter
     * switches, "widget_show_..." for the widget's counters, radius_on (1/0) for the radius; and the
     * reopened panel shows each switch as stored, the options under a stored-off switch hidden.
     */
    @Test
    public void switchesWriteTheKeysTheirReadersUse() throws Exception {
        // Launches without connecting, so no socket or driver_joined is awaited.
        Device device = SignedInDriver.launch(false);
        try {
            VarApplication.settings.putInt("select_driver_radius", 1);
            // Stored before the panel opens, so the options under the taximeter float switch must
            // start hidden.
            VarApplication.settings.putString("tax_show_float", "false");
            SignedInDriver.menu("Настройки");
            assertEquals(View.GONE, view(R.id.float_layout_2).getVisibility());
            assertEquals(View.GONE, view(R.id.chat_layout).getVisibility());
            // One switch per branch of key: plain name, "tax_" prefix, "widget_show_" prefix and
            // radius_on.
            int[] ids = {R.id.switch_sound, R.id.switch_tax_hide, R.id.switch_show_speed, R.id.switch_radius};
            for (int id : ids) {
                Switch s = (Switch) view(id);
                s.performClick();
                // The key is the failure message; the value must be written at the click, before
                // the panel closes.
                assertEquals(key(s), s.isChecked(), stored(s));
            }
            SignedInDriver.click(R.id.settings_close);
            device.idle(300);
            // Reopening makes the panel read every switch back from settings.
            SignedInDriver.menu("Настройки");
            for (int id : ids) assertEquals(key((Switch) view(id)), stored((Switch) view(id)), ((Switch) view(id)).isChecked());
        } finally {
            device.stop();
        }
    }

    /**
     * For example, "switch_tax_hide" gives "tax_hide" and "switch_show_time_total" gives
     * "widget_show_time_total". Only speed, distance and "time_" names get the widget prefix;
     * "switch_sound" comes back unchanged.
     */
    private static String key(Switch s) {
        String name = s.getResources().getResourceEntryName(s.getId());
        if (name.equals("switch_radius")) return "radius_on";
        if (name.startsWith("switch_tax_")) return name.substring("switch_".length());
        if (name.matches("switch_show_(speed|distance|time_.*)")) return "widget_" + name.substring("switch_".length());
        return name;
    }

    private static boolean stored(Switch s) {
        String key = key(s);
        // The default of -1 makes an unset key read as off.
        if (key.equals("radius_on")) return VarApplication.settings.getInt(key, -1) == 1;
        // The "unset" default makes a missing key fail the check below, which accepts only "true"
        // or "false".
        String value = VarApplication.settings.getString(key, "unset");
        assertTrue(key + " = " + value, value.equals("true") || value.equals("false"));
        return Boolean.parseBoolean(value);
    }

    private static View view(int id) {
        return ActivityMain.getInstance().getWindow().getDecorView().findViewById(id);
    }
}
