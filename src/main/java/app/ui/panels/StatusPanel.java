/*
 * Shows a banner with a title, a subtitle and a background picked by an int type code. setStatus
 * fills the banner and shows it if it is hidden. Unlike the other panels, it never calls
 * ActivityMain.resetViews, and close hides it without animation. show works as a toggle on the
 * shown flag, so callers use setStatus to show a message.
 */
package app.ui.panels;

import resources.ViewIds;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;

public class StatusPanel {
    private View rootView;
    private FrameLayout panelLayout;
    private LinearLayout backgroundLayout;
    private TextView titleText;
    private TextView subText;
    private boolean shown = false;

    public StatusPanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = root.findViewById(ViewIds.statusBanner);
        backgroundLayout = rootView.findViewById(ViewIds.statusLayout);
        titleText = rootView.findViewById(ViewIds.statusTitle);
        subText = rootView.findViewById(ViewIds.statusSubtitle);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        panelLayout.setVisibility(View.GONE);
    }

    public void close() {
        // close goes straight to a hide with no animation, unlike the other panels' close methods.
        hide(false);
    }

    public void hide(boolean animated) {
        shown = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
            panelLayout.startAnimation(anim);
        }
        panelLayout.setVisibility(View.GONE);
    }

    /**
     * When the banner is already shown, this hides it without animation instead of showing it.
     */
    public void show() {
        if (shown) hide(false);
        else {
            shown = true;
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    public void setStatus(String title, String subTitle, int type) {
        titleText.setText(title);
        subText.setText(subTitle);
        // Type 1 picks the alternate background; 0 and any other value use the default, so a type
        // of 5 looks the same as 0.
        switch (type) {
            case 0:
                backgroundLayout.setBackgroundResource(ColorIds.statusBackgroundDefault);
                break;
            case 1:
                backgroundLayout.setBackgroundResource(ColorIds.statusBackgroundAlternate);
                break;
            default:
                backgroundLayout.setBackgroundResource(ColorIds.statusBackgroundDefault);
                break;
        }
        // show() toggles, so it runs only while the banner is hidden: a second message replaces
        // the text of the one shown.
        if (!shown) show();
    }

}
