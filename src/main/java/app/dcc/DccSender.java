package app.dcc;

import ui.base.BaseActivity;
import ui.base.Formats;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import elletra.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Client of the central service (DCU) that answers "ping" and turns a driver code into the taxi
 * company's servers. It talks to VarApplication.apiHost with apiId and apiKey, in the scheme of
 * DccApi: POST https://{apiHost}/api/api_id/{apiId}/method/{method}/random/{random}/sig/{sig},
 * sig = Formats.hashSignature("api_id=" + apiId + "method=" + method + "random=" + random + apiKey),
 * the parameters as a UTF-8 form. The reply is one JSON line {"error":0,"response":{...}}; it is
 * handed on as it came, in the extra "json": a ping reply by BaseActivity.sendPing, a driver-code
 * reply by the driverCodeAction broadcast, any other by the detectAction broadcast. An error reply
 * or a failed request goes out by BaseActivity.sendConnectionError.
 */
public abstract class DccSender {

    /**
     * Sends the request on the calling thread and hands the reply on.
     *
     * @param method the service's method, e.g. "ping" or "detect_server_by_driver_code"
     * @param params form parameters (NameValuePair), or null for none
     */
    public static void send(String method, List params) {
        // Lifts StrictMode's thread policy for the calling thread, so the network call below is
        // not rejected on the main thread. The lifted policy stays on that thread afterwards.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Context context = VarApplication.appContext;
        // random lies in 0..999999 and is written in decimal without padding. With apiId 7, method
        // "ping" and random 4821, the signed text is "api_id=7method=pingrandom=4821" followed by
        // apiKey.
        String random = Integer.toString(new Random().nextInt(1000000));
        String sig = Formats.hashSignature("api_id=" + VarApplication.apiId + "method=" + method + "random=" + random
                + VarApplication.apiKey);
        String url = "https://" + VarApplication.apiHost + "/api/api_id/" + VarApplication.apiId + "/method/" + method
                + "/random/" + random + "/sig/" + sig;
        VarApplication.postConnectionDebug("CALL DCU: " + method);
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            HttpPost request = new HttpPost(url);
            // With null params the POST goes out with no body.
            if (params != null) request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = client.execute(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            // Only the first line of the body is read, so the reply must fit on one line. An empty
            // body reports the HTTP status code instead.
            String line = in.readLine();
            if (line == null) {
                BaseActivity.sendConnectionError(context, "Ошибка StatusCode " + response.getStatusLine().getStatusCode());
                return;
            }
            JSONObject reply = new JSONObject(line);
            // A reply without "error" throws here and ends as the generic connection error below.
            if (reply.getInt("error") != 0) {
                BaseActivity.sendConnectionError(context, reply.optString("error_msg", "Ошибка сервера"));
            } else if (method.equals("ping")) {
                BaseActivity.sendPing(context, line);
            } else {
                Intent intent = new Intent(method.equals("detect_server_by_driver_code")
                        ? BaseActivity.driverCodeAction : BaseActivity.detectAction);
                intent.putExtra("json", line);
                // The package is set so the broadcast reaches only this app.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            VarApplication.postConnectionDebug("Ошибка DCU: " + e.getMessage());
            BaseActivity.sendConnectionError(context, "Ошибка связи с сервером");
        } finally {
            // Closes the call's connection, and with it the response stream.
            if (client != null) client.getConnectionManager().shutdown();
        }
    }
}
