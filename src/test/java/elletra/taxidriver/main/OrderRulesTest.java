package elletra.taxidriver.main;

import app.model.JsonModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

import static org.junit.Assert.*;

/** How VarApplication routes the orders the server pushes and moves the driver's own order through its statuses. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** The state a fresh app process has once ActivityMain has set the context. */
    @Before
    public void freshProcess() throws Exception {
        VarApplication.appContext = RuntimeEnvironment.getApplication();
        Device.registerSounds();
        VarApplication.lastOrder = VarApplication.selectedOrder = null;
        VarApplication.onlineOrders.clear();
        VarApplication.ontimeOrders.clear();
        VarApplication.queuedOrders.clear();
    }

    private static JsonModel order(String json) {
        JsonModel order = new JsonModel();
        order.addJson(json);
        return order;
    }

    @Test
    public void sortOrderKeysOffersByIdKeepsTheQueueAndTakesOtherStatusesAsTheOwnOrder() {
        VarApplication.sortOrder(order("{id:1,status_id:0,adres:'A'}"));
        VarApplication.sortOrder(order("{id:1,status_id:0,adres:'B'}"));
        assertEquals(1, VarApplication.onlineOrders.size());
        assertEquals("B", VarApplication.onlineOrders.get(1).toString());
        assertEquals(1, ((JsonModel) VarApplication.onlineOrders.get(1)).getInt("status_id", 0));

        VarApplication.sortOrder(order("{id:3,status_id:3}"));
        assertEquals(3, ((JsonModel) VarApplication.orderHistorySource.getList("orders_queue").get(0)).getInt("id", 0));

        VarApplication.sortOrder(order("{id:4,status_id:2}"));
        assertEquals(4, VarApplication.lastOrder.getInt("id", 0));
        assertEquals("4", VarApplication.settings.getString("last_order_id", ""));

        VarApplication.settings.putString("switch_online", "false");
        VarApplication.sortOrder(order("{id:5,status_id:0}"));
        assertFalse(VarApplication.onlineOrders.containsKey(5));
    }

    @Test
    public void ownOrderUpdatesKeepTheDriversActionsAndFinalStatusesEndTheOrder() {
        VarApplication.settings.putString("car_id", "3");
        VarApplication.sortOrder(order("{id:7,status_id:4,car_id:3}"));
        VarApplication.lastOrder.setString("tx_arrive", "1");
        VarApplication.sortOrder(order("{id:7,status_id:4,car_id:3}"));
        assertEquals(1, VarApplication.lastOrder.getInt("tx_arrive", 0));
        VarApplication.sortOrder(order("{id:7,status_id:5,car_id:3}"));
        assertEquals(1, VarApplication.orderHistorySource.findObject("last_order", "7").getInt("rx_arrive", 0));

        VarApplication.sortOrder(order("{id:8,status_id:2,car_id:3}"));
        assertEquals(8, VarApplication.selectedOrder.getInt("id", 0));
        assertEquals(7, VarApplication.lastOrder.getInt("id", 0));
        VarApplication.selectedOrder = null;

        VarApplication.sortOrder(order("{id:7,status_id:7}"));
        assertNull(VarApplication.lastOrder);
        assertNull(VarApplication.orderHistorySource.findObject("last_order", "7"));
        assertEquals(0, VarApplication.settings.getInt("last_order_id", -1));

        VarApplication.sortOrder(order("{id:9,status_id:13,adres:'Mira 2'}"));
        assertNull(VarApplication.lastOrder);
        assertEquals("Заказ Mira 2", VarApplication.settings.getString("error_title", ""));
        assertEquals("Отменил клиент", VarApplication.settings.getString("error_msg", ""));
    }

    @Test
    public void theOwnOrdersStatusChangeLandsWhileAnOfferIsSelected() {
        VarApplication.sortOrder(order("{id:503,status_id:4}"));
        VarApplication.selectedOrder = order("{id:601,status_id:1}");
        VarApplication.sortOrder(order("{id:503,status_id:10}"));
        assertNull(VarApplication.lastOrder);
        assertNull(VarApplication.orderHistorySource.findObject("last_order", "503"));
        assertEquals(601, VarApplication.selectedOrder.getInt("id", 0));
    }

    @Test
    public void deleteOrderKeepsTheOwnOrderOnAcceptDropsItOnCancelAndClearsEveryList() {
        VarApplication.sortOrder(order("{id:5,status_id:4}"));
        VarApplication.deleteOrder(5, 14);
        VarApplication.deleteOrder(5, 0);
        assertEquals(5, VarApplication.lastOrder.getInt("id", 0));
        VarApplication.deleteOrder(5, 6);
        assertNull(VarApplication.lastOrder);
        assertEquals("Отменен диспетчером", VarApplication.settings.getString("error_msg", ""));

        JsonModel offer = order("{id:6,status_id:1}");
        VarApplication.onlineOrders.put(6, offer);
        VarApplication.ontimeOrders.put(6, offer);
        VarApplication.addQueuedOrder(offer);
        VarApplication.selectedOrder = offer;
        VarApplication.deleteOrder(6, 0);
        assertNull(VarApplication.selectedOrder);
        assertTrue(VarApplication.onlineOrders.isEmpty() && VarApplication.ontimeOrders.isEmpty() && VarApplication.queuedOrders.isEmpty());
        assertTrue(VarApplication.orderHistorySource.getList("orders_queue").isEmpty());
    }
}
