/*
 * Holds layout resource ids as public static int fields for the rest of the program to read. The
 * first two blocks are hex literals, and each field is named after its own value. The last block
 * copies ids from the generated R.layout class and groups them under the name of the class that
 * reads them. Because the class is abstract and has only static members, callers use it as a
 * shared table and never create an instance. Every value is set once during class initialization,
 * in textual order.
 */
package resources;

import elletra.taxidriver.R;

/**
 * Declared abstract so that it cannot be instantiated with new; it declares no instance state, so
 * a subclass would gain nothing beyond these statics.
 */
public abstract class LayoutRes {
    /**
     * No field here is final, so none is a compile-time constant. None can be used as a switch
     * case label, each read loads the current static value, and an assignment made anywhere
     * changes what every later reader sees.
     */
    public static int layout7f0c0079     = 0x7f0c0079;
    public static int layout7f0c007a     = 0x7f0c007a;
    public static int layout7f0c007d     = 0x7f0c007d;
    public static int layout7f0c0084     = 0x7f0c0084;
    public static int layout7f0c0085     = 0x7f0c0085;
    public static int layout7f0c0088     = 0x7f0c0088;
    public static int layout7f0c0089     = 0x7f0c0089;
    public static int layout7f0c008a     = 0x7f0c008a;
    public static int layout7f0c008b     = 0x7f0c008b;
    public static int layout7f0c008c     = 0x7f0c008c;

    /**
     * This second literal block continues with smaller values, and the file does not keep numeric
     * order. Look a value up by its literal, and keep each field's name equal to its literal when
     * editing, because the name is the only thing that tells these fields apart.
     */
    public static int layout7f0c001e   = 0x7f0c001e;
    public static int layout7f0c001f   = 0x7f0c001f;
    public static int layout7f0c0021   = 0x7f0c0021;
    public static int layout7f0c0031   = 0x7f0c0031;
    public static int layout7f0c0032   = 0x7f0c0032;
    public static int layout7f0c0034   = 0x7f0c0034;
    public static int layout7f0c0035   = 0x7f0c0035;
    public static int layout7f0c0036   = 0x7f0c0036;
    public static int layout7f0c0043   = 0x7f0c0043;
    public static int layout7f0c004b   = 0x7f0c004b;
    public static int layout7f0c005a   = 0x7f0c005a;
    public static int layout7f0c005b   = 0x7f0c005b;
    public static int layout7f0c005d   = 0x7f0c005d;
    public static int layout7f0c005e   = 0x7f0c005e;
    public static int layout7f0c005f   = 0x7f0c005f;
    public static int layout7f0c0063   = 0x7f0c0063;
    public static int layout7f0c0064   = 0x7f0c0064;
    public static int layout7f0c006d   = 0x7f0c006d;
    public static int layout7f0c006f   = 0x7f0c006f;
    public static int layout7f0c0070   = 0x7f0c0070;
    public static int layout7f0c0071   = 0x7f0c0071;
    public static int layout7f0c0072   = 0x7f0c0072;
    public static int layout7f0c0074   = 0x7f0c0074;
    public static int layout7f0c0075   = 0x7f0c0075;
    public static int layout7f0c0076   = 0x7f0c0076;
    public static int layout7f0c0077   = 0x7f0c0077;

    /**
     * Named layout ids read by the code. Unlike the fields above, they follow the generated R.
     */
    // ActivityCamera
    public static int activityCamera = R.layout.activityCamera;
    /**
     * Each R.layout reference is checked by the compiler, so removing a layout from the resources
     * without removing its field here stops the build.
     */
    public static int cameraTitle = R.layout.cameraTitle;

    // ChatAdapter
    public static int resChatAudio = R.layout.resChatAudio;
    /**
     * The six chat row layouts are separate fields, so code that picks a layout per message kind
     * must map each kind to one of these fields itself.
     */
    public static int resChatDebug = R.layout.resChatDebug;
    public static int resChatGeo = R.layout.resChatGeo;
    public static int resChatImage = R.layout.resChatImage;
    public static int resChatOrder = R.layout.resChatOrder;
    public static int resChatText = R.layout.resChatText;

    // ChatPanel
    public static int listItemLayout = R.layout.listItemLayout;

    // CityListAdapter
    public static int resClientItem = R.layout.resClientItem;

    // Flipmeter
    public static int flipmeter = R.layout.flipmeter;

    // FlipmeterSpinner
    public static int flipmeterSpinner = R.layout.flipmeterSpinner;

    // TripStatsAdapter
    public static int resTripStats = R.layout.resTripStats;

    // GroupListAdapter
    public static int resChatGroup = R.layout.resChatGroup;

    // IconListAdapter
    public static int resIconItem = R.layout.resIconItem;

    // OrderCardAdapter
    public static int resOrderCard = R.layout.resOrderCard;

    // OrderButtonsHolder
    public static int cancelDialog = R.layout.cancelDialog;

    // OrdersListPanel
    public static int orderListItem = R.layout.orderListItem;

    // ParkListAdapter
    public static int resRouteItem = R.layout.resRouteItem;

    // StatsPanel
    public static int statisticsListItem = R.layout.statisticsListItem;
}
