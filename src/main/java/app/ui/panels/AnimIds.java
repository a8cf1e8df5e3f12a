package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Animation resource ids as integers. Only animHide and animShow are used by these panels.
 */
public abstract class AnimIds {
    public static int animId13 = 2130771987;
    public static int animId15 = 2130771989;
    public static int animId16 = 2130771990;
    public static int animId18 = 2130771992;
    public static int animHide = R.anim.hide;
    public static int animId1B = 2130771995;
    public static int animShow = R.anim.show;

    /**
     * Further animations. animHide and animShow above keep their values through the stable-ids file.
     */
    // LoginHolder
    public static int animStep = R.anim.animStep;

    // NotificationService
    public static int checkAppear = R.anim.checkAppear;

    // TariffPanel
    public static int animOpen = R.anim.animOpen;
}
