package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Layout ids: the main screen in both orientations, the custom title bars, dialogs, list rows
 * and the service's floating widget.
 */
public abstract class ResourceIdsTwo {
    // ActivityDetect
    public static int activityDetectLayout = R.layout.activityDetectLayout;
    public static int customTitleLayout = R.layout.customTitleLayout;
    public static int serverItemLayout = R.layout.serverItemLayout;

    // ActivityDialog
    public static int orderDialogLayout = R.layout.orderDialogLayout;

    // ActivityMain
    public static int layoutFakeGpsDialog = R.layout.layoutFakeGpsDialog;
    /**
     * Each orientation has its own layout. Every id looked up from the main screen has to exist in
     * both, or findViewById returns null in one orientation.
     */
    public static int layoutLandscape = R.layout.layoutLandscape;
    public static int layoutMarkerNote = R.layout.layoutMarkerNote;
    public static int layoutPortrait = R.layout.layoutPortrait;
    public static int layoutTitle = R.layout.layoutTitle;

    // CarListPanel
    public static int resCarListItem = R.layout.resCarListItem;

    // NotificationService
    public static int widget = R.layout.widget;
    public static int widgetCheck = R.layout.widgetCheck;
    public static int widgetMenu = R.layout.widgetMenu;

    // TariffPanel
    public static int tariffItem = R.layout.tariffItem;
}
