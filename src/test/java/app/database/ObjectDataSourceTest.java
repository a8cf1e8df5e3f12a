/*
 * Checks that ObjectDataSource keeps one row per object id within a named list. Saving the same
 * model twice leaves a single entry with the latest values. Lookups by list name and by id then
 * find it, and deleting it empties the whole store.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.model.JsonModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Persisted orders (objects.db), e.g. the "last_order" list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectDataSourceTest {

    @Test
    public void savingTwiceUpdatesTheSameObject() {
        ObjectDataSource objects = new ObjectDataSource(RuntimeEnvironment.getApplication());
        // The source is opened before any save or query, as in every test here.
        objects.open();
        JsonModel order = new JsonModel();
        order.setInt("id", 5);
        order.setString("status", "new");
        objects.saveObject("last_order", order);
        // The same model is changed and saved again with its id still 5, so the second save is
        // expected to replace the row, not add one.
        order.setString("status", "done");
        objects.saveObject("last_order", order);

        assertEquals(1, objects.countInList("last_order"));
        // Counts are kept per list name, so a list never written to stays at zero.
        assertEquals(0, objects.countInList("orders_queue"));
        JsonModel stored = (JsonModel) objects.getList("last_order").get(0);
        assertEquals("done", stored.getStringOrDefault("status", ""));
        // findObject takes the id as text, "5", although it was set as an int.
        assertEquals(5, objects.findObject("last_order", "5").getInt("id", 0));

        objects.deleteObject("last_order", order);
        assertNull(objects.findObject("last_order", "5"));
        // count() takes no list name and covers the whole store, so zero means nothing else was
        // left behind.
        assertEquals(0, objects.count());
    }
}
