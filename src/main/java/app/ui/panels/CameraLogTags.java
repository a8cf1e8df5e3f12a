/*
 * Holds raw resource ids in static fields, grouped under the class names in the section comments,
 * each starting as the R.raw id of the same name. Nothing here loads or plays audio: a field is
 * only an int passed on to whichever player reads it. The fields are not final, so reassigning one
 * sends every later reader to another sound.
 */
package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Raw sound ids. Nearly all are played through VarApplication's sound queue; autoFocus is the
 * camera's focus sound.
 */
public abstract class CameraLogTags {
    // ActivityCamera
    public static int autoFocus = R.raw.autoFocus;

    // ActivityMain
    public static int soundNoGpsA = R.raw.soundNoGpsA;
    /**
     * The A and B sounds are two separate resources; this class does not choose between them.
     */
    public static int soundNoGpsB = R.raw.soundNoGpsB;
    public static int soundSioTimeout = R.raw.soundSioTimeout;
    public static int soundStart = R.raw.soundStart;

    // CheckPanel
    public static int check = R.raw.check;

    // NotificationService
    public static int balance = R.raw.balance;
    public static int beep = R.raw.beep;
    public static int chatPrivate = R.raw.chatPrivate;
    /**
     * Each Quiet field names its own resource beside the plain one; which of the pair plays is
     * decided by the code that reads them.
     */
    public static int chatPrivateQuiet = R.raw.chatPrivateQuiet;
    public static int chatPublic = R.raw.chatPublic;
    public static int chatPublicQuiet = R.raw.chatPublicQuiet;
    public static int lowBalance = R.raw.lowBalance;
    public static int lowBalanceQuiet = R.raw.lowBalanceQuiet;
    public static int parkStatus3 = R.raw.parkStatus3;
    public static int parkStatus5 = R.raw.parkStatus5;
    public static int penalty = R.raw.penalty;
    public static int penaltyQuiet = R.raw.penaltyQuiet;
    public static int taxoPause = R.raw.taxoPause;
    public static int taxoStart = R.raw.taxoStart;

    // TaximeterPanel
    public static int updateTariff = R.raw.updateTariff;

    // VarApplication
    public static int soundCancelClient = R.raw.soundCancelClient;
    /**
     * The Default fields are separate resources alongside the specific sounds; nothing in this
     * class links a sound to its default.
     */
    public static int soundCancelDefault = R.raw.soundCancelDefault;
    public static int soundCancelDriver = R.raw.soundCancelDriver;
    public static int soundConnect = R.raw.soundConnect;
    public static int soundConnectDefault = R.raw.soundConnectDefault;
    public static int soundDisconnect = R.raw.soundDisconnect;
    public static int soundDisconnectDefault = R.raw.soundDisconnectDefault;
    /**
     * A fallback here is only another id; any rule that uses it when some other sound is missing
     * lives in the reading code.
     */
    public static int soundFallback = R.raw.soundFallback;
    public static int soundFirst = R.raw.soundFirst;
    public static int soundFirstDefault = R.raw.soundFirstDefault;
    public static int soundOnline = R.raw.soundOnline;
    public static int soundOntime = R.raw.soundOntime;
    public static int soundOrder = R.raw.soundOrder;
    public static int soundOrderAccept = R.raw.soundOrderAccept;
    public static int soundOrderArrive = R.raw.soundOrderArrive;
    public static int soundOrderCancel = R.raw.soundOrderCancel;
    public static int soundOrderChange = R.raw.soundOrderChange;
    public static int soundOrderComplete = R.raw.soundOrderComplete;
    public static int soundOrderDefault = R.raw.soundOrderDefault;
    public static int soundOrderFallback = R.raw.soundOrderFallback;
    public static int soundOrderRide = R.raw.soundOrderRide;
    public static int soundRobo = R.raw.soundRobo;
    public static int soundRoboOk = R.raw.soundRoboOk;
    public static int soundSecond = R.raw.soundSecond;
    public static int soundSecondDefault = R.raw.soundSecondDefault;
}
