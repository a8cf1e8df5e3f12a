package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import app.model.FareInfo;
import app.model.RouteInfo;
import app.model.TariffInfo;

import elletra.taxidriver.main.VarApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tariffs (tarif_list, tarif, tarif_add) as tarifs_get stores and initMyTariffs reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TariffDaoTest {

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
        assertEquals("Economy", list.getByTid(7).getDescription());
        assertNull(list.getByTid(9));
        assertEquals("Comfort", ((TariffInfo) list.getAll().get(0)).getDescription());
    }

    @Test
    public void costRowsGetPaidAdditions() {
        Context context = RuntimeEnvironment.getApplication();
        TarifDao costs = new TarifDao(context);
        costs.open();
        FareInfo fare = new FareInfo();
        fare.setMinutes(11);
        fare.setKilometers(7);
        fare.setBoardingPrice(100);
        costs.add(fare);
        TarifAddDao additions = new TarifAddDao(context);
        additions.open();
        RouteInfo night = new RouteInfo();
        night.setPassengers(1);
        night.setDurationMinutes(7);
        night.setStartAddress("22:00");
        night.setEndAddress("06:00");
        night.setStopCount(20);
        additions.add(night);

        VarApplication.tariffNodes = additions.getAll();
        assertEquals("22:00", ((RouteInfo) VarApplication.tariffNodes.get(0)).getStartAddress());
        assertEquals(100, ((FareInfo) costs.getAllByTariff(7).get(0)).getBoardingPrice(), 0.001);
        ((RouteInfo) VarApplication.tariffNodes.get(0)).setPaid(true);
        List rows = costs.getAllByTariff(7);
        assertEquals(120, ((FareInfo) rows.get(0)).getBoardingPrice(), 0.001);
        assertEquals(100, costs.getTarif("11").getBoardingPrice(), 0.001);
        assertNull(costs.getTarif("0"));
        VarApplication.tariffNodes = null;
    }
}
