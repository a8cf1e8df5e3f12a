package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import elletra.taxidriver.main.VarApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings (mainsettings.db): written values survive a reload of the cache from the table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingDataSourceTest {

    @Test
    public void valuesAreReadBackAfterReload() {
        VarApplication.cachedObjects.clear();
        SettingDataSource settings = new SettingDataSource(RuntimeEnvironment.getApplication());
        settings.open();
        settings.setString("host", "example.org");
        settings.putInt("port", 8443);
        assertEquals(7, settings.getInt("radius", 7));

        VarApplication.cachedObjects.clear();
        settings.loadAll2();
        assertEquals("example.org", settings.getString("host", ""));
        assertEquals(8443, settings.getInt("port", 0));
        assertEquals(7, settings.getInt("radius", 0));
    }

    @Test
    public void booleansReadOneAndTrue() {
        VarApplication.cachedObjects.clear();
        SettingDataSource settings = new SettingDataSource(RuntimeEnvironment.getApplication());
        settings.open();
        settings.putString("debug_screen", "1");
        settings.putBoolean("switch_map", true);
        settings.putString("switch_alerts", "0");
        assertTrue(settings.getBoolean("debug_screen", false));
        assertTrue(settings.getBoolean("switch_map", false));
        assertFalse(settings.getBoolean("switch_alerts", true));
    }
}
