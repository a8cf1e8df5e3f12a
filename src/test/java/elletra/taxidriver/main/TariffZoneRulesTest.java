/*
 * Checks, under Robolectric, how VarApplication picks a fare from the current GPS fix and from the
 * time of day. Each test fills the app's static sources (fare rows, parkings, priced zones,
 * additions) and places a fix in NotificationService.currentLocation with at(). It then calls a
 * VarApplication lookup and reads the shared static state that lookup leaves behind. The @Before
 * method makes tariff 7 the active tariff. The @After method puts back the location, meter state,
 * zone, parking and addition fields, so a later test in the same JVM starts without them.
 */
package elletra.taxidriver.main;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.model.FareInfo;
import app.model.OrderInfo;
import app.model.OrderItem;
import app.model.OrderRecord;
import app.model.RouteInfo;
import app.model.TariffInfo;
import app.ui.panels.TaximeterPanel;

import elletra.taxidriver.R;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the taximeter's fare rests on: GPS zones, the fare of a zone, time-of-day additions. */
@RunWith(RobolectricTestRunner.class)
public class TariffZoneRulesTest {

    /** Two parkings of city 7 side by side, and priced zones inside them (lat, lon rings). */
    static final String WEST = "[[[50.0,30.0],[50.1,30.0],[50.1,30.1],[50.0,30.1]]]";
    /**
     * EAST shares WEST's 30.1 longitude edge; the test fixes stay well away from it.
     */
    static final String EAST = "[[[50.0,30.1],[50.1,30.1],[50.1,30.2],[50.0,30.2]]]";
    /**
     * AIRPORT sits in WEST's south-west corner and STATION in EAST's north-east corner, so each
     * priced zone also lies inside a parking.
     */
    static final String AIRPORT = "[[[50.0,30.0],[50.02,30.0],[50.02,30.02],[50.0,30.02]]]";
    static final String STATION = "[[[50.08,30.18],[50.1,30.18],[50.1,30.2],[50.08,30.2]]]";

    @Before
    public void tariff7() {
        // Points the static context at Robolectric's application, so VarApplication code run by
        // the tests has one.
        VarApplication.appContext = RuntimeEnvironment.getApplication();
        TariffInfo tariff = new TariffInfo();
        // getByTid(7) below finds this tariff; the fare rows (tariff id 7) and the parkings and
        // zones (state 7) refer to the same 7.
        tariff.setUpdatedAt(7);
        tariff.setNightSurcharge(7);
        tariff.setDescription("Эконом");
        VarApplication.tariffSource.add(tariff);
        VarApplication.activeTariff = VarApplication.tariffSource.getByTid(7);
    }

    @After
    public void leaveNoRide() {
        // Static fields outlive the test instance, so each one the tests set goes back to its
        // empty value here.
        NotificationService.currentLocation = null;
        NotificationService.taxoState = 0;
        VarApplication.currentZone = null;
        VarApplication.summaryTrack = null;
        VarApplication.zoneEntries.clear();
        // Park and city ids go back to 0, the park id that assertFare uses for "no parking".
        VarApplication.gpsParkId = VarApplication.gpsCityId = 0;
        ActivityMain.orderPanel = null;
        VarApplication.tariffNodes = null;
        VarApplication.activeTimeRange = null;
    }

    /** A fix in a parking takes the parking's own fare, else the city's; outside every parking the intercity one. */
    @Test
    public void fareFollowsTheParkingCityOrIntercityOfTheFix() {
        // Three rows of tariff 7: zone type -1 (boarding 100, min speed 3), zone type 0 (50, 5)
        // and park 2's own row (70, 7).
        VarApplication.tariffCostSource.add(fare(71, -1, 100, 3));
        VarApplication.tariffCostSource.add(fare(72, 0, 50, 5));
        VarApplication.tariffCostSource.add(fare(73, 2, 70, 7));
        VarApplication.parkSource.add(parking(1, WEST));
        VarApplication.parkSource.add(parking(2, EAST));
        // cityZones is the list that findCurrentZone searches.
        VarApplication.cityZones = VarApplication.parkSource.getAll();

        // Longitude 30.15 lies inside EAST (30.1 to 30.2) and outside WEST.
        at(50.05, 30.15);
        assertEquals(2, VarApplication.findCurrentZone().getId());
        assertEquals(7, VarApplication.gpsCityId);
        // Park 2 has a row of its own, so its 70 wins over the zone-type-0 row's 50.
        assertFare(2, 70, 7);

        at(50.05, 30.05);
        assertEquals(1, VarApplication.findCurrentZone().getId());
        // Park 1 has no row of its own, so the zone-type-0 row gives boarding 50 and min speed 5.
        assertFare(1, 50, 5);

        at(50.05, 30.25);
        // Longitude 30.25 lies east of both parkings: the lookup returns null and also clears
        // currentZone.
        assertNull(VarApplication.findCurrentZone());
        assertNull(VarApplication.currentZone);
        // Park id 0 selects the zone-type -1 row: boarding 100, min speed 3.
        assertFare(0, 100, 3);
    }

    /** A priced zone is counted once per ride when the car enters it; outside a ride only the latest counts. */
    @Test
    public void pricedZonesAreChargedOncePerRide() {
        VarApplication.zoneSource.add(zone(1, "Airport", AIRPORT, "30"));
        VarApplication.zoneSource.add(zone(2, "Station", STATION, "20"));
        VarApplication.zoneList = VarApplication.zoneSource.getList();
        // taxoState 1 marks a running ride, during which each zone entry adds to summaryTrack's
        // extra.
        NotificationService.taxoState = 1;
        VarApplication.summaryTrack = new OrderInfo();

        at(50.01, 30.01);
        assertEquals("Airport", VarApplication.findZoneCost().getName());
        // A second fix inside the same zone adds no second charge, so extra stays at 30.
        at(50.011, 30.011);
        VarApplication.findZoneCost();
        assertEquals(30, VarApplication.summaryTrack.getExtra(), 0.001);
        // Entering STATION adds its 20: 30 + 20 = 50.
        at(50.09, 30.19);
        VarApplication.findZoneCost();
        at(50.05, 30.1);
        // Outside both zones the lookup returns null, yet the two entries made during this ride
        // stay recorded.
        assertNull(VarApplication.findZoneCost());
        assertEquals(2, VarApplication.zoneEntries.size());
        assertEquals(50, VarApplication.summaryTrack.getExtra(), 0.001);

        NotificationService.taxoState = 0;
        // With the meter off, the list of entries is emptied.
        VarApplication.findZoneCost();
        assertEquals(0, VarApplication.zoneEntries.size());
    }

    /**
     * An addition whose hours hold now raises the fare (fixed sum first, then percent) and the
     * panel names it; an addition whose hours have passed no longer counts, though it was paid;
     * one (of another tariff) from minute 59 of this hour holds only from that minute.
     */
    @Test
    public void timeOfDayAdditionsRaiseTheFareInTheirHours() {
        VarApplication.tariffCostSource.add(fare(72, 0, 100, 5));
        // The additions are built around the current hour, so the test holds at any time of day.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        VarApplication.timeRangeSource.add(addition(1, "Вечер", hour, hour + 1, 20, 10));
        // This addition's hours begin two hours from now, so it is not in force, although it is
        // marked paid after the list is read.
        VarApplication.timeRangeSource.add(addition(2, "Утро", hour + 2, hour + 3, 50, 0));
        RouteInfo late = addition(3, "Поздно", hour, hour + 1, 0, 0);
        // The tariff-8 addition starts at minute 59 of this hour, so only a run made at that
        // minute falls inside it.
        late.setStartTime(String.format("%02d:59", hour));
        late.setTariffId(8);
        VarApplication.timeRangeSource.add(late);
        VarApplication.tariffNodes = VarApplication.timeRangeSource.getList();
        ((RouteInfo) VarApplication.tariffNodes.get(1)).setPaid(true);
        // The inflated panel gives checkAddTariff a TaximeterPanel whose bonusText it fills with
        // the addition's title.
        View panel = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.panelTaximeter, null);
        ActivityMain.orderPanel = new TaximeterPanel(panel);

        VarApplication.checkAddTariff();
        assertEquals("Вечер", VarApplication.activeTimeRange.getTitle());
        // The late addition counts as paid only when the test happens to run at minute 59.
        assertEquals(Calendar.getInstance().get(Calendar.MINUTE) == 59, ((RouteInfo) VarApplication.tariffNodes.get(2)).isPaid());
        assertEquals("Вечер", ((TextView) panel.findViewById(R.id.bonusText)).getText().toString());
        FareInfo fare = (FareInfo) VarApplication.tariffCostSource.getAllByTariff(7).get(0);
        // Fixed sum first, then percent: (100 + 20) × 1.1 = 132.
        assertEquals(132, fare.getBoardingPrice(), 0.001);
        // 10 a km × 1.1 = 11; likewise 4 a minute × 1.1 = 4.4.
        assertEquals(11, fare.getCostPerKm(), 0.001);
        assertEquals(4.4, fare.getCostPerMinute(), 0.001);
    }

    private static void assertFare(int parkId, double boarding, int minSpeed) {
        // The park id is set directly rather than found from a fix, so the fare choice is checked
        // on its own.
        VarApplication.gpsParkId = parkId;
        VarApplication.applyTariffCost("test");
        assertEquals(boarding, VarApplication.activeTariffCost.getBoardingPrice(), 0.001);
        assertEquals(minSpeed, NotificationService.minMovingSpeed);
    }

    /**
     * Builds a "gps" Location and makes it the service's current location, which every zone lookup
     * reads.
     */
    private static void at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        NotificationService.currentLocation = location;
    }

    /** Fare row of tariff 7: 10 a km, 4 a minute. */
    private static FareInfo fare(int id, int park, double boarding, int minSpeed) {
        FareInfo fare = new FareInfo();
        fare.setId(id);
        fare.setTariffId(7);
        fare.setZoneType(park);
        fare.setBoardingPrice(boarding);
        fare.setCostPerKm(10);
        fare.setCostPerMinute(4);
        fare.setMinSpeed(minSpeed);
        return fare;
    }

    private static OrderItem parking(int id, String polygon) {
        OrderItem parking = new OrderItem();
        // The parking's id is carried in its priority, which the test reads back through getId.
        parking.setPriority(id);
        parking.setName("P" + id);
        parking.setAddress(polygon);
        // State 7 is the value the test later expects to find in gpsCityId.
        parking.setState(7);
        parking.setDestination("ff0000");
        return parking;
    }

    private static OrderRecord zone(int id, String name, String polygon, String price) {
        OrderRecord zone = new OrderRecord();
        zone.setPriority(id);
        zone.setName(name);
        zone.setAddress(polygon);
        zone.setState(7);
        zone.setDestination("00ff00");
        // The price is held as a string and is added to summaryTrack's extra as a number.
        zone.setPrice(price);
        return zone;
    }

    /** An addition to tariff 7 from hour to hour (of the day, wrapping past midnight). */
    private static RouteInfo addition(int id, String title, int from, int to, double price, int percent) {
        RouteInfo addition = new RouteInfo();
        addition.setId(id);
        addition.setTitle(title);
        addition.setTariffId(7);
        // from % 24 wraps past midnight: at hour 23, hour + 2 = 25 becomes 01:00.
        addition.setStartTime(String.format("%02d:00", from % 24));
        // At hour 23, to = 24 becomes 00:00, so the evening addition runs from 23:00 to 00:00.
        addition.setEndTime(String.format("%02d:00", to % 24));
        addition.setPrice(price);
        addition.setPercent(percent);
        return addition;
    }
}
