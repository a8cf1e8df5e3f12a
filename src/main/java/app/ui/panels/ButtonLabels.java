/*
 * Holds string resource ids in static fields, grouped under the names of the classes in the
 * section comments. Each field starts as the R.string id of the same name. The fields are not
 * final, so an assignment anywhere changes the id that every later reader gets. Nothing here loads
 * text: a field is only an int until some caller resolves it against the app's resources.
 */
package app.ui.panels;

import elletra.taxidriver.R;

/**
 * String ids: labels, messages and one-argument format strings, plus the build's app name
 * prefix and the API id and key.
 */
public abstract class ButtonLabels {
    // ActivityCameraSelfie
    public static int capture = R.string.capture;
    public static int retake = R.string.retake;

    // ActivityChatDialog
    public static int negativeButton = R.string.negativeButton;
    public static int positiveButton = R.string.positiveButton;

    // ActivityDetect
    public static int notificationTitle = R.string.notificationTitle;
    public static int searchingMessage = R.string.searchingMessage;
    public static int statusDetecting = R.string.statusDetecting;
    public static int statusPingOk = R.string.statusPingOk;
    public static int statusSelectServer = R.string.statusSelectServer;

    // ActivityDialog
    public static int cancelButton = R.string.cancelButton;

    // ActivityMain
    public static int cancelLabel = R.string.cancelLabel;
    public static int connectedText = R.string.connectedText;
    public static int exitLabel = R.string.exitLabel;
    public static int exitPrompt = R.string.exitPrompt;
    public static int gpsOffMessage = R.string.gpsOffMessage;
    public static int offParkingsLabel = R.string.offParkingsLabel;
    public static int offZonesLabel = R.string.offZonesLabel;
    public static int onLabel = R.string.onLabel;
    public static int settingsLabel = R.string.settingsLabel;
    public static int tryConnectText = R.string.tryConnectText;

    // BaseActivity
    public static int gpsOffLabel = R.string.gpsOffLabel;
    public static int gpsOnLabel = R.string.gpsOnLabel;

    // ChatPanel
    public static int recordingHint = R.string.recordingHint;

    // GpsPanel
    public static int gpsStatusMessage = R.string.gpsStatusMessage;

    // NotificationService
    public static int channelName = R.string.channelName;
    public static int distanceFormat = R.string.distanceFormat;
    public static int speedFormat = R.string.speedFormat;

    // OrderButtonsHolder
    public static int parkingsHidden = R.string.parkingsHidden;

    // OrderInfoHolder
    public static int noDataText = R.string.noDataText;

    // TaximeterPanel
    public static int distanceLabel = R.string.distanceLabel;
    public static int speedLabel = R.string.speedLabel;

    // VarApplication
    public static int apiId = R.string.apiId;
    /**
     * Like apiId, this field is a resource id; the key text is whatever the string resource holds,
     * so reading the field alone yields a number, never the key.
     */
    public static int apiKey = R.string.apiKey;
    /**
     * The app name here is also a resource id; the text comes from the string resource when a
     * caller resolves it.
     */
    public static int appName = R.string.appName;
}
