/*
 * Runs the whole driver app under Robolectric through a Device stub whose dispatch side plays the
 * server. The dispatch side emits socket events such as new orders and status changes, answers
 * driver_get with DRIVER, and records the events the app sends back. Each test starts with the
 * orders in VarApplication emptied, signs a device in and launches ActivityMain through
 * SignedInDriver.connect. It then alternates emits, clicks on panel buttons and polling with
 * until() while the device's looper runs. Results are read from VarApplication's static order
 * state, from visible views and from the events dispatch captured; @After stops the device.
 */
package elletra.taxidriver.network;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.model.JsonModel;
import app.model.TariffInfo;
import app.ui.panels.OrderButtonsHolder;
import app.ui.panels.SignedInDriver;

import elletra.taxidriver.R;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityDialog;
import elletra.taxidriver.viewer.ActivityMain;
import resources.ViewIds;


import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order jobs through the running app: the dispatch stand-in pushes orders and status changes
 * over the socket, the driver works the order panel's buttons, the server gets the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderSocketTest {

    /**
     * The driver_get reply, also used by NotificationServiceTest; org.json accepts its unquoted
     * keys and single-quoted values.
     */
    static final String DRIVER = "{driver:{name:'Ivan',nickname:'',email:'',balance:'100',driverID:'7',rate:'5',city_id:'1',"
            + "last_car_id:'3',last_order_date:'',last_order_id:'0',birthday:'',card:'',version_tarifs:'1',email_confirmed:'1',vip:'0',"
            + "nosms:'0',blacklist:'0',actions_list:[],penalty_list:[],cause_list:[],cars:[],cities:[],config:{}}}";

    private Device device;
    private ActivityMain activity;

    /** A signed-in driver's device (fresh process state), not launched yet. */
    @Before
    public void signedIn() throws Exception {
        // Static order state survives between tests, so without this reset an earlier test's
        // orders would still be shown.
        VarApplication.lastOrder = VarApplication.selectedOrder = null;
        // The first test clicks btnArrive, and click() requires that button to be visible.
        VarApplication.showArriveButton = true;
        VarApplication.onlineOrders.clear();
        VarApplication.ontimeOrders.clear();
        VarApplication.queuedOrders.clear();
        device = new Device().signedIn("ck1");
        device.dispatch.put("driver_get", new JSONObject(DRIVER));
    }

    private void launch() throws Exception {
        activity = SignedInDriver.connect(device, true);
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    /**
     * Only the id, status_id and pr vary; the address "Lenina <id>" lets a test recognise an
     * order's card.
     */
    private static JSONObject order(int id, int statusId, int pr) throws Exception {
        return new JSONObject("{id:" + id + ",status_id:" + statusId + ",pr:" + pr + ",status:'search',adres:'Lenina " + id
                + "',cost:'150',la:'55.75',lo:'37.61',createtime:'2024-05-01 10:00:00',jtariff:'1'}");
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Runs the app until the condition holds (at most 10 s), then lets the broadcasts it sent land. */
    private boolean until(BooleanSupplier done) {
        // At most 100 rounds of 100 ms, which gives the 10 s limit; the loop stops as soon as the
        // condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) device.idle(100);
        device.idle(200);
        return done.getAsBoolean();
    }

    /** Clicks a button the driver can see. */
    private void click(View button) {
        // A hidden button fails the test here instead of being clicked as if the driver could
        // reach it.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        device.idle(300);
    }

    @Test
    public void anOfferIsListedAcceptedArrivedRiddenAndCompleted() throws Exception {
        launch();
        // The asserts below expect the online event in onlineOrders, the status-1 order with pr 1
        // in ontimeOrders, and the status-3 order in queuedOrders.
        device.dispatch.emit("driver_jorder_online", order(101, 0, 0));
        device.dispatch.emit("driver_jorder", order(102, 1, 1));
        device.dispatch.emit("driver_jorder", order(103, 3, 0));
        assertTrue(until(() -> VarApplication.queuedOrders.containsKey(103)));
        assertEquals(Collections.singleton(101), VarApplication.onlineOrders.keySet());
        assertEquals(Collections.singleton(102), VarApplication.ontimeOrders.keySet());
        assertEquals(Collections.singleton(103), VarApplication.queuedOrders.keySet());
        assertTrue(ActivityMain.autoOrderPanel.isShown());
        // The tab's label counts the online orders, here one.
        assertEquals("Онлайн: 1", text(ViewIds.ticketsOnlineTab));

        ListView list = activity.findViewById(ViewIds.ticketsList);
        // The card is built straight from the adapter; position 0 holds order 101, the only online
        // order.
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("Lenina 101", ((TextView) card.findViewById(ViewIds.addressText)).getText().toString());
        click(card.findViewById(ViewIds.acceptButton));
        // Accepting asks for confirmation first; only the positive button sends the accept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle(300);
        assertEquals(Arrays.asList(101, 0), device.dispatch.awaitEvent("driver_order_accept", 5000).args);
        // The order leaves the online list as soon as it is accepted, before the server answers.
        assertFalse(VarApplication.onlineOrders.containsKey(101));

        device.dispatch.emit("driver_order_accept", 101);
        // The server's echo of the accept moves the order to status 4, which is the state that
        // shows the arrive button.
        assertTrue(until(() -> VarApplication.lastOrder.getInt("status_id", 0) == 4));
        OrderButtonsHolder panel = ActivityMain.driverStatePanel;
        click(panel.btnArrive);
        assertEquals(Collections.singletonList(101), device.dispatch.awaitEvent("driver_order_arrive", 5000).args);
        click(panel.btnRide);
        assertEquals(Collections.singletonList(101), device.dispatch.awaitEvent("driver_order_ride", 5000).args);
        click(panel.btnComplete);
        // Completing sends the id followed by two "0" strings, after which the order is cleared
        // and the button hidden.
        assertEquals(Arrays.asList(101, "0", "0"), device.dispatch.awaitEvent("driver_order_complete", 5000).args);
        assertNull(VarApplication.lastOrder);
        assertEquals(View.GONE, panel.btnComplete.getVisibility());
    }

    @Test
    public void theTappedCardsOrderIsAcceptedWhileTheNavigatorSelectedAnother() throws Exception {
        launch();
        device.dispatch.emit("driver_jorder_online", order(303, 0, 0));
        device.dispatch.emit("driver_jorder_online", order(304, 0, 0));
        assertTrue(until(() -> VarApplication.onlineOrders.size() == 2));
        ListView list = activity.findViewById(ViewIds.ticketsList);
        View selected = list.getAdapter().getView(0, null, list), tapped = list.getAdapter().getView(1, null, list);
        // The id is read from the adapter's item, not taken from the order of the emits.
        int tappedId = ((JsonModel) list.getAdapter().getItem(1)).getInt("id", 0);

        // Navigating to the first card makes its order the selected one.
        click(selected.findViewById(ViewIds.navigateButton));
        assertNotEquals(tappedId, VarApplication.selectedOrder.getInt("id", 0));
        // Accept must send the tapped card's id, not the order the navigator selected.
        click(tapped.findViewById(ViewIds.acceptButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle(300);
        assertEquals(Arrays.asList(tappedId, 0), device.dispatch.awaitEvent("driver_order_accept", 5000).args);
    }

    @Test
    public void serverStatusChangesMoveTheOrderOnAndADisconnectDropsAnAcceptedButUnconfirmedOne() throws Exception {
        launch();
        // An order already at status 4 is pushed straight in; the server's arrive then moves it to
        // 5 and its ride to 11.
        device.dispatch.emit("driver_jorder", order(301, 4, 0));
        device.dispatch.emit("driver_order_arrive", 301);
        assertTrue(until(() -> VarApplication.lastOrder != null && VarApplication.lastOrder.getInt("status_id", 0) == 5));
        assertEquals(View.VISIBLE, ActivityMain.driverStatePanel.btnRide.getVisibility());
        device.dispatch.emit("driver_order_ride", 301);
        assertTrue(until(() -> VarApplication.lastOrder.getInt("status_id", 0) == 11));
        assertEquals(View.VISIBLE, ActivityMain.driverStatePanel.btnComplete.getVisibility());

        // The cancel carries an object with the id, unlike arrive and ride, which carry the bare
        // id.
        device.dispatch.emit("driver_order_cancel", new JSONObject("{id:301}"));
        device.dispatch.emit("driver_jorder_online", order(302, 0, 0));
        // After the next offer lands, the cancelled order must be gone and the subtitle must show
        // the cancel's message.
        assertTrue(until(() -> VarApplication.onlineOrders.containsKey(302)));
        assertNull(VarApplication.lastOrder);
        assertEquals("Будет отправлена другая машина", text(ViewIds.statusSubtitle));
        // The delete carries the id as a string, and the online order is removed by it.
        device.dispatch.emit("driver_order_delete", "302");
        assertTrue(until(() -> VarApplication.onlineOrders.isEmpty()));

        // An order with status 2 waits for the driver to confirm it through btnConfirmOrder.
        device.dispatch.emit("driver_jorder", order(303, 2, 0));
        assertTrue(until(() -> VarApplication.lastOrder != null));
        click(ActivityMain.driverStatePanel.btnConfirmOrder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle(300);
        assertEquals(Arrays.asList(303, 0), device.dispatch.awaitEvent("driver_order_accept", 5000).args);
        // The server cuts the driver's socket.
        device.dispatch.dropDrivers();
        // The server never echoed this accept, so the disconnect drops the order and also empties
        // the saved last_order.
        assertTrue(until(() -> VarApplication.lastOrder == null));
        assertTrue(VarApplication.orderHistorySource.getList("last_order").isEmpty());
    }

    @Test
    public void anOfferPopsUpOverOtherAppsAndOpensTheMainScreen() throws Exception {
        // Both switches are needed for an online offer to pop up over other apps.
        VarApplication.settings.putString("switch_alerts", "true");
        VarApplication.settings.putString("switch_alert_online", "true");
        launch();
        // Pausing the activity puts the app in the background before the offer arrives.
        device.activity.pause();
        device.dispatch.emit("driver_jorder_online", order(501, 0, 0));
        assertTrue(until(() -> VarApplication.onlineOrders.containsKey(501)));

        // Robolectric only records the started intent, so the test builds the dialog activity from
        // it.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDialog.class.getName(), popup.getComponent().getClassName());
        Robolectric.buildActivity(ActivityDialog.class, popup).setup();
        // The popup is an appcompat dialog; its button constant is the same as the platform
        // AlertDialog's.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lenina 501", ((TextView) dialog.findViewById(ViewIds.addressText)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.idle(100);
        // Confirming the popup selects the offer and starts the main screen.
        assertEquals(501, VarApplication.selectedOrder.getInt("id", 0));
        assertEquals(ActivityMain.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** With "say online" on, an offer's sound plays, and once it has ended the offer's address is spoken. */
    @Test
    public void anOnlineOfferSoundsThenItsAddressIsSpoken() throws Exception {
        VarApplication.settings.putString("switch_say_online", "true");
        launch();
        // The private queue is read by reflection, to wait until no earlier sound is pending.
        List<?> sounds = ReflectionHelpers.getStaticField(VarApplication.class, "soundQueue");
        // The connection's sound has played; nothing else is queued.
        assertTrue(until(() -> VarApplication.socketConnected == 1 && sounds.isEmpty() && VarApplication.mediaPlayer == null));
        device.dispatch.emit("driver_jorder_online", order(701, 0, 0));
        // The app's sound timer starts the sound; its end comes through the main looper, held here.
        for (long end = System.currentTimeMillis() + 5000; (VarApplication.mediaPlayer == null || !VarApplication.mediaPlayer.isPlaying())
                && System.currentTimeMillis() < end; ) Thread.sleep(50);
        // The sound played is the online-offer sound.
        assertEquals(R.raw.soundOnline, shadowOf(VarApplication.mediaPlayer).getSourceResId());
        ShadowTextToSpeech speech = shadowOf(NotificationService.textToSpeech);
        // While the sound is still playing, the address has not been spoken yet.
        assertNotEquals("Lenina 701", speech.getLastSpokenText());
        // until() runs the main looper, which delivers the sound's end and with it the spoken
        // address.
        assertTrue(until(() -> "Lenina 701".equals(speech.getLastSpokenText())));
    }

    /** With the auto taximeter on, autodial's "client informed" starts the meter, also for an order with no tariff list. */
    @Test
    public void theClientInformedByAutodialStartsTheMeter() throws Exception {
        // Gives the meter a fresh track, since a ride from an earlier test may still be held in
        // static fields.
        VarApplication.currentTrack = VarApplication.summaryTrack = null;
        VarApplication.getCurrentTrack();
        VarApplication.settings.putString("autotax", "1");
        VarApplication.settings.putString("main_autotax", "2");
        launch();
        // One tariff of the driver, so the order's tariff list is read against it.
        VarApplication.selectedTariffs.add(new TariffInfo());
        // An empty jtariff gives the order no tariff list.
        device.dispatch.emit("driver_jorder", order(801, 5, 0).put("jtariff", ""));
        assertTrue(until(() -> VarApplication.lastOrder != null));
        // The autodial event with status 10 for order 801 is what starts the meter.
        device.dispatch.emit("driver_call_robo", new JSONObject("{order_id:801,status:10}"));
        assertTrue(until(() -> NotificationService.taxoState == 1));
        // The meter and the added tariff are cleared here, since both are static and outlive the
        // test.
        NotificationService.taxoStop();
        VarApplication.selectedTariffs.clear();
    }

    @Test
    public void anArriveTheServerHasNotConfirmedIsSentAgainOnConnect() throws Exception {
        JsonModel pending = new JsonModel();
        // The arrive was sent (tx_arrive 1) but never acknowledged (rx_arrive 0), and the order is
        // saved before launch.
        pending.addJson("{id:601,status_id:5,tx_arrive:1,rx_arrive:0}");
        VarApplication.orderHistorySource.saveObject("last_order", pending);
        launch();
        // On connecting, the app sends that arrive again with the saved order's id.
        assertEquals(Collections.singletonList(601), device.dispatch.awaitEvent("driver_order_arrive", 5000).args);
    }
}
