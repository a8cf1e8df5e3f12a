/*
 * Checks the taximeter's two stores. TrackDataSource keeps a track in the unsent batch until it
 * has been marked uploading five times; after that it can be confirmed and deleted. TrackerDao
 * keeps GPS points per track and per system id and derives speed figures from them. Setup puts
 * fresh settings and tariff cost sources into VarApplication's static fields before the track
 * source is created.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.location.Location;

import app.model.OrderInfo;

import elletra.taxidriver.main.VarApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Taximeter tracks (track.db) and their GPS points (gpspoints.db). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackDataSourceTest {
    private Context context;
    private TrackDataSource tracks;

    /**
     * Runs before each test: cachedObjects is cleared and the static sources are replaced and
     * opened, so no state carries over between tests.
     */
    @Before
    public void openSources() {
        context = RuntimeEnvironment.getApplication();
        VarApplication.cachedObjects.clear();
        VarApplication.settings = new SettingDataSource(context);
        VarApplication.settings.open();
        VarApplication.tariffCostSource = new TarifDao(context);
        VarApplication.tariffCostSource.open();
        tracks = new TrackDataSource(context);
        tracks.open();
    }

    @Test
    public void unsentTracksAreRetriedFiveTimesThenUploaded() {
        // insert returns the stored track; its id is read back as text for setUploading.
        OrderInfo saved = tracks.insert(new OrderInfo());
        String id = String.valueOf(saved.getId());
        // Each of the five passes still finds the track in the batch, and after the fifth
        // setUploading it drops out.
        for (int i = 0; i < 5; i++) {
            assertEquals(1, tracks.getUnsentBatch().size());
            tracks.setUploading(id);
        }
        assertEquals(0, tracks.getUnsentBatch().size());
        tracks.confirmUploaded(saved.getId());
        tracks.deleteSent();
        assertEquals(0, tracks.count());
    }

    @Test
    public void pointsAreKeptPerTrack() {
        TrackerDao points = new TrackerDao(context);
        points.open();
        Location fix = new Location("gps");
        fix.setLatitude(55.75);
        fix.setLongitude(37.61);
        fix.setSpeed(10f);
        points.insertPoint(1, "sys", fix);
        fix.setSpeed(20f);
        points.insertPoint(1, "sys", fix);
        points.insertPoint(2, "other", fix);

        assertEquals(2, points.getTrackPoints(1).size());
        assertEquals(55.75, ((GeoPoint) points.getTrackPoints(1).get(0)).getLatitude(), 1e-6);
        // The expected values are km/h: 20 m/s × 3.6 = 72, and the mean of 10 and 20 m/s, 15 ×
        // 3.6, gives 54.
        assertEquals(72, points.getMaxSpeed(1));
        assertEquals(54, points.getAverageSpeed(1));
        // Both points of track 1 carry the system id "sys"; the point of track 2 uses "other".
        assertEquals(2, points.getPointsBySystemId("sys").size());
        points.deleteByTrackId(1);
        // countPointsByTrackId returns a string, so zero is compared as "0"; the single point of
        // track 2 is what remains.
        assertEquals("0", points.countPointsByTrackId(1));
        assertEquals(1, points.countPoints());
    }
}
