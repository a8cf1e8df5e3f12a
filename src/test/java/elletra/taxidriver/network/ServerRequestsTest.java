package elletra.taxidriver.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.model.OrderInfo;
import app.ui.panels.SignedInDriver;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiCall;
import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app does on the dispatch server's word besides orders: it installs the new version
 * the server announces, sends its debug log when asked, and sends the tracks still unsent as
 * soon as the server has the driver joined.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private Device device;

    /** A signed-in driver (id 3) whose config names where the new version is. */
    @Before
    public void signedIn() throws Exception {
        // A new process starts without the main screen of an earlier test in this JVM.
        ReflectionHelpers.setStaticField(ActivityMain.class, "instance", null);
        device = new Device().signedIn("ck1");
        // The config points app_driver_and at the test server's own port, so the download reaches
        // it.
        device.dispatch.put("driver_get", new JSONObject("{driver:{name:'Ivan',nickname:'',email:'',balance:'100',driverID:'3',"
                + "rate:'5',city_id:'1',last_car_id:'0',last_order_date:'',last_order_id:'0',birthday:'',card:'',version_tarifs:'1',"
                + "email_confirmed:'1',vip:'0',nosms:'0',blacklist:'0',actions_list:[],penalty_list:[],cause_list:[],cars:[],cities:[],"
                + "config:{app_driver_and:'https://localhost:" + device.dispatch.port() + "/images/app/TaxiDriver.apk'}}}"));
    }

    @After
    public void stop() throws Exception {
        device.stop();
    }

    /** Runs the app until the condition holds (at most 8 s of app time). */
    private boolean until(BooleanSupplier done) {
        // 80 rounds of 100 ms give at most 8 s of app time.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) device.idle(100);
        return done.getAsBoolean();
    }

    @Test
    public void aNewVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The bytes only need to come back unchanged; they are not a real package.
        byte[] apk = "PK-new-version".getBytes(StandardCharsets.UTF_8);
        device.dispatch.putFile("/images/app/TaxiDriver.apk", apk);
        SignedInDriver.connect(device, false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the activities started so far, so the next one started is the installer.
        while (app.getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        device.dispatch.emit("need_update");
        // Peeked, not taken, so the intent is still there to read below.
        assertTrue(until(() -> app.peekNextStartedActivity() != null));

        File saved = new File(Environment.getExternalStorageDirectory(), "Download/TaxiDriver.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets the saved file's own file Uri, with the package archive type.
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** The download fails while the server has no file; tapping "Обновить" again downloads it. */
    @Test
    public void aFailedDownloadCanBeTriedAgain() throws Exception {
        SignedInDriver.connect(device, false);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // the permission requests of the start
        }
        device.dispatch.emit("need_update");
        // The toast that the download failed, with no file on the server yet.
        assertTrue(until(() -> "ОШИБКА: Попробуйте еще раз".equals(ShadowToast.getTextOfLatestToast())));
        device.dispatch.putFile("/images/app/TaxiDriver.apk", "PK-new-version".getBytes(StandardCharsets.UTF_8));
        // The update button starts the same download again.
        ActivityMain.driverStatePanel.btnUpdate.performClick();
        assertTrue(until(() -> app.peekNextStartedActivity() != null));
        assertEquals(Intent.ACTION_VIEW, app.getNextStartedActivity().getAction());
    }

    @Test
    public void theDebugLogIsUploadedWhenTheServerAsks() throws Exception {
        // The company's config turned the driver's debug log on in an earlier session.
        VarApplication.settings.setString("debug_driver", "1");
        // Gives the upload request an answer.
        device.dispatch.put("upload", new JSONObject());
        SignedInDriver.connect(device, false);
        device.dispatch.emit("need_upload_debug");
        ApiCall upload = device.dispatch.awaitCall("upload", 10000);
        assertNotNull(upload);
        // The call is signed as the app signs its API requests.
        assertTrue(upload.toString(), upload.signatureOk);
        String body = upload.bodyText();
        String day = new SimpleDateFormat("MM-dd").format(new Date()) + ".txt";
        // Multipart fields: the type is log, the title is today's MM-dd.txt, and the description
        // is the driver's debug folder for driver 3.
        assertTrue(body, body.contains("name=\"type\"\r\n\r\nlog\r\n"));
        assertTrue(body, body.contains("name=\"title\"\r\n\r\n" + day + "\r\n"));
        assertTrue(body, body.contains("name=\"description\"\r\n\r\ndrivers/3/debug/\r\n"));
        assertTrue(body, body.contains("filename=\"" + day + "\"\r\n\r\n"));
        // The file holds the log lines written since start, including the main screen's creation.
        assertTrue(body, body.contains("--> ActivityMain :: onCreate"));
    }

    @Test
    public void unsentTracksAreSentWhenTheDriverIsJoined() throws Exception {
        // A track only inserted has not been sent yet.
        OrderInfo track = VarApplication.orderDataSource.insert(new OrderInfo());
        // The tracker call answers with the track's id.
        device.dispatch.put("tracker", new JSONObject().put("track_id", track.getId()));
        SignedInDriver.connect(device, false);
        device.dispatch.emit("driver_joined");
        // Well before the main screen's own 16-second resend.
        assertTrue(until(() -> !device.dispatch.calls("tracker").isEmpty()));
        assertEquals(String.valueOf(track.getId()), new JSONObject(device.dispatch.calls("tracker").get(0).bodyText()).getString("track_id"));
        // The answer marks the track as sent, and it leaves the unsent batch.
        assertTrue(until(() -> VarApplication.orderDataSource.getUnsentBatch().isEmpty()));
    }
}
