package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Style ids: the main screen's theme and the dialog themes.
 */
public abstract class ThemeIds {
    // ActivityChatDialog
    public static int dialogTheme = R.style.dialogTheme;

    // ActivityMain
    public static int mainTheme = R.style.mainTheme;

    // OrderCardView
    public static int alertDialogTheme = R.style.alertDialogTheme;
}
