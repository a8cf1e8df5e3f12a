/*
 * Downloads an image from the URL passed as the first execute argument and decodes it into a
 * Bitmap in the background, then shows it in imageView on the UI thread. When saveToFile is set,
 * the bitmap is re-encoded as JPEG at quality 100 and written to filePath. Any exception is only
 * printed, and whatever bitmap was decoded so far, possibly null, is still returned and shown.
 */
package app.dcc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ImageLoadTask extends AsyncTask {

    ImageView imageView = null;
    boolean saveToFile;
    String filePath;

    public ImageLoadTask(ImageView imageView, boolean saveToFile, String filePath) {
        this.imageView = imageView;
        this.saveToFile = saveToFile;
        this.filePath = filePath;
    }

    protected Bitmap loadBitmap(final String... params) {

        String url = params[0];
        Bitmap result = null;

        try {
            SSLContext sslcontext = SSLContext.getInstance("TLSv1");
            // Null arguments select the default key managers, trust managers and random source.
            sslcontext.init(null, null, null);
            // This sets the default for every HttpsURLConnection the process creates afterwards,
            // not just for this download.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sslcontext.getSocketFactory()));

            try (InputStream in = new URL(url).openStream()) {
                result = BitmapFactory.decodeStream(in);
            }

            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            // If decoding returned null, this throws, so no file is written and null is returned.
            result.compress(Bitmap.CompressFormat.JPEG, 100, blob);
            byte[] imgBytes = blob.toByteArray();

            if (saveToFile) {
                try (FileOutputStream fos = new FileOutputStream(this.filePath)) {
                    fos.write(imgBytes);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    protected void showBitmap(final Bitmap bitmap) {
        // A null bitmap leaves the view showing no image.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadBitmap((String) objects[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        showBitmap((Bitmap) o);
    }

}
