package app.ui.panels;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityCamera;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import resources.ViewIds;
import stubs.ApiCall;
import stubs.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tech inspection: the server asks for the photo report, the driver shoots it step by step. */
@RunWith(RobolectricTestRunner.class)
public class TechPhotoPanelTest {

    /**
     * The server wants the report for inspection 9: the driver opens the panel, shoots step 1 with
     * the camera screen and saves it (a failed save keeps the shot on screen); the photo is kept
     * under the car's inspection folder, the server's upload method receives it for
     * cars/7/tech/9/, and the panel moves on to step 2.
     */
    @Test
    public void aTechPhotoIsTakenSavedAndUploaded() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            // An empty object answers upload, so the call succeeds.
            device.dispatch.put("upload", new JSONObject());
            // Inspection 9 must be in state wait before the tech button is tapped.
            techState(device, "wait");
            SignedInDriver.click(ResourceIdsOne.idTechButton);
            assertEquals("1. Фото спереди", text(ResourceIdsOne.idTitleText));
            SignedInDriver.click(ResourceIdsOne.idTechCaptureButton);
            // The capture button asks for the camera permission; ActivityCamera starts only after
            // this grant answer.
            ActivityMain.getInstance().onRequestPermissionsResult(1020, new String[] {Manifest.permission.CAMERA},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivityCamera.class.getName(), started.getComponent().getClassName());

            // It is built from the started intent, so the step title passed in the intent reaches
            // the camera screen.
            ActivityController<ActivityCamera> camera = Robolectric.buildActivity(ActivityCamera.class, started).setup();
            assertEquals("1. Фото спереди", ((TextView) camera.get().findViewById(ViewIds.titleText)).getText().toString());
            // The camera hands the JPEG of the shot to the screen.
            Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            shot.eraseColor(Color.BLUE);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A small 40x30 blue JPEG at quality 90 stands for the shot; no Camera object is
            // needed.
            shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            camera.get().onPictureTaken(jpeg.toByteArray(), (Camera) null);
            // A file where the car's folder should be: saving fails, says so, and keeps the shot.
            File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "elletra/c7");
            blocker.getParentFile().mkdirs();
            assertTrue(blocker.createNewFile());
            camera.get().findViewById(ViewIds.saveButton).performClick();
            assertFalse(camera.get().isFinishing());
            assertEquals("Не могу сохранить снимок.", ShadowToast.getTextOfLatestToast());
            // With the file gone, the second save can create elletra/c7/9/ and the screen
            // finishes.
            assertTrue(blocker.delete());
            camera.get().findViewById(ViewIds.saveButton).performClick();
            assertTrue(camera.get().isFinishing());

            File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "elletra/c7/9/1.jpg");
            assertTrue(saved.exists());
            ApiCall upload = device.dispatch.awaitCall("upload", 5000);
            assertTrue(upload.toString(), upload.signatureOk);
            assertEquals("ck1", upload.pathPairs.get("client_key"));
            // ISO-8859-1 maps every byte to exactly one char, so the raw JPEG bytes can be matched
            // inside the body text.
            String body = new String(upload.body, StandardCharsets.ISO_8859_1);
            assertTrue(body, body.contains("name=\"title\"\r\n\r\n1.jpg\r\n"));
            assertTrue(body, body.contains("name=\"description\"\r\n\r\ncars/7/tech/9/\r\n"));
            // The file part must end with CRLF and the closing boundary *****, or the server would
            // read a truncated photo.
            assertTrue(body, body.contains("filename=\"1.jpg\"\r\n\r\n"
                    + new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1) + "\r\n--*****--\r\n"));
            assertEquals("2. Фото слева", text(ResourceIdsOne.idTitleText));
        } finally {
            device.stop();
        }
    }

    /**
     * With all seven photos taken the panel offers to send the report; the server gets the request,
     * and once it says the report awaits checking, the photos are deleted and the panel closes.
     */
    @Test
    public void aCompleteReportIsSentForChecking() throws Exception {
        Device device = SignedInDriver.launch(true);
        try {
            File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "elletra/c7/9");
            folder.mkdirs();
            // One-byte files for steps 1 to 7; only whether each file exists matters, not its
            // content.
            for (int step = 1; step <= 7; step++) Files.write(new File(folder, step + ".jpg").toPath(), new byte[] {1});
            techState(device, "wait");
            SignedInDriver.click(ResourceIdsOne.idTechButton);
            assertEquals("Все готово к проверке", text(ResourceIdsOne.idTitleText));
            SignedInDriver.click(ResourceIdsOne.idTechSendButton);
            // Sending the report emits driver_tech_state to the server; the test waits up to 5 s
            // for it.
            assertNotNull(device.dispatch.awaitEvent("driver_tech_state", 5000));

            // Only the server's "check" answer deletes the photos and closes the panel.
            techState(device, "check");
            assertFalse(folder.exists());
            assertFalse(ActivityMain.getInstance().findViewById(ResourceIdsOne.idTechFrame).isShown());
            assertEquals("Ожидается проверка фото-отчёта", text(ResourceIdsOne.idTechText));
        } finally {
            device.stop();
        }
    }

    /** The server tells the state of inspection 9; the app runs until it has taken it in. */
    private static void techState(Device device, String state) throws Exception {
        device.dispatch.emit("driver_tech_state", new JSONObject().put("id", "9").put("state", state).toString());
        // Waits at most 50 × 100 ms = 5 s for the stored tech_state, then 200 ms more for the UI
        // to follow.
        for (int i = 0; i < 50 && !VarApplication.settings.getString("tech_state", "").equals(state); i++) device.idle(100);
        device.idle(200);
    }

    private static String text(int viewId) {
        return ((TextView) ActivityMain.getInstance().findViewById(viewId)).getText().toString();
    }
}
