/*
 * Checks ParkDataSource using parking records carried in OrderItem objects. getAll returns only
 * parkings with owner 0, ordered by position, while findByParkId still reaches any stored parking
 * and clear removes them all.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.model.OrderItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Parkings (parks.db) as parkings_get stores them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkZoneDaoTest {

    /**
     * setPriority holds the parking id, setBonus the owner and setPaymentType the position; the
     * name is "P" plus the id.
     */
    private static OrderItem park(int id, int owner, int position) {
        OrderItem park = new OrderItem();
        park.setPriority(id);
        park.setBonus(owner);
        park.setPaymentType(position);
        park.setName("P" + id);
        // The polygon's coordinate text is stored as one string and is expected back unchanged.
        park.setAddress("[[[55.7,37.6],[55.8,37.6],[55.8,37.7]]]");
        return park;
    }

    @Test
    public void ownParksComeInPositionOrder() {
        ParkDataSource parks = new ParkDataSource(RuntimeEnvironment.getApplication());
        parks.open();
        parks.add(park(1, 0, 2));
        parks.add(park(2, 0, 1));
        // Owner 9 keeps parking 3 out of getAll, even though its position 0 would otherwise sort
        // it first.
        parks.add(park(3, 9, 0));

        List all = parks.getAll();
        assertEquals(2, all.size());
        // Parking 2 has position 1, below parking 1's position 2, so it comes first.
        assertEquals("P2", ((OrderItem) all.get(0)).getName());
        assertEquals("P3", parks.findByParkId("3").getName());
        assertEquals("[[[55.7,37.6],[55.8,37.6],[55.8,37.7]]]", parks.findByParkId("1").getAddress());
        parks.clear();
        assertEquals(0, parks.getAll().size());
    }
}
