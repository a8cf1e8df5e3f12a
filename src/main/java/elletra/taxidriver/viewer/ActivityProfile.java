/*
 * A driver profile screen that works as a three-step panel flow. It shows document and car photos
 * kept on external storage under a per-driver folder. When the camera returns a picture, the bytes
 * go into a driver or car folder and are then uploaded in the background as a multipart POST to a
 * signed API URL. A car-list click handler copies the chosen car's fields into
 * VarApplication.settings and moves the flow to step 1. The shared settings tie these paths
 * together: driver_id, car_id, photo_name and photo_type pick the save folder and the upload's
 * server folder, and showStep records the current step there.
 */
package elletra.taxidriver.viewer;

import ui.base.BaseActivity;
import ui.base.Formats;

import app.ui.panels.ResourceIdsOne;
import app.model.CarInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Timer;

public class ActivityProfile extends BaseActivity {
    /**
     * A single static timer serves every instance and is cancelled in both onPause and onStop. A
     * cancelled java.util.Timer throws IllegalStateException on any later schedule call, and this
     * field is initialised only once per class load.
     */
    private static Timer timer = new Timer();
    /**
     * Holds the thumbnail Bitmap from the camera result's "data" extra. It is recycled before it
     * is replaced, so its pixel memory is freed early.
     */
    private Bitmap photoBitmap;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VarApplication.log("ActivityProfile onPause() -------------------------------------");
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Elletra", "ActivityProfile onResume() -------------------------------------");
    }

    @Override
    protected void onStop() {
        super.onStop();
        VarApplication.log("ActivityProfile onStop() -------------------------------------");
        timer.cancel();
    }

    /**
     * The folder comes from the driver_id setting: driver_id "15" gives
     * "<storage>/TaxiDriver/d15/photo.jpg", and the default gives ".../d0/". Each of the nine
     * files fills its ImageView only if it exists, and a missing file leaves that view as it was.
     * Only the d<driverId> folder is read here, so photos saved under c<carId> are not shown by
     * this method.
     */
    private void loadPhotos() {
        String home = Environment.getExternalStorageDirectory().getPath();
        String userId = VarApplication.settings.get("driver_id", "0");
        String driverDir = home + "/TaxiDriver/d" + userId + "/";

        try {
            File photoFile = new File(driverDir + "photo.jpg");
            File vudo1File = new File(driverDir + "vudo1.jpg");
            File vudo2File = new File(driverDir + "vudo2.jpg");
            File pasp1File = new File(driverDir + "pasp1.jpg");
            File pasp2File = new File(driverDir + "pasp2.jpg");
            File pasp3File = new File(driverDir + "pasp3.jpg");
            File autoFile = new File(driverDir + "auto.jpg");
            File tpass1File = new File(driverDir + "tpass1.jpg");
            File tpass2File = new File(driverDir + "tpass2.jpg");

            if (autoFile.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idAutoImage);
                imageView.setImageDrawable(Drawable.createFromPath(autoFile.getPath()));
            }
            if (tpass1File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idTpass1Image);
                imageView.setImageDrawable(Drawable.createFromPath(tpass1File.getPath()));
            }
            if (tpass2File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idTpass2Image);
                imageView.setImageDrawable(Drawable.createFromPath(tpass2File.getPath()));
            }


            if (photoFile.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idPhotoImage);
                imageView.setImageDrawable(Drawable.createFromPath(photoFile.getPath()));
            }
            if (vudo1File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idVudo1Image);
                imageView.setImageDrawable(Drawable.createFromPath(vudo1File.getPath()));
            }
            if (vudo2File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idVudo2Image);
                imageView.setImageDrawable(Drawable.createFromPath(vudo2File.getPath()));
            }
            if (pasp1File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idPasp1Image);
                imageView.setImageDrawable(Drawable.createFromPath(pasp1File.getPath()));
            }
            if (pasp2File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idPasp2Image);
                imageView.setImageDrawable(Drawable.createFromPath(pasp2File.getPath()));
            }
            if (pasp3File.exists()) {
                ImageView imageView = (ImageView) this.findViewById(ResourceIdsOne.idPasp3Image);
                imageView.setImageDrawable(Drawable.createFromPath(pasp3File.getPath()));
            }
        } catch (Exception e) {
            // Any exception ends the loop at that point, so images after the failing one stay
            // unset, and it is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to a neutral state: it scrolls to the top, hides all three step panels
     * and paints every indicator dark grey (55,55,55).
     */
    public void resetStepViews() {
        findViewById(ResourceIdsOne.idScrollRoot).scrollTo(0, 0);
        findViewById(ResourceIdsOne.idStepPanel1).setVisibility(View.GONE);
        findViewById(ResourceIdsOne.idStepPanel2).setVisibility(View.GONE);
        findViewById(ResourceIdsOne.idStepPanel3).setVisibility(View.GONE);

        findViewById(ResourceIdsOne.idStepIndicator1).setBackgroundColor(Color.rgb(55, 55, 55));
        findViewById(ResourceIdsOne.idStepIndicator2).setBackgroundColor(Color.rgb(55, 55, 55));
        findViewById(ResourceIdsOne.idStepIndicator3).setBackgroundColor(Color.rgb(55, 55, 55));
    }

    /**
     * Resets first, so only one panel is ever visible and one indicator green. Only step 1 sets
     * the title. A step outside 1..3 leaves everything hidden and grey but is still stored as a
     * string, for example 2 becomes "2".
     */
    public void showStep(int step) {
        resetStepViews();
        switch (step) {
            case 1:
                setTitle("Приветствуем Вас!");
                findViewById(ResourceIdsOne.idStepPanel1).setVisibility(View.VISIBLE);
                findViewById(ResourceIdsOne.idStepIndicator1).setBackgroundColor(Color.rgb(55, 255, 55));
                break;
            case 2:
                findViewById(ResourceIdsOne.idStepPanel2).setVisibility(View.VISIBLE);
                findViewById(ResourceIdsOne.idStepIndicator2).setBackgroundColor(Color.rgb(55, 255, 55));
                break;
            case 3:
                findViewById(ResourceIdsOne.idStepPanel3).setVisibility(View.VISIBLE);
                findViewById(ResourceIdsOne.idStepIndicator3).setBackgroundColor(Color.rgb(55, 255, 55));
                break;
        }

        VarApplication.settings.put("step", String.valueOf(step));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VarApplication.log("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only request code 100 is handled; other results are ignored.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoBitmap != null) {
                    photoBitmap.recycle();
                    photoBitmap = null;
                }
                Bundle extras = data.getExtras();
                photoBitmap = (Bitmap) extras.get("data");
                // The file is written only when the "camera_data" byte array is present. The
                // "data" thumbnail is kept only in the field.
                byte[] cameraData = extras.getByteArray("camera_data");
                if (cameraData != null) {
                    VarApplication.log("onActivityResult cameraData != null");
                    try {
                        // The base, driver and car folders are all created whatever the photo
                        // type. mkdirs also builds any missing parent folders.
                        File baseDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TaxiDriver/");
                        if (!baseDir.exists()) baseDir.mkdirs();

                        String userId = VarApplication.settings.get("driver_id", "0");
                        File driverDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TaxiDriver/d" + userId + "/");
                        if (!driverDir.exists()) driverDir.mkdirs();

                        String carId = VarApplication.settings.get("car_id", "0");
                        File carDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TaxiDriver/c" + carId + "/");
                        if (!carDir.exists()) carDir.mkdirs();

                        String photoName = VarApplication.settings.get("photo_name", "tmp.jpg");
                        String photoType = VarApplication.settings.get("photo_type", "driver");
                        String photoTypeDirId = "d" + userId;
                        String photoTypeDirName = "drivers/" + userId + "/";
                        // Any photo_type other than "driver" switches to the car folders. For
                        // example photo_type "car" with car_id "7" saves to
                        // ".../TaxiDriver/c7/<photo_name>" and uploads with the server folder
                        // "cars/7/".
                        if (!photoType.equals("driver")) {
                            photoTypeDirId = "c" + carId;
                            photoTypeDirName = "cars/" + carId + "/";
                        }

                        // Try-with-resources closes the file before the upload thread starts, so
                        // the thread reads the complete bytes.
                        try (FileOutputStream savFile = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/TaxiDriver/" + photoTypeDirId + "/" + photoName)) {
                            savFile.write(cameraData);
                        }

                        // The upload runs off the main thread, so the screen stays responsive.
                        final String photoDir = Environment.getExternalStorageDirectory().getPath() + "/TaxiDriver/" + photoTypeDirId + "/", photoDirName = photoTypeDirName;
                        // photoDir ends in "/" because uploadPhoto joins it to the file name
                        // directly.
                        new Thread(() -> uploadPhoto(photoDir, photoDirName, photoName)).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showMessage("Ошибка сохранения фото!");
                    }

                    // Runs even when saving failed, but only when camera bytes were present.
                    loadPhotos();
                }
            } else {
                // A cancelled or failed capture drops the reference without recycling it.
                photoBitmap = null;
            }
        }
    }

    /**
     * The first parameter is a full local folder path ending in "/", not an id. The method opens
     * the file, builds a signed URL, streams three multipart parts and logs the response, all on
     * the calling thread.
     */
    public void uploadPhoto(String photoDirId, String photoDirName, String photoName) {
        // Lifts all StrictMode thread checks for the calling thread, so network and disk calls
        // made here are not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        VarApplication.log("upload_photo...");

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(photoDirId + photoName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // If the file cannot be opened, nothing is sent.
        if (fileInputStream == null) {
            VarApplication.log("upload_photo error fileInputStream");
            return;
        }

        int MAX_BUFFER_SIZE = 1024;

        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";

        URL connectURL = null;
        try {
            // A fresh non-negative nonce below Integer.MAX_VALUE goes into both the URL and the
            // signed string.
            String random = String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
            String clientKey = VarApplication.settings.get("client_key", "");
            String key = VarApplication.settings.get("key", "");

            // request signature over the parameters and the stored key
            String sig = Formats.hash("client_key=" + clientKey + "method=upload" + "random=" + random + key);

            // The printed URL leaves out the port; the URL actually opened includes it.
            System.out.println("POST URL: https://" + VarApplication.settings.get("host", "") +
                    "/api/" + "client_key/" + clientKey +
                    "/method/upload" +
                    "/random/" + random +
                    "/sig/" + sig);
            connectURL = new URL("https://" + VarApplication.settings.get("host", "") +
                    ":" + VarApplication.settings.get("port", "") +
                    "/api/" + "client_key/" + clientKey +
                    "/method/upload" +
                    "/random/" + random +
                    "/sig/" + sig);
        } catch (MalformedURLException e1) {
            VarApplication.log("upload_photo error fileInputStream");
            e1.printStackTrace();
            return;
        }

        HttpURLConnection conn = null;
        try {
            VarApplication.log("Starting Http File Sending to URL");

            conn = (HttpURLConnection) connectURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // With boundary "*****", each part opens with "--*****\r\n" and the body ends with
            // "--*****--\r\n".
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"title\"" + lineEnd);
            dos.writeBytes(lineEnd);
            // The "title" field carries the file name, and "description" carries the server folder
            // such as "drivers/15/".
            dos.writeBytes(photoName);
            dos.writeBytes(lineEnd);

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"description\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes(photoDirName);
            dos.writeBytes(lineEnd);

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            // The file part has no Content-Type header of its own; its raw bytes follow the blank
            // line.
            dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + photoName + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            VarApplication.log("Headers are written");

            // The chunk size is min(available, 1024), and the loop stops when a read returns 0 or
            // -1. A 2500-byte file goes out as 1024, 1024 and 452 bytes, then available is 0 and
            // the read returns 0. An empty file sends a file part with no bytes.
            int bytesAvailable = fileInputStream.available();
            int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            fileInputStream.close();
            dos.flush();

            // getResponseCode completes the request and waits for the server's status.
            VarApplication.log("File Sent, Response: " + conn.getResponseCode());
            // For an error status, getInputStream throws IOException, which the IOException
            // handler logs by message.
            InputStream is = conn.getInputStream();

            int ch;
            StringBuffer b = new StringBuffer();
            // Each byte becomes one char, and the whole body is logged.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            VarApplication.log(b.toString());
            dos.close();
        } catch (MalformedURLException ex) {
            VarApplication.log("URL error: " + ex.getMessage());
        } catch (IOException ioe) {
            VarApplication.log("IO error: " + ioe.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed upload still releases the file and the connection with its streams.
            try {
                // On success this is a second close of the file stream, which FileInputStream
                // allows.
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) conn.disconnect();
        }

    }




    /**
     * Public so a car ListView can use it. Park statuses "4", "7" and "8" are refused with a
     * message. Any other selection writes the car's fields into settings, may end the socket
     * session, shows a toast, shows the selected-car view and moves to step 1.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The list's adapter must be an ArrayAdapter, or this cast throws ClassCastException.
            ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();

            if (parent.getAdapter().getCount() > 0) {
                CarInfo carInfo = (CarInfo) parent.getAdapter().getItem(position);

                if (carInfo.getParkStatus().equals("4") || carInfo.getParkStatus().equals("7") || carInfo.getParkStatus().equals("8")) {
                    showMessage("Нет доступа!");
                    return;
                } else {
                    // Read before any settings are written. Only the value "1" counts as
                    // authorized.
                    boolean sockAuthorized = VarApplication.settings.get("sock_authorized", "0").equals("1");
                    VarApplication.settings.put("selected_car_id", carInfo.getCarId());
                    // car_id is the value onActivityResult uses to name the car photo folder, so
                    // photos taken after this click go to c<newId>.
                    VarApplication.settings.put("car_id", carInfo.getCarId());
                    VarApplication.settings.put("ch", carInfo.getNumber());
                    VarApplication.settings.put("poz", carInfo.getCallSign());
                    VarApplication.settings.put("carnr", carInfo.getPlateNumber());
                    VarApplication.settings.put("mark", carInfo.getBrand());
                    VarApplication.settings.put("model", carInfo.getModel());
                    VarApplication.settings.put("color", carInfo.getColor());
                    VarApplication.settings.put("park_status", carInfo.getParkStatus());

                    if (sockAuthorized) {
                        // The pending flag is set before emitDriverBye is called.
                        VarApplication.carLoginPending = true;
                        NotificationService.emitDriverBye();
                    }

                    VarApplication.showToastLong("Выбран " + carInfo.getNumber() + "-" + carInfo.getCallSign() + " " + carInfo.getBrand() + " " + carInfo.getModel() + " (" + carInfo.getPlateNumber() + ")");

                    findViewById(ResourceIdsOne.idCarSelectedView).setVisibility(View.VISIBLE);
                    showStep(1);
                }
            }

            // The early return on a refused status skips this. It runs after an accepted pick, or
            // when the adapter is empty.
            adapter.notifyDataSetChanged();
        }
    };
}
