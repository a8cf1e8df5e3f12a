package elletra.taxidriver.viewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.model.CarInfo;

import elletra.taxidriver.main.VarApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiCall;
import stubs.Device;

import static org.junit.Assert.*;

/** The driver's profile: document photos from the camera, the car choice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {

    /** A photo the camera hands back is kept in the driver's folder and reaches the company's server. */
    @Test
    public void aDocumentPhotoIsSavedAndUploaded() throws Exception {
        Device device = new Device().signedIn("ck1");
        try {
            device.dispatch.put("upload", new JSONObject());
            // driver_id 42 yields both the folder d42 and the description drivers/42/ checked
            // below.
            VarApplication.settings.put("driver_id", "42");
            VarApplication.settings.put("photo_name", "pasp1.jpg");
            // Decoded as ISO-8859-1, each of these bytes becomes one character, so the file part
            // can be found in the body text byte for byte.
            byte[] jpeg = new byte[2500];
            Arrays.fill(jpeg, (byte) 'j');
            ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
            profile.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("camera_data", jpeg));

            assertArrayEquals(jpeg, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TaxiDriver/d42/pasp1.jpg").toPath()));
            // Waits up to 5000 ms for the upload; null means no such request was recorded.
            ApiCall upload = device.dispatch.awaitCall("upload", 5000);
            assertNotNull("upload", upload);
            assertTrue(upload.toString(), upload.signatureOk);
            String body = new String(upload.body, StandardCharsets.ISO_8859_1);
            assertTrue(body, body.contains("name=\"description\"\r\n\r\ndrivers/42/\r\n"));
            // The file part must end with CRLF and the closing boundary *****.
            assertTrue(body, body.contains("filename=\"pasp1.jpg\"\r\n\r\n" + new String(jpeg, StandardCharsets.ISO_8859_1) + "\r\n--*****--"));
        } finally {
            device.stop();
        }
    }

    /** Tapping a car the driver may not take says so. */
    @Test
    public void aCarWithoutAccessIsRefused() {
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        ListView cars = new ListView(profile);
        cars.setAdapter(new ArrayAdapter<>(profile, android.R.layout.simple_list_item_1, Arrays.asList(
                new CarInfo("7", "12", "34", "2010", "Lada", "Vesta", "white", "4", "", "", "", "", new JSONObject()))));
        // The click goes straight to the listener at position 0, with a null row view.
        profile.onItemClickListener.onItemClick(cars, null, 0, 0);
        assertEquals("Нет доступа!", ShadowToast.getTextOfLatestToast());
    }
}
