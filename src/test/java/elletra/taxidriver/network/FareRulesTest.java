package elletra.taxidriver.network;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import app.model.FareInfo;
import app.model.OrderInfo;
import app.model.TariffInfo;

import elletra.taxidriver.main.VarApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import stubs.Device;

import static elletra.taxidriver.network.TaximeterTest.fix;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The fare maths of the running meter: the service alone, its GPS on, an intercity fare of tariff 7. */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {

    private ServiceController<NotificationService> service;
    private ShadowLocationManager gps;

    @Before
    public void serviceWithGps() throws Exception {
        // A fresh process: no ride left by an earlier test in this JVM.
        VarApplication.currentTrack = VarApplication.summaryTrack = null;
        // Called right after the nulling, so each test starts from the state this call builds
        // rather than from a ride left in the statics.
        VarApplication.getCurrentTrack();
        Device.registerSounds();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the service is built and onGpsOn runs, since its location requests need
        // these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        service = Robolectric.buildService(NotificationService.class).create();
        service.get().onGpsOn();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        TariffInfo tariff = new TariffInfo();
        tariff.setUpdatedAt(7);
        tariff.setNightSurcharge(7);
        VarApplication.tariffSource.add(tariff);
        // The rows from fare() carry tariff id 7, so the active tariff must be the one found by 7
        // for applyTariffCost to pick them.
        VarApplication.activeTariff = VarApplication.tariffSource.getByTid(7);
    }

    @After
    public void stopService() {
        // Pausing first releases the wake lock the running meter holds, as the second test shows,
        // before the service goes.
        NotificationService.taxoPause();
        service.destroy();
        // Statics outlive the test in this JVM, so the meter state and the last location are
        // cleared by hand.
        NotificationService.taxoState = 0;
        NotificationService.currentLocation = null;
        VarApplication.currentTrack = VarApplication.summaryTrack = null;
    }

    /**
     * Distance counts only at the fare's minimum speed, is charged per km beyond the included km,
     * and no more once the out-of-town markup (a percent of the cost) is set; the total adds it.
     * A fix more than 0.3 km from the last is a GPS jump and adds nothing.
     */
    @Test
    public void distanceIsChargedBeyondTheIncludedKmAtMovingSpeed() {
        // 1 km included, 20 per km, a minimum speed of 10.
        startMeter(fare(1, 20, 0, 0, 0, 10));
        // Speed 0 at second 0 only sets the starting point.
        drive(50.001, 0, 0);
        // About 0.222 km at speed 2, below the minimum of 10, so the distance stays 0.
        drive(50.003, 2, 1);
        OrderInfo summary = VarApplication.summaryTrack;
        assertEquals(0, summary.getDistance(), 0.0001);
        // Five steps of 0.002° latitude, each about 0.2224 km at speed 20: 5 × 0.2224 = 1.112 km.
        for (int i = 1; i <= 5; i++) drive(50.003 + 0.002 * i, 20, 1 + i);
        assertEquals(1.112, summary.getDistance(), 0.001);
        // The step that crosses the included km is charged only for its 0.112 km beyond it.
        assertEquals(100 + 0.112 * 20, summary.getCost(), 0.01);

        // 10 % of the 102.24 cost is 10.224.
        NotificationService.addPercentCost(10);
        assertEquals(10.224, summary.getExtraCost(), 0.01);
        // Another 0.2224 km step: the distance grows to 1.334, but the cost stays 102.24 now that
        // the markup is set.
        drive(50.015, 20, 7);
        assertEquals(1.334, summary.getDistance(), 0.001);
        assertEquals(102.24, summary.getCost(), 0.01);
        // 102.24 + 10.224 = 112.464; the total is 112 within 0.001, so it comes out in whole
        // units.
        assertEquals(112, NotificationService.calcTotalCost(), 0.001);
        // 0.01° is about 1.112 km from the last point, beyond 0.3 km, so this is a jump.
        drive(50.025, 20, 8);
        assertEquals(1.334, summary.getDistance(), 0.001);
    }

    /**
     * The meter runs (and keeps the device awake) on the first ride, with no segment yet; it lets
     * the device sleep while paused, and a ride stopped while paused keeps its route.
     */
    @Test
    public void theFirstRideIsMeteredAndStoppedWhilePausedKeepsItsRoute() {
        // A location exists before the meter starts; the track is then dropped so the ride has no
        // segment yet.
        drive(50.001, 0, 0);
        VarApplication.currentTrack = null;
        VarApplication.tariffCostSource.add(fare(0, 0, 0, 0, 0, 5));
        VarApplication.gpsParkId = 0;
        VarApplication.applyTariffCost("test");
        NotificationService.taxoStart();
        assertEquals(1, NotificationService.taxoState);
        // The running meter holds the wake lock; the pause below must release it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Read before the pause and reset, so the check afterwards is on the ride these acted on.
        OrderInfo summary = VarApplication.summaryTrack;
        NotificationService.taxoPause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        NotificationService.taxoReset();
        assertFalse(summary.getGeometry().isEmpty());
    }

    /**
     * Standing seconds count as waiting after the fare's free wait, and are charged per minute
     * only beyond the included waiting time (here 1 s; 60 a minute is 1 a second).
     */
    @Test
    public void standingIsChargedAfterTheFreeAndIncludedWait() throws Exception {
        // 60 a minute (1 a second), no free wait, 1 s included, minimum speed 5.
        startMeter(fare(0, 0, 60, 0, 1, 5));
        drive(50.001, 0, 0);
        OrderInfo summary = VarApplication.summaryTrack;
        // Advances the main looper and real time together until 2 waiting seconds are counted,
        // giving up after 8 s of wall time.
        for (long end = System.currentTimeMillis() + 8000; summary.getWaitTime() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Paused first so the counts cannot move between the assertions.
        NotificationService.taxoPause();
        assertTrue(summary.getWaitTime() >= 2);
        // For example, 3 s waited minus 1 s included, at 1 a second, is a fee of 2.
        assertEquals(summary.getWaitTime() - 1, summary.getWaitingFee(), 0.001);
        assertEquals(100 + summary.getWaitingFee(), summary.getCost(), 0.001);
        // The car never moved, so no road time is counted, only waiting.
        assertEquals(0, summary.getRoadTime());
        assertTrue(summary.getAllTime() > summary.getWaitTime());
    }

    /** The intercity fare row of tariff 7, boarding 100, becomes the active fare; the meter starts afresh. */
    private static void startMeter(FareInfo fare) {
        VarApplication.tariffCostSource.add(fare);
        VarApplication.gpsParkId = 0;
        VarApplication.applyTariffCost("test");
        // Reset before start, so nothing from an earlier ride is carried into the new one.
        NotificationService.taxoReset();
        NotificationService.taxoStart();
        assertEquals(1, NotificationService.taxoState);
    }

    private void drive(double latitude, float speed, int second) {
        gps.simulateLocation(fix(latitude, speed, second));
        // The simulated location is handed over on the main looper; idling delivers it to the
        // service before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FareInfo fare(double freeKm, double perKm, double perMinute, int freeWaitSeconds, int includedWaitSeconds, int minSpeed) {
        FareInfo fare = new FareInfo();
        fare.setId(71);
        fare.setTariffId(7);
        fare.setZoneType(-1);
        fare.setBoardingPrice(100);
        fare.setDistanceKm(freeKm);
        fare.setCostPerKm(perKm);
        fare.setCostPerMinute(perMinute);
        fare.setWaitTimeout(freeWaitSeconds);
        // The tests read both the free wait and the included wait as seconds.
        fare.setDurationMinutes(includedWaitSeconds);
        fare.setMinSpeed(minSpeed);
        return fare;
    }
}
