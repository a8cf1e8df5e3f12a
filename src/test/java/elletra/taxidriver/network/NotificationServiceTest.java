package elletra.taxidriver.network;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the running service shows outside the app's screen: the meter widget and its notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static final String DRIVER = "{driver:{name:'Ivan',nickname:'',email:'',balance:'100',driverID:'7',rate:'5',city_id:'1',"
            + "last_car_id:'3',last_order_date:'',last_order_id:'0',birthday:'',card:'',version_tarifs:'1',email_confirmed:'1',vip:'0',"
            + "nosms:'0',blacklist:'0',actions_list:[],penalty_list:[],cause_list:[],cars:[],cities:[],config:{}}}";

    private Device device;

    /** A signed-in driver's app, launched and joined. */
    @Before
    public void launch() throws Exception {
        VarApplication.lastOrder = null;
        device = new Device().signedIn("ck1");
        device.detect.put("ping", new JSONObject());
        device.dispatch.put("driver_get", new JSONObject(DRIVER));
        device.launch();
        assertTrue(device.dispatch.awaitDriver(15000));
        device.dispatch.emit("driver_joined");
        device.idle(500);
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    /** With the widget on, the meter floats over other apps while the app is in the background, and goes on return. */
    @Test
    public void theWidgetShowsWhileTheAppIsInTheBackground() {
        VarApplication.settings.putString("switch_widget", "true");
        NotificationService service = device.service.get();
        assertEquals(View.GONE, service.widgetView.getVisibility());
        device.activity.pause();
        device.idle(300);
        assertEquals(View.VISIBLE, service.widgetView.getVisibility());
        device.activity.resume();
        device.idle(300);
        assertEquals(View.GONE, service.widgetView.getVisibility());
    }

    /** Once joined, the service runs in the foreground with an ongoing notification that opens the main screen. */
    @Test
    public void theOngoingNotificationOpensTheMainScreen() {
        Notification notification = shadowOf(device.service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
    }
}
