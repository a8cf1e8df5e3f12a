/*
 * Finds the taxi server the driver will use and stores its settings. onCreate builds the screen,
 * shows a notification and sends a "ping" through DccSender; replies come back through handlePing,
 * handleDetect or handleConnectionError. handlePing marks the ping as successful and closes the
 * screen. handleDetect parses a JSON list of servers into the static servers list behind a
 * ListView, and selectServer writes the chosen entry into the settings before the activity
 * finishes. Errors reveal a retry button, which resends the ping behind a progress dialog that
 * cannot be cancelled. Location updates store the first fix with a positive latitude as formatted
 * strings.
 */
package elletra.taxidriver.viewer;

import ui.base.BaseActivity;
import ui.base.Formats;
import ui.base.NotificationHelper;

import app.dcc.DccSender;

import app.model.ServerRecord;

import app.ui.panels.ButtonLabels;
import app.ui.panels.ResourceIdsOne;
import app.ui.panels.ResourceIdsTwo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetect extends BaseActivity implements LocationListener {

    /**
     * Static, so after one fix has been taken it stays false for every later instance in the same
     * process.
     */
    private static boolean locationPending = true;
    /**
     * Static and raw-typed, so a list filled by one instance is still there for the next; both
     * reply handlers clear it.
     */
    public static ArrayList servers = new ArrayList();
    private TextView statusText;
    private Button retryButton;
    private Button openTaxometerButton;
    private ImageView logoImage;
    protected LocationManager locationManager = null;
    private ProgressDialog progressDialog;
    /**
     * Stored as formatted text, and kept as "0.0" until onLocationChanged accepts a fix.
     */
    private String latitude = "0.0";
    private String longitude = "0.0";
    private int clickCount = 0;
    private ArrayAdapter<ServerRecord> serverAdapter;
    private ListView serverList;

    @Override
    public void handleDetect(Context context, Intent intent) {
        // The dialog is null until startServerSearch runs, because onCreate pings without showing
        // one; all three reply handlers need this check.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            // Clearing first makes a repeated reply replace the list instead of appending to it.
            servers.clear();
            statusText.setText(ButtonLabels.statusSelectServer);
            String strJson = intent.getStringExtra("json");
            JSONObject jobj = new JSONObject(strJson);
            JSONArray serversArr = jobj.getJSONObject("response").getJSONArray("servers");
            for (int i = 0; i < serversArr.length(); i++) {
                // Hidden once there is at least one row; an empty "servers" array leaves the logo
                // visible and the list empty.
                logoImage.setVisibility(View.GONE);
                JSONObject row = serversArr.getJSONObject(i);
                // Overwritten for each row, so after the loop it holds the last row's id until
                // selectServer overwrites it again.
                VarApplication.settings.setString("city_id", row.getString("city_id"));

                // Every key is required. A missing key throws JSONException, which ends the loop
                // and goes to the error branch, and servers keeps only the rows added before it.
                ServerRecord server = new ServerRecord(row.getString("city_gid"),
                        row.getString("city_id"),
                        row.getString("city_name"),
                        row.getString("taxi_name"),
                        row.getString("currency"),
                        row.getString("phone_prefix"),
                        row.getString("tile_server"),
                        row.getString("la"),
                        row.getString("lo"),
                        row.getString("zoom"),
                        row.getString("host"),
                        row.getString("port"),
                        row.getString("mob_port"),
                        row.getString("key"),
                        row.getString("driver_client_key")
                );
                servers.add(server);
            }
            serverAdapter = new ArrayAdapter<>(ActivityDetect.this, ResourceIdsTwo.serverItemLayout, servers);
            serverList.setAdapter(serverAdapter);
            serverAdapter.notifyDataSetChanged();

            // With exactly one row, that server is chosen and the screen closes without a tap; for
            // example, a reply with one entry sets only_one_server to "1" and fills the settings
            // from that entry. With zero or several rows, the user picks from the list.
            if (servers.size() == 1) {
                VarApplication.settings.setString("only_one_server", "1");
                selectServer((ServerRecord) servers.get(0));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendConnectionError(getApplicationContext(), "Ошибка API :(");
            statusText.setText("Ошибка API :(");
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handlePing(Context context, Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            servers.clear();
            statusText.setText(ButtonLabels.statusPingOk);
            // Set to "1" only on a successful ping; startServerSearch resets it to "0" before each
            // new attempt.
            VarApplication.settings.setString("api_ping", "1");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startServerSearch() {
        VarApplication.settings.setString("api_ping", "0");
        VarApplication.settings.setString("only_one_server", "0");
        statusText.setText(ButtonLabels.statusDetecting);
        retryButton.setVisibility(View.GONE);
        // Not cancellable by touch or back, so it stays up until one of the reply handlers
        // dismisses it.
        progressDialog = ProgressDialog.show(ActivityDetect.this, null, getString(ButtonLabels.searchingMessage));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends the same request as onCreate, so a retry repeats the first search.
        DccSender.send("ping", null);
    }

    /**
     * Static, so it can be called without an instance. Each settings key here is paired with one
     * getter, so a key and its getter must change together. It sets "car" to "1", undoing the "0"
     * stored in onCreate, and account_title gets the same value as taxi_name.
     */
    public static void selectServer(ServerRecord record) {
        VarApplication.settings.setString("city_id", record.getHost());
        VarApplication.settings.setString("city_name", record.getIp());
        VarApplication.settings.setString("currency", record.getPort());
        VarApplication.settings.setString("host", record.getMode());
        VarApplication.settings.setString("port", record.getRegion());
        VarApplication.settings.setString("mob_port", record.getPath());
        VarApplication.settings.setString("key", record.getUser());
        VarApplication.settings.setString("city_la", record.getUrl());
        VarApplication.settings.setString("city_lo", record.getType());
        VarApplication.settings.setString("city_zoom", record.getZoom());
        VarApplication.settings.setString("taxi_name", record.getTitle());
        VarApplication.settings.setString("prefix", record.getLogin());
        VarApplication.settings.setString("tile_server", record.getTileServer());
        VarApplication.settings.setString("car", "1");
        VarApplication.settings.setString("account_title", record.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Elletra", "onCreate ActivityDetect");
        Formats.setup(ActivityDetect.this);
        setContentView(ResourceIdsTwo.activityDetectLayout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, ResourceIdsTwo.customTitleLayout);
        setTitle("Добро пожаловать!");
        // Stays "0" until a server is chosen through selectServer.
        VarApplication.settings.setString("car", "0");

        logoImage = (ImageView) findViewById(ResourceIdsOne.logoImage);
        statusText = (TextView) findViewById(ResourceIdsOne.statusText);
        retryButton = (Button) findViewById(ResourceIdsOne.retryButton);
        openTaxometerButton = (Button) findViewById(ResourceIdsOne.openTaxometerButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startServerSearch();
            }
        });
        // Hidden until an error or a disabled provider shows it again.
        retryButton.setVisibility(View.GONE);
        openTaxometerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a flag for the main activity, then closes this screen before opening it.
                VarApplication.settings.setString("open_taxometer", "1");
                finish();
                startActivity(new Intent(appContext, ActivityMain.class));
            }
        });

        Intent resultIntent = new Intent(getApplicationContext(), ActivityMain.class);
        NotificationHelper.showNotification(getApplicationContext(), ButtonLabels.notificationTitle, VarApplication.getCityIconRes(), resultIntent);
        // Wraps the static list, so servers left by an earlier instance appear right away.
        serverAdapter = new ArrayAdapter<>(ActivityDetect.this, ResourceIdsTwo.serverItemLayout, servers);
        serverList = (ListView) findViewById(ResourceIdsOne.idServerList);
        serverList.setAdapter(serverAdapter);
        serverList.setOnItemClickListener(itemClickListener);

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount++;
            }
        });

        // Pings without a progress dialog; the reply handlers close this screen or fill the list.
        DccSender.send("ping", null);
    }


    @Override
    public void onLocationChanged(Location loc) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Takes only the first usable fix and then stops updates. Latitudes of zero or below are
        // skipped, so -33.9 is ignored and updates keep coming.
        if (locationPending) {
            if ((loc != null) && (loc.getLatitude() > 0)) {
                locationPending = false;
                locationManager.removeUpdates(this);
                try {
                    latitude = Formats.numberFormat.format(loc.getLatitude());
                    longitude = Formats.numberFormat.format(loc.getLongitude());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only if formatting fails; updates have already been removed and the
                    // flag cleared, so no further fix is taken.
                    statusText.setText("Координаты не определены!");
                    retryButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider asks the user to turn GPS on and lets them retry.
        showMessage("Включите GPS");
        statusText.setText("Включите GPS!");
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            ArrayAdapter<ServerRecord> adapter = (ArrayAdapter<ServerRecord>) serverList.getAdapter();
            // Only an empty list is guarded against; the position comes from a click on a shown
            // row, so it is within range.
            if (serverList.getAdapter().getCount() > 0) {
                ServerRecord clickedItem = (ServerRecord) serverList.getAdapter().getItem(position);
                selectServer(clickedItem);
                finish();
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void handleConnectionError(Context context, Intent intent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The same "msg" extra is passed to showMessage and also written to the status text.
        String msg = intent.getStringExtra("msg");
        showMessage(msg);
        statusText.setText(intent.getStringExtra("msg"));
        retryButton.setVisibility(View.VISIBLE);
    }

}
