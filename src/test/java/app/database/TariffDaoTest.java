/*
 * Checks TarifListDao. Adding a tariff whose server id is already stored returns null, getByTid
 * finds a tariff by that id or returns null, and getAll lists tariffs in position order.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.model.TariffInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tariff list (tarif_list) as tarifs_get stores it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TariffDaoTest {

    /**
     * The id goes into both setUpdatedAt and setNightSurcharge, the name into setDescription and
     * the position into setTariffType.
     */
    private static TariffInfo tariff(int id, String name, int position) {
        TariffInfo t = new TariffInfo();
        t.setUpdatedAt(id);
        t.setNightSurcharge(id);
        t.setDescription(name);
        t.setTariffType(position);
        return t;
    }

    @Test
    public void tariffListIsFoundByServerIdInPositionOrder() {
        TarifListDao list = new TarifListDao(RuntimeEnvironment.getApplication());
        list.open();
        list.add(tariff(7, "Economy", 2));
        list.add(tariff(8, "Comfort", 1));
        // A second add with id 8 returns null instead of storing a duplicate.
        assertNull(list.add(tariff(8, "Comfort", 1)));
        assertEquals("Economy", list.getByTid(7).getDescription());
        assertNull(list.getByTid(9));
        // Comfort's position 1 is below Economy's 2, so Comfort is listed first.
        assertEquals("Comfort", ((TariffInfo) list.getAll().get(0)).getDescription());
    }
}
