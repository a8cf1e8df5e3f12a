package elletra.taxidriver.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's connectivity broadcast, which the manifest names MyReceiver for. Android hands it
 * to manifest receivers only up to 6.0 (the app's minimum is 5.0); the test hands it over as those
 * versions do.
 */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /** Each change shows the connected network's type, or that there is no connection. */
    @Test
    public void aConnectivityChangeShowsTheNetworkState() throws Exception {
        // Stopped in finally, so a failed assertion does not leave the device running into the
        // next test.
        Device device = new Device();
        try {
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            // Called directly with the action alone, as a manifest receiver gets it.
            new MyReceiver().onReceive(app, change);
            // The default active network's type name is the expected text.
            assertEquals(connectivity.getActiveNetworkInfo().getTypeName(), ShadowToast.getTextOfLatestToast());

            // With no active network, the receiver shows the no-connection text.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            new MyReceiver().onReceive(app, change);
            assertEquals("Нет соединения с интернетом!", ShadowToast.getTextOfLatestToast());
        } finally {
            device.stop();
        }
    }

    /** The system's broadcast (the action alone, no component, no package) reaches the receiver of the manifest. */
    @Test
    public void theSystemBroadcastReachesTheReceiver() throws Exception {
        Device device = new Device();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The broadcast is delivered through the main looper, so it must be idled before the
            // toast exists.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getTypeName(),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            device.stop();
        }
    }
}
