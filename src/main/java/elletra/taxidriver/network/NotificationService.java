/*
 * Runs the driver app's long-lived Android service: it keeps a Socket.IO connection to the
 * dispatch server, runs the taximeter, records GPS track segments and shows a floating overlay
 * widget. Nearly all state is static or held in VarApplication, so activities call the static
 * methods without a service reference. onCreate registers the broadcast receiver, builds the
 * overlay and starts the sound timer. A later sio-on broadcast opens the socket, and a gps-on
 * broadcast starts location updates and the one-second timers. Socket handlers and timer ticks
 * update the shared order and track objects, then signal the UI through broadcasts and
 * BaseActivity helpers.
 */
package elletra.taxidriver.network;

import ui.base.BaseActivity;
import ui.base.Formats;
import base.ScreenMetrics;
import base.SettingDbHelper;

import app.dcc.ApkUpdateTask;
import app.dcc.DccApi;

import geometry.GeometryParser;

import app.model.ExtraData;
import app.model.JsonModel;
import app.model.OrderInfo;
import app.model.OrderItem;
import app.model.TariffInfo;

import app.ui.panels.AnimIds;
import app.ui.panels.ButtonLabels;
import app.ui.panels.CameraLogTags;
import app.ui.panels.MiscResIds;
import app.ui.panels.ResourceIds;
import app.ui.panels.ResourceIdsOne;
import app.ui.panels.ResourceIdsTwo;

import text.TextDecoder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import io.socket.emitter.Emitter;

import elletra.taxidriver.flipdigit.lib.Flipmeter;
import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import org.osmdroid.util.GeoPoint;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service is also its own LocationListener, so initLocation registers this instance for
 * updates and stopTracking removes the same instance. Most members are static because the socket
 * handlers, timer tasks and activity code call them without a service object. Only the overlay
 * views and the location manager belong to the instance, reached through runningService when
 * static code needs them.
 */
public class NotificationService extends Service implements TextToSpeech.OnInitListener, LocationListener, GpsStatus.Listener {
    /**
     * The overlay views below are found by initWidgetViews and stay null until it has run. That is
     * why handleLocation checks speedText and distanceText before writing to them.
     */
    private Flipmeter speedMeter;
    private TextView speedText;
    private TextView roadTimeText;
    private TextView waitTimeText;
    private TextView distanceText;
    private TextView allTimeText;
    private TextView currencyText;
    private TextView zoneFareText;
    private TextView actionFareText;
    private TextView cashFareText;
    private TextView optionFareText;
    private TextView waitingFareText;
    private TextView sumText;
    private TextView discountText;
    private FlipmeterSpinner costSpinner;
    private FlipmeterSpinner landingSpinner;
    private FlipmeterSpinner zoneSpinner;
    private FlipmeterSpinner actionSpinner;
    private FlipmeterSpinner distanceSpinner;
    private FlipmeterSpinner roadTimeSpinner;
    private FlipmeterSpinner waitTimeSpinner;
    private LinearLayout speedLayout;
    private LinearLayout distanceLayout;
    private LinearLayout waitTimeLayout;
    private LinearLayout roadTimeLayout;
    private LinearLayout allTimeLayout;
    /**
     * The location manager and GNSS callback are kept in fields because initLocation registers
     * them and stopTracking later needs the same objects to unregister them.
     */
    private LocationManager locationManager;
    private GnssStatus.Callback gnssCallback;
    /**
     * Registered by registerActionReceiver and unregistered in onDestroy. Holding it in a field
     * lets a second registration remove the first one.
     */
    private BroadcastReceiver receiver;
    private Button hideFareButton;
    private Button onlineButton;
    private Button parkingButton;
    private Button parkExitButton;
    private Button coffeeButton;
    private Button uncoffeeButton;
    private Button parkHomeButton;
    private Button parkBusyButton;
    private ImageView taxoStartIcon;
    private ImageView taxoPauseIcon;
    private ImageView taxoStopIcon;
    private ImageView taxoResetIcon;
    private ImageView menuToggleIcon;
    private Button openAppButton;
    private Button startTaxoButton;
    private FrameLayout statusFrame;
    /**
     * The three overlays are the meter widget, its button menu and the receipt view. Each has its
     * own LayoutParams, so each can be placed and moved on its own.
     */
    WindowManager windowManager;
    WindowManager.LayoutParams widgetParams;
    WindowManager.LayoutParams menuParams;
    WindowManager.LayoutParams checkParams;
    RelativeLayout widgetView;
    RelativeLayout menuView;
    RelativeLayout checkView;
    /**
     * Toggled by the menu icon. While true, a touch on the speed meter drags the widget instead of
     * showing or hiding the menu.
     */
    boolean dragMode = false;
    /**
     * Set by the show and hide widget broadcasts. refreshWidgetVisibility shows the widget only
     * when this is true and the "switch_widget" setting is on as well.
     */
    boolean widgetVisible = false;

    /**
     * True from onCreate until onDestroy, so other code can tell whether the service instance
     * exists.
     */
    public static boolean serviceRunning;
    /**
     * handleLocation resets this to 0 on every location update it receives.
     */
    public static int gpsLostCount;
    /**
     * Reset to 0, together with the "add_btn_count" setting, each time taxoStart begins a fresh
     * run rather than resuming from pause.
     */
    public static int addButtonCount;
    // Set by the order buttons when they change the order's status; nothing reads it yet.
    public static boolean orderChanged;
    /**
     * Created in onCreate with this service as its init listener. onInit then selects the
     * language, and onDestroy stops it and shuts it down.
     */
    public static TextToSpeech textToSpeech;
    private static NotificationManager notificationManager;
    /**
     * The latest location from handleLocation. buildNotification turns it into the notification
     * text.
     */
    public static Location lastLocation;
    /**
     * A new player is created for each audio chat message that is played, replacing the reference
     * to the previous one.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Every broadcast action below is this prefix plus a suffix. The senders and the receiver
     * filter therefore build identical strings from one place.
     */
    static String actionPrefix = "UA_";
    /**
     * Created only by connectSocket. Every emit method and both HTTP helpers check it for null and
     * for a live connection before doing anything.
     */
    private static Socket socket;
    /**
     * Held only while the taximeter runs. updateWakeLock acquires or releases it on each state
     * change, and onDestroy releases it.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Each task is run by the Timer of the same name. The start methods create a fresh task and
     * Timer each time, because a cancelled Timer cannot schedule again.
     */
    private static TaxTimerTask taxTimerTask;
    private static TaxWaitTimerTask taxWaitTimerTask;
    private static MainTimerTask mainTimerTask;
    private static AlreadyConnectTimerTask alreadyConnectTask;
    /**
     * Lets the static stopTracking reach this instance's location manager. It is set in onCreate
     * and cleared in onDestroy.
     */
    private static NotificationService runningService;
    /**
     * The location from the previous call until handleLocation assigns it at its very end. During
     * that method it therefore still holds the earlier point that the distance is measured from.
     */
    public static Location currentLocation;
    /**
     * Written only when handleLocation rejects a jump as too long. It then holds the point the
     * jump started from.
     */
    public static Location previousLocation;
    public static GeoPoint lastGeoPoint;

    public static final String sioOnAction = actionPrefix + "NOTIFY_SIO_ON";
    public static final String gpsOnAction = actionPrefix + "NOTIFY_GPS_ON";
    public static final String updateButtonAction = actionPrefix + "NOTIFY_UPDATE_BUT";
    public static final String taxoUpdateAction = actionPrefix + "NOTIFY_UPDATE";
    public static final String iconUpdateAction = actionPrefix + "NOTIFY_ICON_UPDATE";
    public static final String taxoStartAction = actionPrefix + "NOTIFY_START";
    public static final String taxoStopAction = actionPrefix + "NOTIFY_STOP";
    public static final String showWidgetAction = actionPrefix + "NOTIFY_SHOW_WIDGET";
    public static final String hideWidgetAction = actionPrefix + "NOTIFY_HIDE_WIDGET";
    public static final String onlineAction = actionPrefix + "NOTIFY_ONLINE";

    /**
     * java.util.Timer runs its tasks on its own background thread, so the tick handlers never run
     * on the main thread. They reach the UI only through broadcasts and posted Handler calls.
     */
    private static Timer taxTimer = new Timer();
    private static Timer taxWaitTimer = new Timer();
    private static Timer mainTimer = new Timer();
    private static Timer alreadyConnectTimer = new Timer();
    public static int providerStatus = 0;
    /**
     * Taximeter state, coded as listed above taxoStateLabel. Distance and time are charged only
     * while it is 1 (running). newTrack, taxoStart and taxoPause are the methods that change it.
     */
    public static int taxoState = 0;
    /**
     * While true, the next location update is stored as a track point no matter how much time has
     * passed. handleLocation then clears it.
     */
    public static boolean firstFixPending = true;
    /**
     * Set when handleLocation throws away a jump that is too long, and cleared again on the next
     * update that arrives.
     */
    public static boolean carStatus3Flag = false;
    public static boolean carStatus5Flag = true;
    /**
     * Coordinates as sent to the server. onGpsWaitTick formats them with Formats.coordFormat and
     * swaps commas for dots, so the decimal separator is always a dot whatever the locale.
     */
    public static String latitudeText = "0.0";
    public static String longitudeText = "0.0";
    public static float bearing = 0.0F;
    /**
     * Wall-clock second of the previous tax tick. A value of 0 means there was no previous tick,
     * so the first tick after taxoReset counts 0 elapsed seconds.
     */
    public static long lastTimerSec = 0L;
    /**
     * Seconds between the last two tax ticks. This is normally 1, but it is larger when a tick
     * runs late, so time charges follow real time and not the tick count.
     */
    private static long elapsedSec = 0L;
    /**
     * Second when onGpsWaitTick last sent a position. It sends again only once "sendgpstimenobase"
     * seconds have passed since then.
     */
    private static long lastGpsSendSec = 0L;
    /**
     * Kilometres between the last two locations, already multiplied by the "gps_coefficient"
     * setting. It is set to 0 when the step is rejected as a jump.
     */
    private static float gpsDistance = 0.0F;
    /**
     * Seconds summed over tax ticks. Once the sum passes sendIntervalSec (15), onTaxTimerTick
     * saves the tracks and starts the sum again from 0.
     */
    private static long accumulatedSec = 0L;
    private static long sendIntervalSec = 15L;
    /**
     * Accuracy in metres, rounded. It is 48 when the location reports no accuracy.
     */
    public static int gpsAccuracy = 0;
    public static int speedLimit = 20; // KM/H
    /**
     * The km/h threshold that decides between driving (road time and distance) and standing
     * (waiting time). Driving needs a speed of at least this value.
     */
    public static int minMovingSpeed = 3;
    public static int speedKmh = 0;
    public static int altitude = 0;
    public static int gpsBearing = 0;
    public static int gpsLastBearing = 0;
    /**
     * Both satellite counts are written only by the GNSS callback set up in initLocation. The used
     * count is sent with each GPS emit.
     */
    public static int satelliteCount = 0;
    public static int satellitesUsed = 0;
    /**
     * Second when handleLocation last stored a track point. It spaces out stored points by the
     * "sendgpstime" or "sendgpstimeroad" setting.
     */
    public static long lastGpsLogSec = 0L;

    /**
     * The listeners are kept in fields so connectSocket registers these exact instances. Each
     * lambda only forwards the event arguments to a static handler, and all of them run on the
     * socket library's thread.
     */
    private Emitter.Listener chatMessageListener = args -> onChatEvent(args);
    private Emitter.Listener balanceListener = args -> onBalanceEvent(args);
    private Emitter.Listener chatSendListener = args -> onChatSendMessage(args);
    private Emitter.Listener chatAddClientListener = args -> onChatAddClient(args);
    private Emitter.Listener chatRoomsListener = args -> onGetChatRooms(args);
    private Emitter.Listener chatSendCbListener = args -> onChatSendCb(args);
    private Emitter.Listener chatRoomMessagesListener = args -> onGetChatRoomMessages(args);
    /**
     * Runs on every connect, including automatic reconnects. It sends driver_join with the client
     * key, app version, build and a device string made of model plus Android version. It then
     * sends again any order steps that the server has not yet confirmed.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            VarApplication.postConnectionDebug("SIO: connect");
            VarApplication.connectCount++;
            VarApplication.sioEventCount++;
            VarApplication.lastSioEventTime = (new Date()).getTime();
            VarApplication.sioEmitCount++;
            // Clears any earlier error state, so the UI stops treating the connection as failed
            // once it is back.
            VarApplication.settings.putString("error_type", "0");
            Socket joinSocket = NotificationService.socket;
            String clientKey = VarApplication.settings.getString("client_key", "");
            String device = VarApplication.deviceModel + " " + VarApplication.androidVersion;
            joinSocket.emit("driver_join", clientKey, VarApplication.appVersionName, VarApplication.appBuild, device);

            // resend order events the server has not confirmed yet
            List storedOrders = VarApplication.orderHistorySource.getItems("last_order");
            // Each stored order carries a sent flag and a received flag for arrive, ride and
            // complete. A step is sent again only when its sent flag is 1 and its received flag is
            // 0. For example, tx_arrive=1, rx_arrive=0 and tx_ride=0 send only the arrive event
            // again.
            if (storedOrders.size() > 0) {
                for (int o = 0; o < storedOrders.size(); o++) {
                    JsonModel storedOrder = (JsonModel) storedOrders.get(o);
                    if (storedOrder.getInt("tx_arrive", 0) == 1 && storedOrder.getInt("rx_arrive", 0) == 0) {
                        VarApplication.logMessage("ORDER: " + storedOrder.getInt("id", 0) + " SEND BUFFER ARRIVE");
                        emitOrderArrive(storedOrder.getInt("id", 0));
                    }
                    if (storedOrder.getInt("tx_ride", 0) == 1 && storedOrder.getInt("rx_ride", 0) == 0) {
                        VarApplication.logMessage("ORDER: " + storedOrder.getInt("id", 0) + " SEND BUFFER RIDE");
                        emitOrderRide(storedOrder.getInt("id", 0));
                    }
                    if (storedOrder.getInt("tx_complite", 0) == 1 && storedOrder.getInt("rx_complite", 0) == 0) {
                        VarApplication.logMessage("ORDER: " + storedOrder.getInt("id", 0) + " SEND BUFFER COMLITE");
                        // The completion cost falls back in order: "check_cost", then "cost", then
                        // "0". Distance uses "check_distance", then "distance", then "0".
                        emitOrderComplete(storedOrder.getInt("id", 0), storedOrder.getStringOrDefault("check_cost", storedOrder.getStringOrDefault("cost", "0")),
                                storedOrder.getStringOrDefault("check_distance", storedOrder.getStringOrDefault("distance", "0")));
                    }
                    // An order whose completion was both sent and confirmed has nothing left to
                    // send, so it is dropped from the "last_order" buffer.
                    if (storedOrder.getInt("tx_complite", 0) == 1 && storedOrder.getInt("rx_complite", 0) == 1) {
                        VarApplication.orderHistorySource.removeItem("last_order", storedOrder);
                    }
                }
            } else if (VarApplication.lastOrder == null && VarApplication.settings.getInt("last_order_id", 0) > 0) {
                emitOrderSync(VarApplication.settings.getInt("last_order_id", 0));
            }
        }
    };
    private Emitter.Listener disconnectListener = args -> onDisconnect(args);
    private Emitter.Listener alreadyConnectedListener = args -> onAlreadyConnected(args);
    private Emitter.Listener gpsTrackerListener = args -> onGpsTrackerEvent(args);
    private Emitter.Listener driverJoinedListener = args -> onDriverJoined(args);
    private Emitter.Listener jorderListener = args -> onJorderEvent(args);
    private Emitter.Listener orderCancelListener = args -> onOrderCancel(args);
    private Emitter.Listener mytarifListener = args -> onMytarif(args);
    private Emitter.Listener callRoboListener = args -> onCallRobo(args);
    private Emitter.Listener orderDeleteListener = args -> onOrderDelete(args);
    private Emitter.Listener orderAcceptListener = args -> onOrderAccept(args);
    private Emitter.Listener orderArriveListener = args -> onOrderArrive(args);
    private Emitter.Listener orderRideListener = args -> onOrderRide(args);
    private Emitter.Listener orderCompleteListener = args -> onOrderComplete(args);
    private Emitter.Listener disallowLoginListener = args -> onDisallowLogin(args);
    private Emitter.Listener jparksListener = args -> onJparks(args);
    private Emitter.Listener parkStockListener = args -> onParkStock(args);
    private Emitter.Listener updateNowListener = args -> onUpdateNow(args);
    private Emitter.Listener uploadDebugListener = args -> onUploadDebug(args);
    private Emitter.Listener needUpdateListener = args -> onNeedUpdate(args);
    private Emitter.Listener carStatusListener = args -> onCarStatus(args);
    private Emitter.Listener driverGetListener = args -> onDriverGet(args);
    private Emitter.Listener techStateListener = args -> onTechState(args);
    private Emitter.Listener infoListener = args -> onInfoEvent(args);
    private Emitter.Listener needReloadListener = args -> onNeedReload(args);
    private Emitter.Listener driverErrorListener = args -> onDriverErrorEvent(args);
    private Emitter.Listener errorListener = args -> onSocketError(args);
    private Emitter.Listener whoListener = args -> onWhoEvent(args);
    private Emitter.Listener needCarSelectListener = args -> onNeedCarSelect(args);

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a Service context,
     * which has no task of its own to put the activity in.
     */
    private void onOnlineClick(View v) {
        Intent activityStartIntent = new Intent(VarApplication.appContext, ActivityMain.class);
        activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityStartIntent);
    }

    /**
     * The receiver in this service handles this action in onTaxometerStart, which only logs it.
     */
    public static void sendStartBroadcast(Context c) {
        Intent intent = new Intent();
        intent.setAction(taxoStartAction);
        c.sendBroadcast(intent);
    }

    /**
     * Does nothing unless the taximeter is running and the summary track has status 1. The markup
     * is replaced, not added: cost 200 with percent 10 sets a markup of 20 on both tracks. It then
     * sets "taxo_back" to true, which makes addGpsDistance and addGpsTime return without charging.
     */
    public static void addPercentCost(int percent) {
        if (taxoState == 1) {
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getStatus() == 1) {
                OrderInfo current = VarApplication.currentTrack;
                double part = current.getCost() / 100.0;
                double factor = percent;
                current.setMarkup(part * factor);
                OrderInfo summaryTrack = VarApplication.summaryTrack;
                summaryTrack.setMarkup(summaryTrack.getCost() / 100.0 * factor);
                VarApplication.settings.putBoolean("taxo_back", Boolean.TRUE);
            }
        }
    }

    /**
     * The button opens the main activity only when the "show_parkings" setting is 1. Otherwise the
     * tap does nothing.
     */
    private void onParkingsClick(View v) {
        if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
            Intent activityStartIntent = new Intent(VarApplication.appContext, ActivityMain.class);
            activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityStartIntent);
        }
    }

    /**
     * The receiver handles this action in onTaxometerStop, which may show the receipt overlay.
     */
    public static void sendStopBroadcast(Context c) {
        Intent intent = new Intent();
        intent.setAction(taxoStopAction);
        c.sendBroadcast(intent);
    }

    /**
     * Adds v to the discount of both the current and the summary track, only while running with
     * summary status 1. calcTotalCost adds discount to the total, so a v of 50 raises the total by
     * 50 and a negative v lowers it.
     */
    public static void addTrackCost(double v) {
        if (taxoState == 1) {
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getStatus() == 1) {
                OrderInfo current = VarApplication.currentTrack;
                current.setDiscount(current.getDiscount() + v);
                OrderInfo summaryTrack = VarApplication.summaryTrack;
                summaryTrack.setDiscount(summaryTrack.getDiscount() + v);
            }
        }
    }

    /**
     * The button is hidden at once so it cannot be tapped twice. The park-ready event carries
     * gpsParkId, the zone id taken from GPS in onGpsWaitTick.
     */
    private void onParkClick(View v) {
        parkExitButton.setVisibility(View.GONE);
        emitParkReady(VarApplication.gpsParkId);
    }

    /**
     * Returns without sending when the context is null, for example when it is called from a timer
     * tick before VarApplication.appContext has been set.
     */
    public static void sendTaxoUpdateBroadcast(Context c) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(taxoUpdateAction);
        c.sendBroadcast(intent);
    }

    /**
     * Stores the message, updates the unread count of its group, picks a notification sound from
     * the group type and author, and then either plays an audio payload or speaks a text one. say
     * is false when the message should stay silent. Every route that does not return early ends by
     * telling the UI to refresh the chat.
     */
    public static void handleChatMessage(JsonModel o, Boolean say) {
        VarApplication.dispatchCount++;
        VarApplication.groupMessages.add(o);
        // Messages with "fixed" set to 1 also go into the group queue kept by VarApplication.
        if (o.getInt("fixed", 0) == 1) {
            VarApplication.addToGroupQueue(o);
        }
        // A message is the driver's own when its "client_id" equals the stored one. The defaults
        // differ (0 against -1), so a message without the field never counts as the driver's own.
        boolean mine = o.getInt("client_id", 0) == VarApplication.settings.getInt("client_id", -1);
        JsonModel group = VarApplication.findOrderByField(VarApplication.debugGroups, "id", o.getStringOrDefault("group_id", "0"), false);
        if (group != null) {
            group.setString("last_message_time", Formats.now());
            group.setInt("read", 0);
            group.setInt("unread", group.getInt("unread", 0) + 1);
            VarApplication.replaceOrderInList(VarApplication.debugGroups, "id", o.getStringOrDefault("group_id", "0"), group);
            // By Java precedence this reads as (type is neither "public" nor "drivers") or mine.
            // Private and base groups, and any message the driver wrote, take the first branch.
            // Public and drivers groups written by others take the else branch.
            if (!group.getStringOrDefault("type", "").equals("public") && !group.getStringOrDefault("type", "").equals("drivers") || mine) {
                // In a private group, only a message from someone else plays a sound, and only
                // when it is not audio, say is true and "switch_sound_chat" is on. The
                // "switch_sound" setting picks the loud or the quiet variant.
                if (group.getStringOrDefault("type", "").equals("private") && !mine) {
                    if (!o.getStringOrDefault("payload_type", "").equals("audio") && say
                            && VarApplication.settings.getBoolean("switch_sound_chat", true)) {
                        if (VarApplication.settings.getBoolean("switch_sound", true)) {
                            VarApplication.queueSound(CameraLogTags.chatPrivate, false, "addChatMassage");
                        } else {
                            VarApplication.queueSound(CameraLogTags.chatPrivateQuiet, false, "addChatMassage");
                        }
                    }
                } else if (group.getStringOrDefault("type", "").equals("base") && !mine) {
                    BaseActivity.sendInfoChatDispetcher(VarApplication.appContext, o.getStringOrDefault("message", ""));
                    if (!o.getStringOrDefault("payload_type", "").equals("audio") && say
                            && VarApplication.settings.getBoolean("switch_sound_chat", true)) {
                        if (VarApplication.settings.getBoolean("switch_sound", true)) {
                            VarApplication.queueSound(CameraLogTags.chatPrivate, false, "addChatMassage");
                        } else {
                            VarApplication.queueSound(CameraLogTags.chatPrivateQuiet, false, "addChatMassage");
                        }
                    }
                }
            } else {
                // Public chat needs both "chat" not equal to 0 and "switch_chat" on. Returning
                // here also skips audio playback, speech and the UI chat refresh at the end of the
                // method.
                if (VarApplication.settings.getInt("chat", 0) == 0) {
                    return;
                }
                if (!VarApplication.settings.getBoolean("switch_chat", false)) {
                    return;
                }
                if (!o.getStringOrDefault("payload_type", "").equals("audio") && say && VarApplication.settings.getBoolean("switch_chat", true)
                        && VarApplication.settings.getBoolean("switch_sound_chat", true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        VarApplication.queueSound(CameraLogTags.chatPublic, false, "addChatMassage");
                    } else {
                        VarApplication.queueSound(CameraLogTags.chatPublicQuiet, false, "addChatMassage");
                    }
                }
            }
        }
        // setDataSource takes the payload string as the path or URL of the audio. prepare() is
        // synchronous and blocks the calling thread until the audio is ready. Any failure is
        // printed and the message stays unplayed.
        if (o.getStringOrDefault("payload_type", "").equals("audio")) {
            if (!mine && VarApplication.settings.getBoolean("switch_play_chat_messages", false)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mediaPlayer.setDataSource(o.getStringOrDefault("payload", ""));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (o.getStringOrDefault("payload_type", "").equals("text") && VarApplication.settings.getBoolean("switch_say_chat", true) && !mine) {
            VarApplication.sayText(o.getStringOrDefault("message", ""));
        }
        BaseActivity.sendUpdateChat(VarApplication.appContext, say);
    }

    /**
     * The button is hidden right away so the event cannot be sent twice from one screen of the
     * menu.
     */
    private void onCoffeeClick(View v) {
        coffeeButton.setVisibility(View.GONE);
        emitParkCoffee();
    }

    /**
     * Does nothing on a null context. The receiver handles this action in onUpdateButton, which
     * hides every menu button and then shows those that the current state allows.
     */
    public static void sendUpdateButtonBroadcast(Context c) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(updateButtonAction);
        c.sendBroadcast(intent);
    }

    /**
     * Charges distance only while running, with a tariff cost, without "taxo_back", and only the
     * part of the step beyond the tariff's included distance. For example, 0.2 km at 15 per km
     * adds 3.0 to both road cost and total.
     */
    private void addGpsDistance(float distance) {
        if (taxoState == 1) {
            if (VarApplication.activeTariffCost == null) {
                return;
            }
            if (VarApplication.settings.getBoolean("taxo_back", false)) {
                return;
            }
            OrderInfo summary = VarApplication.summaryTrack;
            // Charging starts only after the summary distance has passed the tariff's included
            // distance. handleLocation adds the step to the summary before it calls this method,
            // so the check already counts the current step.
            if (summary != null && summary.getTariffCost() != null && VarApplication.summaryTrack.getStatus() == 1
                    && VarApplication.summaryTrack.getDistance() - VarApplication.summaryTrack.getTariffCost().getIncludedDistance() > 0.0) {
                // The min() charges only the part of the step beyond the included distance. With
                // 2.0 km included, a summary distance of 2.05 km after adding and a 0.2 km step,
                // min(0.2, 0.05) charges 0.05 km. Each later step is charged in full.
                double newCost = Math.min(distance, summary.getDistance() - summary.getTariffCost().getIncludedDistance()) * VarApplication.activeTariffCost.getPerKm();
                OrderInfo current = VarApplication.currentTrack;
                current.setRoadCost(current.getRoadCost() + newCost);
                current.setTotal(current.getTotal() + newCost);
                OrderInfo summaryTrack = VarApplication.summaryTrack;
                summaryTrack.setRoadCost(summaryTrack.getRoadCost() + newCost);
                summaryTrack.setTotal(summaryTrack.getTotal() + newCost);
            }
        }
    }

    private void onUncoffeeClick(View v) {
        uncoffeeButton.setVisibility(View.GONE);
        emitParkUncoffee();
    }

    public static void sendIconUpdateBroadcast(Context c) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(iconUpdateAction);
        c.sendBroadcast(intent);
    }

    /**
     * Converts the per-minute rate to a per-second rate and charges the elapsed seconds to the
     * waiting fee and the total of both tracks. It has the same guards as addGpsDistance: running
     * state, a tariff cost, "taxo_back" off and summary status 1. For example, 6 per minute and a
     * 1-second tick adds 0.1.
     */
    private static void addGpsTime(long seconds) {
        if (taxoState == 1) {
            if (VarApplication.activeTariffCost == null) {
                return;
            }
            if (VarApplication.settings.getBoolean("taxo_back", false)) {
                return;
            }
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getTariffCost() != null && VarApplication.summaryTrack.getStatus() == 1) {
                double costPerMinute = VarApplication.activeTariffCost.getPerMinute();
                double includedWait = VarApplication.summaryTrack.getTariffCost().getIncludedWaitTime();
                // This is a second threshold on top of the free wait in onTaxTimerTick. Wait time
                // grows only after the free wait has passed, and money is charged only once that
                // wait time passes the tariff's included wait. A tick that crosses the line is
                // charged in full, because the wait time is raised before this call.
                if (VarApplication.summaryTrack.getWaitTime() - includedWait > 0.0) {
                    double addPrice = seconds * (costPerMinute / 60.0);
                    OrderInfo current = VarApplication.currentTrack;
                    current.setWaitingFee(current.getWaitingFee() + addPrice);
                    current.setTotal(current.getTotal() + addPrice);
                    OrderInfo summaryTrack = VarApplication.summaryTrack;
                    summaryTrack.setWaitingFee(summaryTrack.getWaitingFee() + addPrice);
                    summaryTrack.setTotal(summaryTrack.getTotal() + addPrice);
                }
            }
        }
    }

    private void onParkHomeClick(View v) {
        parkHomeButton.setVisibility(View.GONE);
        emitParkHome();
    }

    /**
     * Copies the order id and status onto the track. For a running track with "thecity" equal to
     * 0, the fixed price, podacha, noncash and action costs and the distances come from the order,
     * and the total is left alone. Otherwise only the three costs are copied, and only for a
     * running track, and the total is set from calcTotalCost. calcTotalCost reads
     * VarApplication.currentTrack, which is the object newTrack passes in.
     */
    private static void fillTrackFromCity(OrderInfo o) {
        JsonModel order = VarApplication.lastOrder;
        if (order != null) {
            o.setOrderId(order.getInt("id", 0));
            o.setOrderStatus(VarApplication.lastOrder.getInt("status_id", 0));
            // A missing "thecity" field reads as 1, so such an order takes the else branch.
            if (o.getStatus() == 1 && VarApplication.lastOrder.getInt("thecity", 1) == 0) {
                o.setFixedCost(VarApplication.lastOrder.getDouble("cost", 0.0));
                o.setPodachaCost(VarApplication.lastOrder.getDouble("podacha", 0.0));
                o.setNoncashCost(VarApplication.lastOrder.getDouble("cost_bn", 0.0));
                o.setActionCost(VarApplication.lastOrder.getDouble("cost_action", 0.0));
                o.setDistance(VarApplication.lastOrder.getDouble("distance", 0.0));
                o.setCityDistance(VarApplication.lastOrder.getDouble("distance_gorod", 0.0));
                o.setOutOfCityDistance(VarApplication.lastOrder.getDouble("distance_zagorod", 0.0));
            } else {
                if (o.getStatus() == 1) {
                    o.setPodachaCost(VarApplication.lastOrder.getDouble("podacha", 0.0));
                    o.setNoncashCost(VarApplication.lastOrder.getDouble("cost_bn", 0.0));
                    o.setActionCost(VarApplication.lastOrder.getDouble("cost_action", 0.0));
                }
                o.setTotal(calcTotalCost());
            }
        } else {
            o.setTotal(calcTotalCost());
        }
    }

    private void openMainActivity() {
        Intent activityStartIntent = new Intent(VarApplication.appContext, ActivityMain.class);
        activityStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityStartIntent);
    }

    /**
     * Sends park busy with code 0, then drops the selected order and empties the online order
     * list, so the UI is told the list is now "0".
     */
    private void onParkBusyClick(View v) {
        parkBusyButton.setVisibility(View.GONE);
        emitParkBusy(0);
        if (VarApplication.selectedOrder != null) {
            VarApplication.selectedOrder = null;
        }
        VarApplication.onlineOrders.clear();
        BaseActivity.sendOnlineOrdersInfo(VarApplication.appContext, "0");
    }

    /**
     * Every emit method sends only when the socket exists and is connected. Otherwise the
     * event is dropped without any retry.
     */
    public static void emitDriverBye() {
        if (socket != null && socket.connected()) {
            // sioEmitCount grows only when the event is really sent. The same pattern appears in
            // every emit method.
            VarApplication.sioEmitCount++;
            socket.emit("driver_bye");
        }
    }

    /**
     * The payload must be a JSONObject, since it is cast directly. If "username" or "message" is
     * missing, the JSONException is swallowed and nothing is logged.
     */
    private static void onChatEvent(Object[] args) {
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        JSONObject data = (JSONObject) args[0];
        try {
            VarApplication.logMessage(data.getString("username") + " " + data.getString("message"));
        } catch (JSONException ignored) {
        }
    }

    /**
     * With "switch_widget" off, the widget and the menu are always hidden. With it on, the widget
     * is shown only while widgetVisible is true, and the row and size settings are applied before
     * it appears. The menu is never shown here; only a touch on the meter does that. View errors
     * are printed and ignored.
     */
    public void refreshWidgetVisibility() {
        if (!VarApplication.settings.getBoolean("switch_widget", false)) {
            try {
                widgetView.setVisibility(View.GONE);
                menuView.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        try {
            if (widgetVisible) {
                applyWidgetVisibility();
                widgetView.setVisibility(View.VISIBLE);
            } else {
                widgetView.setVisibility(View.GONE);
                menuView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void emitCallNoClient(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO :: emit_call_no_client   order_id = " + orderId);
            VarApplication.sioEmitCount++;
            socket.emit("driver_call_no_client", orderId);
        }
    }

    /**
     * Stores the new balance and queues the balance sound. When "cost_order_minus_balance_msg" is
     * "1" and the balance is at or below "cost_order_minus_balance_min", it also raises a critical
     * alert, so "-5.00" against "0.0" warns. A non-numeric balance throws in parseDouble after the
     * value is already stored and the sound queued, so sendBalanceChange is skipped.
     */
    private static void onBalanceEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: balance");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        try {
            VarApplication.logMessage("onBalance: " + args[0]);
            JSONObject data = (JSONObject) args[0];
            String client_id = data.getString("client_id");
            String balance = data.getString("balance");
            VarApplication.logMessage(client_id + " balance: " + balance);
            VarApplication.settings.putString("balance", balance);
            VarApplication.queueSound(CameraLogTags.balance, false, "Play");
            if (VarApplication.settings.getString("cost_order_minus_balance_msg", "0").equals("1") && Double.parseDouble(balance)
                    <= Double.parseDouble(VarApplication.settings.getString("cost_order_minus_balance_min", "0.0"))) {
                VarApplication.settings.putString("error_type", "1");
                VarApplication.settings.putString("error_title", "Внимание!");
                VarApplication.settings.putString("error_msg",
                        "На Вашем счету " + balance + " "
                        + VarApplication.settings.getString("currency", "")
                        + "\nПожалуйста, пополните свой счет");
                BaseActivity.sendMessage(VarApplication.appContext);
            }
            BaseActivity.sendBalanceChange(VarApplication.appContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title and message go through TextDecoder before they are stored. Settings are written
     * before sendMessage because the UI reads the alert back from them. critical chooses
     * error_type "1", otherwise "0".
     */
    public static void showError(String title, String message, boolean critical) {
        VarApplication.settings.putString("error_title", TextDecoder.decode(title));
        VarApplication.settings.putString("error_msg", TextDecoder.decode(message));
        if (critical) {
            VarApplication.settings.putString("error_type", "1");
        } else {
            VarApplication.settings.putString("error_type", "0");
        }
        BaseActivity.sendMessage(VarApplication.appContext);
    }

    public static void emitCallRobo(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO :: emit_call_robo   order_id = " + orderId);
            VarApplication.sioEmitCount++;
            socket.emit("driver_call_robo", orderId);
        }
    }

    /**
     * The raw payload is parsed into a JsonModel and handled with say set to true, so the sound
     * and speech rules of handleChatMessage apply.
     */
    private static void onChatSendMessage(Object[] args) {
        VarApplication.postConnectionDebug("SIO: chat_send_message");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        JsonModel o = new JsonModel();
        o.addJson(args[0].toString());
        handleChatMessage(o, Boolean.TRUE);
    }

    public static void emitCallRobo2(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO :: emit_call_robo2   order_id = " + orderId);
            VarApplication.sioEmitCount++;
            socket.emit("driver_call_robo2", orderId);
        }
    }

    /**
     * Ignored while "chat" is 0. Otherwise the payload is added to notifyList and nothing else
     * happens here.
     */
    private static void onChatAddClient(Object[] args) {
        VarApplication.postConnectionDebug("SIO: chat_add_client_to_group");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        if (VarApplication.settings.getInt("chat", 0) == 0) {
            return;
        }
        JsonModel o = new JsonModel();
        o.addJson(args[0].toString());
        VarApplication.notifyList.add(o);
    }

    /**
     * Any earlier receiver is unregistered first, so calling this again never registers the
     * receiver twice. From API 33 (TIRAMISU) on, RECEIVER_NOT_EXPORTED keeps other apps from
     * sending these actions to it; older versions have only the two-argument form.
     */
    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(sioOnAction);
        filter.addAction(gpsOnAction);
        filter.addAction(updateButtonAction);
        filter.addAction(taxoUpdateAction);
        filter.addAction(iconUpdateAction);
        filter.addAction(onlineAction);
        filter.addAction(taxoStartAction);
        filter.addAction(taxoStopAction);
        filter.addAction(showWidgetAction);
        filter.addAction(hideWidgetAction);
        // The filter also lists the system connectivity action next to the service's own actions.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // With VarApplication.receiverEnabled false, no receiver is created, so none of these
        // broadcasts reach the service until this method runs again with the flag set.
        if (VarApplication.receiverEnabled) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A receiver registered without a Handler gets onReceive on the main thread,
                    // so the UI methods called from here may touch the overlay views. Only one
                    // branch matches, because all the actions differ.
                    if (intent.getAction().equals(NotificationService.sioOnAction)) {
                        NotificationService.this.onSioOn();
                    }
                    if (intent.getAction().equals(NotificationService.gpsOnAction)) {
                        NotificationService.this.onGpsOn();
                    }
                    if (intent.getAction().equals(NotificationService.updateButtonAction)) {
                        NotificationService.this.onUpdateButton();
                    }
                    if (intent.getAction().equals(NotificationService.taxoUpdateAction)) {
                        NotificationService.this.onTaxoUpdate();
                    }
                    if (intent.getAction().equals(NotificationService.iconUpdateAction)) {
                        NotificationService.this.onIconUpdate();
                    }
                    if (intent.getAction().equals(NotificationService.onlineAction)) {
                        NotificationService.this.onOnlineAction(intent);
                    }
                    if (intent.getAction().equals(NotificationService.taxoStartAction)) {
                        NotificationService.this.onTaxometerStart();
                    }
                    if (intent.getAction().equals(NotificationService.taxoStopAction)) {
                        NotificationService.this.onTaxometerStop();
                    }
                    if (intent.getAction().equals(NotificationService.showWidgetAction)) {
                        NotificationService.this.onWidgetShow();
                    }
                    if (intent.getAction().equals(NotificationService.hideWidgetAction)) {
                        NotificationService.this.onWidgetHide();
                    }
                }
            };
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(receiver, filter);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void emitChatSend(String message_text) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("*** emit_chat_send: " + message_text);
            VarApplication.sioEmitCount++;
            socket.emit("driver_chat_send_message", message_text);
        }
    }

    /**
     * The payload must contain "name", otherwise getString throws and the room is skipped. A room
     * whose "id" is already in debugGroups replaces that entry; a new one is appended, and the
     * chat UI is then refreshed without sound.
     */
    private static void onGetChatRooms(Object[] args) {
        VarApplication.postConnectionDebug("SIO: get_chat_rooms");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        JSONObject data;
        try {
            VarApplication.logMessage(args[0].toString());
            data = new JSONObject(args[0].toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            data = null;
        }
        try {
            data.getString("name");
            JsonModel room = new JsonModel();
            room.setJsonObject(data);
            if (!VarApplication.replaceOrderInList(VarApplication.debugGroups, "id", room.getStringOrDefault("id", ""), room)) {
                VarApplication.debugGroups.add(room);
            }
            BaseActivity.sendUpdateChat(VarApplication.appContext, false);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Schedules one driver_join retry 5000 ms later, on a new Timer that runs the task once.
     */
    public static void startAlreadyConnectTimer() {
        VarApplication.writeDebugLog("--> Service :: startAlreadyConnect()");
        alreadyConnectTimer = new Timer();
        alreadyConnectTask = new AlreadyConnectTimerTask();
        alreadyConnectTimer.schedule(alreadyConnectTask, 5000L);
    }

    /**
     * The twelve values are sent in a fixed order that the server reads by position. cost and
     * distance are strings that onGpsWaitTick has already formatted.
     */
    public static void emitGps(String la, String lo, int altitude, int speed, int satellites, int bearing, int state,
            int tariffId, int tariffCostId, String cost, String distance, int parkId) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_gps", la, lo, altitude, speed, satellites, bearing, state, tariffId, tariffCostId, cost, distance, parkId);
        }
    }

    /**
     * Only logs the callback payload. No list or setting is changed from its contents.
     */
    private static void onChatSendCb(Object[] args) {
        VarApplication.postConnectionDebug("SIO: chat_send_cb");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        JSONObject data;
        try {
            VarApplication.logMessage(args[0].toString());
            data = new JSONObject(args[0].toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            data = null;
        }
        try {
            if (data.getBoolean("result")) {
                data.getString("stamp");
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Any running tax timer is cancelled first, so at most one schedule feeds onTaxTimerTick. The
     * first tick runs at once, and its elapsed time depends on lastTimerSec.
     */
    public static void startTaxTimer() {
        VarApplication.writeDebugLog("--> Service :: startTaxTimer()");
        stopTaxTimer();
        taxTimer = new Timer();
        taxTimerTask = new TaxTimerTask();
        taxTimer.scheduleAtFixedRate(taxTimerTask, 0L, 1000L);
    }

    public static void emitGpsMock() {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO :: emit_gps_mock");
            VarApplication.sioEmitCount++;
            socket.emit("driver_gps_mock");
        }
    }

    /**
     * Only logs the payload. Nothing is stored from this event.
     */
    private static void onGetChatRoomMessages(Object[] args) {
        VarApplication.postConnectionDebug("SIO: get_chat_room_messages");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        JSONObject data;
        try {
            VarApplication.logMessage(args[0].toString());
            data = new JSONObject(args[0].toString());
        } catch (JSONException ex) {
            ex.printStackTrace();
            data = null;
        }
        try {
            data.getString("name");
        } catch (JSONException ignored) {
        }
    }

    /**
     * The old wait Timer is cancelled and replaced. This timer runs whatever the taximeter state
     * is, because it drives zone detection and regular position sends even when the driver is
     * free.
     */
    public static void startTaxWaitTimer() {
        VarApplication.writeDebugLog("--> Service :: startTaxWaitTimer()");
        taxWaitTimer.cancel();
        taxWaitTimer = new Timer();
        taxWaitTimerTask = new TaxWaitTimerTask();
        taxWaitTimer.scheduleAtFixedRate(taxWaitTimerTask, 0L, 1000L);
    }

    public static void emitNewPoi(String data) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_new_poi", data);
        }
    }

    /**
     * Only notifies the UI. The socket reconnects by itself because connectSocket enabled
     * reconnection with a 5-second delay, and connectListener rejoins when that succeeds.
     */
    private static void onDisconnect(Object[] args) {
        VarApplication.postConnectionDebug("SIO: disconnect");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        BaseActivity.sendDisconnect(VarApplication.appContext);
    }

    /**
     * Timer.cancel lets a tick that is already running finish but prevents later ones. The field
     * is not cleared; startTaxTimer simply replaces it.
     */
    public static void stopTaxTimer() {
        if (taxTimer != null) {
            try {
                taxTimer.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void emitOrderAccept(int orderId, int clientPrint) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO --> emit_order_accept " + orderId);
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_accept", orderId, clientPrint);
        }
    }

    /**
     * The server reports that this driver already has a session, so the join is tried again 5
     * seconds later through AlreadyConnectTimerTask.
     */
    private static void onAlreadyConnected(Object[] args) {
        VarApplication.postConnectionDebug("SIO: already_connected");
        startAlreadyConnectTimer();
    }

    /**
     * While running, a partial wake lock keeps the CPU awake with the screen off, so the
     * one-second ticks keep counting. Any old lock is released before the new one is taken, so at
     * most one is held. Every other state releases it.
     */
    private static void updateWakeLock() {
        if (taxoState == 1) {
            PowerManager powerManager = (PowerManager) VarApplication.appContext.getSystemService(Context.POWER_SERVICE);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            try {
                PowerManager.WakeLock lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:myapp_wakeup");
                wakeLock = lock;
                if (lock != null) {
                    lock.acquire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    public static void emitOrderArrive(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_arrive", orderId);
        }
    }

    /**
     * args[0] is the id of an uploaded track, as text. Marking it uploaded here matches what
     * postTrack does from an HTTP reply.
     */
    private static void onGpsTrackerEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_gps_tracker");
        long trackId = Long.parseLong(args[0].toString());
        VarApplication.orderDataSource.confirmUploaded(trackId);
    }

    public static void emitOrderComplete(int orderId, String cost, String distance) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_complete", orderId, cost, distance);
        }
    }

    /**
     * The server has accepted driver_join, so the UI is told that the connection is up.
     */
    private static void onDriverJoined(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_joined");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("onJoined");
        BaseActivity.sendConnect(VarApplication.appContext);
    }

    public static void emitOrderRefuse(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_refuse", orderId);
        }
    }

    /**
     * Handles both driver_jorder and driver_jorder_online. The order reaches sortOrder only when
     * addJson reports that the payload was parsed.
     */
    private static void onJorderEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_jorder_online OR driver_jorder");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("onJorder");
        JsonModel o = new JsonModel();
        try {
            if (o.addJson(args[0].toString())) {
                VarApplication.sortOrder(o);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void emitOrderRide(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_ride", orderId);
        }
    }

    /**
     * org.json's isNull is true for a missing key as well as a null value, so a payload without
     * "status_id" deletes the order with status 10. A payload without "id" is dropped by the
     * caught JSONException.
     */
    private static void onOrderCancel(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_cancel");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        try {
            VarApplication.logMessage("SIO :: onOrderCancel: " + args[0].toString());
            JSONObject data = new JSONObject(args[0].toString());
            VarApplication.deleteOrder(data.getInt("id"), !data.isNull("status_id") ? data.getInt("status_id") : 10);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static void emitOrderSync(int orderId) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO --> emit_order_sync() order_id = " + orderId);
            VarApplication.sioEmitCount++;
            socket.emit("driver_order_sync", orderId);
        }
    }

    /**
     * Passes the "jtarif" and "tariff" strings through to the UI unchanged. A payload missing
     * either key is only logged as an exception.
     */
    private static void onMytarif(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_mytarif");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        try {
            VarApplication.logMessage("SIO :: onMytarif: " + args[0].toString());
            JSONObject o = new JSONObject(args[0].toString());
            String j_tarif = o.getString("jtarif");
            String tariff = o.getString("tariff");
            BaseActivity.sendMytariff(VarApplication.appContext, j_tarif, tariff);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static void emitParkBusy(int code) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_park_busy", code);
        }
    }

    /**
     * Events for any order other than the current lastOrder are ignored. Statuses 8 to 12 and 17
     * each set a fixed Russian message and event label. 11, 12 and 17 are shown as critical, and
     * any other status gives an empty message.
     */
    private static void onCallRobo(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_call_robo");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("SIO :: onCallRobo" + args[0].toString());
        try {
            JSONObject data = new JSONObject(args[0].toString());
            int orderId = data.getInt("order_id");
            JsonModel order = VarApplication.lastOrder;
            if (order == null || orderId != order.getInt("id", 0)) {
                return;
            }
            int status = data.getInt("status");
            VarApplication.logMessage("ROBO status: " + status);
            String errorType = "0";
            String event;
            String message;
            if (status != 17) {
                event = "";
                switch (status) {
                    case 8:
                        message = "Звоним клиенту...";
                        event = "НАБОР";
                        break;
                    case 9:
                        message = "Клиент ответил...";
                        event = "РАЗГОВОР";
                        break;
                    case 10:
                        message = "Клиент проинформирован";
                        // Status 10 with "autotax" 1 and "main_autotax" 2 starts the taximeter. If
                        // it is already running or paused, the main activity is only brought
                        // forward; otherwise a tariff is chosen and taxoStart is called.
                        if (VarApplication.settings.getInt("autotax", 0) == 1 && VarApplication.settings.getInt("main_autotax", 0) == 2) {
                            int state = NotificationService.taxoState;
                            if (state == 1 || state == 2) {
                                if (!ActivityMain.isResumed) {
                                    Context context = VarApplication.appContext;
                                    Intent intent = new Intent(context, ActivityMain.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } else {
                                // pick the highest-ranked tariff allowed for the order
                                String[] tariffIds = VarApplication.lastOrder.getString("jtariff").split("-");
                                TariffInfo best = null;
                                if (tariffIds.length > 0) {
                                    for (int i = 0; i < tariffIds.length; i++) {
                                        for (int j = 0; j < VarApplication.selectedTariffs.size(); j++) {
                                            if (tariffIds[i].equals("" + ((TariffInfo) VarApplication.selectedTariffs.get(j)).getTariffId())
                                                    && (best == null || best.getSortOrder() < ((TariffInfo) VarApplication.selectedTariffs.get(j)).getSortOrder())) {
                                                best = (TariffInfo) VarApplication.selectedTariffs.get(j);
                                            }
                                        }
                                    }
                                }
                                // If none of the listed ids is among the selected tariffs, the
                                // order's single "tariff" id is looked up instead.
                                if (best == null) {
                                    best = VarApplication.tariffSource.findTariff(VarApplication.lastOrder.getInt("tariff", 0));
                                }
                                // The tariff cost is applied before taxoStart because newTrack
                                // copies VarApplication.activeTariffCost onto the new segment and
                                // the summary. If no tariff is found, the meter starts with
                                // whatever tariff is already active.
                                if (best != null) {
                                    VarApplication.activeTariff = best;
                                    VarApplication.settings.putString("current_tariff", "" + VarApplication.activeTariff.getId());
                                    VarApplication.applyTariffCost("setOnClickListener def tarif");
                                }
                                taxoStart();
                                if (!ActivityMain.isResumed) {
                                    Context context = VarApplication.appContext;
                                    Intent intent = new Intent(context, ActivityMain.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            }
                        }
                        event = "ПРИГЛАСИЛИ";
                        break;
                    case 11:
                        message = "Клиент не ответил";
                        event = "НЕ ОТВЕТИЛИ";
                        errorType = "1";
                        break;
                    case 12:
                        message = "Занято";
                        event = "ЗАНЯТО";
                        errorType = "1";
                        break;
                    default:
                        message = "";
                        break;
                }
            } else {
                message = "Клиент cбросил";
                event = "СБРОСИЛИ";
                errorType = "1";
            }
            // The call status and label are stored on the order so the order screen can show them.
            // The message reaches the user through the shared alert settings, followed by an order
            // status refresh.
            VarApplication.lastOrder.setInt("robo_status", status);
            VarApplication.lastOrder.setString("robo_event", event);
            VarApplication.settings.putString("error_title", "Автодозвон");
            VarApplication.settings.putString("error_msg", message);
            VarApplication.settings.putString("error_type", errorType);
            BaseActivity.sendMessage(VarApplication.appContext);
            BaseActivity.sendOrderStatus(VarApplication.appContext);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public static void emitParkCoffee() {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_park_coffe");
        }
    }

    /**
     * args[0] is the order id as text and is deleted with status 0. A non-numeric id throws
     * NumberFormatException, which is not caught here.
     */
    private static void onOrderDelete(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_delete");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        String orderId = args[0].toString();
        VarApplication.logMessage("SIO :: onOrderDelete   order_id=" + orderId);
        VarApplication.deleteOrder(Integer.parseInt(orderId), 0);
    }

    public static void emitParkHome() {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_park_home");
        }
    }

    /**
     * If an order is already active, the newly selected order is queued behind it; if none is
     * active, the selected order becomes the active one. Either way selectedOrder is cleared, and
     * the active order is marked "accept" with status_id "4".
     */
    private static void onOrderAccept(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_accept");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("SIO :: onOrderAccept");
        if (VarApplication.lastOrder != null) {
            JsonModel selected = VarApplication.selectedOrder;
            if (selected != null) {
                VarApplication.addQueuedOrder(selected);
                VarApplication.selectedOrder = null;
            }
        }
        if (VarApplication.lastOrder == null) {
            JsonModel selected = VarApplication.selectedOrder;
            if (selected != null) {
                VarApplication.lastOrder = selected;
                VarApplication.selectedOrder = null;
            }
        }
        JsonModel order = VarApplication.lastOrder;
        if (order != null) {
            order.setString("status", "accept");
            VarApplication.lastOrder.setString("status_id", "4");
        }
        Context context = VarApplication.appContext;
        if (context != null) {
            BaseActivity.sendOrderStatus(context);
        }
    }

    public static void emitParkReady(int code) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_park_ready", code);
        }
    }

    /**
     * Sets status "arrive" with status_id "5". This status is what onTaxTimerTick and
     * handleLocation check to count time at the pickup as waiting while "add_time_wait" is 1.
     */
    private static void onOrderArrive(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_arrive");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("SIO :: onOrderArrive");
        JsonModel order = VarApplication.lastOrder;
        if (order != null) {
            order.setString("status", "arrive");
            VarApplication.lastOrder.setString("status_id", "5");
        }
        BaseActivity.sendOrderStatus(VarApplication.appContext);
    }

    public static void emitParkUncoffee() {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_park_uncoffe");
        }
    }

    /**
     * Sets status "ride" with status_id "11" on the active order, if there is one, and refreshes
     * the order screen.
     */
    private static void onOrderRide(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_ride");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("SIO :: onOrderRide");
        JsonModel order = VarApplication.lastOrder;
        if (order != null) {
            order.setString("status", "ride");
            VarApplication.lastOrder.setString("status_id", "11");
        }
        BaseActivity.sendOrderStatus(VarApplication.appContext);
    }

    public static void emitRadius(int km, int min) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_radius", km, min);
        }
    }

    /**
     * Sets status "complite" with status_id "7". onTaxometerStop compares against this same
     * spelling before it shows the receipt.
     */
    private static void onOrderComplete(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_order_complete");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("SIO :: onOrderComplite");
        JsonModel order = VarApplication.lastOrder;
        if (order != null) {
            order.setString("status", "complite");
            VarApplication.lastOrder.setString("status_id", "7");
        }
        BaseActivity.sendOrderStatus(VarApplication.appContext);
    }

    public static void emitSetCar(int code) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_set_car", code);
        }
    }

    /**
     * Raises a critical access-denied alert and tells the UI that the connection is gone. The
     * socket itself is left open here.
     */
    private static void onDisallowLogin(Object[] args) {
        VarApplication.postConnectionDebug("SIO: disallowlogin");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.settings.putString("error_title", "Внимание");
        VarApplication.settings.putString("error_msg", "Доступ запрещен!");
        VarApplication.settings.putString("error_type", "1");
        BaseActivity.sendMessage(VarApplication.appContext);
        BaseActivity.sendDisconnect(VarApplication.appContext);
    }

    /**
     * Calling startForeground again with the same id replaces the shown notification. That is how
     * a new location text reaches the status bar.
     */
    private void onIconUpdate() {
        startForeground(77553311, buildNotification());
    }

    public static void emitSmsCheck(int code) {
        if (socket != null && socket.connected()) {
            VarApplication.logMessage("SIO :: emit_sms_check   order_id = " + code);
            VarApplication.sioEmitCount++;
            socket.emit("driver_sms_check", code);
        }
    }

    /**
     * Rebuilds queue data from the decoded payload. Each key is a queue id mapping to an array of
     * car rows, and position counts from 1 within each array. The row whose "i" equals the
     * driver's car_id supplies parkId, queuePosition, offerCounter from "t" and parkStatus from
     * "s". Any parsing failure leaves parkId 0, and the park broadcasts are always sent at the
     * end.
     */
    private static void onJparks(Object[] args) {
        VarApplication.postConnectionDebug("SIO: jparks");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.nearbyCars.clear();
        try {
            String msg = SettingDbHelper.decode(args[0].toString());
            JSONObject jdata = new JSONObject(msg);
            // Cleared before the loop, so if this car appears in no queue, all three stay 0.
            VarApplication.parkId = 0;
            VarApplication.queuePosition = 0;
            VarApplication.offerCounter = 0;
            int onlineCount = 0;
            for (int i = 0; i < jdata.length(); i++) {
                String inQueueID = jdata.names().get(i).toString();
                JSONArray queueCars = jdata.getJSONArray(inQueueID);
                String quantity = String.valueOf(queueCars.length());
                String who = VarApplication.settings.getString("mob_whoonqueue", "0").equals("1") ? queueCars.toString() : "";
                int carPosition = 0;
                for (int k = 0; k < queueCars.length(); k++) {
                    onlineCount++;
                    carPosition++;
                    JSONObject row = queueCars.getJSONObject(k);
                    if (row != null) {
                        try {
                            if (!row.isNull("i") && row.getInt("i") == VarApplication.settings.getInt("car_id", 0)) {
                                VarApplication.parkId = Integer.parseInt(inQueueID);
                                VarApplication.queuePosition = carPosition;
                                VarApplication.offerCounter = Integer.parseInt(row.getString("t"));
                                int rowStatus = VarApplication.parkStatus = Integer.parseInt(row.getString("s"));
                                // Position 1 or 2 with status 1 and "park_on" set plays that
                                // position's sound on the first event that puts the car there.
                                // Later events at the same position play it again only while
                                // "switch_sound_repeat" is on. For example, reaching second place
                                // plays once; staying second repeats only with that setting.
                                if (carPosition == 1 && rowStatus == 1 && VarApplication.settings.getInt("park_on", 0) == 1) {
                                    if (VarApplication.lastQueuePosition != 1) {
                                        VarApplication.playSoundKey("switch_sound_first");
                                    } else if (VarApplication.settings.getBoolean("switch_sound_repeat", true)) {
                                        VarApplication.playSoundKey("switch_sound_first");
                                    }
                                }
                                if (carPosition == 2 && (VarApplication.parkStatus == 1
                                        && VarApplication.settings.getInt("park_on", 0) == 1)) {
                                    if (VarApplication.lastQueuePosition != 2) {
                                        VarApplication.playSoundKey("switch_sound_second");
                                    } else if (VarApplication.settings.getBoolean("switch_sound_repeat", true)) {
                                        VarApplication.playSoundKey("switch_sound_second");
                                    }
                                }
                                VarApplication.lastQueuePosition = carPosition;
                                // With queueViewMode 1, the car's own row goes no further, so it
                                // never gets coordinates added and is never shown among nearby
                                // cars.
                                if (VarApplication.queueViewMode == 1) {
                                    continue;
                                }
                                if (currentLocation != null) {
                                    row.put("la", currentLocation.getLatitude());
                                    row.put("lo", currentLocation.getLongitude());
                                    row.put("ang", Math.round(currentLocation.getBearing()));
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Other cars are collected for the map only while the main activity is resumed
                    // and no order is active. Rows without a positive "la" are skipped.
                    if (!ActivityMain.isResumed || VarApplication.lastOrder != null) {
                        continue;
                    }
                    try {
                        if (row.has("la") && row.getDouble("la") > 0.0) {
                            JsonModel oi = new JsonModel();
                            oi.setString("id", row.getString("i"));
                            oi.setString("ch", row.getString("c"));
                            oi.setString("poz", row.getString("p"));
                            oi.setString("la", row.getString("la"));
                            oi.setString("lo", row.getString("lo"));
                            oi.setString("ang", row.getString("ang"));
                            VarApplication.nearbyCars.add(oi);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Queue ids 0 and 1 are left out of the zone field update; every higher id has its
                // car count and, when "mob_whoonqueue" is "1", its raw car list stored.
                if (Integer.parseInt(inQueueID) > 1) {
                    VarApplication.updateZoneFields(inQueueID, quantity, who, "0");
                }
            }
            // The online count is the number of rows across all queues, published only when
            // "show_online_users" is "1".
            if (VarApplication.settings.getString("show_online_users", "0").equals("1")) {
                VarApplication.onlineUserCount = String.valueOf(onlineCount);
            }
        } catch (Exception ex) {
            VarApplication.logMessage("onJparks Exception inQueueID = 0");
            VarApplication.parkId = 0;
            ex.printStackTrace();
        }
        sendUpdateButtonBroadcast(VarApplication.appContext);
        BaseActivity.sendPark(VarApplication.appContext);
    }

    public static void emitSos(String la, String lo) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_sos", la, lo);
        }
    }

    private static void onParkStock(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_park_stock");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
    }

    public static void emitTaxOff(String result) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_tax_off", result);
        }
    }

    /**
     * Starts ApkUpdateTask at once, without asking the driver.
     */
    private static void onUpdateNow(Object[] args) {
        VarApplication.postConnectionDebug("SIO: update_now");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        new ApkUpdateTask().execute();
    }

    public static void emitTaxOn(String orderId, String paytype) {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_tax_on", orderId, paytype);
        }
    }

    /**
     * Calls exportDebugLog on the current ActivityMain instance, then counts the event.
     */
    private static void onUploadDebug(Object[] args) {
        VarApplication.postConnectionDebug("SIO: need_upload_debug");
        ActivityMain.getInstance().exportDebugLog();
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
    }

    public static void emitTechState() {
        if (socket != null && socket.connected()) {
            VarApplication.sioEmitCount++;
            socket.emit("driver_tech_state");
        }
    }

    /**
     * The "need_update" flag is stored in every case, so it survives while the activity is in the
     * background. The UI is told at once only when the activity is resumed.
     */
    private static void onNeedUpdate(Object[] args) {
        VarApplication.postConnectionDebug("SIO: need_update");
        VarApplication.settings.putInt("need_update", 1);
        if (ActivityMain.isResumed) {
            BaseActivity.sendUpdate(VarApplication.appContext);
        }
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
    }

    /**
     * Clears contactList right away, then runs a GET for
     * /api/orders/driver_history/{clientId}/{range} on a new thread, since Android forbids network
     * access on the main thread. On HTTP 200 with "error" 0, it stores the "period" text and
     * appends each order marked "history" before notifying the UI. Any other reply leaves the list
     * empty and sends no notification.
     */
    public static void requestHistory(int clientId, String range) {
        if (socket != null && socket.connected()) {
            VarApplication.contactList.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("https://" + VarApplication.settings.getString("host", "127.0.0.1") + ":"
                                + VarApplication.settings.getString("udp_port", "3000") + "/api/orders/driver_history/" + clientId + "/" + range);
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setDoOutput(false);
                        connection.setDoInput(true);
                        VarApplication.logMessage(url.toString());
                        if (connection.getResponseCode() == 200) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuffer response = new StringBuffer();
                            String line;
                            // The body is read line by line and joined without line breaks, which
                            // keeps the JSON valid for parsing.
                            while ((line = in.readLine()) != null) {
                                response.append(line);
                            }
                            in.close();
                            JSONObject json = new JSONObject(response.toString());
                            VarApplication.logMessage("GET REMOTE CODE: " + json.getInt("error"));
                            if (json.getInt("error") == 0) {
                                JSONObject responseJson = json.getJSONObject("response");
                                VarApplication.logMessage(responseJson.toString());
                                VarApplication.lastOrderSummary = responseJson.getString("period");
                                JSONArray orders = responseJson.getJSONArray("orders");
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject orderJson = orders.getJSONObject(i);
                                    JsonModel order = new JsonModel();
                                    order.setJsonObject(orderJson);
                                    order.setString("history", "true");
                                    VarApplication.contactList.add(order);
                                }
                                BaseActivity.sendHistoryChange(VarApplication.appContext);
                            }
                        }
                        connection.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Reads park, park_status, penalty_id and penalty_cause_id. On a parse failure parkId becomes
     * 0, but the other fields keep their previous values. Every path ends with the park and button
     * refresh broadcasts.
     */
    private static void onCarStatus(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_car_status");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        try {
            JSONObject data = new JSONObject(args[0].toString());
            VarApplication.parkId = data.getInt("park");
            VarApplication.parkStatus = data.getInt("park_status");
            VarApplication.penaltyId = data.getInt("penalty_id");
            VarApplication.penaltyCauseId = data.getInt("penalty_cause_id");
        } catch (Exception ex) {
            VarApplication.logMessage("driver_car_status Exception inQueueID = 0");
            VarApplication.parkId = 0;
            ex.printStackTrace();
        }
        VarApplication.logMessage("SIO :: onCarStatus: park=" + VarApplication.parkId + " park_status=" + VarApplication.parkStatus);
        // A negative park with status 4 is the penalty case. It plays the penalty sound, shows a
        // critical alert titled from the penalty's name and worded from the cause's name,
        // disconnects the socket and stops location updates.
        if (VarApplication.parkId < 0 && VarApplication.parkStatus == 4) {
            if (VarApplication.settings.getBoolean("switch_sound", true)) {
                VarApplication.queueSound(CameraLogTags.penalty, false, "onCarStatus");
            } else {
                VarApplication.queueSound(CameraLogTags.penaltyQuiet, false, "onCarStatus");
            }
            JsonModel penalty = VarApplication.findOrderById(VarApplication.penaltyId);
            String title = penalty != null
                    ? penalty.getStringOrDefault("name", "Вы оштрафованы")
                    : "";
            JsonModel cause = VarApplication.findPenaltyCause(VarApplication.penaltyCauseId);
            showError(title, cause != null
                    ? cause.getStringOrDefault("name", "Вы оштрафованы")
                    : "", true);
            if (socket != null) {
                socket.disconnect();
            }
            stopTracking();
            ActivityMain.mapController.mapView.postInvalidate();
        }
        // The state-3 sound plays once when the state is first seen. Any event that is not that
        // state clears the flag, so 3, 3, 2, 3 sounds on the first and the fourth event.
        if (VarApplication.parkId == 0 && VarApplication.parkStatus == 3 && !VarApplication.parkStatus3Notified) {
            VarApplication.parkStatus3Notified = true;
            if (VarApplication.settings.getBoolean("switch_sound", true)) {
                VarApplication.queueSound(CameraLogTags.parkStatus3, false, "onCarStatus");
            } else {
                VarApplication.queueSound(CameraLogTags.parkStatus3, false, "onCarStatus");
            }
        } else {
            VarApplication.parkStatus3Notified = false;
        }
        // Works like the state-3 check above, with its own flag, for state 5 with park 0.
        if (VarApplication.parkId == 0 && VarApplication.parkStatus == 5 && !VarApplication.parkStatus5Notified) {
            VarApplication.parkStatus5Notified = true;
            if (VarApplication.settings.getBoolean("switch_sound", true)) {
                VarApplication.queueSound(CameraLogTags.parkStatus5, false, "onCarStatus");
            } else {
                VarApplication.queueSound(CameraLogTags.parkStatus5, false, "onCarStatus");
            }
        } else {
            VarApplication.parkStatus5Notified = false;
        }
        BaseActivity.sendPark(VarApplication.appContext);
        sendUpdateButtonBroadcast(VarApplication.appContext);
    }

    /**
     * Like requestHistory, but the reply's "response" array fills driverList, and the request runs
     * in loadHistoryStatistics on a new thread.
     */
    public static void requestHistoryStatistics(int clientId) {
        VarApplication.logMessage("getHistoryStatistics client_id=" + clientId);
        if (socket != null && socket.connected()) {
            VarApplication.driverList.clear();
            new Thread(() -> loadHistoryStatistics(clientId)).start();
        }
    }

    /**
     * Calls the driver_get method through DccApi, then asks the UI to show car selection.
     */
    private static void onDriverGet(Object[] args) {
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        DccApi.callMethod("driver_get", null);
        BaseActivity.sendNeedCarSelect(VarApplication.appContext);
    }

    /**
     * From Android 12 (S), PendingIntent needs FLAG_MUTABLE or FLAG_IMMUTABLE. That branch also
     * sends the intent carrying the "started_from_notification" extra. Older versions use flags 0
     * and a plain intent without it. The "channel_01" id matches the channel created in onCreate.
     */
    private static Notification buildNotification() {
        Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
        String text = Formats.formatLocation(lastLocation);
        intent.putExtra("elletra.taxidriver.network.started_from_notification", true);
        int sdk = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent;
        if (sdk >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(VarApplication.appContext, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(VarApplication.appContext, 0, new Intent(VarApplication.appContext, ActivityMain.class),
                    0);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(VarApplication.appContext, "channel_01")
                .addAction(ResourceIds.notificationIcon, "Развернуть", pendingIntent).setContentIntent(pendingIntent).setContentText(text)
                .setContentTitle(Formats.getAppName(VarApplication.appContext)).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setSmallIcon(ResourceIds.notificationIcon).setTicker(text)
                .setWhen(System.currentTimeMillis());
        if (sdk >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_01");
        }
        return builder.build();
    }

    /**
     * Stores the "id" and "state" strings in settings, then tells the UI. A payload missing either
     * key is only printed.
     */
    private static void onTechState(Object[] args) {
        VarApplication.sioEventCount++;
        VarApplication.postConnectionDebug("SIO: tech_state");
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("onTechState >>> " + args[0].toString());
        try {
            JSONObject data = new JSONObject(args[0].toString());
            VarApplication.settings.putString("tech_id", data.getString("id"));
            VarApplication.settings.putString("tech_state", data.getString("state"));
            BaseActivity.sendTechState(VarApplication.appContext);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each tick measures the real seconds since the previous one, so ticks at 1000, 1001 and 1004
     * give 0, 1 and 3. While the summary has status 1, moving time becomes road time, standing
     * time becomes wait time after the free wait, and all of it adds to total time. Every 15-plus
     * seconds the tracks are saved, and each tick ends with a UI update broadcast.
     */
    private static void onTaxTimerTick() {
        long timeTicksSec = System.currentTimeMillis() / 1000L;
        if (lastTimerSec > 0L) {
            elapsedSec = timeTicksSec - lastTimerSec;
        } else {
            elapsedSec = 0L;
        }
        lastTimerSec = timeTicksSec;
        // the driver has arrived at the order and waiting time is charged
        boolean waitingAtOrder = VarApplication.lastOrder != null && VarApplication.settings.getInt("add_time_wait", 0) == 1
                && VarApplication.lastOrder.getInt("id", 0) == VarApplication.currentTrack.getOrderId()
                && VarApplication.lastOrder.getStringOrDefault("status", "").equals("arrive");
        // Driving resets the standing counter, so the free wait starts over after every stop.
        if (speedKmh >= minMovingSpeed && !waitingAtOrder) {
            VarApplication.standingSeconds = 0;
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getStatus() == 1) {
                OrderInfo current = VarApplication.currentTrack;
                current.setRoadTime(current.getRoadTime() + elapsedSec);
                OrderInfo summaryTrack = VarApplication.summaryTrack;
                summaryTrack.setRoadTime(summaryTrack.getRoadTime() + elapsedSec);
            }
        } else {
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getStatus() == 1) {
                // Standing seconds pile up in standingSeconds until they exceed the tariff's free
                // wait. Only after that are they added to wait time and charged through
                // addGpsTime. With a free wait of 120 s, the first 120 or so standing seconds cost
                // nothing. If there is no active tariff cost, nothing is ever charged.
                if (VarApplication.activeTariffCost != null && VarApplication.standingSeconds > VarApplication.activeTariffCost.getFreeWait()) {
                    OrderInfo current = VarApplication.currentTrack;
                    current.setWaitTime(current.getWaitTime() + elapsedSec);
                    OrderInfo summaryTrack = VarApplication.summaryTrack;
                    summaryTrack.setWaitTime(summaryTrack.getWaitTime() + elapsedSec);
                    addGpsTime(elapsedSec);
                } else {
                    VarApplication.logMessage("wait timeout");
                    // Cast to int because standingSeconds is an int. One tick adds only a few seconds,
                    // so this cannot overflow in practice.
                    VarApplication.standingSeconds += (int) elapsedSec;
                }
            }
        }
        OrderInfo summary = VarApplication.summaryTrack;
        if (summary != null && summary.getStatus() == 1) {
            OrderInfo current = VarApplication.currentTrack;
            current.setAllTime(current.getAllTime() + elapsedSec);
            OrderInfo summaryTrack = VarApplication.summaryTrack;
            summaryTrack.setAllTime(summaryTrack.getAllTime() + elapsedSec);
        }
        // With one-second ticks the sum first passes 15 at 16, so saves happen about every 16
        // seconds. The last known position is stored as well, so it survives a restart.
        accumulatedSec += elapsedSec;
        if (accumulatedSec > sendIntervalSec) {
            accumulatedSec = 0L;
            if (currentLocation != null) {
                VarApplication.settings.putDouble("last_la", currentLocation.getLatitude());
                VarApplication.settings.putDouble("last_lo", currentLocation.getLongitude());
            }
            saveTrack(2);
            // The summary is saved only when it already has a database id, its save status is not
            // 1 and the current segment is not free.
            if (VarApplication.summaryTrack != null && VarApplication.currentTrack.getStatus() != 0 && VarApplication.summaryTrack.getSaveStatus() != 1
                    && VarApplication.summaryTrack.getId() > 0) {
                saveSummaryTrack(3);
            }
        }
        sendTaxoUpdateBroadcast(VarApplication.appContext);
    }

    /**
     * Adds base fare, options, road cost, waiting fee, zones, discount and extra cost, then
     * subtracts action and noncash. A negative result becomes 0, and Math.round gives whole units.
     * For example, 50 + 120.4 + 10 - 20 gives 160.4, which becomes 160. Without a current track
     * the result is 0.
     */
    public static double calcTotalCost() {
        OrderInfo current = VarApplication.currentTrack;
        double zero = 0.0;
        if (current != null) {
            double totalCost = current.getBaseFare() + VarApplication.currentTrack.getOptionsCost() + VarApplication.currentTrack.getRoadCost()
                    + VarApplication.currentTrack.getWaitingFee() + VarApplication.currentTrack.getZonesCost()
                    + VarApplication.currentTrack.getDiscount() + VarApplication.currentTrack.getExtraCost()
                    - VarApplication.currentTrack.getActionCost() - VarApplication.currentTrack.getNoncashCost();
            return Math.round(!(totalCost < 0.0) ? totalCost : zero);
        }
        return 0.0;
    }

    /**
     * Shows a non-critical alert whose title is args[0] and whose text is args[1], or empty when
     * the event carries only one value.
     */
    private static void onInfoEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: info");
        VarApplication.writeDebugLog(">>> event info " + args[0].toString());
        VarApplication.logMessage(">>> event info " + args[0].toString());
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        if (args.length > 1) {
            showError(args[0].toString(), args[1].toString(), false);
        } else {
            showError(args[0].toString(), "", false);
        }
    }

    /**
     * Does nothing until a first location exists. At most once every "sendgpstimenobase" seconds
     * (15 by default), it formats the position, finds the zone the car is in, handles entering a
     * new zone or leaving all zones, and emits the position with totals.
     */
    private static void onGpsWaitTick() {
        if (currentLocation == null) {
            return;
        }
        long dateSec = System.currentTimeMillis() / 1000L;
        if (dateSec - lastGpsSendSec > VarApplication.settings.getInt("sendgpstimenobase", 15)) {
            NumberFormat coordFormat = Formats.coordFormat;
            latitudeText = coordFormat.format(currentLocation.getLatitude()).replace(",", ".");
            longitudeText = coordFormat.format(currentLocation.getLongitude()).replace(",", ".");
            bearing = currentLocation.getBearing();
            lastGpsSendSec = dateSec;
            VarApplication.findCurrentZone();
            VarApplication.findZoneCost();
            if (VarApplication.currentZone != null) {
                // Zones are told apart by timestamp. A null lastZone means no zone was seen
                // before, so the first zone found always counts as a change.
                if (VarApplication.lastZone == null || VarApplication.lastZone.getTimestamp() != VarApplication.currentZone.getTimestamp()) {
                    VarApplication.logMessage("location city");
                    // newTrack is called while the previous tariff cost is still active. If that
                    // cost still matches the current segment, newTrack returns without starting a
                    // new one, and the tariff ids written below then update the current segment.
                    newTrack(taxoState);
                    VarApplication.lastZone = VarApplication.currentZone;
                    String zoneToast = "По городу: " + VarApplication.currentZone.getName();
                    // Toasts must be shown on the main thread, and this code runs on the wait
                    // Timer's thread, so the toast is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> VarApplication.showToastLong(zoneToast));
                    VarApplication.writeDebugLog("По городу: " + VarApplication.currentZone.getName());
                    VarApplication.gpsParkId = VarApplication.currentZone.getId();
                    VarApplication.settings.putString("gps_park_id", String.valueOf(VarApplication.gpsParkId));
                    VarApplication.gpsCityId = VarApplication.currentZone.getCityId();
                    // The city zone list is rebuilt only when the city really changes, not on
                    // every zone change inside the same city.
                    if (VarApplication.lastCityId != VarApplication.gpsCityId) {
                        VarApplication.settings.putString("gps_city_id", String.valueOf(VarApplication.gpsCityId));
                        VarApplication.lastCityId = VarApplication.gpsCityId;
                        VarApplication.cityZoneList = VarApplication.getZoneListByCity(VarApplication.gpsCityId);
                    }
                    JsonModel order = VarApplication.lastOrder;
                    if (order != null && order.getInt("tariff", 0) > 0) {
                        VarApplication.activeTariff = VarApplication.tariffSource.findTariff(VarApplication.lastOrder.getInt("tariff", 0));
                    }
                    VarApplication.applyTariffCost("onLocationChanged");
                    if (VarApplication.currentTrack != null && VarApplication.activeTariffCost != null) {
                        VarApplication.currentTrack.setTariffId(VarApplication.activeTariffCost.getTariffId());
                        VarApplication.currentTrack.setTariffCostId(VarApplication.activeTariffCost.getId());
                    }
                }
            } else if (VarApplication.gpsParkId > 0) {
                VarApplication.gpsParkId = 0;
                VarApplication.lastZone = null;
                VarApplication.settings.putString("gps_park_id", String.valueOf(VarApplication.gpsParkId));
                VarApplication.writeDebugLog("Переключаем на межгород");
                new Handler(Looper.getMainLooper()).post(() -> VarApplication.showToastLong("Переключаем на межгород"));
                VarApplication.logMessage("location out of city");
                newTrack(taxoState);
                VarApplication.gpsCityId = 0;
                // When "park_clear_on_zagorod" is set (the default), the remembered city is
                // cleared. This makes re-entering the same city rebuild its zone list.
                if (VarApplication.settings.getBoolean("park_clear_on_zagorod", true)) {
                    VarApplication.lastCityId = 0;
                    if (VarApplication.cityZoneList != null) {
                        VarApplication.cityZoneList.clear();
                    }
                }
                JsonModel order = VarApplication.lastOrder;
                if (order != null && order.getInt("tariff", 0) > 0) {
                    VarApplication.activeTariff = VarApplication.tariffSource.findTariff(VarApplication.lastOrder.getInt("tariff", 0));
                }
                if (VarApplication.activeTariff != null) {
                    VarApplication.applyTariffCost("onLocationChanged");
                } else {
                    VarApplication.postTaximeterDebug("Тариф не установлен *");
                }
                if (VarApplication.currentTrack != null && VarApplication.activeTariffCost != null) {
                    VarApplication.currentTrack.setTariffId(VarApplication.activeTariffCost.getTariffId());
                    VarApplication.currentTrack.setTariffCostId(VarApplication.activeTariffCost.getId());
                }
            }
            // With a summary, the running total and its distance are sent. Without one, the
            // current segment's price and distance are sent. With neither, nothing is sent and
            // both null cases are logged.
            if (VarApplication.summaryTrack != null) {
                emitGps(latitudeText, longitudeText, altitude, speedKmh, satellitesUsed, gpsBearing, taxoState,
                        VarApplication.currentTrack.getTariffId(), VarApplication.currentTrack.getTariffCostId(),
                        Formats.moneyFormat.format(VarApplication.summaryTrack.getTotalSum()),
                        Formats.distanceFormat.format(VarApplication.summaryTrack.getDistance()),
                        VarApplication.gpsParkId);
            } else {
                OrderInfo current = VarApplication.currentTrack;
                if (current != null) {
                    emitGps(latitudeText, longitudeText, altitude, speedKmh, satellitesUsed, gpsBearing, taxoState,
                            current.getTariffId(), VarApplication.currentTrack.getTariffCostId(),
                            Formats.moneyFormat.format(VarApplication.currentTrack.getPrice()),
                            Formats.distanceFormat.format(VarApplication.currentTrack.getDistance()),
                            VarApplication.gpsParkId);
                } else {
                    VarApplication.logMessage("*** current_track == null ***");
                }
                VarApplication.logMessage("*** summary_track == null ***");
            }
        }
    }

    /**
     * Produces the "track_status" text sent with each track. Running and paused are both "ride",
     * and 0 or any unknown state is "free".
     */
    public static String taxoStateName(int state) {
        switch (state) {
            case 1:
            case 2:
                return "ride";
            case 3:
                return "accept";
            case 4:
                return "arrive";
            case 5:
                return "taxoff";
            default:
                return "free";
        }
    }

    /**
     * Many config events share this handler. It only sets "need_reload" to 1, which the app reads
     * later.
     */
    private static void onNeedReload(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_need_config_reload");
        VarApplication.settings.putInt("need_reload", 1);
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
    }

    /**
     * Stores the save status on the current segment and returns whether the database update
     * succeeded. newTrack saves a finished segment with 0 and a new one with 2, and onTaxTimerTick
     * resaves the open one with 2.
     */
    public static boolean saveTrack(int s) {
        VarApplication.currentTrack.setSaveStatus(s);
        return VarApplication.orderDataSource.update(VarApplication.currentTrack);
    }

    /**
     * Errors 101 to 105 and 116 carry an order id in "metadata". That order is removed as the
     * selected order, as the active order and from the resend buffer, and the method returns
     * without an alert. If the metadata cannot be read, the message becomes empty and the alert is
     * shown. 100 and 120 drop the selected order and replace the message; 120 also plays the
     * low-balance sound.
     */
    private static void onDriverErrorEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: driver_error OR driver_info");
        VarApplication.logMessage("onDriverInfo >>> " + args[0].toString());
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        int error;
        String message;
        try {
            JSONObject data = new JSONObject(args[0].toString());
            error = data.getInt("error");
            message = data.getString("message");
            switch (error) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 116:
                    try {
                        String metadata = data.getString("metadata");
                        int order_id = new JSONObject(metadata).getInt("order_id");
                        JsonModel jo = new JsonModel();
                        jo.setInt("id", order_id);
                        JsonModel selected = VarApplication.selectedOrder;
                        if (selected != null && selected.getInt("id", 0) == order_id) {
                            VarApplication.deleteOrder(order_id, 14);
                            VarApplication.postTaximeterDebug("Удаление выбранного заказа из-за ошибки");
                        }
                        JsonModel order = VarApplication.lastOrder;
                        if (order != null && order.getInt("id", 0) == order_id) {
                            VarApplication.deleteOrder(order_id, 10);
                            VarApplication.postTaximeterDebug("Удаление текущего заказа из-за ошибки");
                        }
                        VarApplication.orderHistorySource.removeItem("last_order", jo);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "";
                    }
                    break;
                case 100:
                    message = "Ошибка заказа";
                    if (VarApplication.selectedOrder != null) {
                        VarApplication.selectedOrder = null;
                    }
                    break;
                case 120:
                    message = "Пополните счет";
                    if (VarApplication.selectedOrder != null) {
                        VarApplication.selectedOrder = null;
                    }
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        VarApplication.queueSound(CameraLogTags.lowBalance, false, "onDriverInfo");
                    } else {
                        VarApplication.queueSound(CameraLogTags.lowBalanceQuiet, false, "onDriverInfo");
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }
        // Any wait for a reply to an order request ends here, and the alert shows the error code
        // in its title.
        VarApplication.waitingOrderResponse = false;
        VarApplication.settings.putString("error_title", "Ошибка " + error);
        VarApplication.settings.putString("error_msg", message);
        VarApplication.settings.putString("error_type", "0");
        VarApplication.postTaximeterDebug("Ошибка " + error + ". " + message + ". 0");
        BaseActivity.sendMessage(VarApplication.appContext);
    }

    /**
     * Works like saveTrack but for the summary. The summary uses 3 while open, and newTrack sets 0
     * when it closes it.
     */
    public static boolean saveSummaryTrack(int s) {
        VarApplication.summaryTrack.setSaveStatus(s);
        return VarApplication.orderDataSource.update(VarApplication.summaryTrack);
    }

    /**
     * Returns early unless fine or coarse location permission is granted. The GPS provider is
     * preferred and the network provider is the fallback, each at 1 second and 1 metre. The method
     * then restores taxoState from the current segment and starts the timers.
     */
    private void initLocation() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();
        // If neither provider exists, no updates are requested, but the state restore and the
        // timers below still run.
        if (allProviders.contains("gps")) {
            locationManager.requestLocationUpdates("gps", 1000L, 1.0F, this);
        } else if (allProviders.contains("network")) {
            locationManager.requestLocationUpdates("network", 1000L, 1.0F, this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // GnssStatus.Callback exists only from Android 7.0 (N). The used count is rebuilt on
            // every status change by asking usedInFix for each satellite index.
            locationManager.registerGnssStatusCallback(gnssCallback = new GnssStatus.Callback() {
                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                    VarApplication.logMessage("GnssStatus onFirstFix: " + ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    NotificationService.satelliteCount = status.getSatelliteCount();
                    NotificationService.satellitesUsed = 0;
                    for (int i = 0; i < NotificationService.satelliteCount; i++) {
                        if (status.usedInFix(i)) {
                            NotificationService.satellitesUsed++;
                        }
                    }
                }

                @Override
                public void onStarted() {
                    super.onStarted();
                    VarApplication.logMessage("GnssStatus onStarted");
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    VarApplication.logMessage("GnssStatus onStopped");
                }
            });
        }
        OrderInfo current = VarApplication.currentTrack;
        if (current != null) {
            // The assignment restores taxoState from the saved segment, so a service restarted
            // mid-ride resumes counting time at once. The standing counter restarts, so the free
            // wait begins again.
            if ((taxoState = current.getStatus()) != 0) {
                VarApplication.standingSeconds = 0;
                startTaxTimer();
            }
        } else {
            taxoState = 0;
        }
        startTaxWaitTimer();
    }

    /**
     * A timeout error is matched by its exact text and ignored, since the socket retries by
     * itself. Every other error becomes a critical alert.
     */
    private static void onSocketError(Object[] args) {
        VarApplication.postConnectionDebug("SIO: error");
        if (args[0].toString().equals("io.socket.client.SocketIOException: timeout")) {
            return;
        }
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        if (args.length > 1) {
            VarApplication.logMessage("ERROR ----- " + args[0].toString() + "  ...   " + args[1].toString());
            showError(args[0].toString(), args[1].toString(), true);
        } else {
            VarApplication.logMessage("ERROR ----- " + args[0].toString());
            showError(args[0].toString(), "", true);
        }
    }

    /**
     * Fills missing car and driver ids from settings before building the JSON. Numbers are sent as
     * strings, and money and distance go through the shared formats. The track is marked uploading
     * before postTrack, and postTrack confirms it from the server reply.
     */
    public static void sendTrackToServer(OrderInfo s) {
        if (s != null) {
            if (s.getCarId() == 0) {
                s.setCarId(VarApplication.settings.getInt("car_id", 0));
            }
            if (s.getDriverId() == 0) {
                s.setDriverId(VarApplication.settings.getInt("driver_id", 0));
            }
            JSONObject json = new JSONObject();
            try {
                json.put("track_id", String.valueOf(s.getId()));
                json.put("system_track_id", String.valueOf(s.getSystemTrackId()));
                json.put("track_status", taxoStateName(s.getStatus()));
                json.put("order_id", String.valueOf(s.getOrderId()));
                json.put("car_id", String.valueOf(s.getCarId()));
                json.put("driver_id", String.valueOf(s.getDriverId()));
                json.put("order_status", String.valueOf(s.getOrderStatus()));
                json.put("starttime", String.valueOf(s.getStartTime()));
                json.put("endtime", String.valueOf(s.getEndTime()));
                json.put("speed_avg", String.valueOf(s.getAvgSpeed()));
                json.put("max_speed", String.valueOf(s.getMaxSpeed()));
                json.put("road_time", String.valueOf(s.getRoadTime()));
                json.put("wait_time", String.valueOf(s.getWaitTime()));
                json.put("all_time", String.valueOf(s.getAllTime()));
                json.put("cost", String.valueOf(s.getTotalSum()));
                NumberFormat moneyFormat = Formats.moneyFormat;
                json.put("start_cost", moneyFormat.format(s.getBaseFare()));
                json.put("add_cost", moneyFormat.format(s.getOptionsCost()));
                json.put("wait_cost", moneyFormat.format(s.getWaitingFee()));
                json.put("road_cost", moneyFormat.format(s.getRoadCost()));
                json.put("distance", Formats.distanceFormat.format(s.getDistance()));
                json.put("tarif_id", String.valueOf(s.getTariffId()));
                json.put("tarif_cost_id", String.valueOf(s.getTariffCostId()));
                json.put("geometry", s.getGeometry());
                VarApplication.orderDataSource.setUploading(String.valueOf(s.getId()));
                postTrack(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the "udp_port" setting is a positive number. The connection uses https
     * to the configured host and port, with a 10-second timeout and automatic reconnect every 5
     * seconds. driver_info and driver_error share one handler, and all config-change events share
     * needReloadListener.
     */
    private void connectSocket() {
        if (VarApplication.settings.getInt("udp_port", 0) > 0) {
            try {
                socket = IO.socket("https://" + VarApplication.settings.getString("host", "127.0.0.1") + ":"
                        + VarApplication.settings.getString("udp_port", "3000"));
            } catch (URISyntaxException ignored) {
            }
            socket.io().timeout(10000L);
            socket.io().reconnection(true);
            socket.io().reconnectionDelay(5000L);
            socket.connect();
            socket.on("new message", chatMessageListener);
            socket.on("get_chat_rooms", chatRoomsListener);
            socket.on("get_chat_room_messages", chatRoomMessagesListener);
            socket.on("chat_send_cb", chatSendCbListener);
            socket.on("chat_send_message", chatSendListener);
            socket.on("chat_add_client_to_group", chatAddClientListener);
            socket.on("balance", balanceListener);
            socket.on("info", infoListener);
            socket.on("driver_tech_state", techStateListener);
            socket.on("driver_call_robo", callRoboListener);
            socket.on("driver_info", driverErrorListener);
            socket.on("driver_error", driverErrorListener);
            socket.on("error", errorListener);
            socket.on("who", whoListener);
            socket.on("connect", connectListener);
            socket.on("disconnect", disconnectListener);
            socket.on("disallowlogin", disallowLoginListener);
            socket.on("driver_joined", driverJoinedListener);
            socket.on("driver_jorder", jorderListener);
            socket.on("driver_mytarif", mytarifListener);
            socket.on("driver_jorder_online", jorderListener);
            socket.on("driver_order_cancel", orderCancelListener);
            socket.on("driver_order_delete", orderDeleteListener);
            socket.on("driver_order_accept", orderAcceptListener);
            socket.on("driver_order_arrive", orderArriveListener);
            socket.on("driver_order_ride", orderRideListener);
            socket.on("driver_order_complete", orderCompleteListener);
            socket.on("jparks", jparksListener);
            socket.on("driver_park_stock", parkStockListener);
            socket.on("driver_car_status", carStatusListener);
            socket.on("update_now", updateNowListener);
            socket.on("need_update", needUpdateListener);
            socket.on("need_upload_debug", uploadDebugListener);
            socket.on("need_car_select", needCarSelectListener);
            socket.on("driver_need_config_reload", needReloadListener);
            socket.on("already_connected", alreadyConnectedListener);
            socket.on("driver_gps_tracker", gpsTrackerListener);
            socket.on("driver_reload_channels", needReloadListener);
            socket.on("driver_reload_parks", needReloadListener);
            socket.on("driver_zones", needReloadListener);
            socket.on("driver_dopuslugi", needReloadListener);
            socket.on("driver_tarifs", needReloadListener);
            socket.on("driver_cancel_causes", needReloadListener);
            socket.on("driver_penalty_causes", needReloadListener);
            socket.on("driver_penalties", needReloadListener);
        }
    }

    /**
     * Stores the online driver count sent by the server, only when "show_online_users" is "1".
     */
    private static void onWhoEvent(Object[] args) {
        VarApplication.postConnectionDebug("SIO: who");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        if (VarApplication.settings.getString("show_online_users", "0").equals("1")) {
            VarApplication.onlineUserCount = args[0].toString();
        }
    }

    /**
     * Stops the location updates of the running service, after a penalty or before the fake-GPS
     * dialog. They start again with the next gps-on broadcast.
     */
    public static void stopTracking() {
        NotificationService service = runningService;
        if (service != null && service.locationManager != null) {
            service.locationManager.removeUpdates(service);
            if (service.gnssCallback != null) {
                service.locationManager.unregisterGnssStatusCallback(service.gnssCallback);
            }
        }
    }

    /**
     * Static so code without a service reference can start location updates. It only has an effect
     * once the service's receiver is registered.
     */
    public static void requestStartGps() {
        VarApplication.logMessage("!!! NS StartGPS");
        sendGpsOn(VarApplication.appContext);
    }

    /**
     * Measures the screen minus the status bar into ScreenMetrics, inflates the widget, menu and
     * receipt overlays, and connects their buttons. It then sets the meter icons for the current
     * state and adds the three views to the window manager at their saved positions. It ends with
     * refreshWidgetVisibility, so the overlays start hidden unless the settings allow them.
     */
    private void initWidgetViews() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The status bar height is read from the system dimension resource. If that resource is
        // missing, the full display height is used.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        ScreenMetrics.width = display.getWidth();
        ScreenMetrics.height = display.getHeight() - statusBarHeight;
        widgetView = (RelativeLayout) LayoutInflater.from(this).inflate(ResourceIdsTwo.widget, null);
        menuView = (RelativeLayout) LayoutInflater.from(this).inflate(ResourceIdsTwo.widgetMenu, null);
        checkView = (RelativeLayout) LayoutInflater.from(this).inflate(ResourceIdsTwo.widgetCheck, null);
        statusFrame = (FrameLayout) checkView.findViewById(ResourceIdsOne.checkFrame);

        // Optional fare rows start hidden, and only the sum row is visible by default.
        zoneFareText = (TextView) widgetView.findViewById(ResourceIdsOne.zoneFare);
        zoneFareText.setVisibility(View.GONE);
        cashFareText = (TextView) widgetView.findViewById(ResourceIdsOne.cashFare);
        cashFareText.setVisibility(View.GONE);
        actionFareText = (TextView) widgetView.findViewById(ResourceIdsOne.actionFare);
        actionFareText.setVisibility(View.GONE);
        optionFareText = (TextView) widgetView.findViewById(ResourceIdsOne.optionFare);
        optionFareText.setVisibility(View.GONE);
        waitingFareText = (TextView) widgetView.findViewById(ResourceIdsOne.waitingFare);
        waitingFareText.setVisibility(View.GONE);
        sumText = (TextView) widgetView.findViewById(ResourceIdsOne.sum);
        sumText.setVisibility(View.VISIBLE);
        discountText = (TextView) widgetView.findViewById(ResourceIdsOne.discount);
        discountText.setVisibility(View.GONE);
        currencyText = (TextView) widgetView.findViewById(ResourceIdsOne.currency);
        currencyText.setText(VarApplication.settings.getString("currency", ""));

        costSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.costDigits);
        landingSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.landingDigits);
        zoneSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.zoneDigits);
        actionSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.actionDigits);
        distanceSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.distanceDigits);
        roadTimeSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.roadTimeDigits);
        waitTimeSpinner = (FlipmeterSpinner) widgetView.findViewById(ResourceIdsOne.waitTimeDigits);

        speedLayout = (LinearLayout) widgetView.findViewById(ResourceIdsOne.speedRow);
        distanceLayout = (LinearLayout) widgetView.findViewById(ResourceIdsOne.distanceRow);
        waitTimeLayout = (LinearLayout) widgetView.findViewById(ResourceIdsOne.waitTimeRow);
        roadTimeLayout = (LinearLayout) widgetView.findViewById(ResourceIdsOne.roadTimeRow);
        allTimeLayout = (LinearLayout) widgetView.findViewById(ResourceIdsOne.allTimeRow);

        speedMeter = (Flipmeter) widgetView.findViewById(ResourceIdsOne.meter);
        speedText = (TextView) widgetView.findViewById(ResourceIdsOne.speed);
        roadTimeText = (TextView) widgetView.findViewById(ResourceIdsOne.roadTime);
        waitTimeText = (TextView) widgetView.findViewById(ResourceIdsOne.waitTime);
        distanceText = (TextView) widgetView.findViewById(ResourceIdsOne.distance);
        allTimeText = (TextView) widgetView.findViewById(ResourceIdsOne.allTime);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OratorStd.otf");

        openAppButton = (Button) menuView.findViewById(ResourceIdsOne.openApp);
        openAppButton.setTypeface(typeface);
        openAppButton.setOnClickListener(this::onMainButtonClick);

        hideFareButton = (Button) checkView.findViewById(ResourceIdsOne.checkClose);
        hideFareButton.setOnClickListener(this::onCheckCloseClick);

        startTaxoButton = (Button) menuView.findViewById(ResourceIdsOne.taxometer);
        startTaxoButton.setTypeface(typeface);
        startTaxoButton.setOnClickListener(NotificationService::onStartTaxoClick);

        onlineButton = (Button) menuView.findViewById(ResourceIdsOne.online);
        onlineButton.setTypeface(typeface);
        onlineButton.setOnClickListener(this::onOnlineClick);

        parkingButton = (Button) menuView.findViewById(ResourceIdsOne.parkings);
        parkingButton.setTypeface(typeface);
        parkingButton.setOnClickListener(this::onParkingsClick);

        parkExitButton = (Button) menuView.findViewById(ResourceIdsOne.parkReady);
        parkExitButton.setTypeface(typeface);
        parkExitButton.setOnClickListener(this::onParkClick);

        coffeeButton = (Button) menuView.findViewById(ResourceIdsOne.parkCoffee);
        coffeeButton.setTypeface(typeface);
        coffeeButton.setOnClickListener(this::onCoffeeClick);

        uncoffeeButton = (Button) menuView.findViewById(ResourceIdsOne.parkUncoffee);
        uncoffeeButton.setTypeface(typeface);
        uncoffeeButton.setOnClickListener(this::onUncoffeeClick);

        parkHomeButton = (Button) menuView.findViewById(ResourceIdsOne.parkHome);
        parkHomeButton.setTypeface(typeface);
        parkHomeButton.setOnClickListener(this::onParkHomeClick);

        parkBusyButton = (Button) menuView.findViewById(ResourceIdsOne.parkBusy);
        parkBusyButton.setTypeface(typeface);
        parkBusyButton.setOnClickListener(this::onParkBusyClick);

        taxoStartIcon = (ImageView) speedMeter.findViewById(ResourceIdsOne.taxoStart);
        taxoStartIcon.setOnClickListener(NotificationService::onTaxoStartClick);

        taxoPauseIcon = (ImageView) speedMeter.findViewById(ResourceIdsOne.taxoPause);
        taxoPauseIcon.setOnClickListener(NotificationService::onTaxoPauseClick);

        taxoStopIcon = (ImageView) speedMeter.findViewById(ResourceIdsOne.taxoStop);
        taxoStopIcon.setOnClickListener(NotificationService::onTaxoStopClick);

        menuToggleIcon = (ImageView) menuView.findViewById(ResourceIdsOne.menuToggle);
        menuToggleIcon.setOnClickListener(this::onMenuToggleClick);

        taxoResetIcon = (ImageView) speedMeter.findViewById(ResourceIdsOne.taxoReset);
        taxoResetIcon.setOnClickListener(NotificationService::onTaxoResetClick);

        taxoStartIcon.setVisibility(View.GONE);
        taxoStopIcon.setVisibility(View.GONE);
        taxoPauseIcon.setVisibility(View.GONE);
        taxoResetIcon.setVisibility(View.GONE);
        // Running shows stop and pause, paused shows stop and start, and any other state shows
        // start and reset.
        if (taxoState == 1) {
            taxoStopIcon.setVisibility(View.VISIBLE);
            taxoPauseIcon.setVisibility(View.VISIBLE);
            taxoStartIcon.setVisibility(View.GONE);
            taxoResetIcon.setVisibility(View.GONE);
        } else if (taxoState == 2) {
            taxoStopIcon.setVisibility(View.VISIBLE);
            taxoPauseIcon.setVisibility(View.GONE);
            taxoStartIcon.setVisibility(View.VISIBLE);
            taxoResetIcon.setVisibility(View.GONE);
        } else {
            taxoStartIcon.setVisibility(View.VISIBLE);
            taxoStopIcon.setVisibility(View.GONE);
            taxoPauseIcon.setVisibility(View.GONE);
            taxoResetIcon.setVisibility(View.VISIBLE);
        }

        // Android 8.0 (O) and later accept only TYPE_APPLICATION_OVERLAY for overlay windows.
        // Earlier versions use TYPE_SYSTEM_ALERT.
        int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // FLAG_NOT_FOCUSABLE keeps key input and the back button with the app underneath, so the
        // overlay never takes focus.
        widgetParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        menuParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        checkParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        widgetParams.gravity = Gravity.TOP | Gravity.LEFT;
        widgetParams.x = VarApplication.settings.getInt("widget_x", 0);
        widgetParams.y = VarApplication.settings.getInt("widget_y", 0);

        menuParams.gravity = Gravity.TOP | Gravity.LEFT;
        menuParams.x = VarApplication.settings.getInt("widget_menu_x", 0);
        menuParams.y = VarApplication.settings.getInt("widget_menu_y", 0);

        checkParams.gravity = Gravity.CENTER;
        checkParams.x = VarApplication.settings.getInt("widget_check_x", 0);
        checkParams.y = VarApplication.settings.getInt("widget_check_y", 0);
        // addView throws when the app lacks overlay permission. The error is caught so the rest of
        // the service keeps running without the overlay.
        try {
            windowManager.addView(widgetView, widgetParams);
            windowManager.addView(menuView, menuParams);
            windowManager.addView(checkView, checkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        speedMeter.setOnTouchListener((v, event) -> onWidgetTouch(v, event));
        refreshWidgetVisibility();
    }

    /**
     * Tells the UI to show car selection.
     */
    private static void onNeedCarSelect(Object[] args) {
        VarApplication.postConnectionDebug("SIO: need_car_select");
        VarApplication.sioEventCount++;
        VarApplication.lastSioEventTime = (new Date()).getTime();
        VarApplication.logMessage("onNeedCarSelect");
        BaseActivity.sendNeedCarSelect(VarApplication.appContext);
    }

    /**
     * Static so code without a service reference can open the socket. It only has an effect once
     * the receiver is registered.
     */
    public static void requestStartSio() {
        VarApplication.logMessage("!!! NS StartSIO");
        sendSioOn(VarApplication.appContext);
    }

    /**
     * Sends a GET to /api/orders/driver_history_statistics/{clientId}. On HTTP 200 with "error" 0,
     * each element of the "response" array becomes an ExtraData item in driverList, and the UI is
     * notified. Any other HTTP code is only logged.
     */
    private static void loadHistoryStatistics(int clientId) {
        try {
            URL url = new URL("https://" + VarApplication.settings.getString("host", "127.0.0.1") + ":"
                    + VarApplication.settings.getString("udp_port", "3000") + "/api/orders/driver_history_statistics/" + clientId);
            VarApplication.logMessage("getHistoryStatistics url=" + url.toString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setDoOutput(false);
            connection.setDoInput(true);
            if (connection.getResponseCode() == 200) {
                VarApplication.logMessage("getHistoryStatistics getResponseCode=200");
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                JSONObject json = new JSONObject(response.toString());
                VarApplication.logMessage("GET REMOTE CODE: " + json.getInt("error"));
                if (json.getInt("error") == 0) {
                    JSONArray items = json.getJSONArray("response");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemJson = items.getJSONObject(i);
                        ExtraData item = new ExtraData();
                        item.setData(itemJson);
                        VarApplication.driverList.add(item);
                    }
                    BaseActivity.sendHistoryStatisticsChange(VarApplication.appContext);
                }
            } else {
                VarApplication.logMessage("getHistoryStatistics getResponseCode=" + connection.getResponseCode());
            }
            connection.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each widget row has its own visibility setting, and all of them default to visible.
     * "tax_size", 30 by default on a 0 to 100 scale, is passed to Formats.mapRange with separate
     * pixel ranges for the large spinners and for the two small time spinners.
     */
    private void applyWidgetVisibility() {
        if (VarApplication.settings.getBoolean("widget_show_speed", true)) {
            speedLayout.setVisibility(View.VISIBLE);
        } else {
            speedLayout.setVisibility(View.GONE);
        }
        if (VarApplication.settings.getBoolean("widget_show_distance", true)) {
            distanceLayout.setVisibility(View.VISIBLE);
        } else {
            distanceLayout.setVisibility(View.GONE);
        }
        if (VarApplication.settings.getBoolean("widget_show_time_wait", true)) {
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
        }
        if (VarApplication.settings.getBoolean("widget_show_time_road", true)) {
            roadTimeLayout.setVisibility(View.VISIBLE);
        } else {
            roadTimeLayout.setVisibility(View.GONE);
        }
        if (VarApplication.settings.getBoolean("widget_show_time_all", true)) {
            allTimeLayout.setVisibility(View.VISIBLE);
        } else {
            allTimeLayout.setVisibility(View.GONE);
        }
        float factor = VarApplication.settings.getInt("tax_size", 30);
        int bigWidth = Math.round(Formats.mapRange(factor, 0.0F, 100.0F, 75.0F, 300.0F));
        int bigHeight = Math.round(Formats.mapRange(factor, 0.0F, 100.0F, 125.0F, 500.0F));
        int smallWidth = Math.round(Formats.mapRange(factor, 0.0F, 100.0F, 40.0F, 160.0F));
        int smallHeight = Math.round(Formats.mapRange(factor, 0.0F, 100.0F, 60.0F, 240.0F));
        costSpinner.setLayoutParams(new LinearLayout.LayoutParams(bigWidth, bigHeight));
        landingSpinner.setLayoutParams(new LinearLayout.LayoutParams(bigWidth, bigHeight));
        zoneSpinner.setLayoutParams(new LinearLayout.LayoutParams(bigWidth, bigHeight));
        actionSpinner.setLayoutParams(new LinearLayout.LayoutParams(bigWidth, bigHeight));
        distanceSpinner.setLayoutParams(new LinearLayout.LayoutParams(bigWidth, bigHeight));
        roadTimeSpinner.setLayoutParams(new LinearLayout.LayoutParams(smallWidth, smallHeight));
        waitTimeSpinner.setLayoutParams(new LinearLayout.LayoutParams(smallWidth, smallHeight));
    }

    // 0 Free
    // 1 start taxometer
    // 2 pause taxometer
    // 3 order accept
    // 4 order arrive
    // 5 stop taxometer
    public static String taxoStateLabel(int state) {
        switch (state) {
            case 0:
                return "Свободный пробег";
            case 1:
                return "Таксометр запущен";
            case 2:
                return "Таксометр приостановлен";
            case 3:
                return "Заказ принят";
            case 4:
                return "Прибыл на заказ";
            case 5:
                return "Таксометр остановлен";
            default:
                return "TAXO STATE ???";
        }
    }

    private void onMainButtonClick(View v) {
        openMainActivity();
    }

    /**
     * Closes the current segment and opens a new one with state s. Entering state 1 opens a new
     * summary track and entering 0 closes it. Each new segment inherits the previous systemTrackId
     * unless that id is replaced below. The current location becomes the first point of the new
     * segment.
     */
    public static void newTrack(int s) {
        int old_taxo_state = taxoState;
        VarApplication.writeDebugLog("*** newTrack :: old_taxo_state = " + old_taxo_state + " taxo_state = " + s);
        VarApplication.logMessage("newTrack :: old_taxo_state = " + old_taxo_state + " taxo_state = " + s);
        // With the same state and an unchanged tariff cost, there is nothing to split, so it
        // returns without closing or creating anything.
        if (old_taxo_state == s && VarApplication.currentTrack != null && VarApplication.activeTariffCost != null
                && VarApplication.currentTrack.getTariffCostId() == VarApplication.activeTariffCost.getId()) {
            VarApplication.writeDebugLog("newTrack :: already " + taxoStateLabel(s) + " and tarif not change - NOTHING TO DO");
            VarApplication.logMessage("newTrack :: already " + taxoStateLabel(s) + " and tarif not change - NOTHING TO DO");
            VarApplication.postTaximeterDebug("Новый трек: " + taxoStateLabel(s));
            return;
        }
        if (VarApplication.currentTrack != null) {
            VarApplication.writeDebugLog("--- current_track id: " + VarApplication.currentTrack.getId() + " system_track_id: "
                    + VarApplication.currentTrack.getSystemTrackId());
            VarApplication.logMessage("--- current_track id: " + VarApplication.currentTrack.getId() + " system_track_id: "
                    + VarApplication.currentTrack.getSystemTrackId());
        } else {
            VarApplication.writeDebugLog("--- current_track is NULL");
            VarApplication.logMessage("--- current_track is NULL");
        }
        if (VarApplication.summaryTrack != null) {
            VarApplication.writeDebugLog("--- summary_track id: " + VarApplication.summaryTrack.getId() + " system_track_id: "
                    + VarApplication.summaryTrack.getSystemTrackId());
            VarApplication.logMessage("--- summary_track id: " + VarApplication.summaryTrack.getId() + " system_track_id: "
                    + VarApplication.summaryTrack.getSystemTrackId());
        } else {
            VarApplication.writeDebugLog("--- summary_track is NULL");
            VarApplication.logMessage("--- summary_track is NULL");
        }
        VarApplication.writeDebugLog("newTrack :: taxo_state = " + taxoStateLabel(s));
        VarApplication.logMessage("newTrack :: taxo_state = " + taxoStateLabel(s));
        OrderInfo current = VarApplication.currentTrack;
        String systemTrackId;
        if (current != null) {
            // Free to free always returns here, even if the tariff cost changed, so free driving
            // never gets split.
            if (current.getStatus() == 0 && s == 0) {
                VarApplication.writeDebugLog("newTrack :: FREE RIDE - NOTHING TO DO");
                VarApplication.logMessage("newTrack :: FREE RIDE - NOTHING TO DO");
                return;
            }
            systemTrackId = VarApplication.currentTrack.getSystemTrackId();
            // The segment's stored points are encoded into one geometry string before the segment
            // is saved. lastGeometry keeps that string for other code to use.
            String geometry = GeometryParser.encode(VarApplication.trackPointSource.getPoints(VarApplication.currentTrack.getId()), 1);
            VarApplication.currentTrack.setGeometry(geometry);
            VarApplication.lastGeometry = geometry;
            VarApplication.writeDebugLog("newTrack :: Длина геометрии Bytes: " + geometry.length());
            VarApplication.logMessage("newTrack :: Длина геометрии Bytes: " + geometry.length());
            taxoState = s;
            int prevStatus = VarApplication.currentTrack.getStatus();
            // Moving from free or stopped into an order-related state links the closing segment to
            // the active order.
            if ((prevStatus == 0 || prevStatus == 5) && (s == 1 || s == 2 || s == 3 || s == 4) && VarApplication.lastOrder != null) {
                VarApplication.currentTrack.setOrderId(VarApplication.lastOrder.getInt("id", 0));
            }
            VarApplication.currentTrack.setAvgSpeed(VarApplication.trackPointSource.getAvgSpeed(VarApplication.currentTrack.getId()));
            VarApplication.currentTrack.setMaxSpeed(VarApplication.trackPointSource.getMaxSpeed(VarApplication.currentTrack.getId()));
            VarApplication.currentTrack.setEndTime(System.currentTimeMillis() / 1000L);
            // Points are deleted only if the save succeeded. They are also kept when the old state
            // was 1 or 2 (running or paused), so the summary can still collect them by system
            // track id when it closes.
            if (saveTrack(0) && old_taxo_state != 1 && old_taxo_state != 2) {
                VarApplication.trackPointSource.deletePoints(VarApplication.currentTrack.getId());
            }
            VarApplication.writeDebugLog("newTrack :: Завершен отрезок пути: "
                    + VarApplication.currentTrack.getDistance() + " м / " + VarApplication.currentTrack.getPrice());
            VarApplication.logMessage("newTrack :: Завершен отрезок пути: "
                    + VarApplication.currentTrack.getDistance() + " м / " + VarApplication.currentTrack.getPrice());
            VarApplication.postTaximeterDebug("Завершен отрезок пути: "
                    + Math.round(VarApplication.currentTrack.getDistance()) + " м / " + VarApplication.currentTrack.getPrice());
        } else {
            systemTrackId = "0";
            taxoState = s;
        }
        VarApplication.writeDebugLog("newTrack :: Создаем новый отрезок: " + taxoStateLabel(s));
        VarApplication.logMessage("newTrack :: Создаем новый отрезок: " + taxoStateLabel(s));
        VarApplication.postTaximeterDebug("Новый трек: " + taxoStateLabel(s));
        VarApplication.currentTrack = new OrderInfo();
        VarApplication.currentTrack.setCarId(VarApplication.settings.getInt("car_id", 0));
        VarApplication.currentTrack.setDriverId(VarApplication.settings.getInt("driver_id", 0));
        VarApplication.currentTrack.setStatus(s);
        VarApplication.currentTrack.setSaveStatus(2);
        VarApplication.currentTrack.setStartTime(System.currentTimeMillis() / 1000L);
        VarApplication.currentTrack.setSystemTrackId(systemTrackId);
        resetTrack(VarApplication.currentTrack);
        if (VarApplication.activeTariffCost != null) {
            VarApplication.currentTrack.setTariffCost(VarApplication.activeTariffCost);
            VarApplication.currentTrack.setTariffId(VarApplication.activeTariffCost.getTariffId());
            VarApplication.currentTrack.setTariffCostId(VarApplication.activeTariffCost.getId());
        }
        // A new system track id is made on entering free, entering 3, or entering 1 without an
        // order. Every other transition keeps the inherited id, so the segments of one ride share
        // it and the summary can gather their points.
        if (s == 0 && s != old_taxo_state) {
            VarApplication.currentTrack.setSystemTrackId(VarApplication.buildClientToken());
        }
        if (s == 3) {
            if (s != old_taxo_state) {
                VarApplication.currentTrack.setSystemTrackId(VarApplication.buildClientToken());
            }
            fillTrackFromCity(VarApplication.currentTrack);
        }
        if (s == 4) {
            fillTrackFromCity(VarApplication.currentTrack);
        }
        if (s == 1) {
            fillTrackFromCity(VarApplication.currentTrack);
            if (VarApplication.lastOrder == null && s != old_taxo_state) {
                VarApplication.currentTrack.setSystemTrackId(VarApplication.buildClientToken());
            }
        }
        // insert returns the stored object, which replaces the reference, and the segment is then
        // saved as open with status 2.
        VarApplication.currentTrack = VarApplication.orderDataSource.insert(VarApplication.currentTrack);
        saveTrack(2);
        if (old_taxo_state != s) {
            if (s == 1) {
                if (VarApplication.summaryTrack != null) {
                    // Any summary still open is saved as closed before the new one replaces it.
                    saveSummaryTrack(0);
                    VarApplication.logMessage("+++ CLOSE PREV summary_track. taxo_state = " + taxoStateLabel(VarApplication.summaryTrack.getStatus()));
                    VarApplication.summaryTrack = null;
                }
                // The summary starts from the new segment's values, gets save status 3 and is
                // inserted through orderDataSource. The returned object becomes summaryTrack.
                VarApplication.summaryTrack = VarApplication.currentTrack;
                VarApplication.summaryTrack.setSaveStatus(3);
                if (VarApplication.activeTariffCost != null) {
                    VarApplication.logMessage("newTrack :: current_tariff_cost id = " + VarApplication.activeTariffCost.getId()
                            + " getPosadka_cost = " + VarApplication.activeTariffCost.getLandingCost());
                    JsonModel order = VarApplication.lastOrder;
                    if (order != null) {
                        // A city order, or no order at all, starts with the tariff's landing cost
                        // as its base fare. An order with "thecity" 0 gets none, because
                        // fillTrackFromCity has already set its fixed price.
                        if (order.getInt("thecity", 1) == 1) {
                            VarApplication.summaryTrack.setBaseFare(VarApplication.activeTariffCost.getLandingCost());
                        }
                    } else {
                        VarApplication.summaryTrack.setBaseFare(VarApplication.activeTariffCost.getLandingCost());
                    }
                }
                // Zone entries are cleared before findZoneCost, so the new ride starts with no
                // zones charged.
                VarApplication.zoneEntries.clear();
                VarApplication.findZoneCost();
                VarApplication.summaryTrack = VarApplication.orderDataSource.insert(VarApplication.summaryTrack);
                VarApplication.postTaximeterDebug("--->>>");
                NumberFormat sumFormat = Formats.sumFormat;
                VarApplication.postTaximeterDebug("Посадка: " + sumFormat.format(VarApplication.summaryTrack.getBaseFare()));
                VarApplication.postTaximeterDebug("Зоны: " + sumFormat.format(VarApplication.summaryTrack.getZonesCost()));
                VarApplication.postTaximeterDebug("Безнал: " + sumFormat.format(VarApplication.summaryTrack.getNoncashCost()));
                VarApplication.postTaximeterDebug("Акции: " + sumFormat.format(VarApplication.summaryTrack.getActionCost()));
                VarApplication.postTaximeterDebug("Опции: " + sumFormat.format(VarApplication.summaryTrack.getOptionsCost()));
                VarApplication.postTaximeterDebug("Сумма: " + sumFormat.format(VarApplication.summaryTrack.getTotalSum()));
                VarApplication.writeDebugLog("newTrack :: CREATE NEW summary_track. taxo_state = " + taxoStateLabel(VarApplication.summaryTrack.getStatus()));
                VarApplication.logMessage("newTrack :: CREATE NEW summary_track. taxo_state = " + taxoStateLabel(VarApplication.summaryTrack.getStatus()));
            }
            // Closing the summary sets status 5, gathers average and maximum speed and geometry
            // from all points under its system track id, and saves it with 3. The points are
            // deleted only when that save succeeds. It is then saved with 0 and released.
            if (s == 0) {
                OrderInfo summary = VarApplication.summaryTrack;
                if (summary != null) {
                    summary.setStatus(5);
                    VarApplication.summaryTrack.setAvgSpeed(VarApplication.trackPointSource.getSummaryAvgSpeed(VarApplication.summaryTrack.getSystemTrackId()));
                    VarApplication.summaryTrack.setMaxSpeed(VarApplication.trackPointSource.getSummaryMaxSpeed(VarApplication.summaryTrack.getSystemTrackId()));
                    VarApplication.summaryTrack.setEndTime(System.currentTimeMillis() / 1000L);
                    String geometry = GeometryParser.encode(VarApplication.trackPointSource.getSummaryPoints(VarApplication.summaryTrack.getSystemTrackId()), 1);
                    VarApplication.summaryTrack.setGeometry(geometry);
                    VarApplication.lastGeometry = geometry;
                    if (saveSummaryTrack(3)) {
                        VarApplication.trackPointSource.deleteSummaryPoints(VarApplication.summaryTrack.getSystemTrackId());
                    }
                    VarApplication.postTaximeterDebug("<<<---");
                    NumberFormat sumFormat = Formats.sumFormat;
                    VarApplication.postTaximeterDebug("Посадка: " + sumFormat.format(VarApplication.summaryTrack.getBaseFare()));
                    VarApplication.postTaximeterDebug("Зоны: " + sumFormat.format(VarApplication.summaryTrack.getZonesCost()));
                    VarApplication.postTaximeterDebug("Безнал: " + sumFormat.format(VarApplication.summaryTrack.getNoncashCost()));
                    VarApplication.postTaximeterDebug("Акции: " + sumFormat.format(VarApplication.summaryTrack.getActionCost()));
                    VarApplication.postTaximeterDebug("Опции: " + sumFormat.format(VarApplication.summaryTrack.getOptionsCost()));
                    VarApplication.postTaximeterDebug("В пути: " + sumFormat.format(VarApplication.summaryTrack.getRoadCost()));
                    VarApplication.postTaximeterDebug("Ожидание: " + sumFormat.format(VarApplication.summaryTrack.getWaitingFee()));
                    VarApplication.postTaximeterDebug("Сумма: " + sumFormat.format(VarApplication.summaryTrack.getTotalSum()));
                    saveSummaryTrack(0);
                    VarApplication.writeDebugLog("+++ CLOSE summary_track. taxo_state = " + taxoStateLabel(VarApplication.summaryTrack.getStatus()));
                    VarApplication.logMessage("+++ CLOSE summary_track. taxo_state = " + taxoStateLabel(VarApplication.summaryTrack.getStatus()));
                    VarApplication.summaryTrack = null;
                }
            }
        }
        VarApplication.writeDebugLog("newTrack() COMPLITE current_tarck. id= " + VarApplication.currentTrack.getId() + " taxo_state = " + taxoStateLabel(s));
        VarApplication.logMessage("newTrack() COMPLITE current_tarck. id= " + VarApplication.currentTrack.getId() + " taxo_state = " + taxoStateLabel(s));
        if (VarApplication.currentTrack != null) {
            VarApplication.writeDebugLog("---current_track id: " + VarApplication.currentTrack.getId() + " system_track_id: "
                    + VarApplication.currentTrack.getSystemTrackId());
            VarApplication.logMessage("---current_track id: " + VarApplication.currentTrack.getId() + " system_track_id: "
                    + VarApplication.currentTrack.getSystemTrackId());
        } else {
            VarApplication.writeDebugLog("---current_track is NULL");
            VarApplication.logMessage("---current_track is NULL");
        }
        if (VarApplication.summaryTrack != null) {
            VarApplication.writeDebugLog("---summary_track id: " + VarApplication.summaryTrack.getId() + " system_track_id: "
                    + VarApplication.summaryTrack.getSystemTrackId());
            VarApplication.logMessage("---summary_track id: " + VarApplication.summaryTrack.getId() + " system_track_id: "
                    + VarApplication.summaryTrack.getSystemTrackId());
        } else {
            VarApplication.writeDebugLog("---summary_track is NULL");
            VarApplication.logMessage("---summary_track is NULL");
        }
        VarApplication.logMessage("----------------");
        if (currentLocation != null) {
            VarApplication.trackPointSource.addPoint(VarApplication.currentTrack.getId(), VarApplication.currentTrack.getSystemTrackId(), currentLocation);
        }
    }

    private void onCheckCloseClick(View v) {
        checkView.setVisibility(View.GONE);
    }

    /**
     * Records each location: keeps the last 20 positions, derives speed, altitude and bearing,
     * then adds distance and charges only while moving. It stores a track point when enough time
     * has passed, updates currentLocation last and tells the UI.
     */
    private void handleLocation(Location location) {
        gpsLostCount = 0;
        lastLocation = location;
        VarApplication.recentLocations.add(new GeoPoint(location));
        if (VarApplication.recentLocations.size() > 20) {
            VarApplication.recentLocations.remove(0);
        }
        if (carStatus3Flag) {
            carStatus3Flag = false;
        }
        long nowSec = System.currentTimeMillis() / 1000L;
        if (location.hasAccuracy()) {
            gpsAccuracy = Math.round(location.getAccuracy());
        } else {
            gpsAccuracy = 48;
        }
        if (location.hasSpeed()) {
            // Location speed is in metres per second. Multiplying by 36 and dividing by 10 gives
            // km/h, so 10 m/s shows as 36.
            speedKmh = Math.round(location.getSpeed() * 36.0F / 10.0F);
        } else {
            speedKmh = 0;
        }
        if (location.hasAltitude()) {
            altitude = (int) Math.round(location.getAltitude());
        } else {
            altitude = 0;
        }
        // Bearing is updated only above minMovingSpeed, because a standing receiver reports
        // unreliable directions.
        if (location.hasBearing() && speedKmh > minMovingSpeed) {
            gpsLastBearing = gpsBearing;
            gpsBearing = Math.round(location.getBearing());
        }
        TextView speedView = speedText;
        if (speedView != null) {
            speedView.setText(getString(ButtonLabels.speedFormat, String.valueOf(speedKmh)));
        }
        Location previous = currentLocation;
        // distance in km, corrected by the configured coefficient
        if (previous != null && (gpsDistance = location.distanceTo(previous) / 1000.0F * VarApplication.settings.getFloat("gps_coefficient", 1.0F)) > 0.3) {
            VarApplication.postGpsDebug("BAD gpsDistance: " + gpsDistance);
            VarApplication.writeDebugLog("BAD gpsDistance: " + gpsDistance);
            VarApplication.logMessage("BAD gpsDistance: " + gpsDistance);
            gpsDistance = 0.0F;
            previousLocation = currentLocation;
            carStatus3Flag = true;
        }
        boolean waitingAtOrder = VarApplication.lastOrder != null && VarApplication.settings.getInt("add_time_wait", 0) == 1
                && VarApplication.lastOrder.getInt("id", 0) == VarApplication.currentTrack.getOrderId()
                && VarApplication.lastOrder.getStringOrDefault("status", "").equals("arrive");
        // Distance is added only while moving and not waiting at the pickup. The summary splits it
        // into city distance when a zone is known and out-of-city distance when none is.
        if (speedKmh >= minMovingSpeed && !waitingAtOrder) {
            OrderInfo current = VarApplication.currentTrack;
            current.setDistance(current.getDistance() + gpsDistance);
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null && summary.getStatus() == 1) {
                OrderInfo summaryTrack = VarApplication.summaryTrack;
                summaryTrack.setDistance(summaryTrack.getDistance() + gpsDistance);
                if (VarApplication.currentZone != null) {
                    OrderInfo cityTrack = VarApplication.summaryTrack;
                    cityTrack.setCityDistance(cityTrack.getCityDistance() + gpsDistance);
                } else {
                    OrderInfo outTrack = VarApplication.summaryTrack;
                    outTrack.setOutOfCityDistance(outTrack.getOutOfCityDistance() + gpsDistance);
                }
            }
            TextView distanceView = distanceText;
            if (distanceView != null && VarApplication.summaryTrack != null) {
                distanceView.setText(getString(ButtonLabels.distanceFormat, Formats.kmFormat.format(VarApplication.summaryTrack.getDistance())));
            } else {
                distanceView.setText(getString(ButtonLabels.distanceFormat, Formats.kmFormat.format(0L)));
            }
            addGpsDistance(gpsDistance);
        }
        // The first location after start is stored as a point straight away, so a track never
        // begins empty.
        if (firstFixPending) {
            firstFixPending = false;
            VarApplication.writeDebugLog("--> Service :: gpsFirstFix");
            VarApplication.trackPointSource.addPoint(VarApplication.currentTrack.getId(), VarApplication.currentTrack.getSystemTrackId(), location);
        }
        // Points are stored at most every "sendgpstime" seconds (60 by default) while standing and
        // every "sendgpstimeroad" seconds (30) while moving. The check uses a strict greater-than.
        if (speedKmh < minMovingSpeed) {
            if (VarApplication.settings.getInt("sendgpstime", 60) < nowSec - lastGpsLogSec) {
                lastGpsLogSec = nowSec;
                VarApplication.writeDebugLog("### GPS ### WAIT | deltaTime > " + VarApplication.settings.getInt("sendgpstime", 60)
                        + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.logMessage("### GPS ### WAIT | deltaTime > " + VarApplication.settings.getInt("sendgpstime", 60)
                        + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.trackPointSource.addPoint(VarApplication.currentTrack.getId(), VarApplication.currentTrack.getSystemTrackId(), location);
            }
        } else if (VarApplication.settings.getInt("sendgpstimeroad", 30) < nowSec - lastGpsLogSec) {
            lastGpsLogSec = nowSec;
            VarApplication.writeDebugLog("### GPS ### ROAD | deltaTime > " + VarApplication.settings.getInt("sendgpstimeroad", 30)
                    + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
            VarApplication.logMessage("### GPS ### ROAD | deltaTime > " + VarApplication.settings.getInt("sendgpstimeroad", 30)
                    + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
            VarApplication.trackPointSource.addPoint(VarApplication.currentTrack.getId(), VarApplication.currentTrack.getSystemTrackId(), location);
        }
        currentLocation = location;
        lastGeoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
        BaseActivity.sendGpsLocation(VarApplication.appContext);
    }

    /**
     * Stopping the tax timer freezes time counting, and updateWakeLock releases the lock because
     * the state is no longer 1. Pausing keeps the same segment; only the statuses become 2 and the
     * segment is saved.
     */
    public static void taxoPause() {
        VarApplication.logMessage("TAXO_Pause() LAST taxo_state = " + taxoStateLabel(taxoState));
        taxoState = 2;
        stopTaxTimer();
        updateWakeLock();
        if (VarApplication.settings.getBoolean("switch_sound", true)) {
            VarApplication.queueSound(CameraLogTags.taxoPause, false, "TAXO_Pause");
        } else {
            VarApplication.queueSound(CameraLogTags.beep, false, "TAXO_Pause");
        }
        OrderInfo summary = VarApplication.summaryTrack;
        if (summary != null) {
            summary.setStatus(2);
        }
        VarApplication.currentTrack.setStatus(2);
        saveTrack(2);
        sendUpdateButtonBroadcast(VarApplication.appContext);
        BaseActivity.sendInfoTaxometer(VarApplication.appContext);
    }

    private static void onTaxoStartClick(View v) {
        taxoStart();
    }

    /**
     * The HTTP call runs on its own thread because Android does not allow network access on the
     * main thread. Nothing is posted unless the socket exists and is connected.
     */
    public static void postTrack(JSONObject data) {
        if (socket != null && socket.connected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL("https://"
                                + VarApplication.settings.getString("host", "127.0.0.1") + ":" + VarApplication.settings.getString("udp_port", "3000")
                                + "/api/cars/tracker").openConnection();
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json");
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        VarApplication.logMessage(data.toString());
                        DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                        os.writeBytes(data.toString());
                        os.flush();
                        os.close();
                        if (connection.getResponseCode() == 200) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            StringBuffer response = new StringBuffer();
                            String line;
                            while ((line = in.readLine()) != null) {
                                response.append(line);
                            }
                            in.close();
                            JSONObject json = new JSONObject(response.toString());
                            VarApplication.logMessage("GET REMOTE CODE: " + json.getInt("error"));
                            if (json.getInt("error") == 0) {
                                long track_id = json.getJSONObject("response").getLong("track_id");
                                VarApplication.orderDataSource.confirmUploaded(track_id);
                            }
                        }
                        connection.disconnect();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * newTrack(0) closes the running segment and any summary, and updateWakeLock then releases the
     * lock. Zeroing lastTimerSec makes the next tax tick count 0 seconds. This method does not
     * cancel the tax timer; taxoStop does that before calling it.
     */
    public static void taxoReset() {
        VarApplication.logMessage("TAXO_Reset()");
        newTrack(0);
        updateWakeLock();
        elapsedSec = 0L;
        gpsDistance = 0.0F;
        lastTimerSec = 0L;
    }

    private static void onTaxoPauseClick(View v) {
        taxoPause();
    }

    /**
     * Zeroes every money, distance and time field. Ids, status, save status and tariff fields are
     * left as they are.
     */
    private static void resetTrack(OrderInfo o) {
        o.setOrderId(0);
        o.setOrderStatus(0);
        o.setTotal(0.0);
        o.setFixedCost(0.0);
        o.setExtraCost(0.0);
        o.setWaitingFee(0.0);
        o.setRoadCost(0.0);
        o.setBaseFare(0.0);
        o.setPodachaCost(0.0);
        o.setMarkup(0.0);
        o.setDiscount(0.0);
        o.setNoncashCost(0.0);
        o.setActionCost(0.0);
        o.setDistance(0.0);
        o.setCityDistance(0.0);
        o.setOutOfCityDistance(0.0);
        o.setAllTime(0L);
        o.setWaitTime(0L);
        o.setRoadTime(0L);
    }

    /**
     * A fresh start creates a segment and a summary through newTrack(1) and turns charging back on
     * by clearing "taxo_back". Resuming from pause only sets both statuses back to 1 on the same
     * segment. Both paths then restart the free wait, the tick timer and the wake lock, announce
     * the start and notify the UI.
     */
    public static void taxoStart() {
        VarApplication.writeDebugLog("TAXO_Start() LAST taxo_state = " + taxoStateLabel(taxoState));
        VarApplication.logMessage("TAXO_Start() LAST taxo_state = " + taxoStateLabel(taxoState));
        if (taxoState != 2) { // not a pause
            newTrack(1);
            addButtonCount = 0;
            VarApplication.settings.putInt("add_btn_count", 0);
            VarApplication.settings.putBoolean("taxo_back", Boolean.FALSE);
        } else {
            VarApplication.logMessage("UnPause");
            taxoState = 1;
            OrderInfo current = VarApplication.currentTrack;
            if (current != null) {
                current.setStatus(1);
            }
            OrderInfo summary = VarApplication.summaryTrack;
            if (summary != null) {
                summary.setStatus(1);
            }
        }
        VarApplication.standingSeconds = 0;
        startTaxTimer();
        updateWakeLock();
        sendStartBroadcast(VarApplication.appContext);
        // The server gets the active order's id only if the current segment belongs to it. For
        // example, a track with order id 15 and an active order 15 sends "15"; any mismatch sends
        // "0".
        String order_id = VarApplication.lastOrder != null && VarApplication.currentTrack.getOrderId() == VarApplication.lastOrder.getInt("id", 0)
                ? VarApplication.lastOrder.getStringOrDefault("id", "0") : "0";
        if (VarApplication.settings.getBoolean("switch_sound", true)) {
            VarApplication.queueSound(CameraLogTags.taxoStart, false, "TAXO_Start");
        } else {
            VarApplication.queueSound(CameraLogTags.beep, false, "TAXO_Start");
        }
        emitTaxOn(order_id, "0");
        sendTaxoUpdateBroadcast(VarApplication.appContext);
        sendUpdateButtonBroadcast(VarApplication.appContext);
        BaseActivity.sendInfoTaxometer(VarApplication.appContext);
    }

    private static void onTaxoStopClick(View v) {
        taxoStop();
    }

    public static void sendGpsOn(Context c) {
        VarApplication.logMessage("NotificationService sendGPS_ON");
        Intent intent = new Intent();
        intent.setAction(gpsOnAction);
        c.sendBroadcast(intent);
    }

    /**
     * Without a summary, it only stops the timer and returns, so nothing is sent. Otherwise the
     * summary is kept as lastTrack and the active order as pendingOrder for onTaxometerStop,
     * tax_off is sent, and everything is reset. The "gorod" flag is cleared and the default tariff
     * cost applied again.
     */
    public static void taxoStop() {
        VarApplication.writeDebugLog("TAXO_Stop() LAST taxo_state = " + taxoStateLabel(taxoState));
        VarApplication.logMessage("TAXO_Stop() LAST taxo_state = " + taxoStateLabel(taxoState));
        stopTaxTimer();
        OrderInfo summary = VarApplication.summaryTrack;
        if (summary == null) {
            return;
        }
        VarApplication.lastTrack = summary;
        VarApplication.pendingOrder = VarApplication.lastOrder;
        // The payload is built by string concatenation with unquoted keys, and commas in the cost
        // become dots. If moneyFormat gives "350,5", the text is
        // {order_id:15,tarif_id:2,cost:350.5}.
        emitTaxOff("{order_id:" + VarApplication.lastTrack.getOrderId() + ",tarif_id:" + VarApplication.lastTrack.getTariffId() + ",cost:"
                + Formats.moneyFormat.format(VarApplication.lastTrack.getTotalSum()).replaceAll(",", ".") + "}");
        taxoReset();
        sendStopBroadcast(VarApplication.appContext);
        sendTaxoUpdateBroadcast(VarApplication.appContext);
        sendUpdateButtonBroadcast(VarApplication.appContext);
        BaseActivity.sendInfoTaxometer(VarApplication.appContext);
        VarApplication.ignoreGorodTariff = false;
        VarApplication.applyTariffCost("TAXO_Stop");
    }

    private void onMenuToggleClick(View v) {
        toggleDragMode();
    }

    public static void sendHideWidget(Context c) {
        Intent intent = new Intent();
        intent.setAction(hideWidgetAction);
        c.sendBroadcast(intent);
    }

    private static void onTaxoResetClick(View v) {
        taxoReset();
    }

    /**
     * Puts the order id and the whole order text into extras. The receiver's onOnlineAction only
     * logs this action.
     */
    public static void sendOnlineOrder(Context c, JsonModel o) {
        Intent intent = new Intent();
        intent.setAction(onlineAction);
        intent.putExtra("order_id", o.getStringOrDefault("id", "0"));
        intent.putExtra("order_text", o.toString());
        c.sendBroadcast(intent);
    }

    /**
     * Outside drag mode, a press toggles the menu and makes the toggle icon match it, returning
     * false so the view handles the touch as usual. In drag mode a move places the widget above
     * and left of the finger: rawX 500 and width 200 give x 350. Every release saves the widget
     * position.
     */
    private boolean onWidgetTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!dragMode) {
                    menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    menuToggleIcon.setVisibility(menuView.getVisibility());
                    return false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                VarApplication.settings.putString("widget_x", String.valueOf(widgetParams.x));
                VarApplication.settings.putString("widget_y", String.valueOf(widgetParams.y));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragMode) {
                    return false;
                }
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                widgetParams.x = x_cord - speedMeter.getWidth() / 2 - 50;
                widgetParams.y = y_cord - speedMeter.getHeight();
                windowManager.updateViewLayout(widgetView, widgetParams);
                return true;
        }
        return true;
    }

    public static void sendSioOn(Context c) {
        VarApplication.logMessage("NotificationService sendSIO_ON");
        Intent intent = new Intent();
        intent.setAction(sioOnAction);
        c.sendBroadcast(intent);
    }

    /**
     * Toggles the extras panel held statically by ActivityMain.
     */
    private static void onStartTaxoClick(View v) {
        ActivityMain.extrasPanel.toggle();
    }

    public static void sendShowWidget(Context c) {
        Intent intent = new Intent();
        intent.setAction(showWidgetAction);
        c.sendBroadcast(intent);
    }

    /**
     * Only makes views visible, so it relies on hideAllButtons having run first, as onUpdateButton
     * does. The meter icons follow the taxometer state, and stop is offered only when no order is
     * active. The park buttons follow parkId: none for negative values, home and exit for 0, the
     * same for 1 without an order, and queue actions above 1.
     */
    public void refreshButtons() {
        switch (taxoState) {
            case 0:
                if (VarApplication.lastOrder == null) {
                    if (VarApplication.settings.getString("open_taxometer", "0").equals("1")) {
                        taxoStartIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    taxoStartIcon.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (VarApplication.lastOrder == null) {
                    taxoStopIcon.setVisibility(View.VISIBLE);
                }
                taxoPauseIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (VarApplication.lastOrder == null) {
                    taxoStopIcon.setVisibility(View.VISIBLE);
                }
                taxoStartIcon.setVisibility(View.VISIBLE);
                break;
        }
        int parkId = VarApplication.parkId;
        if (parkId >= 0) {
            if (parkId == 0) {
                if (VarApplication.gpsParkId == 0) {
                    if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
                        parkingButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
                        parkingButton.setVisibility(View.VISIBLE);
                    }
                    parkExitButton.setVisibility(View.VISIBLE);
                }
                parkHomeButton.setVisibility(View.VISIBLE);
            } else if (parkId == 1) {
                if (VarApplication.lastOrder == null) {
                    parkHomeButton.setVisibility(View.VISIBLE);
                    if (VarApplication.gpsParkId == 0) {
                        if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
                            parkingButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
                            parkingButton.setVisibility(View.VISIBLE);
                        }
                        parkExitButton.setVisibility(View.VISIBLE);
                    }
                }
            } else if (parkId > 1) {
                if (VarApplication.settings.getInt("show_online", 0) == 1) {
                    View online = onlineButton;
                    if (online != null) {
                        online.setVisibility(View.VISIBLE);
                    }
                }
                if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
                    parkingButton.setVisibility(View.VISIBLE);
                }
                // Park status 2 offers uncoffee and busy. Any other status offers busy and, when
                // "park_queue_coffe" is 1, coffee.
                if (VarApplication.parkStatus == 2) {
                    uncoffeeButton.setVisibility(View.VISIBLE);
                    parkBusyButton.setVisibility(View.VISIBLE);
                } else {
                    if (VarApplication.settings.getInt("park_queue_coffe", 0) == 1) {
                        coffeeButton.setVisibility(View.VISIBLE);
                    }
                    parkBusyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Every second, plays the next queued sound, so sounds queued from any thread play one after
     * another. It is started once from onCreate.
     */
    public void startMainTimer() {
        VarApplication.writeDebugLog("--> Service :: startTimer()");
        mainTimer = new Timer();
        mainTimerTask = new MainTimerTask();
        mainTimer.scheduleAtFixedRate(mainTimerTask, 0L, 1000L);
    }

    public void onGpsOn() {
        VarApplication.logMessage("NotificationService ABR_GPS_ON");
        initLocation();
    }

    public void onWidgetHide() {
        widgetVisible = false;
        refreshWidgetVisibility();
    }

    public void onOnlineAction(Intent intent) {
        VarApplication.logMessage("NotificationService ABR_Online");
    }

    /**
     * Opens the socket, then stops any sound that is still playing.
     */
    public void onSioOn() {
        VarApplication.logMessage("NotificationService ABR_SIO_ON");
        connectSocket();
        VarApplication.stopSound("ABR_SIO_ON");
    }

    public void onWidgetShow() {
        widgetVisible = true;
        refreshWidgetVisibility();
    }

    public void onTaxometerStart() {
        VarApplication.logMessage("NotificationService ABR_TaxometerStart");
    }

    /**
     * When a pending order exists and is not "complite", no receipt is shown. Otherwise the
     * receipt overlay appears with its scale animation when the widget is visible, and the
     * activity's check panel is shown too.
     */
    public void onTaxometerStop() {
        VarApplication.logMessage("NotificationService ABR_TaxometerStop");
        JsonModel o = VarApplication.pendingOrder;
        if (o != null && !o.getString("status").equals("complite")) {
            return;
        }
        if (widgetVisible) {
            statusFrame.setVisibility(View.VISIBLE);
            Animation animScale = AnimationUtils.loadAnimation(this, AnimIds.checkAppear);
            statusFrame.startAnimation(animScale);
        }
        checkView.setVisibility(View.VISIBLE);
        ActivityMain.checkPanel.show();
    }

    /**
     * Runs only with "switch_widget" on. It shows the summary's values, or the current segment's
     * values when there is no summary. The meter takes the cost times 100, rounded, so 123.45
     * shows as 12345.
     */
    public void onTaxoUpdate() {
        if (VarApplication.settings.getBoolean("switch_widget", false)) {
            try {
                OrderInfo summary = VarApplication.summaryTrack;
                if (summary != null) {
                    speedMeter.setValue((int) Math.round(summary.getCost() * 100.0), false);
                    speedText.setText(getString(ButtonLabels.speedFormat, String.valueOf(speedKmh)));
                    roadTimeText.setText(Formats.formatTime(VarApplication.summaryTrack.getRoadTime()));
                    waitTimeText.setText(Formats.formatTime(VarApplication.summaryTrack.getWaitTime()));
                    allTimeText.setText(Formats.formatTime(VarApplication.summaryTrack.getAllTime()));
                    distanceText.setText(getString(ButtonLabels.distanceFormat, Formats.kmFormat.format(VarApplication.summaryTrack.getDistance())));
                } else {
                    OrderInfo current = VarApplication.currentTrack;
                    if (current != null) {
                        speedMeter.setValue((int) Math.round(current.getCost() * 100.0), false);
                        speedText.setText(getString(ButtonLabels.speedFormat, String.valueOf(speedKmh)));
                        roadTimeText.setText(Formats.formatTime(VarApplication.currentTrack.getRoadTime()));
                        waitTimeText.setText(Formats.formatTime(VarApplication.currentTrack.getWaitTime()));
                        allTimeText.setText(Formats.formatTime(VarApplication.currentTrack.getAllTime()));
                        distanceText.setText(getString(ButtonLabels.distanceFormat, Formats.kmFormat.format(VarApplication.currentTrack.getDistance())));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onUpdateButton() {
        if (VarApplication.settings.getBoolean("switch_widget", false)) {
            hideAllButtons();
            refreshButtons();
        }
    }

    /**
     * The toggle icon copies the menu's visibility, so it is hidden whenever the menu is.
     */
    public void hideAllButtons() {
        onlineButton.setVisibility(View.GONE);
        parkingButton.setVisibility(View.GONE);
        parkExitButton.setVisibility(View.GONE);
        coffeeButton.setVisibility(View.GONE);
        uncoffeeButton.setVisibility(View.GONE);
        parkHomeButton.setVisibility(View.GONE);
        parkBusyButton.setVisibility(View.GONE);
        taxoStartIcon.setVisibility(View.GONE);
        taxoStopIcon.setVisibility(View.GONE);
        taxoPauseIcon.setVisibility(View.GONE);
        taxoResetIcon.setVisibility(View.GONE);
        menuToggleIcon.setVisibility(menuView.getVisibility());
    }

    /**
     * Returning null means the service cannot be bound. It is used only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        VarApplication.writeDebugLog("--> Service :: onBind()");
        VarApplication.logMessage("in onBind()");
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A "normal_service_exit" value of 1 means the previous run ended normally; the flag is
     * cleared for this run, and any other value logs a restart after a crash. The notification
     * channel must exist on Android 8.0 and later before any notification uses "channel_01".
     * appContext is set before the receiver, overlay and broadcasts, since all of them use it.
     */
    @Override
    public void onCreate() {
        VarApplication.logMessage("--> Service :: onCreate");
        VarApplication.writeDebugLog("--> Service :: onCreate()");
        if (VarApplication.settings.getInt("normal_service_exit", 0) == 1) {
            VarApplication.settings.putInt("normal_service_exit", 0);
        } else {
            VarApplication.writeDebugLog("--> Service ::  Запуск после аварийного завершения сервиса");
            VarApplication.postTaximeterDebug("--> Service ::  Запуск после аварийного завершения сервиса");
        }
        // Starting itself explicitly keeps the service in the started state, not just created.
        startService(new Intent(getApplicationContext(), NotificationService.class));
        VarApplication.postGpsDebug("GPS: get from PlayServices");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel_01", getString(ButtonLabels.channelName), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        serviceRunning = true;
        runningService = this;
        VarApplication.appContext = getApplicationContext();
        registerActionReceiver();
        initWidgetViews();
        sendUpdateButtonBroadcast(VarApplication.appContext);
        startMainTimer();
        textToSpeech = new TextToSpeech(VarApplication.appContext, this);
        textToSpeech.setSpeechRate(1.7F);
        textToSpeech.setPitch(0.7F);
        BaseActivity.sendServiceStarted(VarApplication.appContext);
    }

    /**
     * Shuts everything down: it disconnects the socket, unregisters the receiver, cancels all four
     * timers, removes location updates, releases the wake lock and shuts down text-to-speech.
     */
    @Override
    public void onDestroy() {
        VarApplication.logMessage("NotificationService Stopped.");
        VarApplication.writeDebugLog("--> Service :: onDestroy()");
        serviceRunning = false;
        if (socket != null) {
            socket.disconnect();
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (mainTimer != null) {
            mainTimer.cancel();
        }
        stopTaxTimer();
        if (taxWaitTimer != null) {
            taxWaitTimer.cancel();
        }
        if (alreadyConnectTimer != null) {
            alreadyConnectTimer.cancel();
        }
        stopTracking();
        runningService = null;
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onGpsStatusChanged(int event) {
        VarApplication.logMessage("onGpsStatusChanged " + event);
    }

    /**
     * Selects Russian for speech. Missing or unsupported language data is only logged, so later
     * speech calls may stay silent.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = new Locale("ru");
            int result = textToSpeech.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Извините, этот язык не поддерживается");
            }
        } else {
            Log.e("TTS", "Ошибка!");
        }
    }

    /**
     * With "debug_gps" set to 1, a line with position, altitude, speed in km/h, bearing and
     * accuracy goes to the GPS debug output before the location is processed.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (VarApplication.settings.getInt("debug_gps", 0) == 1) {
            NumberFormat coordFormat = Formats.coordFormat;
            VarApplication.postGpsDebug("GS: " + coordFormat.format(location.getLatitude()) + ", " + coordFormat.format(location.getLongitude())
                    + " ALT: " + Math.round(location.getAltitude()) + " SP: "
                    + Math.round(location.getSpeed() * 36.0F / 10.0F) + " km/h Bearing:"
                    + Math.round(location.getBearing()) + " AC:" + location.getAccuracy());
        }
        handleLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        VarApplication.logMessage("onProviderDisabled " + provider);
        // setPackage limits the broadcast to this app, so other apps never receive the provider
        // change.
        sendBroadcast(new Intent(BaseActivity.gpsDisableAction).setPackage(getPackageName()));
    }

    @Override
    public void onProviderEnabled(String provider) {
        VarApplication.logMessage("onProviderEnabled " + provider);
        sendBroadcast(new Intent(BaseActivity.gpsEnableAction).setPackage(getPackageName()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VarApplication.logMessage("Service started");
        // START_NOT_STICKY stops Android from recreating the service after it kills it, unless a
        // new start request comes in.
        return START_NOT_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        VarApplication.logMessage("onStatusChanged " + provider + " " + status);
    }

    /**
     * The toggle icon's background color shows whether drag mode is on.
     */
    public void toggleDragMode() {
        dragMode = !dragMode;
        if (dragMode) {
            menuToggleIcon.setBackgroundColor(getResources().getColor(MiscResIds.dragActive));
        } else {
            menuToggleIcon.setBackgroundColor(getResources().getColor(MiscResIds.dragInactive));
        }
    }

    /**
     * Runs on the tax Timer's thread, not the main thread. onTaxTimerTick reaches the views only
     * through its broadcast.
     */
    static class TaxTimerTask extends TimerTask {
        @Override
        public void run() {
            NotificationService.onTaxTimerTick();
        }
    }

    /**
     * Runs on the wait Timer's thread, which is why onGpsWaitTick posts its toasts to the main
     * looper.
     */
    static class TaxWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            NotificationService.onGpsWaitTick();
        }
    }

    class MainTimerTask extends TimerTask {
        @Override
        public void run() {
            VarApplication.playNextSound();
        }
    }

    /**
     * The counters grow even when the join cannot be sent. The join sends the client key, app
     * version, build and Android version, but no device model.
     */
    static class AlreadyConnectTimerTask extends TimerTask {
        @Override
        public void run() {
            VarApplication.connectCount++;
            VarApplication.sioEventCount++;
            VarApplication.sioEmitCount++;
            if (NotificationService.socket != null && NotificationService.socket.connected()) {
                NotificationService.socket.emit("driver_join", VarApplication.settings.getString("client_key", ""), VarApplication.appVersionName,
                        VarApplication.appBuild, VarApplication.androidVersion);
            }
        }
    }
}
