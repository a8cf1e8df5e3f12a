package elletra.taxidriver.network;

import android.app.Notification;
import android.content.Intent;
import android.view.View;

import app.ui.panels.SignedInDriver;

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

    private Device device;

    /** A signed-in driver's app, launched and joined. */
    @Before
    public void launch() throws Exception {
        // A static order from an earlier test would change what the service shows.
        VarApplication.lastOrder = null;
        device = new Device().signedIn("ck1");
        // The driver profile the join reads.
        device.dispatch.put("driver_get", new JSONObject(OrderSocketTest.DRIVER));
        SignedInDriver.connect(device, true);
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    /** With the widget on, the meter floats over other apps while the app is in the background, and goes on return. */
    @Test
    public void theWidgetShowsWhileTheAppIsInTheBackground() {
        // Set before the pause, since the widget appears on the app going to the background.
        VarApplication.settings.putString("switch_widget", "true");
        NotificationService service = device.service.get();
        // Hidden while the main screen is in the foreground.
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
        // The intent saved in the notification's PendingIntent, the one a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
    }
}
