package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Colour ids of list rows, the status panel, the radius button and the check texts.
 */
public abstract class ColorIds {
    // CheckPanel
    public static int estimateColor = R.color.estimateColor;
    /**
     * These fields are static but not final, so any code can reassign an id, and every later
     * reader sees the last value stored.
     */
    public static int noOrderColor = R.color.noOrderColor;
    public static int taximeterColor = R.color.taximeterColor;

    // CityListAdapter
    public static int colorNormalBackground = R.color.colorNormalBackground;
    public static int colorNormalText = R.color.colorNormalText;
    public static int colorSelectedBackground = R.color.colorSelectedBackground;
    public static int colorSelectedText = R.color.colorSelectedText;

    // OrderButtonsHolder
    public static int radiusOff = R.color.radiusOff;
    public static int radiusOn = R.color.radiusOn;

    // StatusPanel
    public static int statusBackgroundAlternate = R.color.statusBackgroundAlternate;
    public static int statusBackgroundDefault = R.color.statusBackgroundDefault;
}
