/*
 * The driver's main screen. onCreate sets the layout for the current orientation, then setupViews
 * builds every panel on the window's decor view into static fields so other classes can reach
 * them. onCreate then picks a startup path from the stored registration, authorization and socket
 * flags: it either sends a ping through DccSender or starts NotificationService. The handleXxx
 * overrides react to events delivered through BaseActivity (connection, login, orders, GPS, chat,
 * tariffs) by updating those panels and the shared VarApplication state. A process-wide one-second
 * Timer posts tickTask onto the UI thread, where connection and GPS indicators, unsent tracks and
 * open panels are refreshed. The panels must exist before resetViews, refreshStatusViews or any
 * handler touches them.
 */
package elletra.taxidriver.viewer;

import app.dcc.ApkUpdateTask;
import app.dcc.DccApi;
import app.dcc.DccSender;

import ui.base.BaseActivity;
import ui.base.Formats;
import base.AppExit;

import app.database.SettingDataSource;

import app.model.OrderInfo;
import app.model.ServerRecord;

import app.ui.panels.BalancePanel;
import app.ui.panels.ButtonLabels;
import app.ui.panels.CameraLogTags;
import app.ui.panels.CarInfoPanel;
import app.ui.panels.CarListPanel;
import app.ui.panels.ChatMessages;
import app.ui.panels.ChatPanel;
import app.ui.panels.CheckPanel;
import app.ui.panels.ConnectionStatusHolder;
import app.ui.panels.DebugPanel;
import app.ui.panels.DatabaseDebugPanel;
import app.ui.panels.ExtraPanel;
import app.ui.panels.ExtrasPanel;
import app.ui.panels.GpsPanel;
import app.ui.panels.LoginHolder;
import app.ui.panels.MapHolder;
import app.ui.panels.MenuPanel;
import app.ui.panels.MiscResIds;
import app.ui.panels.OrderButtonsHolder;
import app.ui.panels.OrderInfoHolder;
import app.ui.panels.OrderListHolder;
import app.ui.panels.OrdersListPanel;
import app.ui.panels.ParkPanel;
import app.ui.panels.ParkingQueuePanel;
import app.ui.panels.QueuePanel;
import app.ui.panels.ResourceIds;
import app.ui.panels.ResourceIdsOne;
import app.ui.panels.ResourceIdsTwo;
import app.ui.panels.SettingsPanel;
import app.ui.panels.StatsPanel;
import app.ui.panels.StatsPanel2;
import app.ui.panels.StatusPanel;
import app.ui.panels.TariffPanel;
import app.ui.panels.TaximeterPanel;
import app.ui.panels.TechPhotoPanel;
import app.ui.panels.ThemeIds;
import app.ui.panels.TicketsPanel;
import app.ui.panels.TrackSender;
import app.ui.panels.WebHolderPanel;

import sync.SyncTask;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import org.json.JSONObject;
import org.osmdroid.config.IConfigurationProvider;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMain extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final long DOUBLE_BACK_DELAY = 2000L;            // время для повторного нажатия Back для выхода (мс)
    private static final int RC_PERM_RESOLUTION = 1223;             // код возврата, после которого повторно запрашиваются разрешения
    private static final int RC_PERM_BATTERY = 1224;                // код возврата с настроек экономии энергии


    //-- sub elements views --
    public static ExtrasPanel extrasPanel;
    /**
     * Panel holders are static and are assigned anew by each bindViews call, so after a recreation
     * they point at the new window's views. Every static method here that uses them, such as
     * resetViews, assumes setupViews has already run.
     */
    public static TaximeterPanel orderPanel;
    public static TrackSender trackSender;
    public static CheckPanel checkPanel;
    public static MapHolder mapController;
    public static OrderButtonsHolder driverStatePanel;
    public static SettingsPanel settingsPanel;
    public static MenuPanel menuPanel;
    public static ExtraPanel extraPanel;
    public static CarInfoPanel carInfoPanel;
    public static TariffPanel tariffPanel;
    public static ConnectionStatusHolder statusScreen;
    public static ChatPanel messageChat;
    public static DebugPanel debugPanel;
    public static DatabaseDebugPanel debugCountsPanel;
    public static ParkingQueuePanel parkingQueuePanel;
    public static ParkPanel parkPanel;
    public static BalancePanel balancePanel;
    public static QueuePanel queuePanel;
    public static TicketsPanel autoOrderPanel;
    public static OrdersListPanel ordersListPanel;
    public static StatsPanel statsPanel;
    public static CarListPanel carListPanel;
    public static LoginHolder loginFlow;
    public static StatsPanel2 tripStatsPanel;
    public static OrderInfoHolder infoPanel;
    public static GpsPanel connectionStatus;
    public static StatusPanel toastPanel;
    public static OrderListHolder debugLogPanel;
    public static WebHolderPanel webPanel;
    public static ChatMessages chatMessages;
    public static TechPhotoPanel techReport;
    /**
     * Set in onCreate and handed out by getInstance(); the Timer task calls getInstance() on each
     * tick, so ticks always reach the current activity rather than the one that created the Timer.
     */
    private static ActivityMain instance;

    /**
     * True only between onResume and onPause, onStop or onDestroy. Handlers use it to choose
     * between popping up a separate activity (in the background) and refreshing views in place (in
     * the foreground).
     */
    public static boolean isResumed = false;

    /**
     * Time of the last Back press that showed the exit prompt, in epoch milliseconds. onKeyDown
     * compares it with DOUBLE_BACK_DELAY, and handleDisconnect also sets it.
     */
    private static long lastBackPressTime = 0;

    private ImageView menuIcon;
    public Button errorDismissButton;
    public ImageView accidentButton;
    public ImageView parkingsToggle;
    public TextView parkingsLabel;
    public ImageView zonesToggle;
    public TextView zonesLabel;
    public ImageView markerButton;
    public ImageView nightModeToggle;
    public TextView nightModeLabel;
    public TextView techMessage;
    public RelativeLayout techOverlay;
    public TextView techText;
    public Button techButton;
    public ImageView sosButton;
    public ImageView onlineIcon;
    public ImageView statusIcon;

    /**
     * Called from the Timer thread, so the tick work is moved onto the UI thread, where the panels
     * can be touched.
     */
    private void postTick() {
        runOnUiThread(tickTask);
    }

    public static ActivityMain getInstance() {
        return instance;
    }

    /**
     * The builder is created once, on the first showMarkerTimeDialog call, and reused afterwards.
     * Each call replaces its adapter and title and creates a new optionsDialog from it.
     */
    protected AlertDialog.Builder optionsDialogBuilder;
    protected AlertDialog optionsDialog;
    /**
     * Maps the row tapped in the marker time list to a timeout string for showMarkerNoteDialog:
     * row 0 gives "10", row 1 "20", row 2 "30" and row 3 "60", matching the 10 min to 1 hour
     * labels. Row 4 is the cancel label, which has no case, so tapping it does nothing beyond
     * closing the list.
     */
    protected DialogInterface.OnClickListener markerTimeListener =
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    System.out.println("markerClickListener" + which);
                    switch (which)
                    {
                        case 3:
                            // The location is checked again here, since it can be lost between
                            // opening the list and tapping a row. Without a fix the driver gets
                            // the same toast as in onMarkerClick, and no note dialog opens.
                            if (NotificationService.lastLocation != null)
                                showMarkerNoteDialog("60");
                            else
                                VarApplication.showToastShort("GPS координаты не определены");
                            break;
                        case 2:
                            if (NotificationService.lastLocation != null)
                                showMarkerNoteDialog("30");
                            else
                                VarApplication.showToastShort("GPS координаты не определены");
                            break;
                        case 1:
                            if (NotificationService.lastLocation != null)
                                showMarkerNoteDialog("20");
                            else
                                VarApplication.showToastShort("GPS координаты не определены");
                            break;
                        case 0:
                            if (NotificationService.lastLocation != null)
                                showMarkerNoteDialog("10");
                            else
                                VarApplication.showToastShort("GPS координаты не определены");
                            break;
                    }
                }
            };

    /**
     * Closes every overlay panel, passing false to each. It is used on start, on reconnect, on a
     * geo position event and on the hide-all event, so the map and order screen are left
     * uncovered. Any of these static fields still null here (before bindViews) would throw.
     */
    public static void resetViews() {
        menuPanel.setVisible(false);
        carInfoPanel.hide(false);
        messageChat.hideChat(false, true);
        statusScreen.hideAnimated(false);
        debugPanel.hideAnimated(false);
        debugCountsPanel.hide(false);
        parkingQueuePanel.hide(false);
        parkPanel.hide(false);
        balancePanel.hide(false);
        queuePanel.hide(false);
        autoOrderPanel.hide(false);
        ordersListPanel.hide(false);
        statsPanel.hide(false);
        carListPanel.hide(false);
        debugLogPanel.hideAnimated(false);
        webPanel.hide(false);
        chatMessages.setVisible(false);
        loginFlow.hideAnimated(false);
        tripStatsPanel.hide(false);
        tariffPanel.hidePanel(false);
        infoPanel.hideAnimated(false);
        connectionStatus.hide(false);
        VarApplication.settings.getInt("error_type", 0);
    }

    /**
     * Creates every panel holder on the decor view and then looks up the loose buttons and labels
     * by id. This needs setContentView to have run first, or the lookups find nothing.
     * applyMapSwitch uses mapController, so it has to come after that holder is built, and
     * orderPanel.init runs last, once all panels exist.
     */
    private void bindViews() {
        View contentRoot = getWindow().getDecorView();
        extrasPanel = new ExtrasPanel(contentRoot);
        orderPanel = new TaximeterPanel(contentRoot);
        mapController = new MapHolder(contentRoot);
        trackSender = new TrackSender(contentRoot);
        checkPanel = new CheckPanel(contentRoot);
        driverStatePanel = new OrderButtonsHolder(contentRoot);
        settingsPanel = new SettingsPanel(contentRoot);
        carInfoPanel = new CarInfoPanel(contentRoot);
        tariffPanel = new TariffPanel(contentRoot);
        statusScreen = new ConnectionStatusHolder(contentRoot);
        messageChat = new ChatPanel(contentRoot);
        debugPanel = new DebugPanel(contentRoot);
        debugCountsPanel = new DatabaseDebugPanel(contentRoot);
        balancePanel = new BalancePanel(contentRoot);
        carListPanel = new CarListPanel(contentRoot);
        toastPanel = new StatusPanel(contentRoot);
        debugLogPanel = new OrderListHolder(contentRoot);
        webPanel = new WebHolderPanel(contentRoot);
        chatMessages = new ChatMessages(contentRoot);
        techReport = new TechPhotoPanel(contentRoot);
        connectionStatus = new GpsPanel(contentRoot);
        ordersListPanel = new OrdersListPanel(contentRoot);
        statsPanel = new StatsPanel(contentRoot);
        loginFlow = new LoginHolder(contentRoot);
        menuPanel = new MenuPanel(contentRoot);
        extraPanel = new ExtraPanel(contentRoot);
        autoOrderPanel = new TicketsPanel(contentRoot);
        queuePanel = new QueuePanel(contentRoot);
        parkingQueuePanel = new ParkingQueuePanel(contentRoot);
        parkPanel = new ParkPanel(contentRoot);
        infoPanel = new OrderInfoHolder(contentRoot);
        tripStatsPanel = new StatsPanel2(contentRoot);

        menuIcon = (ImageView) findViewById(ResourceIdsOne.idMenuIcon);
        markerButton = (ImageView) findViewById(ResourceIdsOne.idMarkerButton);

        parkingsToggle = (ImageView) findViewById(ResourceIdsOne.idParkingsToggle);
        parkingsLabel = (TextView) findViewById(ResourceIdsOne.idParkingsLabel);

        // The parking and zone labels start from the stored map flags (absent means off), so they
        // match what applyMapSwitch and the map holder draw.
        if(VarApplication.settings.getBoolean("show_map_parkings",false)) {
            parkingsLabel.setText(ButtonLabels.onLabel);
        }
        else {
            parkingsLabel.setText(ButtonLabels.offParkingsLabel);
        }


        zonesToggle = (ImageView)findViewById(ResourceIdsOne.idZonesToggle);

        zonesLabel = (TextView)findViewById(ResourceIdsOne.idZonesLabel);

        if(VarApplication.settings.getBoolean("show_map_zones",false)) {
            zonesLabel.setText(ButtonLabels.onLabel);
        }
        else{
            zonesLabel.setText(ButtonLabels.offZonesLabel);
        }

        nightModeToggle =(ImageView)findViewById(ResourceIdsOne.idNightModeToggle);


        nightModeLabel =(TextView)findViewById(ResourceIdsOne.idNightModeLabel);


        accidentButton = (ImageView)findViewById(ResourceIdsOne.idAccidentButton);
        sosButton = (ImageView)findViewById(ResourceIdsOne.idSosButton);

        techMessage = (TextView)findViewById(ResourceIdsOne.idTechMessage);
        techOverlay = (RelativeLayout)findViewById(ResourceIdsOne.idTechOverlay);
        techText = (TextView)findViewById(ResourceIdsOne.idTechText);
        techButton = (Button)findViewById(ResourceIdsOne.idTechButton);
        errorDismissButton = (Button)findViewById(ResourceIdsOne.idErrorDismissButton);

        onlineIcon = (ImageView)findViewById(ResourceIdsOne.idOnlineIcon);
        statusIcon = (ImageView)findViewById(ResourceIdsOne.idStatusIcon);
        applyMapSwitch();

        orderPanel.init();
    }

    /**
     * The menu icon does not open a menu. It goes through the same exit check as requestExit,
     * which refuses while an order is active.
     */
    private void onMenuClick(View v) {

        requestExit();
    }

    /**
     * A map marker needs a current fix, because the note dialog later posts NotificationService's
     * latitude and longitude text with it.
     */
    private void onMarkerClick(View v) {
        if(NotificationService.lastLocation!=null) {
            showMarkerTimeDialog();
        }
        else{
            VarApplication.showToastShort("GPS координаты не определены");
        }
    }

    /**
     * Closing the status toast also resets error_type to 0, so refreshStatusViews stops showing
     * the stored error again.
     */
    private static void onErrorDismiss(View v) {
        toastPanel.close();
        VarApplication.settings.putInt("error_type", 0);
    }

    /**
     * An empty stored host means no server has been chosen yet, so tapping the online icon resumes
     * the login flow instead of opening the menu.
     */
    private static void onMenuButtonClick(View v) {
        if(VarApplication.settings.getString("host","").equals("")){
            loginFlow.showStep("btn_menu");
        }else {
            menuPanel.open();
        }
    }

    /**
     * With no queued orders the extra panel opens. Otherwise the auto-order panel is opened if it
     * is hidden and switched to tab 2. The toggle is skipped when the panel is shown, so a second
     * tap does not close it.
     */
    private static void onStatusIconClick(View v) {
        if(VarApplication.queuedOrders.isEmpty()) {
            extraPanel.show();
        } else {
            if(!autoOrderPanel.isShown()) autoOrderPanel.toggle();
            autoOrderPanel.selectTab(2);
        }
    }

    /**
     * Stores the opposite of the stored flag, then reads it back to decide between drawing and
     * clearing the parkings and to set the label. The map and the label therefore always follow
     * the value just written.
     */
    private void onToggleParkings(View v) {
        VarApplication.settings.putBoolean("show_map_parkings", !VarApplication.settings.getBoolean("show_map_parkings", true));
        if(VarApplication.settings.getBoolean("show_map_parkings",false)) {
            mapController.drawParkings();
            parkingsLabel.setText(ButtonLabels.onLabel);
        }
        else {
            mapController.clearParkings();
            parkingsLabel.setText(ButtonLabels.offParkingsLabel);
        }
    }

    /**
     * Same flip-and-redraw pattern as onToggleParkings, for the zone layer and its label.
     */
    private void onToggleZones(View v) {
        VarApplication.settings.putBoolean("show_map_zones", !VarApplication.settings.getBoolean("show_map_zones", true));
        if(VarApplication.settings.getBoolean("show_map_zones",false)) {
            mapController.drawZones();
            zonesLabel.setText(ButtonLabels.onLabel);
        }
        else {
            mapController.clearZones();
            zonesLabel.setText(ButtonLabels.offZonesLabel);
        }
    }

    /**
     * The label and icon are set to the mode the button will switch to next. With night_mode "1",
     * the label becomes "Ночь" and "0" is stored. Afterwards the map source is set again from the
     * stored "map" index.
     */
    private void onToggleNightMode(View v) {
        if(VarApplication.settings.getString("night_mode","0").equals("1")) {
            nightModeLabel.setText("Ночь");
            nightModeToggle.setImageResource(ResourceIds.iconNight);
            VarApplication.settings.putString("night_mode","0");
        }
        else {
            nightModeLabel.setText("День");
            nightModeToggle.setImageResource(ResourceIds.iconDay);
            VarApplication.settings.putString("night_mode","1");
        }
        mapController.setMapSource(VarApplication.settings.getInt("map",0));
    }


    /**
     * Posts a point of interest of type 1 with a timeout of 60 and a fixed title. The text is sent
     * with unquoted keys, in the same shape showMarkerNoteDialog uses.
     */
    private static void sendAccidentAlert(View view) {
        if(NotificationService.lastLocation!=null) {
            VarApplication.showToastShort("GPS координаты отправлены");
            NotificationService.emitNewPoi("{title:\"Осторожно ДТП\",type:1,timeout:60}");
        }
        else
            VarApplication.showToastShort("GPS координаты не определены");
    }

    /**
     * Sends the SOS with the text coordinates NotificationService last stored. onSosClick reaches
     * this only after checking that a fix exists.
     */
    private static void sendSos(DialogInterface dialog, int which) {
        NotificationService.emitSos(NotificationService.latitudeText, NotificationService.longitudeText);
    }

    private static void cancelSos(DialogInterface dialog, int which) {
    }

    /**
     * Asks for confirmation before sending the SOS. "Да" sends it. "Нет" calls the empty
     * cancelSos, and the dialog closes either way because AlertDialog buttons dismiss it.
     */
    private void onSosClick(View v) {
        if(NotificationService.lastLocation!=null) {
            AlertDialog sosDialog = new AlertDialog.Builder(activity).create();
            sosDialog.setTitle("Внимание");
            sosDialog.setMessage("Вы уверены что хотите отправить сигнал SOS?");
            sosDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да", (dialog, which) -> {
                sendSos(dialog, which);
            });
            sosDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет", (dialog, which) -> {
                cancelSos(dialog, which);
            });
            sosDialog.show();

        }
        else
            VarApplication.showToastShort("GPS координаты не определены");
    }

    /**
     * Marks the photo report as being at step 1 before toggling its panel, then hides the overlay
     * that asked for the report.
     */
    private void onTechReportClick(View v) {
        VarApplication.settings.putInt("tech_step", 1);
        techReport.toggle();
        techOverlay.setVisibility(View.GONE);
    }

    /**
     * Exit from the GPS-off dialog goes through the finish broadcast, so handleFinish and
     * finishApp do the shutdown.
     */
    private void onGpsDialogExit(DialogInterface dialog, int id) {
        dialog.cancel();
        BaseActivity.sendFinish(appContext);
    }

    /**
     * Opens the system location settings so the driver can turn GPS on. On return, onStart checks
     * GPS again only if autotestgps is "1".
     */
    private void openLocationSettings(DialogInterface dialog, int id) {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        dialog.cancel();
    }

    private void onFakeGpsExit(Dialog dialog, View v) {
        dialog.dismiss();
        BaseActivity.sendFinish(appContext);
    }

    /**
     * Called by finishApp after its 3-second delay, once the service has been stopped.
     */
    private static void exitApp() {
        AppExit.closeAll(true);
    }

    /**
     * switch_map (on by default) decides whether the map is built, given its stored source index
     * and shown, or its panel is hidden. This runs again on configuration changes.
     */
    private void applyMapSwitch() {
        if (VarApplication.settings.getBoolean("switch_map", true)) {
            mapController.initMap();
            mapController.setMapSource(VarApplication.settings.getInt("map", 0));
            mapController.showPanel();
        } else {
            mapController.hideMapPanel();
        }
    }

    private void showStatusIcons() {
        onlineIcon.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false when the GPS provider is off. Depending on settings it then either broadcasts
     * finish (android_exit_nogps 1) or plays an optional sound and shows the GPS dialog.
     * gpsOffSoundMode 1 and 2 pick one of two sounds, and any other value is silent. debug_screen
     * 1 skips the whole check and returns true.
     */
    public boolean testGps()
    {
        if (VarApplication.settings.getInt("debug_screen", 0) == 1) return true;

        VarApplication.log("--- TestGPS ---");
        LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            if (VarApplication.settings.getInt("android_exit_nogps", 0) == 1)
                BaseActivity.sendFinish(appContext);
            else
            {
                int soundMode = VarApplication.gpsOffSoundMode;
                if (soundMode == 1)
                {
                    VarApplication.queueSound(CameraLogTags.soundNoGpsA, false, "TestGPS");
                } else if (soundMode == 2)
                {
                    VarApplication.queueSound(CameraLogTags.soundNoGpsB, false, "TestGPS");
                }

                showGpsDialog();
            }

            return false;
        }

        return true;
    }

    /**
     * On losing the server connection, marks the socket as unauthorized and disconnected, updates
     * the indicators, and deals with an order in progress. It then either shuts down (when the
     * application is no longer running) or alerts the driver. Finally it clears the parking, queue
     * and zone state and broadcasts park and icon updates.
     */
    @Override
    public void handleDisconnect(Context context, Intent intent)
    {
        super.handleDisconnect(context, intent);

        connectionStatus.showNoInternet(0, true);
        onlineIcon.setImageResource(ResourceIds.iconOffline);

        VarApplication.log("ActivityMain - ABR_Disconnect");
        VarApplication.settings.putString("sock_authorized", "0");
        VarApplication.socketConnected = 0;

        // An order whose status_id is below 4 is reset and deleted locally with the value 15. If
        // lastOrder is still set after that, it is marked as interrupted.
        if (VarApplication.lastOrder != null && VarApplication.lastOrder.getInt("status_id", 0) < 4)
        {
            resetAndRefresh();
            VarApplication.deleteOrder(VarApplication.lastOrder.getInt("id", 0), 15);
        }

        if (VarApplication.lastOrder != null)
        {
            VarApplication.orderInterrupted = true;
        }

        menuPanel.refresh();
        driverStatePanel.updateButtons(false);
        driverStatePanel.updateOrder();

        // When the application has stopped running, the service is stopped and the activity
        // finishes without any alert. lastBackPressTime is set to now first.
        if (!VarApplication.running)
        {
            stopService(new Intent(appContext, NotificationService.class));

            lastBackPressTime = System.currentTimeMillis();
            finish();
        }
        else
        {
            // The alert goes through settings: the error keys are written and a message broadcast
            // is sent, which handleMessage turns into the status toast. With switch_alert_connect
            // off, any toast is closed instead.
            if (VarApplication.settings.getBoolean("switch_alert_connect", true))
            {
                VarApplication.settings.putString("error_type", "1");
                VarApplication.settings.putString("error_title", "Внимание");
                VarApplication.settings.putString("error_msg", "Нет соединения!");
                BaseActivity.sendMessage(appContext);
            }
            else
                toastPanel.close();

            VarApplication.playSoundKey("switch_sound_disconnect");
        }

        VarApplication.parkId = 0;
        VarApplication.queuePosition = 0;
        VarApplication.zoneList.clear();
        VarApplication.clearZoneNames();
        BaseActivity.sendPark(appContext);
        NotificationService.sendIconUpdateBroadcast(appContext);
    }

    /**
     * driver_get answered: the car list, currency and order panel refresh and the status icons
     * appear. The tracking service and socket start are requested only when the socket is not yet
     * connected.
     */
    @Override
    public void handleDriverGet(Context context, Intent intent)
    {
        VarApplication.log("!!! ABR_DriverGet");

        carListPanel.refresh();
        orderPanel.updateCurrency();
        orderPanel.show();
        showStatusIcons();
        techMessage.setVisibility(View.GONE);

        if (VarApplication.socketConnected != 1)
        {
            startTrackingService();
            NotificationService.requestStartSio();
        }
    }

    /**
     * Builds the UI after setOrientationLayout. Preferences and locale are loaded before the
     * panels bind, all panels are closed, and the click handlers are wired. The left and right
     * header buttons are null-checked because a layout may not contain them.
     */
    public void setupViews() {
        VarApplication.log("--> ActivityMain :: changeView");
        loadPreferences("changeView()");

        Formats.applyLocale(this);
        bindViews();
        resetViews();

        // With open_taxometer=1 the order panel is shown and extrasPanel toggled on start. This
        // happens only if the panel is not already visible, so it is not toggled twice.
        if (!orderPanel.isVisible() && VarApplication.settings.getInt("open_taxometer", 0) == 1) {
            // extrasPanel.toggle flips its state, so running this block a second time would hide
            // it again. The isVisible check above prevents that.
            orderPanel.show();
            extrasPanel.toggle();
        }

        menuIcon.setOnClickListener(v -> this.onMenuClick(v));

        markerButton.setOnClickListener(v -> this.onMarkerClick(v));
        parkingsToggle.setOnClickListener(v -> this.onToggleParkings(v));
        zonesToggle.setOnClickListener(v -> this.onToggleZones(v));
        nightModeToggle.setOnClickListener(v -> this.onToggleNightMode(v));

        accidentButton.setOnClickListener(v -> sendAccidentAlert(v));
        sosButton.setOnClickListener(this::onSosClick);
        techButton.setOnClickListener(v -> this.onTechReportClick(v));
        errorDismissButton.setOnClickListener(ActivityMain::onErrorDismiss);

        onlineIcon.setOnClickListener(ActivityMain::onMenuButtonClick);
        statusIcon.setOnClickListener(ActivityMain::onStatusIconClick);

        ImageView buttonLeft = (ImageView) findViewById(ResourceIdsOne.idButtonLeft);
        if(buttonLeft != null) {
            buttonLeft.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    statusScreen.toggle();
                }
            });
        }

        ImageView buttonRight = (ImageView) findViewById(ResourceIdsOne.idButtonRight);
        if(buttonRight != null) {
            buttonRight.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    connectionStatus.toggle();
                }
            });
        }
    }

    /**
     * Chooses the portrait or landscape layout from the current configuration. For any other
     * orientation value no content view is set at all.
     */
    public void setOrientationLayout() {
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(ResourceIdsTwo.layoutPortrait);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(ResourceIdsTwo.layoutLandscape);
                break;
        }
    }

    /**
     * The finish broadcast, sent from several places here (exit dialogs, requestExit, testGps),
     * always ends in finishApp.
     */
    @Override
    public void handleFinish(Context context, Intent intent)
    {
        VarApplication.log("ABR_Finish");
        finishApp();
    }

    /**
     * Asks once per start to have the app exempted from battery optimization, only when
     * econom_settings is not 0 and only on API 23 or later. The user's choice comes back in
     * onActivityResult under RC_PERM_BATTERY. Any failure, such as a device without the request
     * screen, is only printed.
     */
    public void requestBatteryExemption() {
        SettingDataSource settings = VarApplication.settings;
        if(settings.getInt("econom_settings",0)==0)
            return;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = appContext.getPackageName();
                PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                // An app not yet exempt is sent to the per-package request screen. An exempt app
                // needs nothing, so returning here from the screen does not open it again.
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                }
                else {
                    return;
                }
                startActivityForResult(intent, RC_PERM_BATTERY);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The view panels are closed before the map is moved to the "position" extra, so the position
     * is not hidden behind a panel.
     */
    @Override
    public void handleGeoPosition(Context context, Intent intent)
    {
        super.handleGeoPosition(context,intent);
        resetViews();
        mapController.setPosition(intent.getStringExtra("position"));
    }

    /**
     * Offers five rows: four timeouts and cancel. markerTimeListener turns the tapped row into the
     * timeout passed to showMarkerNoteDialog. Any failure building or showing the dialog is logged
     * and swallowed.
     */
    public void showMarkerTimeDialog() {
        try {
            final String[] items = new String[]{"", "", "", "", ""};
            VarApplication.log("Taxo MAP MARKER TIME selected");
            items[0] = "10 мин";
            items[1] = "20 мин";
            items[2] = "30 мин";
            items[3] = "1 час";
            items[4] = getString(ButtonLabels.cancelLabel);

            if(optionsDialogBuilder == null) {
                optionsDialogBuilder = new AlertDialog.Builder(this);
                optionsDialogBuilder.setCancelable(true);
            }

            optionsDialogBuilder.setAdapter(
                    new ArrayAdapter<>(this,
                            android.R.layout.select_dialog_item, items), markerTimeListener);
            optionsDialogBuilder.setTitle("Показывать на карте:");

            optionsDialog = optionsDialogBuilder.create();

            optionsDialog.show();
        }
        catch (Exception e)
        {
            Log.e("Elletra", "Ooops Taxo Menu selection problem " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The status icon is looked up again by id and null-checked, so the handler does nothing to
     * the view if this layout lacks it. It is hidden while GPS is off.
     */
    @Override
    public void handleGpsDisable(Context context, Intent intent) {
        super.handleGpsDisable(context, intent);
        VarApplication.postGpsDebug("ABR_GpsDisable");
        VarApplication.log("MainActivity ABR_GpsDisable");
        ImageView statusIcon = (ImageView) findViewById(ResourceIdsOne.idStatusIcon);
        if (statusIcon != null) {
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Exit is allowed when there is no current order, or when android_exit_order is 1 even with
     * one. Otherwise the driver is told to finish the order first.
     */
    public void requestExit() {
        if (VarApplication.lastOrder == null)
            BaseActivity.sendFinish(VarApplication.appContext);
        else if (VarApplication.settings.getInt("android_exit_order", 0) == 1)
            BaseActivity.sendFinish(VarApplication.appContext);
        else
            VarApplication.showToastShort("Сначала завершите заказ!");
    }

    /**
     * Shows the status icon again once GPS is back, mirroring handleGpsDisable.
     */
    @Override
    public void handleGpsEnable(Context context, Intent intent) {
        super.handleGpsEnable(context, intent);
        VarApplication.postGpsDebug("ABR_GpsEnable");
        VarApplication.log("MainActivity ABR_GpsEnable");
        ImageView statusIcon = (ImageView) findViewById(ResourceIdsOne.idStatusIcon);
        if (statusIcon != null) {
            statusIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Location updates reach the map only while its panel is visible, and reach the GPS info only
     * while connectionStatus is shown. This avoids redrawing hidden views on every fix.
     */
    @Override
    public void handleGpsLocation(Context context, Intent intent) {
        super.handleGpsLocation(context, intent);
        if (mapController.isPanelVisible())
            mapController.onGpsUpdate();
        if (connectionStatus.isShown()) {
            connectionStatus.updateGpsInfo();
        }
    }

    /**
     * getRealSize includes system bars. On platforms without it, the NoSuchMethodError is caught
     * and getSize is used instead. Both sizes are stored in pixels under screen_x and screen_y.
     */
    public void readScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        VarApplication.settings.putInt("screen_x", size.x);
        VarApplication.settings.putInt("screen_y", size.y);
    }

    @Override
    public void handleHideAll(Context context, Intent intent)
    {
        VarApplication.log("ABR_HideAll");
        resetViews();
    }

    /**
     * Fetches the Firebase Cloud Messaging token only while none is stored. The result arrives
     * asynchronously, and a failed task is only logged, so the next onCreate that runs this code
     * tries again.
     */
    public void registerPushToken() {
        if (VarApplication.settings.getString("token","").length() == 0) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w("BASE", "Fetching FCM registration token failed", task.getException());
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();

                    VarApplication.settings.putString("token", token);
                    VarApplication.log("TOKEN: "+token);
                }
            });
        }
    }

    /**
     * Refreshes the history list and then toggles the panel, so a second history event while the
     * panel is open closes it.
     */
    @Override
    public void handleHistoryChange(Context context, Intent intent)
    {
        ordersListPanel.updateList();
        ordersListPanel.toggle();
    }

    /**
     * True when any network reported as "WIFI" or "MOBILE" is connected. Other network type names
     * do not count. Example: only an ethernet link connected gives false.
     */
    public boolean hasNetwork()
    {
        ConnectivityManager connection = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo[] networks = connection.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;

        for (NetworkInfo network : networks)
        {
            if(network.getTypeName().equalsIgnoreCase("WIFI") && network.isConnected())
                wifiConnected = true;

            if(network.getTypeName().equalsIgnoreCase("MOBILE") && network.isConnected())
                mobileConnected = true;
        }

        return wifiConnected || mobileConnected;
    }

    @Override
    public void handleHistoryStatisticsChange(Context context, Intent intent)
    {
        statsPanel.loadStats();
    }

    /**
     * Closes all panels and then resends the track through trackSender.refreshTrack.
     */
    public void resetAndRefresh() {
        resetViews();
        refreshOrders();
    }

    /**
     * The dispatcher's chat text opens as its own dialog activity only while this screen is in the
     * background and switch_alerts is on. NEW_TASK is set because the start uses the application
     * context.
     */
    @Override
    public void handleInfoChatDispetcher(Context context, Intent intent)
    {
        if ((!isResumed) && (VarApplication.settings.getBoolean("switch_alerts", false)))
        {
            Intent chatIntent = new Intent(appContext, ActivityChatDialog.class);
            chatIntent.setClass(getApplicationContext(), ActivityChatDialog.class);
            chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chatIntent.putExtra("text", intent.getStringExtra("text"));
            startActivity(chatIntent);
        }
    }

    public void refreshOrders() {
        trackSender.refreshTrack();
    }

    /**
     * Shows the API message in the status toast with type 1.
     */
    @Override
    public void handleInfoMsg(Context context, Intent intent)
    {
        toastPanel.setStatus("API", intent.getStringExtra("message"), 1);
        // An API error while the login connects is the login's refusal: the code step shows again.
        if (VarApplication.settings.getInt("authorized", 0) == 0 && VarApplication.settings.getInt("login_step", 0) == 5)
        {
            // Stepping login_step from 5 back to 4 and showing it again lets the driver enter the
            // code again.
            VarApplication.settings.putInt("login_step", 4);
            loginFlow.showStep("ABR_InfoMsg");
        }
    }

    /**
     * Stores the tariff ids and name from the extras. initMyTariffs runs only when no tariff has
     * been selected yet, so an existing selection is kept.
     */
    @Override
    public void handleInfoMytariff(Context context, Intent intent)
    {
        VarApplication.settings.putString("my_tariffs_ids",  intent.getStringExtra("jtarif"));
        VarApplication.settings.putString("my_tariff",  intent.getStringExtra("tariff"));

        if (VarApplication.selectedTariffs.size() == 0)
            VarApplication.initMyTariffs();
    }

    @Override
    public void handleInfoTaxometer(Context context, Intent intent)
    {
        orderPanel.updateButtons();
    }

    /**
     * Resolves the stored host, or the default name when none is stored. Any exception, including
     * a failed lookup, returns false. When the name resolves, the result compares unequal to ""
     * and true is returned.
     */
    public boolean isServerReachable()
    {
        boolean equals;
        try
        {
            SettingDataSource settings = VarApplication.settings;

            String host = settings.getString("host", "google.com");

            // The name lookup is network on the calling thread (the main one here), as are the
            // DccApi calls that follow, which allow it the same way.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            equals = InetAddress.getByName(host).equals("");
        }
        catch (Exception e)
        {
            return false;
        }

        return !equals;
    }

    /**
     * Shows whatever error title, message and type were last written to settings. handleDisconnect
     * writes them before sending the message broadcast.
     */
    @Override
    public void handleMessage(Context context, Intent intent)
    {
        toastPanel.setStatus(VarApplication.settings.getString("error_title", ""),
                        VarApplication.settings.getString("error_msg", ""),
                        VarApplication.settings.getInt("error_type", 0));
        VarApplication.log("Show Message");
    }

    /**
     * The server asked for a car choice: the selected car and socket flag are reset, the zone and
     * order queues are cleared, and the car list opens. The park broadcast then lets the park
     * views drop the old state.
     */
    @Override
    public void handleNeedCarSelect(Context context, Intent intent)
    {
        VarApplication.selectedCar = 0;
        VarApplication.socketConnected = 0;
        onlineIcon.setImageResource(ResourceIds.iconOffline);

        VarApplication.zoneList.clear();
        VarApplication.queuedOrders.clear();
        VarApplication.clearZoneNames();

        carListPanel.toggle();
        BaseActivity.sendPark(appContext);
    }

    /**
     * Once logged in, the login flow closes and the reference data and driver record are
     * requested. This is the same sequence handleServiceStarted sends, and the driver_get answer
     * ends in handleDriverGet.
     */
    @Override
    public void handleNeedLogin(Context context, Intent intent)
    {
        loginFlow.hide();
        DccApi.callMethod("channels_get", null);
        DccApi.callMethod("parkings_get", null);
        DccApi.callMethod("zones_get", null);
        DccApi.callMethod("tarifs_get", null);
        DccApi.callMethod("option_list", null);
        DccApi.callMethod("driver_get", null);
    }

    @Override
    public void handleOnline(Context context, Intent intent)
    {
        // The popup needs both alert switches on and the activity in the background. The order id
        // is kept in dialogOrderId for ActivityDialog.
        if ((VarApplication.settings.getBoolean("switch_alerts", false))
                && (VarApplication.settings.getBoolean("switch_alert_online", false))
                && (!isResumed))
        {
            // The order id is stored before ActivityDialog starts, so the dialog can read it when
            // it opens.
            VarApplication.log("----------------->>> ABR_Online ++++");

            VarApplication.dialogOrderId = intent.getIntExtra("order_id", 0);

            Intent dialogIntent = new Intent(getBaseContext(), ActivityDialog.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        }

        if (isResumed)
            refreshStatusViews();
    }

    /**
     * An order status change brings this screen forward if it is in the background, closes the
     * auto-order list, resends the track and updates the order buttons. The debug panels are
     * refreshed only while shown.
     */
    @Override
    public void handleOrderStatus(Context context, Intent intent)
    {
        VarApplication.log("ABR_OrderStatus");

        if (!isResumed)
        {
            Intent mainIntent = new Intent(appContext, ActivityMain.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }

        if (autoOrderPanel.isShown())
            autoOrderPanel.close();

        trackSender.sendTrack("ABR_OrderStatus", false);
        driverStatePanel.updateButtons(false);
        driverStatePanel.updateOrder();

        if (debugPanel.isShown())
            debugPanel.updateDebugText();

        if (debugCountsPanel.isShown())
            debugCountsPanel.updateInfo();

        NotificationService.sendIconUpdateBroadcast(appContext);
    }

    /**
     * handlePark refreshes the menu, title and order buttons and the park selection. Free cars are
     * drawn only while the screen is in front and switch_map is on (absent counts as off here).
     */
    @Override
    public void handlePark(Context context, Intent intent)
    {
        menuPanel.refresh();
        updateTitle();
        driverStatePanel.updateButtons(false);

        if (isResumed && VarApplication.settings.getBoolean("switch_map", false))
            mapController.drawFreeCars();

        parkPanel.updateSelection();
    }

    /**
     * A ping answer resumes the login flow at whatever step is stored.
     */
    @Override
    public void handlePing(Context context, Intent intent)
    {
        loginFlow.showStep("ABR_Ping");
    }

    /**
     * Reply of the central service to the driver code (LoginHolder.submitDriverCode): the first of
     * response.servers is the driver's taxi company. Its server is stored as ActivityDetect stores a
     * chosen one, then the driver signs in there by the DCC method "login" with the server's
     * driver_client_key as client key; DccApi stores the driver's own key from the answer and goes
     * on with handleNeedLogin.
     */
    @Override
    public void handleDriverCode(Context context, Intent intent)
    {
        try
        {
            // Any missing key, or an empty "servers" array, throws a JSONException that is caught
            // below and reported as an API error instead of a login.
            JSONObject row = new JSONObject(intent.getStringExtra("json")).getJSONObject("response")
                    .getJSONArray("servers").getJSONObject(0);
            ActivityDetect.selectServer(new ServerRecord(row.getString("city_gid"), row.getString("city_id"),
                    row.getString("city_name"), row.getString("taxi_name"), row.getString("currency"),
                    row.getString("phone_prefix"), row.getString("tile_server"), row.getString("la"),
                    row.getString("lo"), row.getString("zoom"), row.getString("host"), row.getString("port"),
                    row.getString("mob_port"), row.getString("key"), row.getString("driver_client_key")));
            VarApplication.settings.setString("client_key", row.getString("driver_client_key"));
            DccApi.callMethod("login", null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sendConnectionError(appContext, "Ошибка API :(");
        }
    }

    /** An error of the central service: its message shows and the login goes back to the code step. */
    @Override
    public void handleConnectionError(Context context, Intent intent)
    {
        // Step 4 is the code entry step, so after the error the driver can submit the code again.
        toastPanel.setStatus("API", intent.getStringExtra("msg"), 1);
        VarApplication.settings.putInt("login_step", 4);
        loginFlow.showStep("ABR_ConnectionError");
    }

    /**
     * Once the service is up, location permission is requested (its result under 1010 starts GPS).
     * Then an unauthorized driver goes to login step 4. An authorized one with network and a
     * resolvable host gets the reference data requests. Otherwise only the order panel is shown.
     */
    @Override
    public void handleServiceStarted(Context context, Intent intent)
    {
        super.handleServiceStarted(context, intent);

        VarApplication.log("!!! Service started");
        // The answer (code 1010) starts the service's location updates.
        requestLocationPermission();
        if (VarApplication.settings.getInt("authorized", 0) == 0)
        {
            VarApplication.settings.putInt("login_step", 4);
            loginFlow.showStep("ABR_ServiceStarted");
        }
        else if (hasNetwork() && isServerReachable())
        {
            DccApi.callMethod("channels_get", null);
            DccApi.callMethod("parkings_get", null);
            DccApi.callMethod("zones_get", null);
            DccApi.callMethod("tarifs_get", null);
            DccApi.callMethod("option_list", null);
            DccApi.callMethod("driver_get", null);
        }
        else
            orderPanel.show();

        NotificationService.sendIconUpdateBroadcast(appContext);
    }

    /**
     * The parking queue refreshes only when park_on is 1.
     */
    @Override
    public void handleStartViewPark(Context context, Intent intent)
    {
        super.handleStartViewPark(context, intent);
        if (VarApplication.settings.getInt("park_on", 0) == 1)
        {
            parkingQueuePanel.refresh();
        }
    }

    /**
     * A tariff change updates the tariff text and the buttons of both panels. Parkings are redrawn
     * only when the parking layer is on.
     */
    @Override
    public void handleTarifChange(Context context, Intent intent)
    {
        orderPanel.updateTariffText();
        orderPanel.updateButtons();
        tariffPanel.updateButtons();
        if(VarApplication.settings.getBoolean("show_map_parkings",false)) mapController.drawParkings();
    }

    /**
     * checkAddTariff runs before the order panel redraws, so the text and buttons reflect the
     * tariffs just loaded.
     */
    @Override
    public void handleTarifLoad(Context context, Intent intent)
    {
        VarApplication.checkAddTariff();
        VarApplication.logRelease("ABR_TarifLoad");
        orderPanel.updateTariffText();
        orderPanel.updateButtons();
    }

    /**
     * Shows the photo-report state stored in tech_state. The report button is hidden first and is
     * shown again only for "wait" and "wait_photo". "fail" and "no_answer" look the same. "check"
     * also deletes the local photos, and "ok" hides both the overlay and the report panel. Any
     * other value changes nothing beyond hiding the button.
     */
    @Override
    public void handleWaitPhoto(Context context, Intent intent)
    {
        VarApplication.log("ABR_TechState");
        techButton.setVisibility(View.GONE);
        String techState = VarApplication.settings.getString("tech_state", "ok");
        switch (techState)
        {
            case "fail":
                techOverlay.setVisibility(View.VISIBLE);
                techText.setText("Фото-отчёт не пройден");
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorFail));
                break;
            case "check":
                techOverlay.setVisibility(View.VISIBLE);
                techReport.deletePhotos();
                techText.setText("Ожидается проверка фото-отчёта");
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorCheck));
                break;
            case "no_answer":
                techOverlay.setVisibility(View.VISIBLE);
                techText.setText("Фото-отчёт не пройден");
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorFail));
                break;
            case "wait_office":
                techOverlay.setVisibility(View.VISIBLE);
                techText.setText("Ждём на офисе");
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorWaitOffice));
                break;
            case "wait":
                techText.setText("Требуется фото-отчёт");
                techOverlay.setVisibility(View.VISIBLE);
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorWait));
                techButton.setVisibility(View.VISIBLE);
                break;
            case "wait_photo":
                techOverlay.setVisibility(View.VISIBLE);
                techText.setText("Требуется фото-отчёт");
                techText.setBackgroundColor(getResources().getColor(MiscResIds.colorWaitPhoto));
                techButton.setVisibility(View.VISIBLE);
                break;
            case "ok":
                techOverlay.setVisibility(View.GONE);
                techReport.hidePanel();
                break;
        }
    }

    /**
     * During a reconnect attempt the online icon shows offline, and a long toast appears only when
     * switch_alert_connect is on (absent counts as on).
     */
    @Override
    public void handleTryConnect(Context context, Intent intent)
    {
        super.handleTryConnect(context, intent);
        onlineIcon.setImageResource(ResourceIds.iconOffline);
        if (VarApplication.settings.getBoolean("switch_alert_connect", true))
            VarApplication.showToastLong(getString(ButtonLabels.tryConnectText));
    }

    /**
     * Starts the APK update task with no arguments.
     */
    @Override
    public void handleUpdate(Context context, Intent intent)
    {
        VarApplication.log("ABR_Update");
        new ApkUpdateTask().execute(new String[0]);
    }

    /**
     * Places the call held in pendingCallUri. ACTION_CALL dials directly, so this is reached only
     * after the CALL_PHONE grant handled under 1017.
     */
    public void callPendingNumber() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(VarApplication.pendingCallUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Chat updates always redraw the chat view and the title. The last message pops up only when
     * the chat is closed, the event asks for it with show_last_msg, and switch_show_chat_messages
     * is on. Any exception is printed and swallowed.
     */
    @Override
    public void handleUpdateChat(Context context, Intent intent)
    {
        try {
            messageChat.refreshChatView();
            boolean showLastMsg = intent.getBooleanExtra("show_last_msg", false);

            if (!messageChat.isChatOpen())
            {
                if(showLastMsg && VarApplication.settings.getBoolean("switch_show_chat_messages", true))
                    chatMessages.showLastMessage();
            }
            updateTitle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1014 is answered in onRequestPermissionsResult, where a grant starts recording
     * in the chat and a refusal shows the chat's no-permission notice.
     */
    public void requestAudioPermission() {
        VarApplication.log("!!! ----- requestAudioPermissions");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1014);
    }

    @Override
    public void handleUpdateLogs(Context context, Intent intent)
    {
        if (debugLogPanel.isOpen())
            debugLogPanel.refreshList();
    }

    /**
     * Request code 1017: a grant places the pending call. A refusal sends the login flow to step
     * 3.
     */
    public void requestCallPermission() {
        VarApplication.log("!!! ----- requestCALLPermissions");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1017);
    }

    @Override
    public void handleUpdateZones(Context context, Intent intent)
    {
        VarApplication.log("ABR_UpdateZones");
        extrasPanel.refreshRows();
    }

    /**
     * Request code 1020: a grant opens the camera activity, and a refusal is only logged.
     */
    public void requestCameraPermission() {
        VarApplication.log("!!! ----- requestCameraPermissions");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1020);
    }

    /**
     * While in front, this refreshes the current tab and status views. It then auto-opens the
     * order list only when switch_show_online is on, no order is active, and none of the listed
     * panels is open, so incoming orders never cover a panel the driver is using.
     */
    @Override
    public void handleUpdateOrdersOnline(Context context, Intent intent)
    {
        VarApplication.log("ABR_Update_Orders_Online ++++++++++++++");

        if (isResumed)
        {
            autoOrderPanel.selectTab(autoOrderPanel.selectedTab);
            refreshStatusViews();

            if ((VarApplication.settings.getBoolean("switch_show_online", true))
                    && (VarApplication.lastOrder == null)
                    && (!menuPanel.isOpen())
                    && (!settingsPanel.isShown())
                    && (!debugPanel.isShown())
                    && (!debugCountsPanel.isShown())
                    && (!ordersListPanel.isShown())
                    && (!statsPanel.isShown())
                    && (!balancePanel.isExpanded())
                    && (!messageChat.isChatOpen())
                    && (!debugLogPanel.isOpen())
                    && (!trackSender.isSending())
                    && (!queuePanel.isShown())
                    && (!autoOrderPanel.isShown())
            )
                autoOrderPanel.toggle();
        }
    }

    /**
     * Requests fine and coarse location under code 1010. onRequestPermissionsResult starts GPS
     * only when both are granted.
     */
    public void requestLocationPermission() {
        VarApplication.log("!!! ----- requestLocationPermissions");
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1010);
    }

    /**
     * Code RC_PERM_RESOLUTION asks for the permission set again and returns without calling super.
     * The battery screen result only reports the current exemption state in a toast. All other
     * codes, such as the camera's 100, go only to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        VarApplication.log("--- onActivityResult >>> requestCode = " + requestCode);
        if (requestCode == RC_PERM_RESOLUTION) {
            requestMultiplePermissions();
            return;
        }
        if (requestCode == RC_PERM_BATTERY)
        {
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    VarApplication.showToastShort("Игнорируем экономию энергии");
                }
                else {
                    VarApplication.showToastShort("Экономия энергии управляет приложением");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The theme is set before super.onCreate so the views are inflated with it. Process-wide setup
     * (instance, application context, start sound, push token, screen size) runs only when no
     * instance or context exists yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(ThemeIds.mainTheme);
        super.onCreate(savedInstanceState);
        // Turns on the JSSE SSL debug output for the whole process.
        System.setProperty("javax.net.debug", "ssl");

        if (ActivityMain.instance == null || (VarApplication.appContext == null))
        {
            ActivityMain.instance = this;
            VarApplication.appContext = getApplicationContext();
            VarApplication.packageName = getPackageName();

            if(VarApplication.settings.getBoolean("switch_sound_start", false) )
                VarApplication.queueSound(CameraLogTags.soundStart, false, "onCreate");

            registerPushToken();
            readScreenSize();
        }
        // A recreated activity replaces the one getInstance() hands out.
        ActivityMain.instance = this;

        VarApplication.writeDebugLog("\n\n--> START <--");

        // finishApp stores normal_exit 1. Finding it here means the last run ended normally;
        // otherwise this start is logged as following a crash. The flag is reset to 0 so the next
        // start checks again.
        if (VarApplication.settings.getInt("normal_exit", 0) == 1)
        {
            VarApplication.settings.putInt("normal_exit", 0);
        }
        else
        {
            VarApplication.writeDebugLog("--> ActivityMain :: Запуск после аварийного завершения программы");
            VarApplication.postTaximeterDebug("--> ActivityMain :: Запуск после аварийного завершения программы");
        }


        VarApplication.writeDebugLog("--> ActivityMain :: onCreate");
        VarApplication.log("--> ActivityMain :: onCreate");

        // кэш карт osmdroid храним в каталоге кэша приложения
        IConfigurationProvider config = org.osmdroid.config.Configuration.getInstance();
        // The map tile cache is moved under the app cache directory before setOrientationLayout
        // inflates the layout with the map.
        config.setOsmdroidBasePath(new File(getCacheDir().getAbsolutePath(), "osmdroid"));
        config.setOsmdroidTileCache(new File(config.getOsmdroidBasePath().getAbsolutePath(), "tile"));
        setOrientationLayout();

        // FLAG_KEEP_SCREEN_ON keeps the display on for as long as this window is visible.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, ResourceIdsTwo.layoutTitle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setupViews();

        resetAndRefresh();

        // Marker bitmaps are decoded once into VarApplication, where the map code can use them
        // without loading them again.
        VarApplication.carIcon = BitmapFactory.decodeResource(appContext.getResources(),  ResourceIds.mapIconCar);
        VarApplication.driverIcon = BitmapFactory.decodeResource(appContext.getResources(),  ResourceIds.mapIconOrder);
        VarApplication.onlineIcon = BitmapFactory.decodeResource(appContext.getResources(),  ResourceIds.mapIconClient);
        VarApplication.offlineIcon = BitmapFactory.decodeResource(appContext.getResources(),  ResourceIds.mapIconPoint);

        //-----------------------------------
        if (VarApplication.settings.getInt("registered", 0) == 0)
        {
            // Startup path, checked in order: not registered, or not authorized, sends a ping to
            // the central service. Authorized without a socket starts the service when a client
            // key is stored; with no key it sets authorized "0" and login step "4" and pings. An
            // authorized socket starts the service.
            VarApplication.log("--> ActivityMain :: нет регистрации -> DCU ping");
            VarApplication.writeDebugLog("--> ActivityMain :: нет регистрации -> DCU ping");

            DccSender.send("ping", null);
        }
        else if (VarApplication.settings.getInt("authorized", 0) == 0)
        {	VarApplication.log("--> ActivityMain :: нет авторизации -> DCU ping");
            VarApplication.writeDebugLog("--> ActivityMain :: нет авторизации -> DCU ping");

            DccSender.send("ping", null);
    	}
    	else if (VarApplication.settings.getInt("sock_authorized", 0) == 0)
    	{
    		if (!VarApplication.settings.getString("client_key", "").equals(""))
    		{ //наличие ключа - значит зарегистрирован
                VarApplication.log("--> ActivityMain :: сокет = 0, ключ есть -> startService");
                VarApplication.writeDebugLog("--> ActivityMain :: сокет = 0, ключ есть -> startService");


                startTrackingService();
    		}
    		else
    		{
    			VarApplication.settings.putString("authorized", "0");
    			VarApplication.settings.putString("login_step", "4");

                VarApplication.log("--> ActivityMain :: сокет = 0, ключа нет -> DCU ping");
                VarApplication.writeDebugLog("--> ActivityMain :: сокет = 0, ключа нет -> DCU ping");
    			DccSender.send("ping", null);
    		}
    	}else {
            VarApplication.log("--> ActivityMain :: сокет = 1 -> startService");
            VarApplication.writeDebugLog("--> ActivityMain :: сокет = 1 -> startService");

            startTrackingService();
        }

        //-----------------------------------
        if (VarApplication.timer == null)
        {
            // The Timer is process-wide and made only once. finishApp cancels it and sets it to
            // null, so a later onCreate starts a new one. Ticks run every 1000 ms with no initial
            // delay.
            VarApplication.timer = new Timer();
            VarApplication.timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    getInstance().postTick();
                }
            }, 0, 1000);
        }
    }

    /**
     * Releases the map before super.onDestroy. A failure there is only printed, so it cannot stop
     * the destroy.
     */
    @Override
    protected void onDestroy() {
        VarApplication.writeDebugLog("--> ActivityMain :: onDestroy()");
        isResumed = false;
        try {
            if(mapController!=null)
            mapController.destroyMap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Back closes at most one thing per press, in a fixed priority order: the first open panel in
     * the list below. After the panels, it clears a selected order, and only then handles exit. It
     * never finishes the activity. A second press within DOUBLE_BACK_DELAY moves the task to the
     * background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (carInfoPanel != null && carInfoPanel.isVisible()) {
                    carInfoPanel.hide();
                    return true;
                }
                if (tariffPanel != null && tariffPanel.isVisible()) {
                    tariffPanel.hideAnimated();
                    return true;
                }
                if (messageChat != null && messageChat.isChatOpen()) {
                    messageChat.closeChat();
                    return true;
                }
                if (checkPanel != null && checkPanel.isShown()) {
                    checkPanel.hide();
                    return true;
                }
                if (statusScreen != null && statusScreen.isOpen()) {
                    statusScreen.onHeaderClick();
                    return true;
                }
                if (debugPanel != null && debugPanel.isShown()) {
                    debugPanel.hide();
                    return true;
                }
                if (debugCountsPanel != null && debugCountsPanel.isShown()) {
                    debugCountsPanel.close();
                    return true;
                }
                if (autoOrderPanel != null && autoOrderPanel.isShown()) {
                    autoOrderPanel.close();
                    return true;
                }
                if (queuePanel != null && queuePanel.isShown()) {
                    queuePanel.close();
                    return true;
                }
                if (menuPanel != null && menuPanel.isOpen()) {
                    menuPanel.close();
                    return true;
                }
                if (extraPanel != null && extraPanel.isVisible()) {
                    extraPanel.hideAnimated();
                    return true;
                }
                if (settingsPanel != null && settingsPanel.isShown()) {
                    settingsPanel.onCloseClicked();
                    return true;
                }
                if (balancePanel != null && balancePanel.isExpanded()) {
                    balancePanel.collapse();
                    return true;
                }
                if (parkPanel != null && parkPanel.isVisible()) {
                    parkPanel.hide();
                    return true;
                }
                if (parkingQueuePanel != null && parkingQueuePanel.isVisible()) {
                    parkingQueuePanel.hide();
                    return true;
                }
                if (statsPanel != null && statsPanel.isShown()) {
                    statsPanel.close();
                    return true;
                }
                if (ordersListPanel != null && ordersListPanel.isShown()) {
                    ordersListPanel.close();
                    return true;
                }
                if (VarApplication.selectedOrder != null) {
                    VarApplication.selectedOrder = null;

                    if (isResumed)
                        refreshStatusViews();

                    return true;
                }
                // Example: the prompt shows at t=10000 ms. A press at 11500 sees 10000+2000 >
                // 11500 and moves the task back, while a press at 12500 shows the prompt again and
                // restarts the window.
                if (lastBackPressTime + DOUBLE_BACK_DELAY > System.currentTimeMillis()) {
                    moveTaskToBack(true);
                    return true;
                }
                showMessage(getString(ButtonLabels.exitPrompt));
                lastBackPressTime = System.currentTimeMillis();
                return true;
            }
            // Menu opens the menu panel and still falls through to super.onKeyDown, unlike Back,
            // which returns true itself.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                menuPanel.open();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * isResumed is cleared after super.onPause, and the map is paused. A failure while pausing the
     * map is only printed.
     */
    @Override
    protected void onPause()
    {
        VarApplication.writeDebugLog("--> ActivityMain :: onPause()");
        super.onPause();
        isResumed = false;

        try
        {
            if (mapController != null)
                mapController.pauseMap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each request code here pairs with one of the request methods above: 1010 location, 1014
     * audio, 1017 call, 1020 camera. 34 and 1011 send the login flow back to step 1 on refusal.
     * 1021 goes on to the location request. 1013 applies the pref_light screen timeout (in
     * milliseconds, default "300000") when the fourth result is granted. Every result is then
     * passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        VarApplication.log("!!! ----- onRequestPermissionsResult >>> requestCode = " + requestCode);

        switch (requestCode)
        {
            case 34:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        VarApplication.settings.putInt("login_step", 1);
                        loginFlow.showStep("onRequestPermissionsResult 34");
                    }
                }
                else
                    Log.i("BASE", "User interaction was cancelled.");

                break;

            case 1017:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPendingNumber();
                }
                else {
                    VarApplication.settings.putInt("login_step", 3);
                    loginFlow.showStep("onRequestPermissionsResult 34");
                }

                break;

            case 1010:
            {
                boolean grantedCoarse = false;
                boolean grantedFine   = false;

                // Results follow the order of the request: index 0 is fine and index 1 is coarse
                // location. GPS starts only when both are granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    grantedFine = true;
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    grantedCoarse = true;
                }

                if (grantedFine && grantedCoarse)
                    NotificationService.requestStartGps();

                break;
            }

            case 1011:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    VarApplication.settings.putInt("login_step", 1);
                    loginFlow.showStep("onRequestPermissionsResult 34");
                }

                break;

            case 1013:
                if (grantResults.length > 0 && grantResults[3] == PackageManager.PERMISSION_GRANTED)
                {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    Settings.System.putInt(appContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(prefs.getString("pref_light", "300000")));
                }
                break;

            case 1014:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    messageChat.startRecording();
                }
                else
                    messageChat.showNoPermission();

                break;

            case 1020:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    openCamera();
                }
                else
                    VarApplication.log("CAMERA NOT PERM!!!!");

                break;

            case 1021:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestLocationPermission();
                }

                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * isResumed is set after super.onResume, and the map view is resumed. A failure there is only
     * printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VarApplication.writeDebugLog("--> ActivityMain :: onResume()");
        isResumed = true;

        try {
            if(mapController!=null)
            mapController.resumeMap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        switch (key)
        {
            case "requesting_locaction_updates":
        }
    }

    /**
     * Registers as a preference listener until onStop. Navigation is reset to idle on each start,
     * the track is resent, and the current tab is refreshed. GPS is checked when autotestgps is
     * "1". A reported mock location stops tracking through showFakeGpsDialog, and the battery
     * exemption request comes last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        VarApplication.log("--> ActivityMain :: onStart()");
        VarApplication.writeDebugLog("--> ActivityMain :: onStart()");
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);

        VarApplication.settings.putString("navi", "0");
        VarApplication.navigationMode = 0;
        statusIcon.setImageResource(ResourceIds.iconStatusIdle);

        loadPreferences("onStart()");
        refreshStatusViews();
        trackSender.sendTrack("onStart()", false);

        autoOrderPanel.selectTab(autoOrderPanel.selectedTab);

        if (VarApplication.settings.getString("autotestgps", "0").equals("1"))
        {
            testGps();
        }

        // проверка фейк-локации
        if (VarApplication.settings.getString("gps_is_mock", "0").equals("1") && Formats.isMockAllowed(appContext))
        {
            VarApplication.postTaximeterDebug("GPS IS FAKE");
            showFakeGpsDialog();
        }

        requestBatteryExemption();
    }

    /**
     * Unregisters the preference listener added in onStart before stopping, and clears isResumed.
     */
    @Override
    protected void onStop() {
        VarApplication.writeDebugLog("--> ActivityMain :: onStop()");
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
        isResumed = false;
    }

    /**
     * The queue is reloaded before the auto-order tab refreshes, so the tab shows the new queue.
     * Status views refresh only while in front.
     */
    @Override
    public void handleUpdateOrdersQueue(Context context, Intent intent)
    {
        queuePanel.loadQueue();
        autoOrderPanel.selectTab(autoOrderPanel.selectedTab);

        if (isResumed)
            refreshStatusViews();
    }

    /**
     * Asks for the whole permission set under code 1. That code has no case in
     * onRequestPermissionsResult, so its results go only to the superclass. onActivityResult calls
     * this again for RC_PERM_RESOLUTION.
     */
    public void requestMultiplePermissions() {
        VarApplication.log("!!! ----- request Multiple Permissions");
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.VIBRATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS
        }, 1);
    }

    /**
     * Not cancelable, so the driver must choose between exiting the app and opening location
     * settings. The connection status view is shown behind the dialog.
     */
    public void showGpsDialog() {
        connectionStatus.showStatus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(ButtonLabels.gpsOffMessage))
                .setCancelable(false)
                .setNeutralButton(getString(ButtonLabels.exitLabel), (dialog,id) -> {
                    ActivityMain.this.onGpsDialogExit(dialog, id);
                })
                .setPositiveButton(getString(ButtonLabels.settingsLabel), (dialog, id) -> {
                    ActivityMain.this.openLocationSettings(dialog, id);
                });
        builder.create().show();
    }

    /**
     * Skipped when debug_screen is 1. Otherwise tracking stops before the dialog appears, and its
     * only button finishes the app through the finish broadcast.
     */
    public void showFakeGpsDialog() {
        if (VarApplication.settings.getInt("debug_screen", 0) == 1) return;

        NotificationService.stopTracking();
        connectionStatus.showStatus();
        Dialog dialog = new Dialog(ActivityMain.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIdsTwo.layoutFakeGpsDialog);
        Button buttonOk = (Button) dialog.findViewById(ResourceIdsOne.idFakeGpsOk);
        buttonOk.setOnClickListener((v) -> {
            ActivityMain.this.onFakeGpsExit(dialog, v);
        });

        dialog.show();
    }

    /**
     * Asks for a note and, on "Готово", adds it to the map at the current coordinates and posts it
     * as a type 0 point with the given timeout. "Отмена" only cancels. The timeout string comes
     * from markerTimeListener.
     */
    public void showMarkerNoteDialog(final String timeout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.btn_star_big_on);
        builder.setTitle("Добавте текстовую метку");
        LayoutInflater inflater = getLayoutInflater();
        final View inputView = inflater.inflate(ResourceIdsTwo.layoutMarkerNote, null);
        builder.setView(inputView);
        builder.setPositiveButton("Готово", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialoginterface, int i) {
                        String markerNote = ((EditText) inputView.findViewById(ResourceIdsOne.idMarkerNote)).getText().toString();
                        mapController.addClusterItem(NotificationService.latitudeText, NotificationService.longitudeText, markerNote);
                        // экранируем текст метки, чтобы он не ломал JSON
                        String escapedNote = markerNote.replace("\\", "\\\\").replace("\"", "\\\"");
                        // Backslashes are escaped before quotes so that the quote escapes are not
                        // doubled. Example: a note of say "hi" is sent as title:"say \"hi\"".
                        NotificationService.emitNewPoi("{title:\"" + escapedNote + "\",type:0,timeout:" + timeout + "}");
                        dialoginterface.dismiss();
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * After authorization the order panel, map and status icons are shown. manual_connect is
     * cleared and the online icon is set.
     */
    @Override
    public void handleAuthorized(Context context, Intent intent)
    {
        super.handleAuthorized(context, intent);

        orderPanel.show();
        mapController.showPanel();
        showStatusIcons();

        VarApplication.settings.putString("manual_connect", "0");
        onlineIcon.setImageResource(ResourceIds.iconOnline);

        VarApplication.log("ActivityMain - ABR_Authorized");
    }

    /**
     * Request code 100 has no branch in onActivityResult, so the camera's result goes straight to
     * the superclass.
     */
    public void openCamera() {
        startActivityForResult(new Intent(appContext, ActivityCamera.class), 100);
    }

    @Override
    public void handleBalanceChange(Context context, Intent intent) {
        super.handleBalanceChange(context, intent);
        balancePanel.refreshBalance();
    }

    /**
     * A device that is not registered is sent to login step 0, and no service starts. Otherwise
     * NotificationService is started; several paths here call this, such as onCreate and
     * handleDriverGet.
     */
    public void startTrackingService() {
        if (VarApplication.settings.getInt("registered", 0) == 0) {
            VarApplication.settings.putInt("login_step", 0);
            loginFlow.showStep("startService");
            return;
        }
        VarApplication.log("--> startService :: Запускаем сервис...");
        startService(new Intent(this, NotificationService.class));
    }

    /**
     * Clears the selected order and resends the track without it.
     */
    @Override
    public void handleCloseSelectedOrder(Context context, Intent intent)
    {
        VarApplication.log("ABR_CloseSelectedOrder Message");
        VarApplication.selectedOrder = null;
        trackSender.sendTrack("ABR_CloseSelectedOrder", false);
    }

    public void stopTrackingService() {
        stopService(new Intent(this, NotificationService.class));
    }

    /**
     * Reapplies button sizes and the map switch after a settings change, then shows the order
     * panel. The search radius is sent only while the socket is connected. orderPanel.init runs
     * last so it sees the new settings.
     */
    @Override
    public void handleConfigChange(final Context context, final Intent intent)
    {
        driverStatePanel.applyButtonSize();
        mapController.clearFreeCarMarkers();
        applyMapSwitch();

        orderPanel.show();
        driverStatePanel.updateButtons(false);

        if(VarApplication.socketConnected == 1)
        {
            // задаем радиус поиска
            int radius_on = VarApplication.settings.getInt("radius_on", 0);
            // radius_distance falls back to radius_max_distance, and then to 0. Example: with no
            // radius_distance stored and radius_max_distance 5, the radius sent is 5.
            int radius_distance = VarApplication.settings.getInt("radius_distance", VarApplication.settings.getInt("radius_max_distance", 0));
            NotificationService.emitRadius(radius_on, radius_distance);
        }

        orderPanel.init();
    }

    /**
     * Shuts down in order: says goodbye to the server (a failure is only printed), stops the
     * Timer, marks the application as not running and the socket as unauthorized, and stops the
     * service. It then stores the normal-exit flags that onCreate checks, and calls exitApp after
     * 3000 ms.
     */
    public void finishApp() {
        try {
            NotificationService.emitDriverBye();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (VarApplication.timer != null)
            VarApplication.timer.cancel();
        // Cleared so that a later onCreate in this process starts a new tick.
        VarApplication.timer = null;
        // running false makes handleDisconnect finish the activity instead of alerting if a
        // disconnect arrives during shutdown.
        VarApplication.running = false;
        VarApplication.settings.putString("sock_authorized", "0");
        stopTrackingService();

        VarApplication.log("terminate");
        VarApplication.settings.putInt("normal_exit", 1);
        VarApplication.settings.putInt("normal_service_exit", 1);
        new Handler().postDelayed(() -> {
            exitApp();
        }, 3000);
    }

    /**
     * On connect, hides the error and no-internet views, shows the greeting when greetingon is 1,
     * and clears error_type. After closing the panels it refreshes them, marks the socket
     * authorized, sends the search radius, broadcasts the icon update and starts a sync task.
     */
    @Override
    public void handleConnect(Context context, Intent intent)
    {
        super.handleConnect(context, intent);

        toastPanel.hide(false);
        connectionStatus.hideInternet();

        if(VarApplication.settings.getInt("greetingon", 0) == 1)
        {
            orderPanel.setTicketText(VarApplication.settings.getString("greeting", ""));
        }

        VarApplication.log("ActivityMain - ABR_Connect");
        VarApplication.settings.putInt("error_type", 0);

        resetViews();

        // socketConnected is set to 1 before the panels refresh, so they draw the connected state.
        VarApplication.socketConnected = 1;
        menuPanel.refresh();
        driverStatePanel.updateButtons(false);
        driverStatePanel.updateOrder();


        onlineIcon.setImageResource(ResourceIds.iconOnline);
        if (VarApplication.settings.getBoolean("switch_alert_connect", true))
            VarApplication.showToastLong(getString(ButtonLabels.connectedText));

        VarApplication.settings.putString("manual_connect", "0");
        VarApplication.settings.putString("sock_authorized", "1");
        VarApplication.carLoginPending = false;
        VarApplication.playSoundKey("switch_sound_connect");

        int radius_on = VarApplication.settings.getInt("radius_on", 0);
        int radius_distance = VarApplication.settings.getInt("radius_distance", VarApplication.settings.getInt("radius_max_distance", 0));
        NotificationService.emitRadius(radius_on, radius_distance);
        NotificationService.sendIconUpdateBroadcast(appContext);
        new SyncTask().execute(new Void[0]);
    }

    public void refreshStatusViews() {
        // With an empty queue the icon and route follow navigationMode (0 means idle, no route). A
        // non-empty queue always shows the orders icon and hides the route.
        if (VarApplication.queuedOrders.isEmpty()) {
            // The route case also shows the speed text on the map, so speed is visible only while
            // navigating without queued orders.
            if (VarApplication.navigationMode == 0) {
                statusIcon.setImageResource(ResourceIds.iconStatusIdle);
                mapController.hideSpeedText();
            } else {
                statusIcon.setImageResource(ResourceIds.iconStatusRoute);
                mapController.showSpeedText();
            }
        } else {
            mapController.hideSpeedText();
            statusIcon.setImageResource(ResourceIds.iconStatusOrders);
        }
        onlineIcon.setImageResource(VarApplication.socketConnected == 1 ? ResourceIds.iconOnline : ResourceIds.iconOffline);
        menuPanel.refresh();
        driverStatePanel.updateButtons(false);
        driverStatePanel.updateCounters();
        // An error stored with error_type 1 is shown again on each refresh until onErrorDismiss or
        // handleConnect clears it. A missing title defaults to "Ошибка".
        if (VarApplication.settings.getInt("error_type", 0) == 1) {
            toastPanel.setStatus(VarApplication.settings.getString("error_title", "Ошибка"),
                    VarApplication.settings.getString("error_msg", ""), 1);
        }
    }

    // выполняется раз в секунду в UI-потоке по таймеру из onCreate
    private Runnable tickTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Both counters grow by one per tick, so they count seconds. gpsLostCount drives the
            // GPS-loss checks below. blinkState alternates on every tick, which makes the status
            // indicators blink.
            NotificationService.gpsLostCount++;
            NotificationService.addButtonCount++;
            blinkState ^= true;

            // Runs on ticks whose wall-clock seconds read "00", so tariffs are checked about once
            // a minute.
            if(Integer.parseInt(new SimpleDateFormat("ss").format(new Date())) == 0)
                VarApplication.checkAddTariff();

            // The counter fires once it exceeds trackIntervalTicks. With 15 it reaches 16, is
            // reset to 0, and the batch runs about every 16 seconds. Each run resends every unsent
            // track in the batch one by one, then performs a pending reload when need_reload is 1
            // and no order is active.
            if (++tickCounter > trackIntervalTicks)
            {
                tickCounter = 0;

                List unsentOrders  = VarApplication.orderDataSource.getUnsentBatch();
                if(unsentOrders.size() > 0)
                {
                    VarApplication.log("SEND UNSENDED "+unsentOrders.size()+" TRACKS");
                    for(int i=0; i<unsentOrders.size(); i++)
                    {
                        NotificationService.sendTrackToServer((OrderInfo) unsentOrders.get(i));
                    }
                }
                // The reload waits until no order is active. Clearing need_reload first keeps it
                // from firing twice, and the tech message stays visible while the login request
                // runs.
                if (VarApplication.settings.getInt("need_reload", 0) == 1 && VarApplication.lastOrder == null)
                {
                    VarApplication.settings.putInt("need_reload", 0);
                    techMessage.setVisibility(View.VISIBLE);
                    BaseActivity.sendNeedLogin(appContext);
                }
            }

            if (VarApplication.lastOrder != null)
                trackSender.setOrder(VarApplication.lastOrder);


            if (VarApplication.lastSioEventTime > 0)
            {
                // ticks is whole seconds since the last socket event. Past 119 the no-internet
                // indicator blinks on every tick, and the sound (when enabled) and the log entry
                // repeat every 20 seconds. Example: 140000 ms gives 140, and 140 % 20 is 0. Before
                // any event (time 0) the indicator shows 0 seconds.
                int ticks = Math.round(new Date().getTime() - VarApplication.lastSioEventTime) / 1000;
                if (ticks > 119)
                {
                    if (ticks%20 == 0)
                    {
                        if (VarApplication.settings.getBoolean("switch_control_connect", false))
                            VarApplication.queueSound(CameraLogTags.soundSioTimeout, false, "run");

                        VarApplication.log("SIO timeout "+ticks);
                        VarApplication.writeDebugLog("SIO timeout "+ticks);
                    }
                    connectionStatus.showNoInternet(ticks, blinkState);
                }
                else
                    connectionStatus.hideInternet();
            }
            else
                connectionStatus.showNoInternet(0, blinkState);


            if (NotificationService.lastLocation != null)
            {
                try
                {
                    // At exactly 5 ticks without a new fix the speed is zeroed once and the map is
                    // refreshed. Past 300 the no-signal indicator blinks and carStatus5Flag is
                    // set. Once the count is back at 300 or below, the flag makes the indicator
                    // hide only once.
                    if(NotificationService.gpsLostCount == 5) {
                        NotificationService.speedKmh = 0;
                        if (mapController.isPanelVisible())
                            mapController.onGpsUpdate();
                    }

                    if (NotificationService.gpsLostCount > 300)
                    {
                        NotificationService.speedKmh = 0;
                        connectionStatus.showNoGpsSignal(NotificationService.gpsLostCount, blinkState);
                        if (!NotificationService.carStatus5Flag)
                            NotificationService.carStatus5Flag = true;
                    }
                    else
                    {
                        if (NotificationService.carStatus5Flag)
                        {
                            connectionStatus.hideStatus();
                            NotificationService.carStatus5Flag = false;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // нет gps-коорд
                connectionStatus.showGpsUnknown();
            }

            // Panels with live values are refreshed once per tick, and only while open or visible.
            if(infoPanel.isOpen()) infoPanel.refreshInfo();
            if(statusScreen.isOpen()) statusScreen.refreshValues();
            if(orderPanel.isVisible()) orderPanel.updateButtons();
            if(tripStatsPanel.isVisible()) tripStatsPanel.refreshValues();
        }
    };
    /**
     * The number of ticks the counter must exceed before the unsent-track batch runs, so the batch
     * runs every trackIntervalTicks + 1 seconds.
     */
    public int trackIntervalTicks = 15;
    public int tickCounter = 0;
    public boolean blinkState = true;

    /**
     * The body is empty and super is not called, so nothing is written to the bundle, not even
     * view state. A recreated activity rebuilds everything in onCreate from settings and
     * VarApplication.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }
}
