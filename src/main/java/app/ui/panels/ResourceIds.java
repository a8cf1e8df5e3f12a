/*
 * Holds integer resource identifiers as public static fields. The class is abstract and has no
 * methods, so it cannot be instantiated directly and is used only for its static fields. The first
 * block assigns integer literals, and the later named fields take their values from R.drawable.
 * None of the fields is final, so any caller can reassign one and every later reader sees the
 * change. For the same reason none is a compile-time constant, so none can be used as a case label
 * in a switch.
 */
package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Идентификаторы ресурсов
 */
public abstract class ResourceIds {
    /**
     * These are plain literals and are not read from R.drawable like the named fields below. A
     * value here therefore stays as written, and it has to be kept in step with whatever it is
     * compared against by hand. Within this run the values climb by one per field, from 2131230978
     * to 2131231003 at the end of the run.
     */
    public static int id7f080102 = 2131230978;
    public static int id7f080103 = 2131230979;
    public static int id7f080104 = 2131230980;
    public static int id7f080105 = 2131230981;
    public static int id7f080106 = 2131230982;
    public static int id7f080107 = 2131230983;
    public static int id7f080108 = 2131230984;
    public static int id7f080109 = 2131230985;
    public static int id7f08010a = 2131230986;
    public static int id7f08010b = 2131230987;
    public static int id7f08010c = 2131230988;
    public static int id7f08010d = 2131230989;
    public static int id7f08010e = 2131230990;
    public static int id7f08010f = 2131230991;
    public static int id7f080110 = 2131230992;
    public static int id7f080111 = 2131230993;
    public static int id7f080112 = 2131230994;
    public static int id7f080113 = 2131230995;
    public static int id7f080114 = 2131230996;
    public static int id7f080115 = 2131230997;
    public static int id7f080116 = 2131230998;
    public static int id7f080117 = 2131230999;
    public static int id7f080118 = 2131231000;
    public static int id7f080119 = 2131231001;
    public static int id7f08011a = 2131231002;
    public static int id7f08011b = 2131231003;
    /**
     * The values drop back here to 2131230726, below the run above, so the fields are not sorted
     * by value. Nothing in the class depends on their order.
     */
    public static int id7f080006 = 2131230726;
    public static int id7f080007 = 2131230727;
    public static int id7f08006b = 2131230827;
    public static int id7f08006e = 2131230830;
    public static int id7f080076 = 2131230838;
    public static int id7f08008f = 2131230863;
    public static int id7f080092 = 2131230866;
    public static int id7f080095 = 2131230869;
    public static int id7f080096 = 2131230870;
    public static int id7f080097 = 2131230871;
    public static int id7f080098 = 2131230872;
    public static int id7f08009c = 2131230876;
    public static int id7f0800a1 = 2131230881;
    public static int id7f0800a5 = 2131230885;
    public static int id7f0800a8 = 2131230888;
    public static int id7f0800b1 = 2131230897;
    public static int id7f0800b2 = 2131230898;
    public static int id7f0800b4 = 2131230900;
    public static int id7f0800b5 = 2131230901;
    public static int id7f0800da = 2131230938;
    public static int id7f0800f1 = 2131230961;
    public static int id7f0800f2 = 2131230962;
    public static int id7f0800f8 = 2131230968;
    public static int id7f0800f9 = 2131230969;
    public static int id7f080100 = 2131230976;
    public static int id7f080101 = 2131230977;
    public static int id7f080136 = 2131231030;
    /**
     * The values alternate between two ranges here: 2131231212 sits between 2131231030 and
     * 2131231031. This again shows that field order carries no meaning.
     */
    public static int id7f0801ec = 2131231212;
    public static int id7f080137 = 2131231031;
    public static int id7f0801ef = 2131231215;
    public static int id7f080138 = 2131231032;
    public static int id7f0801f3 = 2131231219;
    public static int id7f080139 = 2131231033;
    public static int id7f08013a = 2131231034;
    public static int id7f08013b = 2131231035;
    public static int id7f08013c = 2131231036;
    public static int id7f08013d = 2131231037;
    public static int id7f08013e = 2131231038;
    public static int id7f08013f = 2131231039;
    public static int id7f080140 = 2131231040;
    public static int id7f080141 = 2131231041;
    public static int id7f080142 = 2131231042;
    public static int id7f080143 = 2131231043;
    public static int id7f080144 = 2131231044;
    public static int id7f080145 = 2131231045;
    public static int id7f080149 = 2131231049;
    public static int id7f08014a = 2131231050;
    public static int id7f08014b = 2131231051;
    public static int id7f08014c = 2131231052;
    public static int id7f08014d = 2131231053;
    public static int id7f08014e = 2131231054;
    public static int id7f080159 = 2131231065;
    public static int id7f08015a = 2131231066;
    public static int id7f08015b = 2131231067;
    public static int id7f08015c = 2131231068;
    /**
     * This run starts right after 2131231003, the last value of the first run, and fills
     * 2131231004 through 2131231029 one per field. Together with the fields just above it, that
     * closes the range up to 2131231045 without gaps.
     */
    public static int id7f08011c = 2131231004;
    public static int id7f08011d = 2131231005;
    public static int id7f08011e = 2131231006;
    public static int id7f08011f = 2131231007;
    public static int id7f080120 = 2131231008;
    public static int id7f080121 = 2131231009;
    public static int id7f080122 = 2131231010;
    public static int id7f080123 = 2131231011;
    public static int id7f080124 = 2131231012;
    public static int id7f080125 = 2131231013;
    public static int id7f080126 = 2131231014;
    public static int id7f080127 = 2131231015;
    public static int id7f080128 = 2131231016;
    public static int id7f080129 = 2131231017;
    public static int id7f08012a = 2131231018;
    public static int id7f08012b = 2131231019;
    public static int id7f08012c = 2131231020;
    public static int id7f08012d = 2131231021;
    public static int id7f08012e = 2131231022;
    public static int id7f08012f = 2131231023;
    public static int id7f080130 = 2131231024;
    public static int id7f080131 = 2131231025;
    public static int id7f080132 = 2131231026;
    public static int id7f080133 = 2131231027;
    public static int id7f080134 = 2131231028;
    public static int id7f080135 = 2131231029;
    /**
     * Unlike the runs above, the values from here on skip numbers, for example 2131231086 followed
     * by 2131231106. The gaps carry no meaning inside this class.
     */
    public static int id7f080168 = 2131231080;
    public static int id7f080169 = 2131231081;
    public static int id7f08016a = 2131231082;
    public static int id7f08016b = 2131231083;
    public static int id7f08016c = 2131231084;
    public static int id7f08016d = 2131231085;
    public static int id7f08016e = 2131231086;
    public static int id7f080182 = 2131231106;
    public static int id7f08018e = 2131231118;
    public static int id7f08019c = 2131231132;
    public static int id7f08019d = 2131231133;
    public static int id7f0801a5 = 2131231141;
    public static int id7f0801a6 = 2131231142;
    public static int id7f0801a7 = 2131231143;
    public static int id7f0801ad = 2131231149;
    public static int id7f0801ae = 2131231150;
    public static int id7f0801af = 2131231151;
    public static int id7f0801b0 = 2131231152;
    public static int id7f0801b1 = 2131231153;
    public static int id7f0801b2 = 2131231154;
    public static int id7f0801b4 = 2131231156;
    public static int id7f0801b7 = 2131231159;
    public static int id7f0801c2 = 2131231170;
    public static int id7f0801c6 = 2131231174;
    public static int id7f0801da = 2131231194;
    /**
     * This is the last literal field. The named fields below are initialised in textual order
     * after every literal above.
     */
    public static int id7f0801db = 2131231195;

    /**
     * Named drawable ids read by the code. Unlike the fields above, they follow the generated R.
     */
    // ActivityCamera
    public static int captureIcon = R.drawable.captureIcon;

    // ActivityMain
    public static int iconDay = R.drawable.iconDay;
    /**
     * Every named field is assigned when the class is initialised, so the first access to any
     * member of ResourceIds evaluates all of these R.drawable references together with the
     * literals. The lookup runs once per class load and is not repeated later.
     */
    public static int iconNight = R.drawable.iconNight;
    public static int iconOffline = R.drawable.iconOffline;
    public static int iconOnline = R.drawable.iconOnline;
    public static int iconStatusIdle = R.drawable.iconStatusIdle;
    public static int iconStatusOrders = R.drawable.iconStatusOrders;
    public static int iconStatusRoute = R.drawable.iconStatusRoute;
    public static int mapIconCar = R.drawable.mapIconCar;
    public static int mapIconClient = R.drawable.mapIconClient;
    public static int mapIconOrder = R.drawable.mapIconOrder;
    public static int mapIconPoint = R.drawable.mapIconPoint;

    // BaseActivity
    public static int icConnectionOff = R.drawable.icConnectionOff;
    /**
     * Like all named fields, these are ordinary mutable statics. Code that assigns a different
     * drawable to one of them changes what every later reader gets, for the rest of the process.
     */
    public static int icConnectionOn = R.drawable.icConnectionOn;
    public static int icGpsFix = R.drawable.icGpsFix;
    public static int icGpsOff = R.drawable.icGpsOff;
    public static int icGpsSearch = R.drawable.icGpsSearch;
    public static int icStatusActive = R.drawable.icStatusActive;
    public static int icStatusIdle = R.drawable.icStatusIdle;
    public static int icStatusWaiting = R.drawable.icStatusWaiting;

    // BaseInfo
    public static int baseInfoKind = R.drawable.baseInfoKind;

    // ExtrasPanel
    public static int resourceRowBackground = R.drawable.resourceRowBackground;

    // MapHolder
    public static int carIconAlt = R.drawable.carIconAlt;
    /**
     * The marker fields use word suffixes from first to fourth plus a finish and a default. No
     * code here maps a number onto one of them.
     */
    public static int carIconDefault = R.drawable.carIconDefault;
    public static int carIconFree = R.drawable.carIconFree;
    public static int carIconOwn = R.drawable.carIconOwn;
    public static int markerDefault = R.drawable.markerDefault;
    public static int markerFinish = R.drawable.markerFinish;
    public static int markerFirst = R.drawable.markerFirst;
    public static int markerFourth = R.drawable.markerFourth;
    public static int markerSecond = R.drawable.markerSecond;
    public static int markerThird = R.drawable.markerThird;
    public static int navigationActive = R.drawable.navigationActive;
    public static int navigationIdle = R.drawable.navigationIdle;
    public static int navigationWithOrders = R.drawable.navigationWithOrders;

    // NotificationService
    public static int notificationIcon = R.drawable.notificationIcon;

    // TariffInfo
    public static int vehicleClass1 = R.drawable.vehicleClass1;
    /**
     * The numbered series runs from 1 to 8 and has a separate default entry. Nothing in this class
     * maps an index to a field or checks that an index lies between 1 and 8.
     */
    public static int vehicleClass2 = R.drawable.vehicleClass2;
    public static int vehicleClass3 = R.drawable.vehicleClass3;
    public static int vehicleClass4 = R.drawable.vehicleClass4;
    public static int vehicleClass5 = R.drawable.vehicleClass5;
    public static int vehicleClass6 = R.drawable.vehicleClass6;
    public static int vehicleClass7 = R.drawable.vehicleClass7;
    public static int vehicleClass8 = R.drawable.vehicleClass8;
    public static int vehicleClassDefault = R.drawable.vehicleClassDefault;

    // VarApplication
    public static int logoEconomK = R.drawable.logoEconomK;
    public static int logoEconomL = R.drawable.logoEconomL;
    public static int logoKz = R.drawable.logoKz;
    public static int logoMaxim = R.drawable.logoMaxim;
    public static int logoSts = R.drawable.logoSts;
    public static int logoSvoe = R.drawable.logoSvoe;
    /**
     * Each named field is read from R.drawable once, when the class is first initialised.
     */
    public static int logoTaxipr = R.drawable.logoTaxipr;
}
