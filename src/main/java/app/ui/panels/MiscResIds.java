/*
 * Holds resource ids as public static int fields for other classes to read. One block holds fixed
 * numeric values; the other holds colour and animation ids taken from R.
 */
package app.ui.panels;

import elletra.taxidriver.R;

public abstract class MiscResIds {
    /**
     * None of these fields is final, so an assignment anywhere else changes the id that every
     * reader sees.
     */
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

    /**
     * Named colour ids read by the code (and the show/hide animations as two panels read them).
     * Unlike the fields above, they follow the generated R.
     */
    // ActivityMain
    public static int colorCheck = R.color.colorCheck;
    public static int colorFail = R.color.colorFail;
    public static int colorWait = R.color.colorWait;
    public static int colorWaitOffice = R.color.colorWaitOffice;
    public static int colorWaitPhoto = R.color.colorWaitPhoto;

    // CheckPanel
    public static int animHide = R.anim.hide;
    /**
     * Holds the same R.anim.show id as AnimIds.animShow, just as animHide above matches
     * AnimIds.animHide.
     */
    public static int animShow = R.anim.show;

    // MapHolder
    public static int beforeRouteColor = R.color.beforeRouteColor;
    public static int lastPointsColor = R.color.lastPointsColor;
    public static int lastTrackColor = R.color.lastTrackColor;
    public static int routeColor = R.color.routeColor;

    // NotificationService
    public static int dragActive = R.color.dragActive;
    public static int dragInactive = R.color.dragInactive;
}
