/*
 * Uploads one log file as a multipart POST to the server's signed upload URL on a background
 * thread and reports the outcome through VarApplication.postConnectionDebug once done.
 * doInBackground gives true only when the server answers HTTP 200.
 */
package tasks;

import android.os.AsyncTask;

import elletra.taxidriver.main.VarApplication;

import ui.base.Formats;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/**
 * Uploads a day's debug log file (files/taxiapp/debug/MM-dd.txt) to the taxi server when it asks
 * for it ("need_upload_debug"). It uses the server's signed upload method like the chat and the
 * camera: a multipart POST with the fields type, title (the file name), description (the server
 * folder drivers/{driver_id}/debug/) and uploaded_file.
 */
public class LogFileTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Every part opens with "--" plus this boundary, and the body closes with "--" plus the
     * boundary plus "--", so it must match the Content-Type header.
     */
    private static final String BOUNDARY = "*****";

    private final File logFile;

    public LogFileTask(File logFile) {
        this.logFile = logFile;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A missing file yields false without opening a connection, so onPostExecute reports the
        // upload as not sent.
        if (!logFile.exists()) {
            return false;
        }
        try {
            String random = Integer.toString(new Random().nextInt(1000000));
            String clientKey = VarApplication.settings.getString("client_key", "");
            // The same random number goes into both the signed string and the URL, which lets the
            // server recompute the digest from the URL fields and its copy of the key.
            String sig = Formats.hashSignature("client_key=" + clientKey + "method=upload" + "random=" + random
                    + VarApplication.settings.getString("key", ""));
            URL url = new URL("https://" + VarApplication.settings.getString("host", "") + ":"
                    + VarApplication.settings.getString("port", "443") + "/api/client_key/" + clientKey
                    + "/method/upload/random/" + random + "/sig/" + sig);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "type", "log");
            writeField(out, "title", logFile.getName());
            writeField(out, "description", "drivers/" + VarApplication.settings.getString("driver_id", "0") + "/debug/");
            out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploaded_file\";filename=\""
                    + logFile.getName() + "\"\r\n\r\n");
            // The whole file is read into memory before it is written to the request.
            out.write(Files.readAllBytes(logFile.toPath()));
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            // Any status other than 200, such as a redirect, counts as not sent.
            return code == 200;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws java.io.IOException {
        // Each field is written as a header line, a blank line, the UTF-8 value and a closing
        // CRLF.
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        VarApplication.postConnectionDebug(sent ? "Лог отправлен: " + logFile.getName() : "Лог не отправлен");
    }
}
