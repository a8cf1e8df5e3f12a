package app.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JsonModelOrderTest {

    /** An order as the server pushes it, and as the app rewrites its status (strings). */
    @Test
    public void anOrderReadsNumbersFromTextAndFallsBackOnWhatIsMissing() {
        JsonModel order = new JsonModel();
        assertTrue(order.addJson("{id:101,status_id:'1',cost:'150,5',la:'55.75',adres:'Lenina 1'}"));
        assertEquals(101, order.getInt("id", 0));
        assertEquals(1, order.getInt("status_id", 0));
        order.setString("status_id", "4");
        assertEquals(4, order.getInt("status_id", 0));
        assertEquals(150.5, order.getDouble("cost", 0.0), 1e-9);
        assertEquals(55, order.getInt("la", 0));
        assertEquals(0, order.getInt("pr", 0));
        assertEquals("", order.getString("phone"));
        assertEquals("Lenina 1", order.toString());

        assertFalse(order.addJson("{id:"));
        assertEquals(101, order.getInt("id", 0));
    }
}
