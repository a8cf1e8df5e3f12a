/*
 * Checks how SettingDataSource reads stored text as a boolean: "1" and a value written by
 * putBoolean(true) both read as true, and "0" reads as false.
 */
package app.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import elletra.taxidriver.main.VarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings (mainsettings.db): how stored text reads as a boolean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingDataSourceTest {

    @Test
    public void booleansReadOneAndTrue() {
        // cachedObjects is shared static state, so it is cleared first to keep values from another
        // test out of these reads.
        VarApplication.cachedObjects.clear();
        SettingDataSource settings = new SettingDataSource(RuntimeEnvironment.getApplication());
        settings.open();
        settings.putString("debug_screen", "1");
        settings.putBoolean("switch_map", true);
        settings.putString("switch_alerts", "0");
        assertTrue(settings.getBoolean("debug_screen", false));
        assertTrue(settings.getBoolean("switch_map", false));
        // The default passed is true, so a false result can only come from the stored "0".
        assertFalse(settings.getBoolean("switch_alerts", true));
    }
}
