/*
 * Holds the driver app's process-wide state as static fields and the helpers that act on it.
 * onCreate opens every data source and loads the settings before any other step, so most methods
 * depend on it having run first. It then restores zones, tariffs, the current and summary tracks,
 * the last order and the persisted order queue. Incoming orders pass through sortOrder into the
 * online, ontime and queue tables or into handleLastOrder, and deleteOrder removes them. Location
 * checks in findCurrentZone and findZoneCost feed the tariff chain, where applyTariffCost calls
 * changeTariffCost, which calls updateTariffList. Sounds go through queueSound and then
 * playNextSound, and onSoundCompleted chains the next sound and speaks queued text one item at a
 * time.
 */
package elletra.taxidriver.main;

import app.database.BalanceDao;
import app.database.MessageDataSource;
import app.database.ObjectDataSource;
import app.database.ParkDataSource;
import app.database.SettingDataSource;
import app.database.TarifAddDao;
import app.database.TarifDao;
import app.database.TarifListDao;
import app.database.TrackDataSource;
import app.database.TrackerDao;
import app.database.ZoneDao;

import ui.base.BaseActivity;
import android.widget.Toast;
import ui.base.DensityUtils;
import ui.base.Formats;

import overlay.Point2D;
import overlay.PolygonContainment;

import app.model.FareInfo;
import app.model.BaseInfo;
import app.model.JsonModel;
import app.model.OrderInfo;
import app.model.OrderItem;
import app.model.OrderRecord;
import app.model.RouteInfo;
import app.model.TariffInfo;

import app.ui.panels.ButtonLabels;
import app.ui.panels.CameraLogTags;
import app.ui.panels.ResourceIds;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;

import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Configures ACRA crash reporting. On a crash, a toast with the crashToastText resource is shown
 * and a report with only the listed fields is submitted. The annotation takes effect through
 * ACRA.init in onCreate.
 */
@ReportsCrashes(
        mode = ReportingInteractionMode.TOAST,
        resToastText = elletra.taxidriver.R.string.crashToastText,
        formKey = "",
        formUri = "https://crash.taxiapp.example/submit.php",
        formUriBasicAuthLogin = "YOUR_LOGIN", // required for basic http authentication
        formUriBasicAuthPassword = "YOUR_PASSWORD", // required for basic http authentication
        customReportContent = {
                ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME,
                ReportField.REPORT_ID,
                ReportField.BUILD,
                ReportField.DEVICE_ID,
                ReportField.PHONE_MODEL,
                ReportField.USER_IP,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.USER_EMAIL,

                ReportField.DISPLAY,
                ReportField.SHARED_PREFERENCES,
                ReportField.STACK_TRACE
        }
)

public class VarApplication extends Application {

    // Context used for toasts, sound, vibration, the debug directory and broadcasts. Several
    // methods skip that work when it is null, while showToastShort and vibrate use it directly.
    public static Context appContext;
    // Key-value settings store read by almost every method here. onCreate opens it and calls
    // loadAll before any other step reads it.
    public static SettingDataSource settings;
    public static BalanceDao balanceSource;
    public static ParkDataSource parkSource;
    public static ZoneDao zoneSource;
    // Track store that getCurrentTrack and getSummaryTrack load from. getCurrentTrack also inserts
    // a new track here when none is stored.
    public static TrackDataSource orderDataSource;
    public static TrackerDao trackPointSource;
    public static TarifDao tariffCostSource;
    public static TarifAddDao timeRangeSource;
    public static TarifListDao tariffSource;

    // Stores order JSON under the keys "last_order" and "orders_queue". handleLastOrder,
    // addQueuedOrder and deleteOrder keep it in step with lastOrder and queuedOrders, and onCreate
    // reads it back.
    public static ObjectDataSource orderHistorySource;
    public static MessageDataSource messageSource;

    // Filled lazily by getCurrentTrack. Its status is read as 0, 1 or 2 by changeTariffCost,
    // resetNotificationState and onCreate.
    public static OrderInfo currentTrack;
    // Filled by getSummaryTrack and may stay null. findZoneCost and changeTariffCost check it
    // before use.
    public static OrderInfo summaryTrack;
    public static OrderInfo lastTrack;

    // The tariff and cost from the driver's own choice in initMyTariffs. They are copied to
    // activeTariff and activeTariffCost only while NotificationService.taxoState is 0.
    public static FareInfo currentTariffCost;
    public static TariffInfo currentTariff;
    // The tariff that applyTariffCost works from, and the cost that changeTariffCost last
    // installed. applyTariffCost sets the cost to null when no entry fits.
    public static FareInfo activeTariffCost;
    public static TariffInfo activeTariff;
    // Set by checkAddTariff to the time node of the active tariff that covers the current time, or
    // null.
    public static RouteInfo activeTimeRange;
    // Time-range nodes (RouteInfo) from timeRangeSource. checkAddTariff sets or clears each node's
    // paid flag by the clock.
    public static ArrayList tariffNodes;
    public static ArrayList tariffsAvailable;
    // Tariff ids split on "-" from "my_tariffs_ids". initMyTariffs fills it with a default of "0",
    // and onCreate refills it later with a default of "".
    public static String[] myTariffIds;
    public static String[] myOptionIds;

    public static OrderItem lastZone;
    // Zone last matched by findCurrentZone, or null after the location leaves every zone.
    public static OrderItem currentZone;
    public static OrderItem previousZone;

    // Surcharge zone last matched by findZoneCost, or null.
    public static OrderRecord currentZoneArea;

    public static Timer timer;
    public static Hashtable<String, String> cachedObjects = new Hashtable<>();

    public static String apiId;
    public static String apiKey;
    public static String apiHost = "api.taxiapp.example";

    public static boolean showTariffs = false;
    public static boolean showGps = false;
    public static boolean skipOrderChange = false;
    public static String pendingSpeech = "";
    public static String pendingText = "";
    public static String pendingCallUri;
    public static ArrayList nearbyCars = new ArrayList();

    public static int gpsOffSoundMode = 1;
    public static int onlineDialogTimeMs = 7000;
    public static int chatDialogTimeMs = 5000;

    public static JsonModel pendingOrder;

    // Order tables keyed by the order's integer "id", so a later order with the same id replaces
    // the earlier one. zoneEntries differs: it is keyed 0, 1, 2 and so on in the order of entry.
    public static Hashtable onlineOrders = new Hashtable();
    public static Hashtable ontimeOrders = new Hashtable();
    public static Hashtable queuedOrders = new Hashtable();
    public static Hashtable zoneEntries = new Hashtable();

    public static ArrayList recentLocations = new ArrayList();
    public static ArrayList pendingOrders = new ArrayList();

    public static JsonModel lastOrder;
    public static JsonModel selectedOrder;

    public static ArrayList cityList = new ArrayList();

    // City zones (OrderItem) from parkSource. Each zone's address holds polygon JSON, its state
    // holds the city id, and its timestamp and priority identify it.
    public static ArrayList cityZones;
    // Surcharge zones (OrderRecord) that findZoneCost tests the location against.
    public static ArrayList zoneList = new ArrayList();
    // Debug lines with minute:second times. The post*Debug methods insert at index 0, so the
    // newest line comes first.
    public static ArrayList debugLog = new ArrayList();
    public static ArrayList orderList = new ArrayList();
    public static ArrayList addressList = new ArrayList();
    public static ArrayList streetList = new ArrayList();
    public static ArrayList chatList = new ArrayList();
    public static ArrayList reserveList = new ArrayList();
    public static ArrayList optionList = new ArrayList();
    public static String currentCityName = "";
    public static ArrayList selectedTariffs = new ArrayList();
    public static ArrayList selectedOptions = new ArrayList();
    // The up to three fixed debug chat groups built by initDebugScreen.
    public static ArrayList<JsonModel> debugGroups = new ArrayList<>();
    public static ArrayList sortedChatGroups = new ArrayList();
    public static ArrayList notifyList = new ArrayList();
    public static ArrayList groupMessages = new ArrayList();
    // Holds at most one message per "group_id". addToGroupQueue replaces the older one.
    public static ArrayList<JsonModel> groupQueue = new ArrayList<>();
    public static ArrayList filteredGroupMessages = new ArrayList();
    public static ArrayList contactList = new ArrayList();
    public static ArrayList driverList = new ArrayList();

    // cityZones filtered to the zones whose state equals gpsCityId, rebuilt by getZoneListByCity.
    public static ArrayList cityZoneList;

    public static String lastOrderSummary;
    // Order id that deleteOrder compares with the selected order. A selected order that is not
    // this one gets its dialog closed.
    public static int activeOrderId;
    // Zone code of the current parking zone. 0 makes tariff selection fall back to cost entries
    // coded -1.
    public static int gpsParkId = 0;
    // City id found from the location and persisted as "gps_city_id". A value above 0 lets
    // onCreate rebuild cityZoneList without a zone lookup.
    public static int gpsCityId = 0;
    public static int lastCityId = 0;
    public static int standingSeconds = 0;
    public static int queuePosition = 0;

    // Drives getStatusLabel: negative, 0, 1 and above 1 each produce a different label.
    public static int parkId = 0;
    public static int parkStatus = 0;
    public static int lastQueuePosition = 0;
    public static int offerCounter = 0;
    public static int rideCounter = 0;
    public static int pickupCounter = 0;

    public static String onlineUserCount = "0";
    public static int dispatchCount = 0;

    // True while an order sound or a looping queued sound plays. stopSound clears it, and
    // playNextSound also clears it once soundTimeoutSeconds have passed since lastSoundTime.
    public static boolean soundPlaying = false;

    // Resource string loaded by loadAppResources. getCityIconRes compares it to fixed prefixes, so
    // it must be set before that call.
    public static String actionPrefix;
    public static String appVersionName = "";
    public static String phonePrefix = "";
    public static String simOperatorName = "";
    public static String simCountryCode = "";
    public static String deviceBrand = "";
    public static String deviceManufacturer = "";
    public static String deviceModel = "";
    public static String deviceProduct = "";
    public static String deviceDisplay = "";
    public static String deviceName = "";

    public static Bitmap carIcon;
    public static Bitmap driverIcon;
    public static Bitmap onlineIcon;
    public static Bitmap offlineIcon;

    public static int dialogOrderId;
    public static int socketConnected = 0;
    public static int lastCityFilter = 0;
    public static int navigationMode = 0;

    public static boolean soundEnabled = true;
    public static boolean carLoginPending = true;

    public static int robotCounter = 0;
    public static int lastGpsCount = 0;
    public static int pendingRobotCount = 0;
    public static int arriveCounter = 0;
    public static int noClientCounter = 0;
    public static int tariffSwitchCount = 0;
    public static int gpsStatus = 0;

    public static long lastLocationTime = 0;

    public static boolean robotButtonEnabled = true;
    public static boolean debugEnabled = false;
    public static String lastGeometry = "";

    // Arrive-button flags that handleLastOrder sets when an order reaches status 4.
    public static boolean showArriveButton = true;
    public static boolean hideArriveButton = false;

    // Button flags that handleLastOrder clears on status 5. Each triggered flag is cleared only
    // when its "btn_*" setting is 1.
    public static boolean robotStartPending = false;
    public static boolean robotStartTriggered = false;
    public static boolean robo2StartPending = false;
    public static boolean robo2StartTriggered = false;
    public static boolean noClientPending = false;
    public static boolean noClientTriggered = false;
    // When true, applyTariffCost and updateTariffList use the cost entries coded -1 even inside a
    // parking zone. handleLastOrder sets it on status 4 and clears it on status 7.
    public static boolean ignoreGorodTariff = false;
    public static boolean debugWindowOpen = false;

    // The single player in use. While it is non-null, playNextSound starts nothing new, so it must
    // be released and nulled before the next queued sound can play.
    public static MediaPlayer mediaPlayer;
    // Texts added by sayText. onSoundCompleted speaks one of them each time a queued sound
    // finishes.
    private static ArrayList speechQueue = new ArrayList();
    // Parallel queues: entry i of soundLoopQueue is the loop flag for resource i of soundQueue.
    // queueSound adds to both, and playNextSound removes from both.
    private static ArrayList soundQueue = new ArrayList();
    private static ArrayList soundLoopQueue = new ArrayList();
    // After 60 seconds (60000 ms) from lastSoundTime, playNextSound resets soundPlaying.
    // lastSoundTime is set when a looping sound starts.
    private static int soundTimeoutSeconds = 60;
    private static long lastSoundTime = 0;

    // Created on the first vibrate call that passes the setting check, then reused.
    public static Vibrator vibrator;

    // Cleared only when the driver exits, so a disconnect before then keeps the service running.
    public static boolean running = true;
    public static boolean receiverEnabled = true;

    // Socket.IO statistics: connects, events received, emits sent, and the time of the last event
    // in milliseconds, against which the socket timeout is measured.
    public static int connectCount = 0;
    public static int sioEventCount = 0;
    public static int sioEmitCount = 0;
    public static long lastSioEventTime = 0;

    // Message channels from "channels_get". A chip whose code is a channel gets its color.
    public static ArrayList tagColors = new ArrayList();

    public static int queueViewMode = 0;
    public static int selectedCar = 0;
    public static int penaltyId = 0;
    public static int penaltyCauseId = 0;
    public static boolean parkStatus3Notified = false;
    public static boolean parkStatus5Notified = false;
    public static boolean orderInterrupted = false;
    public static boolean waitingOrderResponse = false;

    public static int appBuild = 0;
    public static String androidVersion = "";
    public static String packageName = "";

    // Returns the cached track, or loads the stored one from orderDataSource. When none is stored,
    // it creates a new track with car_id set via setPaymentType, driver_id via setPickupType, a
    // buildClientToken name and the creation time in seconds. The inserted row returned by
    // insertTrack becomes the cached track, so later calls skip the store.
    public static OrderInfo getCurrentTrack() {
        if (VarApplication.currentTrack == null) {
            VarApplication.currentTrack = VarApplication.orderDataSource.findSended2Track();
            if (VarApplication.currentTrack == null) {
                VarApplication.currentTrack = new OrderInfo();
                VarApplication.currentTrack.setPaymentType(VarApplication.settings.getInt("car_id", 0));
                VarApplication.currentTrack.setPickupType(VarApplication.settings.getInt("driver_id", 0));
                VarApplication.currentTrack.setTrackName(VarApplication.buildClientToken());
                VarApplication.currentTrack.setCreatedAt(System.currentTimeMillis() / 1000);
                // The track is replaced by what insertTrack returns, so the id logged below comes
                // from the store.
                VarApplication.currentTrack = VarApplication.orderDataSource.insertTrack(VarApplication.currentTrack);
                NotificationService.saveTrack(2);
                VarApplication.logDebug("getCurrentTrack() CREATED current_track id = " + VarApplication.currentTrack.getId() + " sys_id = " + VarApplication.currentTrack.getTrackName());
            } else {
                VarApplication.logDebug("getCurrentTrack() LOADED current_track id = " + VarApplication.currentTrack.getId() + " sys_id = " + VarApplication.currentTrack.getTrackName());
            }
        }
        return VarApplication.currentTrack;
    }

    // Picks the logo resource for actionPrefix by exact match against seven prefixes. An unknown
    // prefix gets the same logo as the first case. A null prefix throws, so loadAppResources must
    // run first.
    public static int getCityIconRes() {
        if (VarApplication.actionPrefix.equals("SVOE_")) {
            return ResourceIds.logoSvoe;
        } else if (VarApplication.actionPrefix.equals("ECONOM_L_")) {
            return ResourceIds.logoEconomL;
        } else if (VarApplication.actionPrefix.equals("ECONOM_K_")) {
            return ResourceIds.logoEconomK;
        } else if (VarApplication.actionPrefix.equals("MAXIM_")) {
            return ResourceIds.logoMaxim;
        } else if (VarApplication.actionPrefix.equals("TAXIPR_")) {
            return ResourceIds.logoTaxipr;
        } else if (VarApplication.actionPrefix.equals("KZ_")) {
            return ResourceIds.logoKz;
        } else if (VarApplication.actionPrefix.equals("STS_")) {
            return ResourceIds.logoSts;
        } else {
            return ResourceIds.logoSvoe;
        }
    }

    // Linear search for the first JsonModel whose string field equals fieldValue, scanning from
    // the end when reverse is true. A missing field reads as "", so a fieldValue of "" matches any
    // order without the field. For example, with two orders that both have id "5", reverse=true
    // returns the later one.
    public static JsonModel findOrderByField(ArrayList orderList, String fieldName, String fieldValue, boolean reverse) {
        JsonModel result = null;
        if (reverse) {
            for (int i = orderList.size() - 1; i >= 0; i--) {
                if (((JsonModel) orderList.get(i)).getStringOrDefault(fieldName, "").equals(fieldValue)) {
                    result = (JsonModel) orderList.get(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < orderList.size(); i++) {
                if (((JsonModel) orderList.get(i)).getStringOrDefault(fieldName, "").equals(fieldValue)) {
                    result = (JsonModel) orderList.get(i);
                    break;
                }
            }
        }
        return result;
    }

    // Returns the city zone whose polygon holds the current location, or null when no location is
    // known. The first pass runs only with a known city and keeps the cached currentZone object
    // when the matched zone has the same timestamp.
    public static OrderItem findCurrentZone() {
        if (NotificationService.currentLocation == null) {
            return null;
        }
        if (VarApplication.cityZones != null && VarApplication.gpsCityId > 0 && !VarApplication.cityZones.isEmpty()) {
            for (int i = 0; i < VarApplication.cityZones.size(); i++) {
                // The point is built as (latitude, longitude). Zone polygons must store their
                // pairs in that same order for isPointInZone to match.
                if (isPointInZone(((OrderItem) VarApplication.cityZones.get(i)).getAddress(), new Point2D(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude()))) {
                    if (VarApplication.currentZone != null) {
                        // Equal timestamps count as the same zone, so callers keep the existing
                        // object. Otherwise currentZone moves to the new zone.
                        if (VarApplication.currentZone.getTimestamp() == ((OrderItem) VarApplication.cityZones.get(i)).getTimestamp()) {
                            return VarApplication.currentZone;
                        }
                        VarApplication.currentZone = (OrderItem) VarApplication.cityZones.get(i);
                    } else {
                        VarApplication.currentZone = (OrderItem) VarApplication.cityZones.get(i);
                    }
                    return (OrderItem) VarApplication.cityZones.get(i);
                }
            }
        }
        // The second pass is reached when no city is known or the first pass found nothing. The
        // matched zone's state becomes the city id. That id is persisted as "gps_city_id", and
        // cityZoneList is rebuilt for that city.
        if (VarApplication.cityZones != null && !VarApplication.cityZones.isEmpty()) {
            for (int i = 0; i < VarApplication.cityZones.size(); i++) {
                if (isPointInZone(((OrderItem) VarApplication.cityZones.get(i)).getAddress(), new Point2D(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude()))) {
                    VarApplication.gpsCityId = ((OrderItem) VarApplication.cityZones.get(i)).getState();
                    VarApplication.settings.putString("gps_city_id", String.valueOf(VarApplication.gpsCityId));
                    VarApplication.cityZoneList = getZoneListByCity(VarApplication.gpsCityId);
                    VarApplication.currentZone = (OrderItem) VarApplication.cityZones.get(i);
                    return (OrderItem) VarApplication.cityZones.get(i);
                }
            }
        }
        // Posts the intercity message only on the step from being in a zone to being in none.
        // Repeated misses after that stay quiet.
        if (VarApplication.currentZone != null) {
            VarApplication.postTaximeterDebug("Межгород");
        }
        VarApplication.currentZone = null;
        return null;
    }

    // Finds the surcharge zone holding the current location and records each entry into a zone
    // once per priority in zoneEntries. While NotificationService.taxoState is 0, a new zone
    // replaces earlier entries. Otherwise entries pile up. For example, with a nonzero state,
    // entering priority 1 and then priority 2 leaves {0: first, 1: second}, and entering priority
    // 1 again adds nothing.
    public static OrderRecord findZoneCost() {
        if (NotificationService.currentLocation == null) {
            return null;
        }
        if (VarApplication.zoneList != null && VarApplication.zoneList.size() > 0) {
            for (int i = 0; i < VarApplication.zoneList.size(); i++) {
                if (isPointInZone(((OrderRecord) VarApplication.zoneList.get(i)).getAddress(), new Point2D(NotificationService.currentLocation.getLatitude(), NotificationService.currentLocation.getLongitude()))) {
                    VarApplication.currentZoneArea = (OrderRecord) VarApplication.zoneList.get(i);
                    boolean exists = false;

                    // Keys are the Integers 0..size-1 because each put uses the current size as
                    // the key. That lets this loop fetch every entry by index.
                    for (int j = 0; j < VarApplication.zoneEntries.size(); j++) {
                        try {
                            if (((OrderRecord) VarApplication.zoneEntries.get(Integer.valueOf(j))).getPriority() == VarApplication.currentZoneArea.getPriority()) {
                                exists = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!exists) {
                        // While the state is 0, only the latest zone entry is kept, so earlier
                        // ones are dropped before this one is added.
                        if (NotificationService.taxoState == 0) {
                            VarApplication.zoneEntries.clear();
                            VarApplication.postTaximeterDebug("Смена зоны");
                        }
                        // Using size() as the key keeps the keys contiguous. For example, with
                        // entries at 0 and 1, the new entry goes to key 2.
                        VarApplication.zoneEntries.put(VarApplication.zoneEntries.size(), VarApplication.currentZoneArea);
                        if (VarApplication.summaryTrack != null) {
                            // Copies the summary track's expenses sum into its extra value on each
                            // new zone entry.
                            VarApplication.summaryTrack.setExtra(VarApplication.summaryTrack.getExpensesSum());
                        }
                        VarApplication.postTaximeterDebug("Заезд в зону: " + VarApplication.currentZoneArea.getName() + " +" + VarApplication.currentZoneArea.getPrice() + " " + VarApplication.settings.getString("currency", ""));
                        BaseActivity.sendUpdateZones(appContext);
                    }
                    return VarApplication.currentZoneArea;
                }
            }

            // Leaving every zone clears the entries only while the state is 0. With any other
            // state, the entries survive leaving the zone.
            if (NotificationService.taxoState == 0) {
                if (VarApplication.zoneEntries.size() > 0) {
                    VarApplication.zoneEntries.clear();
                    VarApplication.postTaximeterDebug("Выезд из зоны");
                    BaseActivity.sendUpdateZones(appContext);
                }
            }
        }
        VarApplication.currentZoneArea = null;
        return null;
    }

    // Looks up an order by its integer "id" in addressList. Ids of 0 or below return null without
    // a scan.
    public static JsonModel findOrderById(int orderId) {
        if (orderId > 0) {
            for (int i = 0; i < VarApplication.addressList.size(); i++) {
                if (((JsonModel) VarApplication.addressList.get(i)).getInt("id", 0) == orderId) {
                    return (JsonModel) VarApplication.addressList.get(i);
                }
            }
        }
        return null;
    }

    // Penalty causes are kept in streetList. Ids of 0 or below find nothing.
    public static JsonModel findPenaltyCause(int causeId) {
        if (causeId > 0) {
            for (int i = 0; i < VarApplication.streetList.size(); i++) {
                if (((JsonModel) VarApplication.streetList.get(i)).getInt("id", 0) == causeId) {
                    return (JsonModel) VarApplication.streetList.get(i);
                }
            }
        }
        return null;
    }

    // Maps a status code to the Russian message that NotificationService.showError displays. Codes
    // 6 and 14 share a text, and any unlisted code gets the generic cancel text.
    private static String getOrderStatusText(int statusId) {
        switch (statusId) {
            case 10:
                return "Будет отправлена другая машина";
            case 12:
                return "Вы отказались от заказа";
            case 13:
                return "Отменил клиент";
            case 14:
                return "Отменен диспетчером";
            case 31:
                return "Вы не приняли заказ";
            case 32:
                return "Заказ отменил клиент 32";
            case 6:
                return "Отменен диспетчером";
            case 15:
                return "Разрыв связи! Заказ не принят!!!";
            case 17:
                return "Запрос на принятие заказа...";
            default:
                return "Отменен";
        }
    }

    // Maps a status code to a sound key that playSoundKey understands. An unlisted code returns
    // "", which matches no case there, so nothing plays.
    private static String getSoundKeyForStatus(int statusId) {
        switch (statusId) {
            case 0:
            case 1:
                return "switch_sound_online";
            case 2:
                return "switch_sound_order";
            case 3:
            case 4:
                return "switch_sound_order_accept";
            case 5:
                return "switch_sound_order_arrive";
            case 7:
                return "switch_sound_order_complete";
            case 10:
                return "switch_sound_order_cancel";
            case 11:
                return "switch_sound_order_ride";
            case 12:
                return "switch_sound_order_cancel_driver";
            case 13:
                return "switch_sound_order_cancel_client";
            case 14:
                return "switch_sound_order_cancel";
            case 20:
                return "switch_sound_robo";
            case 21:
                return "switch_sound_robo_ok";
            case 31:
            case 32:
                return "switch_sound_order_cancel_driver";
            case 33:
                return "switch_sound_order_cancel_operator";
            case 47:
                return "switch_sound_ontime";
            case 6:
                return "switch_sound_order_cancel_operator";
            default:
                return "";
        }
    }

    // Unlike getCurrentTrack, nothing is created when no summary track is stored. Callers must
    // handle null.
    public static OrderInfo getSummaryTrack() {
        if (VarApplication.summaryTrack == null) {
            VarApplication.summaryTrack = VarApplication.orderDataSource.findSended3Track();
            if (VarApplication.summaryTrack == null) {
                VarApplication.logDebug("getSummaryTrack() NOT FOUND ");
            } else {
                VarApplication.logDebug("getSummaryTrack() LOADED summary_track id = " + VarApplication.summaryTrack.getId() + " sys_id = " + VarApplication.summaryTrack.getTrackName());
            }
        }
        return VarApplication.summaryTrack;
    }

    // A negative parkId means fined and 0 means home. 1 with an order selected means on an
    // order, and 1 without one means free. Above 1 it shows the queue position, e.g. "Вы 3-й ".
    public static CharSequence getStatusLabel() {
        if (VarApplication.parkId < 0) {
            return "Вы оштрафованы!";
        } else if (VarApplication.parkId == 0) {
            return "Вы дома";
        } else if (VarApplication.parkId != 1 || VarApplication.selectedOrder == null) {
            return VarApplication.parkId == 1 ? "Вы свободны" : VarApplication.parkId > 1 ? "Вы " + VarApplication.queuePosition + "-й " : "";
        } else {
            return "Вы на заказе";
        }
    }

    // Concatenates the stored client_id with the current time in seconds, with no separator. For
    // example, client_id "42" at 1000 seconds gives "421000". getCurrentTrack uses it as the track
    // name.
    public static String buildClientToken() {
        return VarApplication.settings.getString("client_id", "0") + (System.currentTimeMillis() / 1000);
    }

    // Appends a timestamped line to a per-day file under the app's files directory. This happens
    // only when "debug_driver" is nonzero, and the method does nothing without appContext.
    public static void writeDebugLog(String message) {
        if (VarApplication.appContext == null) {
            return;
        }

        File debugDir = new File(appContext.getFilesDir().getAbsolutePath() + "/taxiapp/debug/");
        // The directory is created before the setting is checked. With debugging off, the block
        // below deletes it again on every call.
        if (!debugDir.exists()) {
            debugDir.mkdirs();
        }

        if (VarApplication.settings.getInt("debug_driver", 0) == 0) {
            if (debugDir.exists()) {
                deleteRecursive(debugDir);
            }
            return;
        }

        // One file per month and day, named like "03-14.txt". Each line has the form "HH:mm:ss
        // message".
        Calendar cal = Calendar.getInstance();
        DateFormat dayFormat = new SimpleDateFormat("MM-dd");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        String dateStr = dayFormat.format(cal.getTime());
        String timeStr = timeFormat.format(cal.getTime());

        File logFile = new File(debugDir.getAbsolutePath() + "/" + dateStr + ".txt");
        appendToFile(logFile, timeStr + " " + message + "\n");
    }

    // Debug chat groups use ids 0, -1 and -2. postTaximeterDebug, postConnectionDebug and
    // postGpsDebug post to those group ids.
    public static void initDebugScreen() {
        // Rebuilds the debug chat groups from "debug_screen". Calling it also empties
        // sortedChatGroups and groupMessages, so any chat messages already loaded are dropped.
        VarApplication.debugGroups.clear();

        if (VarApplication.settings.getInt("debug_screen", 0) == 1) {
            JsonModel order = new JsonModel();
            order.setString("last_message_time", String.valueOf(new Date().getTime()));
            order.setInt("id", 0);
            order.setInt("who_id_create", 0);
            order.setInt("default_group", 0);
            order.setInt("fixed", 1);
            order.setString("name", "Отладка таксометра");
            order.setString("type", "debug");
            // Each group carries "fixed" 1 and type "debug", and its last_message_time is the
            // current time in milliseconds.
            VarApplication.debugGroups.add(order);

            JsonModel order2 = new JsonModel();
            order2.setString("last_message_time", String.valueOf(new Date().getTime()));
            order2.setInt("id", -1);
            order2.setInt("who_id_create", 0);
            order2.setInt("default_group", 0);
            order2.setInt("fixed", 1);
            order2.setString("name", "Отладка соединения");
            order2.setString("type", "debug");
            VarApplication.debugGroups.add(order2);

            JsonModel order3 = new JsonModel();
            order3.setString("last_message_time", String.valueOf(new Date().getTime()));
            order3.setInt("id", -2);
            order3.setInt("who_id_create", 0);
            order3.setInt("default_group", 0);
            order3.setInt("fixed", 1);
            order3.setString("name", "Отладка GPS");
            order3.setString("type", "debug");
            VarApplication.debugGroups.add(order3);
        }

        VarApplication.sortedChatGroups.clear();
        groupMessages.clear();
    }

    // "my_tariffs_ids" holds ids joined by "-", such as "3-7-12". A value of "0" or a leading "0"
    // means none are chosen. A placeholder tariff with passenger count 1 and zone type 3 is then
    // installed and nothing else is loaded.
    public static void initMyTariffs() {
        VarApplication.logRelease("initMyTariffs --> Загружаем мои тарифы");

        // A missing setting yields the array ["0"], which the check below treats as no tariffs
        // chosen.
        myTariffIds = VarApplication.settings.getString("my_tariffs_ids", "0").split("-");

        // Only the first element is checked. For example, "0-5" also counts as none chosen, while
        // "5-0" does not.
        if (myTariffIds[0].equals("0")) {
            VarApplication.postTaximeterDebug("Тарифы для Вас не выбраны!");
            VarApplication.currentTariff = new TariffInfo();
            VarApplication.currentTariff.setDescription("Тариф не загружен");
            VarApplication.currentTariffCost = new FareInfo();
            VarApplication.currentTariffCost.setDefaultFlag(1);
            VarApplication.currentTariffCost.setZoneType(3);
            return;
        }

        if (VarApplication.selectedTariffs == null) {
            VarApplication.selectedTariffs = new ArrayList();
        } else {
            VarApplication.selectedTariffs.clear();
        }

        // Both lists are reloaded from their stores on every call. checkAddTariff later reads
        // tariffNodes.
        VarApplication.tariffNodes = VarApplication.timeRangeSource.getAll();
        VarApplication.tariffsAvailable = VarApplication.tariffSource.getAll();

        if (VarApplication.tariffsAvailable != null && VarApplication.tariffsAvailable.size() > 0) {
            for (int i = 0; i < VarApplication.tariffsAvailable.size(); i++) {
                // A tariff is chosen when its getUpdatedAt value, as a string, appears among the
                // ids. For example, ids ["3","7"] select the tariffs whose getUpdatedAt is 3 or 7.
                if (Arrays.asList(myTariffIds).contains(String.valueOf(((TariffInfo) VarApplication.tariffsAvailable.get(i)).getUpdatedAt()))) {
                    VarApplication.postTaximeterDebug("Добавляем тариф: " + ((TariffInfo) VarApplication.tariffsAvailable.get(i)).getDescription());
                    VarApplication.selectedTariffs.add((TariffInfo) VarApplication.tariffsAvailable.get(i));
                }
            }
        }

        // The single current tariff comes from "my_tariff", separate from the list of chosen
        // tariffs above.
        VarApplication.currentTariff = VarApplication.tariffSource.getByTid(VarApplication.settings.getInt("my_tariff", 0));
        if (VarApplication.currentTariff != null) {
            List tariffCosts = VarApplication.tariffCostSource.getAllByTariff(VarApplication.settings.getInt("my_tariff", 0));

            // No break: the last matching entry in list order wins. With gpsParkId 0, only entries
            // coded -1 count. Otherwise, entries coded with the park or with 0 both match.
            for (int i = 0; i < tariffCosts.size(); i++) {
                if (VarApplication.gpsParkId == 0) {
                    if (((FareInfo) tariffCosts.get(i)).getZoneCode() == -1) {
                        VarApplication.currentTariffCost = (FareInfo) tariffCosts.get(i);
                    }
                } else if (((FareInfo) tariffCosts.get(i)).getZoneCode() == VarApplication.gpsParkId) {
                    VarApplication.currentTariffCost = (FareInfo) tariffCosts.get(i);
                } else if (((FareInfo) tariffCosts.get(i)).getZoneCode() == 0) {
                    VarApplication.currentTariffCost = (FareInfo) tariffCosts.get(i);
                }
            }

            // During a ride (state not 0), the active tariff stays as it was, and only the
            // driver's current choice changes.
            if (NotificationService.taxoState == 0) {
                VarApplication.activeTariff = VarApplication.currentTariff;
                VarApplication.activeTariffCost = VarApplication.currentTariffCost;

                if (VarApplication.activeTariff != null && VarApplication.activeTariffCost != null) {
                    VarApplication.postTaximeterDebug("Выбран мой тариф " + VarApplication.currentTariff.getDescription() + " " + VarApplication.currentTariffCost.getBoardingPrice());
                    applyTariffCost("initMyTariffs");
                } else {
                    VarApplication.postTaximeterDebug("Не удалось загрузить тариф ***");
                }
            }

            if (VarApplication.activeTariffCost == null) {
                VarApplication.postTaximeterDebug("Не удалось загрузить тариф " + VarApplication.currentTariff.getDescription());
            }
        }
    }

    // Reads the app prefix and API credentials from string resources. onCreate calls it before the
    // data sources open, so getCityIconRes can use the prefix.
    public static void loadAppResources(Context context) {
        VarApplication.actionPrefix = context.getResources().getString(ButtonLabels.appName);
        VarApplication.apiId = context.getResources().getString(ButtonLabels.apiId);
        VarApplication.apiKey = context.getResources().getString(ButtonLabels.apiKey);
    }

    // The polygon is JSON of the form [[[a,b],[a,b],...]]. Only the first ring is used, and each
    // pair goes to Point2D in the order it is stored. An empty string or bad JSON counts
    // as outside.
    public static boolean isPointInZone(String polygonJson, Point2D point) {
        // A null polygonJson would throw here, so callers pass "" for a zone with no shape.
        if (polygonJson.equals("")) {
            return false;
        }

        try {
            PolygonContainment.PolygonBuilder pb = new PolygonContainment.PolygonBuilder();
            JSONArray outer = new JSONArray(polygonJson);
            // Only the first ring of the outer array is read, and inner rings are ignored.
            JSONArray coords = new JSONArray(outer.get(0).toString());

            for (int i = 0; i < coords.length(); i++) {
                JSONArray coord = new JSONArray(coords.get(i).toString());
                // Each stored pair becomes Point2D(first, second) unchanged, matching the
                // (latitude, longitude) points built by the callers.
                pb.addPoint(new Point2D(coord.getDouble(0), coord.getDouble(1)));
            }

            return pb.build().isInside(point);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Runs when a non-looping queued sound ends. It speaks at most one queued text, releases the
    // player and nulls it, then starts the next queued sound. The null must come before
    // playNextSound, which returns at once while a player exists.
    private static void onSoundCompleted(MediaPlayer mp) {
        if (VarApplication.speechQueue.size() > 0) {
            NotificationService.textToSpeech.speak((String) VarApplication.speechQueue.get(0), TextToSpeech.QUEUE_ADD, null);
            VarApplication.speechQueue.remove(0);
        }
        try {
            VarApplication.mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        VarApplication.mediaPlayer = null;
        playNextSound();
    }

    // Both log tags write to the Android debug log only. The debug file is written by
    // writeDebugLog.
    public static void logDebug(String message) {
        Log.d("taxiappdev", message);
    }

    public static void logRelease(String message) {
        Log.d("taxiapptar", message);
    }

    // The service logs through logMessage and the screens through log. Both write where logDebug
    // writes.
    public static void log(String message) {
        logDebug(message);
    }

    public static void logMessage(String message) {
        logDebug(message);
    }

    // The data sources report through postDebugMessage while they read settings, so it only logs:
    // posting to the debug chat would read "debug_screen" from the settings being loaded.
    public static void postDebugMessage(String message) {
        logDebug(message);
    }

    // Rebuilds filteredGroupMessages from groupMessages, keeping only messages whose "group_id"
    // string equals groupId. reverse=true lists the matches in the opposite order to
    // groupMessages.
    public static void filterGroupMessages(String groupId, boolean reverse) {
        VarApplication.filteredGroupMessages.clear();

        if (reverse) {
            for (int i = VarApplication.groupMessages.size() - 1; i >= 0; i--) {
                if (((JsonModel) VarApplication.groupMessages.get(i)).getStringOrDefault("group_id", "").equals(groupId)) {
                    VarApplication.filteredGroupMessages.add((JsonModel) VarApplication.groupMessages.get(i));
                }
            }
        } else {
            for (int i = 0; i < VarApplication.groupMessages.size(); i++) {
                if (((JsonModel) VarApplication.groupMessages.get(i)).getStringOrDefault("group_id", "").equals(groupId)) {
                    VarApplication.filteredGroupMessages.add((JsonModel) VarApplication.groupMessages.get(i));
                }
            }
        }
    }

    // Replaces only the first order whose field equals fieldValue and returns true. It returns
    // false and leaves the list unchanged when none match.
    public static boolean replaceOrderInList(ArrayList orderList, String fieldName, String fieldValue, JsonModel newOrder) {
        for (int i = 0; i < orderList.size(); i++) {
            if (((JsonModel) orderList.get(i)).getStringOrDefault(fieldName, "").equals(fieldValue)) {
                orderList.set(i, newOrder);
                return true;
            }
        }
        return false;
    }

    // Chooses the cost entry of activeTariff for the current position and installs it through
    // changeTariffCost. Inside a parking zone, without the intercity override, an entry coded with
    // the park wins at once. Entries coded 0 are installed as they are met. For example, with
    // gpsParkId 7 and entries [code 0, code 7], the city entry is installed first and then
    // replaced by the park entry. In any other case, the first entry coded -1 is installed.
    public static void applyTariffCost(String caller) {
        VarApplication.logRelease("setTariffCost() :: call from " + caller);

        if (VarApplication.activeTariff == null) {
            VarApplication.logRelease("setTariffCost current_tariff is NULL");
            return;
        }

        VarApplication.postTaximeterDebug("Устанавливаем тариф " + VarApplication.activeTariff.getDescription() + (VarApplication.ignoreGorodTariff ? " -> игнор секторов" : ""));

        // Cost rows are keyed by the tariff's getUpdatedAt value, cast to int.
        List tarifCosts = VarApplication.tariffCostSource.getAllByTariff((int) VarApplication.activeTariff.getUpdatedAt());
        FareInfo cityTariff = null;

        for (int i = 0; i < tarifCosts.size(); i++) {
            if (VarApplication.gpsParkId != 0 && !VarApplication.ignoreGorodTariff) {
                if (((FareInfo) tarifCosts.get(i)).getZoneCode() == VarApplication.gpsParkId) {
                    FareInfo fare = (FareInfo) tarifCosts.get(i);
                    VarApplication.postTaximeterDebug("Стоянка " + fare.getBoardingPrice() + " " + VarApplication.settings.getString("currency", "") + " " + fare.getCostPerKm() + " " + VarApplication.settings.getString("currency", "") + "/км");
                    changeTariffCost(fare);
                    return;
                }
                if (((FareInfo) tarifCosts.get(i)).getZoneCode() == 0) {
                    cityTariff = (FareInfo) tarifCosts.get(i);
                    changeTariffCost(cityTariff);
                }
            } else {
                // With "ignore_gorod_auto" set to 1, reaching this branch turns on the override
                // for later calls too.
                if (VarApplication.settings.getInt("ignore_gorod_auto", 0) == 1) {
                    VarApplication.ignoreGorodTariff = true;
                }

                if (((FareInfo) tarifCosts.get(i)).getZoneCode() == -1) {
                    FareInfo fare = (FareInfo) tarifCosts.get(i);
                    VarApplication.postTaximeterDebug("Межгород " + fare.getBoardingPrice() + " " + VarApplication.settings.getString("currency", "") + " " + fare.getCostPerKm() + " " + VarApplication.settings.getString("currency", "") + "/км");
                    changeTariffCost(fare);
                    return;
                }
            }
        }

        // Also reached when no entry coded -1 exists in the else branch. activeTariffCost then
        // becomes null and the meter has no rate.
        if (cityTariff == null) {
            VarApplication.activeTariffCost = null;
            VarApplication.postTaximeterDebug("Тарификация не установлена!");
        } else {
            VarApplication.postTaximeterDebug("Город посадка " + cityTariff.getBoardingPrice() + " " + VarApplication.settings.getString("currency", "") + " " + cityTariff.getCostPerKm() + " " + VarApplication.settings.getString("currency", "") + "/км");
        }
    }

    // Rebuilds selectedOptions from optionList, keeping options whose getCode, as a string,
    // appears in myOptionIds. Nothing is added when myOptionIds is null.
    public static void refreshOptions() {
        if (VarApplication.selectedOptions != null) {
            VarApplication.selectedOptions.clear();
        }

        if (VarApplication.optionList != null && VarApplication.myOptionIds != null && VarApplication.optionList.size() > 0) {
            for (int i = 0; i < VarApplication.optionList.size(); i++) {
                if (Arrays.asList(VarApplication.myOptionIds).contains(String.valueOf(((BaseInfo) VarApplication.optionList.get(i)).getCode()))) {
                    VarApplication.postTaximeterDebug("Добавляем опцию: " + ((BaseInfo) VarApplication.optionList.get(i)).getTitle());
                    VarApplication.selectedOptions.add((BaseInfo) VarApplication.optionList.get(i));
                }
            }
        }
    }

    // Routes an incoming order by its status. Status 0 or 1 goes to the online table, or to the
    // ontime table when "pr" is nonzero. Status 3 goes to the queue. Every other status goes to
    // handleLastOrder.
    public static void sortOrder(JsonModel order) {
        int statusId = order.getInt("status_id", 0);
        if (statusId == 0 || statusId == 1) {
            if (order.getInt("pr", 0) == 0) {
                VarApplication.logDebug("------------------------- SORT ONLINE");
                addOnlineOrder(order);
            } else {
                VarApplication.logDebug("------------------------- SORT ONLINE");
                addOntimeOrder(order);
            }
        } else if (statusId != 3) {
            VarApplication.logDebug("------------------------- SORT ORDER");
            handleLastOrder(order);
        } else {
            addQueuedOrder(order);
        }
    }

    // Shows a long toast 70 dp above the bottom edge. Without appContext it only logs, and any
    // exception is printed and swallowed.
    public static void showToastLong(String message) {
        try {
            if (VarApplication.appContext != null) {
                VarApplication.logDebug("toast_long: " + message);
                Toast toast = Toast.makeText(VarApplication.appContext, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(VarApplication.appContext, 70));
                toast.show();
            } else {
                VarApplication.logDebug("DISABLE toast_long: " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same placement as showToastLong, but with no null check or catch, so appContext must be set
    // before calling.
    public static void showToastShort(String message) {
        VarApplication.logDebug("toast_short: " + message);
        Toast toast = Toast.makeText(VarApplication.appContext, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, DensityUtils.dpToPx(VarApplication.appContext, 70));
        toast.show();
    }

    // Updates the first city zone whose priority equals priorityId. The string arguments are
    // parsed with Integer.parseInt, so non-numeric input throws NumberFormatException to the
    // caller.
    public static void updateZoneFields(String priorityId, String stops, String note, String waitMinutes) {
        if (VarApplication.cityZones != null && VarApplication.cityZones.size() > 0) {
            for (int i = 0; i < VarApplication.cityZones.size(); i++) {
                if (((OrderItem) VarApplication.cityZones.get(i)).getPriority() == Integer.parseInt(priorityId)) {
                    ((OrderItem) VarApplication.cityZones.get(i)).setStops(Integer.parseInt(stops));
                    ((OrderItem) VarApplication.cityZones.get(i)).setNote(note);
                    ((OrderItem) VarApplication.cityZones.get(i)).setWaitMinutes(Integer.parseInt(waitMinutes));
                    return;
                }
            }
        }
    }

    // Plays the sound for a settings key. Each key is gated by its own boolean setting, which
    // defaults to true. "switch_sound" chooses the custom resource when true and the default one
    // when false. Most keys go through the queue without looping, while "switch_sound_order"
    // starts at once and loops through playOrderSound. An unknown key plays nothing.
    public static void playSoundKey(String key) {
        VarApplication.logDebug("*** Var App Play: " + key);

        switch (key) {
            case "switch_sound_first":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundFirst, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundFirstDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_second":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundSecond, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundSecondDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_order":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        playOrderSound(CameraLogTags.soundOrder);
                    } else {
                        playOrderSound(CameraLogTags.soundOrderDefault);
                    }
                }
                break;
            case "switch_sound_order_change":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderChange, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundOrderFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_accept":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderAccept, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundOrderFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_cancel":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderCancel, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundCancelDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_cancel_client":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundCancelClient, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundCancelDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_cancel_operator":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderCancel, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundCancelDefault, false, "Play");
                    }
                }
                break;
            // This case checks only "switch_sound", so its own key setting does not gate it.
            case "switch_sound_order_cancel_driver":
                if (VarApplication.settings.getBoolean("switch_sound", true)) {
                    queueSound(CameraLogTags.soundCancelDriver, false, "Play");
                } else {
                    queueSound(CameraLogTags.soundCancelDefault, false, "Play");
                }
                break;
            case "switch_sound_order_arrive":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderArrive, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundOrderFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_ride":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderRide, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundOrderFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_order_complete":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOrderComplete, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundOrderFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_online":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOnline, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_ontime":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundOntime, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_connect":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundConnect, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundConnectDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_disconnect":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundDisconnect, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundDisconnectDefault, false, "Play");
                    }
                }
                break;
            case "switch_sound_robo":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundRobo, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundFallback, false, "Play");
                    }
                }
                break;
            case "switch_sound_robo_ok":
                if (VarApplication.settings.getBoolean(key, true)) {
                    if (VarApplication.settings.getBoolean("switch_sound", true)) {
                        queueSound(CameraLogTags.soundRoboOk, false, "Play");
                    } else {
                        queueSound(CameraLogTags.soundFallback, false, "Play");
                    }
                }
                break;
        }
    }

    // Copies the rates that apply at the current position onto every chosen TariffInfo, using the
    // same park, city and intercity rule as applyTariffCost. The values go over as the setter
    // pairs stand: boarding price to min price, cost per km, min speed to long-distance km, entry
    // id to cancel fee, and cost per minute. There is no break, so a later matching entry
    // overwrites an earlier one.
    public static void updateTariffList() {
        VarApplication.logRelease("update_tarif_list()");

        if (VarApplication.selectedTariffs != null && VarApplication.selectedTariffs.size() > 0) {
            for (int i = 0; i < VarApplication.selectedTariffs.size(); i++) {
                List tariffCosts = VarApplication.tariffCostSource.getAllByTariff((int) ((TariffInfo) VarApplication.selectedTariffs.get(i)).getUpdatedAt());

                for (int j = 0; j < tariffCosts.size(); j++) {
                    if (VarApplication.gpsParkId != 0 && !VarApplication.ignoreGorodTariff) {
                        if (((FareInfo) tariffCosts.get(j)).getZoneCode() == VarApplication.gpsParkId) {
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setMinPrice(((FareInfo) tariffCosts.get(j)).getBoardingPrice());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerKmPrice(((FareInfo) tariffCosts.get(j)).getCostPerKm());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setLongDistanceKm(((FareInfo) tariffCosts.get(j)).getMinSpeed());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setCancelFee(((FareInfo) tariffCosts.get(j)).getId());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerMinutePrice(((FareInfo) tariffCosts.get(j)).getCostPerMinute());
                        } else if (((FareInfo) tariffCosts.get(j)).getZoneCode() == 0) {
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setMinPrice(((FareInfo) tariffCosts.get(j)).getBoardingPrice());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerKmPrice(((FareInfo) tariffCosts.get(j)).getCostPerKm());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setLongDistanceKm(((FareInfo) tariffCosts.get(j)).getMinSpeed());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setCancelFee(((FareInfo) tariffCosts.get(j)).getId());
                            ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerMinutePrice(((FareInfo) tariffCosts.get(j)).getCostPerMinute());
                        }
                    } else if (((FareInfo) tariffCosts.get(j)).getZoneCode() == -1) {
                        ((TariffInfo) VarApplication.selectedTariffs.get(i)).setMinPrice(((FareInfo) tariffCosts.get(j)).getBoardingPrice());
                        ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerKmPrice(((FareInfo) tariffCosts.get(j)).getCostPerKm());
                        ((TariffInfo) VarApplication.selectedTariffs.get(i)).setLongDistanceKm(((FareInfo) tariffCosts.get(j)).getMinSpeed());
                        ((TariffInfo) VarApplication.selectedTariffs.get(i)).setCancelFee(((FareInfo) tariffCosts.get(j)).getId());
                        ((TariffInfo) VarApplication.selectedTariffs.get(i)).setPerMinutePrice(((FareInfo) tariffCosts.get(j)).getCostPerMinute());
                    }
                }
            }
        }
    }

    // Stops any current sound and then loops the given resource at once, outside the queue. There
    // is no completion listener, so it plays until stopSound. It sets soundPlaying and
    // lastSoundTime, so playNextSound resets the flag after 60 seconds.
    public static void playOrderSound(int resourceId) {
        stopSound("PlayOrderSound");
        lastSoundTime = new Date().getTime();
        soundPlaying = true;
        try {
            vibrate(200);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e = e2;
                e.printStackTrace();
                return;
            }
        }
        try {
            mediaPlayer = MediaPlayer.create(appContext, resourceId);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            VarApplication.logDebug("*** Var App PlayOrderSound started: " + resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Vibrates for duration milliseconds, only when "switch_vibrate" is true. Failures are logged
    // and swallowed.
    public static void vibrate(long duration) {
        try {
            if (VarApplication.settings.getBoolean("switch_vibrate", false)) {
                if (vibrator == null) {
                    vibrator = (Vibrator) VarApplication.appContext.getSystemService("vibrator");
                }
                vibrator.vibrate(duration);
            }
        } catch (Exception e) {
            VarApplication.logDebug("Vibrator Exception");
            e.printStackTrace();
        }
    }

    // Starts the head of the sound queue if no player exists. The entry is removed only after
    // start succeeds, so a failed create leaves it at the head for the next call.
    public static void playNextSound() {
        // For example, with lastSoundTime 61000 ms ago, 61000 > 60 * 1000 and soundPlaying resets,
        // even while a sound still loops.
        if (new Date().getTime() - lastSoundTime > soundTimeoutSeconds * 1000) {
            soundPlaying = false;
        }

        if (soundQueue.size() > 0) {
            try {
                // A live player means a sound is in progress, so the queue waits for
                // onSoundCompleted or a later call.
                if (mediaPlayer != null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mediaPlayer is null at this point, so this call only logs.
            stopSound("PlayQueue");
            VarApplication.logDebug("*** Var App PlayQueue: ");

            try {
                vibrate(200);
                mediaPlayer = MediaPlayer.create(appContext, (int) soundQueue.get(0));

                // Loops only when the paired flag is true. Every call from playSoundKey queues
                // with false, so those sounds end and fire the completion listener.
                if (soundLoopQueue.size() <= 0 || !(Boolean) soundLoopQueue.get(0)) {
                    mediaPlayer.setLooping(false);
                } else {
                    lastSoundTime = new Date().getTime();
                    soundPlaying = true;
                    mediaPlayer.setLooping(true);
                }

                // Completion releases this player and then calls playNextSound again, which drains
                // the queue one sound at a time.
                mediaPlayer.setOnCompletionListener(mp -> onSoundCompleted(mp));

                mediaPlayer.start();
                if (soundQueue.size() > 0) {
                    soundQueue.remove(0);
                }
                if (soundLoopQueue.size() > 0) {
                    soundLoopQueue.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Opens the file in append mode, so each call adds to the end. Bytes use the platform default
    // charset, and write failures are logged and swallowed.
    private static void appendToFile(File file, String content) {
        try {
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    // Adds a resource to the sound queue unless it is already waiting, so repeated events queue
    // one copy. When it is already queued, the new loop flag is dropped. Playback starts only at
    // the next playNextSound call.
    public static void queueSound(int resourceId, boolean loop, String caller) {
        VarApplication.logDebug("*** Var App PlaySound: " + resourceId + " From: " + caller);

        boolean found = false;
        for (int i = 0; i < VarApplication.soundQueue.size(); i++) {
            if ((int) VarApplication.soundQueue.get(i) == resourceId) {
                found = true;
            }
        }

        if (!found) {
            VarApplication.soundQueue.add(resourceId);
            VarApplication.soundLoopQueue.add(loop);
        }
    }

    // Status sounds go through getSoundKeyForStatus, so an unmapped status plays nothing.
    public static void playStatusSound(int statusId) {
        playSoundKey(getSoundKeyForStatus(statusId));
    }

    // Queues text for speech with each "/" replaced by a space. It is spoken only after a queued
    // sound completes in onSoundCompleted.
    public static void sayText(String text) {
        logDebug("SAY: " + text);
        VarApplication.speechQueue.add(text.replaceAll("\\/", " "));
    }

    // Stops and releases the current player and nulls it. soundPlaying is cleared only when a
    // player existed, because of the early return above.
    public static void stopSound(String caller) {
        VarApplication.logDebug("*** StopSound from " + caller);

        if (VarApplication.mediaPlayer == null) {
            return;
        }

        try {
            if (VarApplication.mediaPlayer.isPlaying()) {
                VarApplication.mediaPlayer.stop();
            }
            try {
                VarApplication.mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            VarApplication.mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        VarApplication.soundPlaying = false;
    }

    // Keeps one message per "group_id". An older message of the same group is removed and the new
    // one is appended, so that group moves to the end. For example, [g1, g2] plus a new g1 gives
    // [g2, g1].
    public static void addToGroupQueue(JsonModel message) {
        for (int i = 0; i < VarApplication.groupQueue.size(); i++) {
            if (VarApplication.groupQueue.get(i).getStringOrDefault("group_id", "").equals(message.getStringOrDefault("group_id", ""))) {
                VarApplication.groupQueue.remove(i);
                break;
            }
        }
        VarApplication.groupQueue.add(message);
    }

    // Takes an order update that is neither a new online offer nor a queued one. It returns false
    // only for null. A different id from lastOrder plays the new-order sound and selects it when
    // its car_id matches ours. The same id replaces lastOrder and keeps the stored progress flags.
    // Unless the order is now selectedOrder, it then persists the order, plays the sound for the
    // status, and applies per-status effects before notifying the screens.
    public static boolean handleLastOrder(JsonModel order) {
        if (order == null) {
            return false;
        }

        // Read before the new status is stored below, so the comparison sees the status from the
        // previous call. onCreate resets it to 0 on start.
        int lastStatusId = VarApplication.settings.getInt("last_order_status_id", 0);

        if (VarApplication.lastOrder != null) {
            // When the ids differ, lastOrder is not replaced here. The new order is only selected.
            if (VarApplication.lastOrder.getInt("id", 0) != order.getInt("id", 0)) {
                VarApplication.logDebug("addOrder Play(\"switch_sound_order\")");
                VarApplication.playSoundKey("switch_sound_order");

                if (VarApplication.settings.getInt("car_id", 0) == order.getInt("car_id", 0)) {
                    VarApplication.selectedOrder = order;
                } else {
                    VarApplication.logDebug("add online ***");
                }
            } else {
                // Copies the five arrive, ride and complete flags from the stored order, so the
                // replacement keeps the progress already recorded.
                order.setInt("tx_arrive", VarApplication.lastOrder.getInt("tx_arrive", 0));
                order.setInt("rx_arrive", VarApplication.lastOrder.getInt("rx_arrive", 0));
                order.setInt("tx_ride", VarApplication.lastOrder.getInt("tx_ride", 0));
                order.setInt("rx_ride", VarApplication.lastOrder.getInt("rx_ride", 0));
                order.setInt("tx_complite", VarApplication.lastOrder.getInt("tx_complite", 0));

                VarApplication.lastOrder = order;
                VarApplication.settings.putString("last_order_id", order.getStringOrDefault("id", "0"));
            }
        } else {
            VarApplication.lastOrder = order;
            VarApplication.settings.putString("last_order_id", order.getStringOrDefault("id", "0"));
        }

        // A reference comparison. An order that was just made selectedOrder above skips the
        // saving, sounds and status handling below.
        if (VarApplication.selectedOrder != order) {
            VarApplication.orderHistorySource.saveObject("last_order", order);

            int statusId = order.getInt("status_id", 0);

            if (VarApplication.soundPlaying) {
                VarApplication.stopSound("addOrder");
            }

            VarApplication.settings.putInt("last_order_status_id", statusId);

            // A repeated status above 3 plays the change sound, unless skipOrderChange is set,
            // which suppresses it once and is then reset. A repeated status of 3 or below replays
            // the status sound. A new status resets "action_say" to 0 and plays its sound.
            if (lastStatusId == statusId) {
                if (lastStatusId > 3) {
                    if (VarApplication.skipOrderChange) {
                        VarApplication.skipOrderChange = false;
                    } else {
                        VarApplication.playSoundKey("switch_sound_order_change");
                    }
                } else {
                    VarApplication.playStatusSound(statusId);
                }
            } else {
                VarApplication.settings.putInt("action_say", 0);
                VarApplication.playStatusSound(statusId);
            }

            switch (statusId) {
                case 0:
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                    // On status 4, "hide_btn_arrive" set to 1 hides the arrive button. The
                    // intercity override is set only when "ignore_gorod" is 1 and the order has
                    // "zagorod" 1, and cleared otherwise.
                    if (VarApplication.settings.getInt("hide_btn_arrive", 0) == 1) {
                        VarApplication.showArriveButton = false;
                        VarApplication.hideArriveButton = false;
                        VarApplication.logDebug("-> show_btn_arrive = false (accept)");
                    } else {
                        VarApplication.showArriveButton = true;
                        VarApplication.logDebug("-> show_btn_arrive = true (accept)");
                    }
                    if (VarApplication.settings.getInt("ignore_gorod", 0) == 1 && order.getInt("zagorod", 0) == 1) {
                        VarApplication.ignoreGorodTariff = true;
                    } else {
                        VarApplication.ignoreGorodTariff = false;
                    }
                    break;
                case 5:
                    // On status 5, every pending flag is cleared. Each triggered flag is cleared
                    // only when its own button setting is 1.
                    if (VarApplication.settings.getInt("btn_start_robo", 0) == 1) {
                        VarApplication.robotStartPending = false;
                        VarApplication.robotStartTriggered = false;
                        VarApplication.logDebug("-> btn_start_robo = false (arrive)");
                    } else {
                        VarApplication.robotStartPending = false;
                        VarApplication.logDebug("-> btn_start_robo = false (arrive)");
                    }
                    if (VarApplication.settings.getInt("btn_start_robo2", 0) == 1) {
                        VarApplication.robo2StartPending = false;
                        VarApplication.robo2StartTriggered = false;
                        VarApplication.logDebug("-> btn_start_robo2 = false (arrive)");
                    } else {
                        VarApplication.robo2StartPending = false;
                        VarApplication.logDebug("-> btn_start_robo2 = false (arrive)");
                    }
                    if (VarApplication.settings.getInt("btn_no_client", 0) == 1) {
                        VarApplication.noClientPending = false;
                        VarApplication.noClientTriggered = false;
                        VarApplication.logDebug("-> btn_no_client = false (arrive)");
                    } else {
                        VarApplication.noClientPending = false;
                        VarApplication.logDebug("-> btn_no_client = false (arrive)");
                    }
                    // Marks arrival as received on the order and updates the stored copy.
                    order.setString("rx_arrive", "1");
                    VarApplication.orderHistorySource.updateObject("last_order", order);
                    break;
                case 7:
                    // Status 7 forgets the order entirely: its id, its stored copy, the intercity
                    // override and lastOrder.
                    VarApplication.settings.putInt("last_order_id", 0);
                    VarApplication.orderHistorySource.deleteObject("last_order", order);
                    VarApplication.ignoreGorodTariff = false;
                    VarApplication.lastOrder = null;
                    break;
                case 11:
                    order.setString("rx_ride", "1");
                    VarApplication.orderHistorySource.updateObject("last_order", order);
                    break;
                // Any other status ends the order. A meter running for this order is reset, the
                // error text is shown, and the stored order is cleared.
                default:
                    VarApplication.playStatusSound(statusId);
                    if (VarApplication.currentTrack != null && VarApplication.currentTrack.getOrderNumber() == order.getInt("id", 0)) {
                        resetNotificationState();
                    }
                    // The title uses "adres", or falls back to the order id when the address is
                    // missing.
                    NotificationService.showError("Заказ " + order.getStringOrDefault("adres", "" + order.getInt("id", 0)), getOrderStatusText(order.getInt("status_id", 0)), true);
                    VarApplication.settings.putInt("last_order_id", 0);
                    VarApplication.lastOrder = null;
                    VarApplication.orderHistorySource.deleteObject("last_order", order);
                    break;
            }
        }

        if (VarApplication.appContext != null) {
            BaseActivity.sendOrderStatus(VarApplication.appContext);
        }

        return true;
    }

    // Adds an order to onlineOrders with "status_id" forced to "1" and announces it by sound,
    // optional speech and broadcasts. It returns false when "switch_online" is off, which only
    // posts a debug line, or when any step throws.
    public static boolean addOnlineOrder(JsonModel order) {
        if (VarApplication.settings.getBoolean("switch_online", true)) {
            try {
                order.setString("status_id", "1");
                VarApplication.onlineOrders.put(order.getInt("id", 0), order);
                playSoundKey("switch_sound_online");

                if (VarApplication.settings.getBoolean("switch_say_online", false)) {
                    VarApplication.sayText(order.getStringOrDefault("adres", ""));
                }

                BaseActivity.sendOnlineOrdersInfo(appContext, String.valueOf(VarApplication.onlineOrders.size()));
                BaseActivity.sendOnlineOrder(appContext, order);
                NotificationService.sendOnlineOrder(appContext, order);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        VarApplication.postTaximeterDebug("Онлайн выключен");
        return false;
    }

    // Same as addOnlineOrder, but into ontimeOrders with the ontime sound and no "switch_online"
    // check.
    public static boolean addOntimeOrder(JsonModel order) {
        try {
            order.setString("status_id", "1");
            VarApplication.ontimeOrders.put(order.getInt("id", 0), order);
            playSoundKey("switch_sound_ontime");

            if (VarApplication.settings.getBoolean("switch_say_online", false)) {
                VarApplication.sayText(order.getStringOrDefault("adres", ""));
            }

            BaseActivity.sendOnlineOrdersInfo(appContext, String.valueOf(VarApplication.onlineOrders.size()));
            BaseActivity.sendOnlineOrder(appContext, order);
            NotificationService.sendOnlineOrder(appContext, order);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Stores an order in queuedOrders, keyed by id, and persists it under "orders_queue". onCreate
    // replays the persisted list through this method, and the broadcast is skipped while
    // appContext is null.
    public static boolean addQueuedOrder(JsonModel order) {
        VarApplication.logDebug("addOrderQueue order.id=" + order.getStringOrDefault("id", "0"));

        try {
            VarApplication.queuedOrders.put(order.getInt("id", 0), order);
            VarApplication.orderHistorySource.saveObject("orders_queue", order);

            if (VarApplication.appContext != null) {
                BaseActivity.sendUpdateOrdersQueue(appContext);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Installs a cost as activeTariffCost, sets the minimum moving speed from it and persists its
    // id as "selectedTar". It then adjusts the track's base fare, refreshes the chosen tariffs and
    // notifies the screens.
    private static void changeTariffCost(FareInfo tariffCost) {
        if (tariffCost == null) {
            logRelease("changeTarifCost() :: current_tariff_cost == NULL");
        }

        if (VarApplication.activeTariffCost != null) {
            VarApplication.activeTariffCost.getId();
        }

        VarApplication.activeTariffCost = tariffCost;
        NotificationService.minMovingSpeed = tariffCost.getMinSpeed();

        VarApplication.settings.putString("selectedTar", "" + tariffCost.getId());
        VarApplication.logRelease("changeTarifCost() :: PARK ID: " + tariffCost.getZoneCode());

        if (VarApplication.appContext != null) {
            VarApplication.logRelease("changeTarifCost() :: Обновляем информацию о тарифе на таксометре");

            if (VarApplication.currentTrack != null) {
                // During a status-1 track with "parking_change_cost" set to 1, the summary base
                // fare can only rise. For example, 100 becomes 150 for a boarding price of 150,
                // and stays 100 for a boarding price of 80.
                if (VarApplication.currentTrack.getStatus() == 1 && VarApplication.summaryTrack != null && VarApplication.settings.getInt("parking_change_cost", 0) == 1 && tariffCost.getBoardingPrice() > VarApplication.summaryTrack.getBaseFare()) {
                    VarApplication.postTaximeterDebug("Изменение посадки, стоимость увеличена!");
                    VarApplication.summaryTrack.setBaseFare(tariffCost.getBoardingPrice());
                }

                // A status-0 track takes the new boarding price unconditionally.
                if (VarApplication.currentTrack.getStatus() == 0) {
                    VarApplication.currentTrack.setBaseFare(VarApplication.activeTariffCost.getBoardingPrice());
                }
            }
        }

        updateTariffList();

        if (VarApplication.appContext != null) {
            BaseActivity.sendTarifChange(appContext);
            BaseActivity.sendInfoTaxometer(appContext);
        }
    }

    // Marks each time node paid or not by the current clock, and sets activeTimeRange to the
    // matching node of the active tariff. It does nothing when no tariff is active.
    public static void checkAddTariff() {
        logRelease("checkAddTariff()");

        if (VarApplication.activeTariff == null) {
            return;
        }

        // The time is read in 24-hour HH:mm:ss form. The seconds are parsed but never compared.
        int[] currentTime = new int[3];
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String timeStr = timeFormat.format(new Date());
        String[] timeParts = timeStr.split(":");

        currentTime[0] = Integer.parseInt(timeParts[0]);
        currentTime[1] = Integer.parseInt(timeParts[1]);
        currentTime[2] = Integer.parseInt(timeParts[2]);

        VarApplication.logDebug(currentTime.toString());
        // Reset first, so activeTimeRange is null when no node of the active tariff covers the
        // current time.
        VarApplication.activeTimeRange = null;

        if (VarApplication.tariffNodes != null && VarApplication.tariffNodes.size() > 0) {
            for (int i = 0; i < VarApplication.tariffNodes.size(); i++) {
                try {
                    int[] startTime = new int[2];
                    // Node times are parsed as "HH:mm". A malformed node throws, is caught, and
                    // keeps its previous paid flag.
                    String[] startParts = ((RouteInfo) VarApplication.tariffNodes.get(i)).getStartTime().split(":");
                    startTime[0] = Integer.parseInt(startParts[0]);
                    startTime[1] = Integer.parseInt(startParts[1]);

                    int[] endTime = new int[2];
                    String[] endParts = ((RouteInfo) VarApplication.tariffNodes.get(i)).getEndTime().split(":");
                    endTime[0] = Integer.parseInt(endParts[0]);
                    endTime[1] = Integer.parseInt(endParts[1]);

                    boolean matches = false;
                    // The range is read as minutes, so the current seconds never matter. When the
                    // start hour is not after the end hour, the range is same-day. For example,
                    // node 08:30-17:15 matches from 08:30 through 17:14. When the start hour is
                    // after the end hour, the range wraps past midnight. For example, 22:30-06:00
                    // matches from 22:30 to 23:59 and from 00:00 to 05:59.
                    if (startTime[0] <= endTime[0]) {
                        if ((currentTime[0] > startTime[0] || currentTime[0] == startTime[0] && currentTime[1] >= startTime[1])
                                && (currentTime[0] < endTime[0] || currentTime[0] == endTime[0] && currentTime[1] < endTime[1])) {
                            matches = true;
                        }
                    } else if (currentTime[0] > startTime[0] || (currentTime[0] == startTime[0] ? currentTime[1] >= startTime[1] : currentTime[0] < endTime[0] || (currentTime[0] == endTime[0] && currentTime[1] < endTime[1]))) {
                        // the time range runs past midnight
                        matches = true;
                    }

                    // Every node in the current time window is marked paid, even when it belongs
                    // to another tariff. activeTimeRange is only set for a node whose
                    // getTariffId equals the active tariff's getUpdatedAt. Every node is
                    // checked, so one whose hours have passed loses its paid flag.
                    if (matches) {
                        ((RouteInfo) VarApplication.tariffNodes.get(i)).setPaid(true);
                        if (((RouteInfo) VarApplication.tariffNodes.get(i)).getTariffId() == VarApplication.activeTariff.getUpdatedAt()) {
                            VarApplication.activeTimeRange = (RouteInfo) VarApplication.tariffNodes.get(i);
                        }
                    } else {
                        ((RouteInfo) VarApplication.tariffNodes.get(i)).setPaid(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Called after every check, so ActivityMain.orderPanel must exist whenever this runs.
        ActivityMain.orderPanel.refresh();
    }

    // Blanks the note of every city zone. updateZoneFields writes those notes.
    public static void clearZoneNames() {
        if (VarApplication.cityZones == null) {
            return;
        }

        if (VarApplication.cityZones.size() > 0) {
            for (int i = 0; i < VarApplication.cityZones.size(); i++) {
                ((OrderItem) VarApplication.cityZones.get(i)).setNote("");
            }
        }
    }

    // When "debug_screen" is 1, it records the text at the front of debugLog and delivers it as a
    // system chat message to debug group -2 through NotificationService.handleChatMessage. It then
    // broadcasts a log refresh. With the setting off, it does nothing.
    public static void postGpsDebug(String text) {
        if (VarApplication.settings.getInt("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();

            JsonModel debugEntry = new JsonModel();
            // Only minutes and seconds are kept, such as "07:42", so entries from different hours
            // look alike.
            debugEntry.setString("time", now.format("%M:%S"));
            debugEntry.setString("text", text);

            VarApplication.debugLog.add(0, debugEntry);

            JsonModel message = new JsonModel();
            String messageId = String.valueOf(Math.round(Math.random()));

            try {
                message.setString("datetime", Formats.currentDateTime());
                message.setString("client_id", "0");
                message.setString("name", "Система");
                message.setInt("group_id", -2);
                message.setString("message", "" + text);
                message.setString("payload", "");
                message.setString("rnd", messageId);
                message.setString("payload_type", "debug");
                NotificationService.handleChatMessage(message, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BaseActivity.sendUpdateLogs(VarApplication.appContext);
        }
    }

    // Same as postGpsDebug but for debug group -1.
    public static void postConnectionDebug(String text) {
        if (VarApplication.settings.getInt("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();

            JsonModel debugEntry = new JsonModel();
            debugEntry.setString("time", now.format("%M:%S"));
            debugEntry.setString("text", text);

            VarApplication.debugLog.add(0, debugEntry);

            JsonModel message = new JsonModel();
            String messageId = String.valueOf(Math.round(Math.random()));

            try {
                message.setString("datetime", Formats.currentDateTime());
                message.setString("client_id", "0");
                message.setString("name", "Система");
                message.setInt("group_id", -1);
                message.setString("message", "" + text);
                message.setString("payload", "");
                message.setString("rnd", messageId);
                message.setString("payload_type", "debug");
                NotificationService.handleChatMessage(message, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BaseActivity.sendUpdateLogs(VarApplication.appContext);
        }
    }

    // Same as postGpsDebug but for debug group 0. Zone, tariff and order code posts here.
    public static void postTaximeterDebug(String text) {
        if (VarApplication.settings.getInt("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();

            JsonModel debugEntry = new JsonModel();
            debugEntry.setString("time", now.format("%M:%S"));
            debugEntry.setString("text", text);

            VarApplication.debugLog.add(0, debugEntry);

            JsonModel message = new JsonModel();
            String messageId = String.valueOf(Math.round(Math.random()));

            try {
                message.setString("datetime", Formats.currentDateTime());
                message.setString("client_id", "0");
                message.setString("name", "Система");
                message.setInt("group_id", 0);
                message.setString("message", "" + text);
                message.setString("payload", "");
                message.setString("rnd", messageId);
                message.setString("payload_type", "debug");
                NotificationService.handleChatMessage(message, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            BaseActivity.sendUpdateLogs(VarApplication.appContext);
        }
    }

    // Deletes depth-first. It stops and returns false at the first child that cannot be deleted,
    // leaving the remaining children and the directory in place.
    public static boolean deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(dir, children[i]))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // Removes an order id from every place it may be held: lastOrder, selectedOrder and the
    // online, ontime and queue tables. Each check is independent, so one id can be removed from
    // several. Exceptions are printed and swallowed.
    public static void deleteOrder(int orderId, int statusId) {
        try {
            VarApplication.logDebug("Try Delete Order " + orderId);

            if (VarApplication.lastOrder != null && VarApplication.lastOrder.getInt("id", 0) == orderId) {
                // Statuses of 11 or below other than 6 and 10, plus 14, take the first branch.
                // Statuses 6, 10, and any above 11 except 14, take the else branch. For example,
                // status 13 passes 13 > 11 and 13 != 14, so the else branch clears lastOrder.
                if (statusId != 6 && statusId != 10 && statusId <= 11 || statusId == 14) {
                    if (statusId == 15) {
                        VarApplication.orderHistorySource.deleteObject("last_order", VarApplication.lastOrder);
                        if (VarApplication.soundPlaying) {
                            VarApplication.stopSound("deleteOrder status_id=" + statusId);
                        }
                        VarApplication.playStatusSound(statusId);
                        if (VarApplication.currentTrack != null && VarApplication.currentTrack.getOrderNumber() == orderId) {
                            resetNotificationState();
                        }
                        NotificationService.showError("Заказ " + VarApplication.lastOrder.getStringOrDefault("adres", "" + VarApplication.lastOrder.getInt("id", 0)), getOrderStatusText(statusId), true);
                        VarApplication.settings.putInt("last_order_id", 0);
                        VarApplication.lastOrder = null;
                        VarApplication.skipOrderChange = false;
                    }
                } else {
                    // Clears the stored and in-memory last order, stops any order sound, plays the
                    // status sound, resets a meter running for this order, and shows the cancel
                    // text.
                    VarApplication.logDebug("---------------!!!--------------- Delete lastOrder old status_id=" + VarApplication.lastOrder.getStringOrDefault("status_id", "0") + " / new status_id=" + statusId);
                    VarApplication.orderHistorySource.deleteObject("last_order", VarApplication.lastOrder);
                    if (VarApplication.soundPlaying) {
                        VarApplication.stopSound("deleteOrder status_id=" + statusId);
                    }
                    VarApplication.playStatusSound(statusId);
                    if (VarApplication.currentTrack != null && VarApplication.currentTrack.getOrderNumber() == orderId) {
                        resetNotificationState();
                    }
                    NotificationService.showError("Заказ " + VarApplication.lastOrder.getStringOrDefault("adres", "" + VarApplication.lastOrder.getInt("id", 0)), getOrderStatusText(statusId), true);
                    VarApplication.settings.putInt("last_order_id", 0);
                    VarApplication.lastOrder = null;
                    VarApplication.skipOrderChange = false;
                }
                BaseActivity.sendOrderStatus(VarApplication.appContext);
            }

            if (VarApplication.selectedOrder != null && VarApplication.selectedOrder.getInt("id", 0) == orderId) {
                // A selected order that is not the active one is only a dialog, so the dialog is
                // closed. For the active order, only the reference is dropped.
                if (VarApplication.selectedOrder.getInt("id", 0) != VarApplication.activeOrderId) {
                    if (VarApplication.appContext != null) {
                        BaseActivity.sendCloseSelectedOrder(VarApplication.appContext);
                    }
                    VarApplication.logDebug("*** --- *** Delete Selected Order Dialog");
                } else {
                    VarApplication.logDebug("*** --- *** Delete Selected Order");
                }
                if (VarApplication.soundPlaying) {
                    VarApplication.stopSound("deleteOrder status_id=" + statusId);
                }
                VarApplication.selectedOrder = null;
                BaseActivity.sendOrderStatus(VarApplication.appContext);
            }

            // Both online and ontime removals broadcast the size of onlineOrders.
            if (VarApplication.onlineOrders.containsKey(orderId)) {
                VarApplication.logDebug("*** --- *** Delete Online Order " + orderId);
                VarApplication.onlineOrders.remove(orderId);
                if (VarApplication.appContext != null) {
                    BaseActivity.sendOnlineOrdersInfo(appContext, String.valueOf(VarApplication.onlineOrders.size()));
                }
            }

            if (VarApplication.ontimeOrders.containsKey(orderId)) {
                VarApplication.logDebug("*** --- *** Delete Ontime Order " + orderId);
                VarApplication.ontimeOrders.remove(orderId);
                if (VarApplication.appContext != null) {
                    BaseActivity.sendOnlineOrdersInfo(appContext, String.valueOf(VarApplication.onlineOrders.size()));
                }
            }

            // The stored queue copy is deleted before the in-memory entry is removed, because the
            // get above needs the entry to still exist.
            if (VarApplication.queuedOrders.containsKey(orderId)) {
                VarApplication.logDebug("*** --- *** Delete Queue Order " + orderId);
                VarApplication.orderHistorySource.deleteObject("orders_queue", (JsonModel) VarApplication.queuedOrders.get(orderId));
                VarApplication.queuedOrders.remove(orderId);
                if (VarApplication.appContext != null) {
                    BaseActivity.sendUpdateOrdersQueue(appContext);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Ends the current track's notification state. A nonzero status starts a new track with 0, and
    // status 1 or 2 first stops the meter. Exceptions, including a null currentTrack, are printed
    // and swallowed.
    public static void resetNotificationState() {
        try {
            if (VarApplication.currentTrack.getStatus() != 0) {
                if (VarApplication.currentTrack.getStatus() == 1 || VarApplication.currentTrack.getStatus() == 2) {
                    NotificationService.taxoStop();
                }
                NotificationService.newTrack(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Looks up an order by its integer "id" in orderList. Ids of 0 or below return null.
    public static JsonModel findMainOrderById(int orderId) {
        if (orderId > 0) {
            for (int i = 0; i < VarApplication.orderList.size(); i++) {
                if (((JsonModel) VarApplication.orderList.get(i)).getInt("id", 0) == orderId) {
                    return (JsonModel) VarApplication.orderList.get(i);
                }
            }
        }
        return null;
    }

    // Looks up an order by its integer "id" in pendingOrders. Ids of 0 or below return null.
    public static JsonModel findPendingOrderById(int orderId) {
        if (orderId > 0) {
            for (int i = 0; i < VarApplication.pendingOrders.size(); i++) {
                if (((JsonModel) VarApplication.pendingOrders.get(i)).getInt("id", 0) == orderId) {
                    return (JsonModel) VarApplication.pendingOrders.get(i);
                }
            }
        }
        return null;
    }

    // Returns the "name" of the city with this id, or "" when none matches.
    public static String getCityNameById(int cityId) {
        for (int i = 0; i < VarApplication.cityList.size(); i++) {
            if (((JsonModel) VarApplication.cityList.get(i)).getInt("id", 0) == cityId) {
                return ((JsonModel) VarApplication.cityList.get(i)).getStringOrDefault("name", "");
            }
        }
        return "";
    }

    // Returns a new list of the city zones whose state equals cityId, so cityZones must be loaded
    // first.
    public static ArrayList getZoneListByCity(int cityId) {
        ArrayList zoneList = new ArrayList();
        for (int i = 0; i < VarApplication.cityZones.size(); i++) {
            if (((OrderItem) VarApplication.cityZones.get(i)).getState() == cityId) {
                zoneList.add((OrderItem) VarApplication.cityZones.get(i));
            }
        }
        return zoneList;
    }

    @Override
    public void onCreate() {
        // The start entry is appended, not inserted at the front. debugLog is empty at this point,
        // so it becomes the oldest line.
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        JsonModel initEntry = new JsonModel();
        initEntry.setString("time", now.format("%M:%S"));
        initEntry.setString("text", "Init...");
        VarApplication.debugLog.add(initEntry);

        VarApplication.logDebug("onCreate VarApplication");
        super.onCreate();

        VarApplication.logDebug("VarApplication init ACRA");
        // ACRA is set up right after super.onCreate, so failures in the rest of startup are
        // reported.
        ACRA.init(this);

        VarApplication.logDebug("VarApplication init Resources");
        loadAppResources(this);

        VarApplication.logDebug("api_id=" + VarApplication.apiId);
        VarApplication.logDebug("api_key=***");

        VarApplication.logDebug("VarApplication init DataSources");
        // Every store is created, then opened, and only then loaded. Any read before open() or
        // loadAll() would see no data.
        VarApplication.settings = new SettingDataSource(this);
        VarApplication.messageSource = new MessageDataSource(this);
        VarApplication.parkSource = new ParkDataSource(this);
        VarApplication.zoneSource = new ZoneDao(this);
        VarApplication.orderDataSource = new TrackDataSource(this);
        VarApplication.trackPointSource = new TrackerDao(this);
        VarApplication.tariffCostSource = new TarifDao(this);
        VarApplication.timeRangeSource = new TarifAddDao(this);
        VarApplication.tariffSource = new TarifListDao(this);
        VarApplication.balanceSource = new BalanceDao(this);
        VarApplication.orderHistorySource = new ObjectDataSource(this);

        VarApplication.logDebug("VarApplication open DataSources");
        VarApplication.settings.open();
        VarApplication.messageSource.open();
        VarApplication.parkSource.open();
        VarApplication.zoneSource.open();
        VarApplication.orderDataSource.open();
        VarApplication.trackPointSource.open();
        VarApplication.timeRangeSource.open();
        VarApplication.tariffCostSource.open();
        VarApplication.tariffSource.open();
        VarApplication.balanceSource.open();
        VarApplication.orderHistorySource.open();

        VarApplication.logDebug("VarApplication Read Configuration");
        VarApplication.settings.loadAll();

        // These values are forced on every start, overriding what loadAll loaded.
        VarApplication.settings.putString("socket_io", "true");
        VarApplication.settings.putString("gps_coefficient", "1");
        VarApplication.settings.putString("error_type", "0");

        String startRandom = String.valueOf(Math.round(Math.random()));
        VarApplication.settings.putString("start_random", startRandom);
        // Resets the remembered order status, so the first handleLastOrder after start compares
        // against 0.
        VarApplication.settings.putString("last_order_status_id", "0");

        // Runs after loadAll because it reads "debug_screen".
        initDebugScreen();

        VarApplication.showTariffs = VarApplication.settings.getBoolean("show_tarif", false);
        VarApplication.showGps = VarApplication.settings.getBoolean("show_gps", false);
        VarApplication.navigationMode = 0;
        // The zones must be loaded before any zone lookup. With a saved city, only the city's list
        // is rebuilt. Otherwise findCurrentZone tries to find the city, and returns null while no
        // location is known.
        VarApplication.cityZones = VarApplication.parkSource.getAll();
        VarApplication.gpsCityId = VarApplication.settings.getInt("gps_city_id", 0);

        if (VarApplication.gpsCityId > 0) {
            VarApplication.cityZoneList = getZoneListByCity(VarApplication.gpsCityId);
        } else {
            findCurrentZone();
        }

        // gpsParkId is restored before initMyTariffs, because the cost entry it picks depends on
        // it.
        VarApplication.gpsParkId = VarApplication.settings.getInt("gps_park_id", 0);
        initMyTariffs();

        VarApplication.logDebug(VarApplication.orderDataSource.getAll().toString());
        // Creates and stores a new track when none is stored, so the status check below reads a
        // loaded or fresh track.
        VarApplication.currentTrack = getCurrentTrack();
        VarApplication.summaryTrack = getSummaryTrack();

        // A nonzero status means an unfinished ride. Its tariff is reloaded by the track's
        // getZoneId, its cost by the tariff's getUpdatedAt, and applyTariffCost then re-picks the
        // cost for the current position in both branches.
        if (VarApplication.currentTrack.getStatus() != 0) {
            VarApplication.activeTariff = VarApplication.tariffSource.getByTid(VarApplication.currentTrack.getZoneId());
            if (VarApplication.activeTariff != null) {
                VarApplication.activeTariffCost = VarApplication.tariffCostSource.getTarif(String.valueOf(VarApplication.activeTariff.getUpdatedAt()));
                if (VarApplication.activeTariffCost == null) {
                    VarApplication.postTaximeterDebug("Не удалось загрузить тариф");
                    applyTariffCost("onCreate");
                } else {
                    VarApplication.currentTrack.setTariffObject(VarApplication.activeTariffCost);
                    applyTariffCost("onCreate");
                }
                VarApplication.postTaximeterDebug("Устанавливаем тариф из незавершенной поездки");
            }
        }

        // Overwrites the ids that initMyTariffs split, now with a default of "" instead of "0".
        VarApplication.myTariffIds = VarApplication.settings.getString("my_tariffs_ids", "").split("-");
        VarApplication.myOptionIds = VarApplication.settings.getString("my_options_ids", "").split("-");

        VarApplication.orderDataSource.deleteSent();

        // lastOrder is restored only when a positive order id was saved.
        if (VarApplication.settings.getInt("last_order_id", 0) > 0) {
            VarApplication.lastOrder = VarApplication.orderHistorySource.findObject("last_order", VarApplication.settings.getString("last_order_id", "0"));
        }

        // Replays the persisted queue into queuedOrders through addQueuedOrder.
        List queuedOrders = VarApplication.orderHistorySource.getList("orders_queue");

        for (int i = 0; i < queuedOrders.size(); i++) {
            addQueuedOrder((JsonModel) queuedOrders.get(i));
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");

        VarApplication.phonePrefix = VarApplication.settings.getString("prefix", "+");
        // Stores the SIM operator name. simCountryCode is set to "".
        VarApplication.simOperatorName = telephonyManager.getSimOperatorName();
        VarApplication.simCountryCode = "";

        VarApplication.deviceBrand = Build.BRAND;
        VarApplication.deviceManufacturer = Build.MANUFACTURER;
        VarApplication.deviceModel = Build.MODEL;
        VarApplication.deviceProduct = Build.PRODUCT;
        VarApplication.deviceName = Build.DEVICE;
        VarApplication.deviceDisplay = Build.DISPLAY;
        VarApplication.androidVersion = Build.VERSION.RELEASE;

        try {
            VarApplication.appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            VarApplication.appBuild = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // When the installed version name differs from "main_ver", the new name is stored and
            // "need_update" is reset to 0. If the package lookup fails, the version name becomes
            // "0.00".
            if (!TextUtils.equals(VarApplication.appVersionName, VarApplication.settings.getString("main_ver", ""))) {
                VarApplication.settings.putString("main_ver", VarApplication.appVersionName);
                VarApplication.settings.putInt("need_update", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            VarApplication.appVersionName = "0.00";
            e.printStackTrace();
        }
    }
}
