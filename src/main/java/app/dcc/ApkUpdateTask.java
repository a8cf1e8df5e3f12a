/*
 * Downloads an APK on a background thread from the URL stored under the "app_driver_and" setting
 * into the external Download folder as TaxiDriver.apk, then opens the package installer on it. The
 * AsyncTask callbacks only cast and forward: doInBackground to downloadApk, onProgressUpdate to
 * onDownloadProgress, onPostExecute to onDownloadFinished. Progress and status reach the user
 * through the shared static VarApplication.pendingSpeech and the log. onPreExecute sets
 * debugWindowOpen, which is cleared again only when the download fails.
 */
package app.dcc;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import elletra.taxidriver.main.VarApplication;

import ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdateTask extends AsyncTask {

    /**
     * targetPath must end with a separator, because the file name is appended directly;
     * downloadApk passes the ".../Download/" path.
     */
    void installApk(String targetPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(targetPath + "TaxiDriver.apk")),
                "application/vnd.android.package-archive");
        // A new-task flag is required when an activity is started from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VarApplication.appContext.startActivity(intent);
    }

    protected Boolean downloadApk(final String... params) {

        HttpURLConnection c = null;
        FileOutputStream fos = null;
        InputStream is = null;
        try {

            URL url = new URL(VarApplication.settings.getString("app_driver_and", ""));
            c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // The same directory string is later handed to installApk, so both use one path.
            String targetPath = Environment.getExternalStorageDirectory() + "/Download/";
            File targetFile = new File(targetPath);
            targetFile.mkdirs();
            File outputFile = new File(targetFile, "TaxiDriver.apk");
            // Any earlier download is removed before the new bytes are written.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            fos = new FileOutputStream(outputFile);
            is = c.getInputStream();

            byte[] buffer = new byte[1024];
            int count = 0;

            int total = 0;

            // The server's length gives the percentage; the fixed size is used when it sends none.
            int size = c.getContentLength() > 0 ? c.getContentLength() : 4581692;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                total += count;
                // For example, 2,290,846 bytes read of 4,581,692 gives 50. The long multiplication
                // keeps total * 100 from overflowing int for large files.
                publishProgress(new Integer[]{(int) (total * 100L / size)});
            }
            // These streams are closed before the installer starts, so the file on disk is
            // complete when it is opened.
            fos.close();
            is.close();

            installApk(targetPath);
            return true;
        } catch (Exception e) {
            VarApplication.log("Update Error: " + e.getMessage());
            e.printStackTrace();
            // A false result makes onDownloadFinished show the error toast and reset
            // debugWindowOpen.
            return false;
        } finally {
            // A failed download still releases the file, the stream and the connection.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (c != null) c.disconnect();
        }
    }

    /**
     * This runs on the UI thread after downloadApk returns. result is true only when the download
     * completed and the installer was launched.
     */
    protected void onDownloadFinished(final Boolean result) {

        super.onPostExecute(result);
        VarApplication.log("Downloading done");
        VarApplication.pendingSpeech = "Запуск установки";

        if (result) {
            Toast.makeText(VarApplication.appContext.getApplicationContext(), "УСТАНОВКА", Toast.LENGTH_SHORT).show();
            BaseActivity.sendFinish(VarApplication.appContext);
        } else {
            Toast.makeText(VarApplication.appContext.getApplicationContext(), "ОШИБКА: Попробуйте еще раз", Toast.LENGTH_SHORT).show();
            VarApplication.debugWindowOpen = false;
        }

    }

    protected void onDownloadProgress(final Integer... values) {
        super.onProgressUpdate(values);
        String speech;
        // The percentage can reach 100 or more, for example when the real size is larger than the
        // assumed one. From 100 up, the finishing message is shown instead of a number.
        if (values[0] > 99) {
            speech = "Завершение... ";
        } else {
            speech = "Загружено... " + values[0] + "%";
        }

        VarApplication.pendingSpeech = speech;
        VarApplication.log(speech);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are ignored, because the URL comes from settings.
        return downloadApk();
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadFinished((Boolean) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        VarApplication.log("Downloading...");
        VarApplication.debugWindowOpen = true;
        VarApplication.pendingSpeech = "Обновление...";
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // publishProgress receives an Integer[] as its whole varargs array, so values is that same
        // array and the cast holds.
        onDownloadProgress((Integer[]) values);
    }

}
