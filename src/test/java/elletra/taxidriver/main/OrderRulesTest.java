/*
 * Most tests call VarApplication.sortOrder and deleteOrder directly with JsonModel orders built
 * from short JSON strings. They then check the static onlineOrders, ontimeOrders and queuedOrders
 * maps, lastOrder, selectedOrder, the orderHistorySource lists and settings. The @Before method
 * empties that static state, because it outlives a test in the same JVM. The last two tests launch
 * ActivityMain through Device and press OrderButtonsHolder buttons, checking the
 * NotificationService meter state, the active tariff and the confirm dialog.
 */
package elletra.taxidriver.main;

import android.view.View;

import app.model.JsonModel;
import app.model.TariffInfo;
import app.ui.panels.OrderButtonsHolder;

import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * How VarApplication routes the orders the server pushes and moves the driver's own order through its statuses,
 * and how the order panel's buttons work the order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {

    /** The state a fresh app process has once ActivityMain has set the context. */
    @Before
    public void freshProcess() throws Exception {
        VarApplication.appContext = RuntimeEnvironment.getApplication();
        Device.registerSounds();
        // Order fields and maps are static, so each test starts with no own order, no selection
        // and empty lists.
        VarApplication.lastOrder = VarApplication.selectedOrder = null;
        VarApplication.onlineOrders.clear();
        VarApplication.ontimeOrders.clear();
        VarApplication.queuedOrders.clear();
    }

    /**
     * The test JSON uses unquoted keys and single-quoted strings, passed to addJson as is.
     */
    private static JsonModel order(String json) {
        JsonModel order = new JsonModel();
        order.addJson(json);
        return order;
    }

    @Test
    public void sortOrderKeysOffersByIdKeepsTheQueueAndTakesOtherStatusesAsTheOwnOrder() {
        VarApplication.sortOrder(order("{id:1,status_id:0,adres:'A'}"));
        // Same id 1: the second offer replaces the first, so one entry remains, shows address "B"
        // and is stored with status_id 1 rather than 0.
        VarApplication.sortOrder(order("{id:1,status_id:0,adres:'B'}"));
        assertEquals(1, VarApplication.onlineOrders.size());
        assertEquals("B", VarApplication.onlineOrders.get(1).toString());
        assertEquals(1, ((JsonModel) VarApplication.onlineOrders.get(1)).getInt("status_id", 0));

        // Status 3 goes to the orders_queue history list instead of the offers.
        VarApplication.sortOrder(order("{id:3,status_id:3}"));
        assertEquals(3, ((JsonModel) VarApplication.orderHistorySource.getList("orders_queue").get(0)).getInt("id", 0));

        // Status 2 becomes the own order, and its id is saved as the string "4".
        VarApplication.sortOrder(order("{id:4,status_id:2}"));
        assertEquals(4, VarApplication.lastOrder.getInt("id", 0));
        assertEquals("4", VarApplication.settings.getString("last_order_id", ""));

        // With switch_online "false", a status-0 offer is not stored.
        VarApplication.settings.putString("switch_online", "false");
        VarApplication.sortOrder(order("{id:5,status_id:0}"));
        assertFalse(VarApplication.onlineOrders.containsKey(5));
    }

    @Test
    public void ownOrderUpdatesKeepTheDriversActionsAndFinalStatusesEndTheOrder() {
        // The orders below carry car_id 3, matching this car.
        VarApplication.settings.putString("car_id", "3");
        VarApplication.sortOrder(order("{id:7,status_id:4,car_id:3}"));
        // A flag set locally on the own order must survive a repeated push with the same status 4.
        VarApplication.lastOrder.setString("tx_arrive", "1");
        VarApplication.sortOrder(order("{id:7,status_id:4,car_id:3}"));
        assertEquals(1, VarApplication.lastOrder.getInt("tx_arrive", 0));
        VarApplication.sortOrder(order("{id:7,status_id:5,car_id:3}"));
        assertEquals(1, VarApplication.orderHistorySource.findObject("last_order", "7").getInt("rx_arrive", 0));

        // While order 7 is the driver's own, a status-2 order for the same car becomes the
        // selection and leaves lastOrder at 7.
        VarApplication.sortOrder(order("{id:8,status_id:2,car_id:3}"));
        assertEquals(8, VarApplication.selectedOrder.getInt("id", 0));
        assertEquals(7, VarApplication.lastOrder.getInt("id", 0));
        // Cleared so the next step starts with no selection.
        VarApplication.selectedOrder = null;

        // Status 7 ends the order: lastOrder and its history entry go, and last_order_id then
        // reads as int 0.
        VarApplication.sortOrder(order("{id:7,status_id:7}"));
        assertNull(VarApplication.lastOrder);
        assertNull(VarApplication.orderHistorySource.findObject("last_order", "7"));
        assertEquals(0, VarApplication.settings.getInt("last_order_id", -1));

        // With no own order, status 13 reports the cancel as "Заказ " plus the address and a
        // client-cancel message.
        VarApplication.sortOrder(order("{id:9,status_id:13,adres:'Mira 2'}"));
        assertNull(VarApplication.lastOrder);
        assertEquals("Заказ Mira 2", VarApplication.settings.getString("error_title", ""));
        assertEquals("Отменил клиент", VarApplication.settings.getString("error_msg", ""));
    }

    @Test
    public void theOwnOrdersStatusChangeLandsWhileAnOfferIsSelected() {
        VarApplication.sortOrder(order("{id:503,status_id:4}"));
        VarApplication.selectedOrder = order("{id:601,status_id:1}");
        // Status 10 ends order 503 but must leave the selected offer 601 alone.
        VarApplication.sortOrder(order("{id:503,status_id:10}"));
        assertNull(VarApplication.lastOrder);
        assertNull(VarApplication.orderHistorySource.findObject("last_order", "503"));
        assertEquals(601, VarApplication.selectedOrder.getInt("id", 0));
    }

    @Test
    public void deleteOrderKeepsTheOwnOrderOnAcceptDropsItOnCancelAndClearsEveryList() {
        VarApplication.sortOrder(order("{id:5,status_id:4}"));
        // Codes 14 and 0 keep the own order; code 6 drops it with the dispatcher message.
        VarApplication.deleteOrder(5, 14);
        VarApplication.deleteOrder(5, 0);
        assertEquals(5, VarApplication.lastOrder.getInt("id", 0));
        VarApplication.deleteOrder(5, 6);
        assertNull(VarApplication.lastOrder);
        assertEquals("Отменен диспетчером", VarApplication.settings.getString("error_msg", ""));

        // One offer placed in every list and selected; deleting by id must clear all of them,
        // including the orders_queue history list.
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

    /**
     * With autotax the order panel starts the meter at arrival (mode 1) or ride start (mode 2),
     * also for an order without tariff ids, and leaves a meter already running on its tariff.
     */
    @Test
    public void autotaxStartsTheMeterOnceAtArrivalOrRideStart() throws Exception {
        Device device = new Device().signedIn("ck1");
        try {
            device.launch();
            OrderButtonsHolder panel = ActivityMain.driverStatePanel;
            TariffInfo offered = new TariffInfo(), own = new TariffInfo();
            offered.setNightSurcharge(7);
            VarApplication.selectedTariffs.add(offered);
            // main_autotax 1 starts the meter on arrival and 2 on ride start, as the test's
            // javadoc states.
            VarApplication.settings.putInt("autotax", 1);
            VarApplication.settings.putInt("main_autotax", 1);
            // An order without jtariff still starts the meter; taxoState 1 means it runs.
            VarApplication.lastOrder = order("{id:11,status_id:4}");
            panel.btnArrive.performClick();
            assertEquals(1, NotificationService.taxoState);
            NotificationService.taxoStop();

            // The driver started the meter on a tariff of his own before arriving.
            VarApplication.lastOrder = order("{id:12,status_id:4,jtariff:'7'}");
            NotificationService.taxoStart();
            VarApplication.activeTariff = own;
            // The track id and tariff instance are recorded so the checks can prove that neither
            // arrival nor ride start restarted the running meter.
            long ride = VarApplication.summaryTrack.getId();
            panel.btnArrive.performClick();
            VarApplication.settings.putInt("main_autotax", 2);
            panel.btnRide.performClick();
            assertEquals(ride, VarApplication.summaryTrack.getId());
            assertSame(own, VarApplication.activeTariff);
            NotificationService.taxoStop();

            // A non-numeric jtariff in mode 2 still starts the meter at ride start.
            VarApplication.lastOrder = order("{id:13,status_id:5,jtariff:'x'}");
            panel.btnRide.performClick();
            assertEquals(1, NotificationService.taxoState);
        } finally {
            // The meter and selected tariffs are static, so they are reset even when an assertion
            // fails.
            NotificationService.taxoStop();
            VarApplication.selectedTariffs.clear();
            device.stop();
        }
    }

    /** The confirm dialog names the selected offer without an own order; an unmasked phone gets the call button. */
    @Test
    public void theOrderPanelConfirmsTheSelectedOfferAndCallsTheClient() throws Exception {
        Device device = new Device().signedIn("ck1");
        try {
            device.launch();
            OrderButtonsHolder panel = ActivityMain.driverStatePanel;
            VarApplication.selectedOrder = order("{id:21,status_id:1,adres:'Lenina 21'}");
            // Without an own order the panel works on the selected offer, and its confirm dialog
            // shows the address.
            panel.updateOrder();
            panel.btnConfirmOrder.performClick();
            assertEquals("Lenina 21", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            VarApplication.selectedOrder = null;
            // With the full phone sent, a status-21 order shows the call button.
            VarApplication.settings.putString("mob_send_full_phone", "1");
            VarApplication.lastOrder = order("{id:22,status_id:21,phone:'+79001234567'}");
            panel.updateOrder();
            assertEquals(View.VISIBLE, panel.btnCall.getVisibility());
        } finally {
            device.stop();
        }
    }
}
