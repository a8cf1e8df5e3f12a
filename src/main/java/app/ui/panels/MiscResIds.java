package app.ui.panels;

/**
 * Resource ids kept as plain integers. They must match the app's generated resources, since a
 * stale value loads the wrong resource or throws at lookup.
 */
public abstract class MiscResIds {
    public static int resId30 = 2131099696;
    public static int resId41 = 2131099713;
    public static int resId42 = 2131099714;
    public static int resId5A = 2131099738;
    public static int resId5C = 2131099740;
    public static int resId5F = 2131099743;
    public static int resId88 = 2131099784;
    public static int resId89 = 2131099785;
    public static int resId8A = 2131099786;
    public static int resId93 = 2131099795;
    public static int resId9C = 2131099804;
    public static int resId9D = 2131099805;
    public static int resId9E = 2131099806;
    public static int resIdA8 = 2131099816;
    public static int resIdAA = 2131099818;
    public static int resIdAB = 2131099819;
}
