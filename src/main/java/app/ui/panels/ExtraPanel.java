/*
 * Shows and hides one frame layout from the given root view, keeping a boolean so that show() acts
 * as a toggle. The panel starts hidden. show() opens it with an animation unless the socket or
 * park status blocks it, and a later show() hides it at once without animation. hidePanel() can
 * also be called directly, with or without the hide animation.
 */
package app.ui.panels;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

public class ExtraPanel {

    private View rootView;
    private FrameLayout panelLayout;

    // === СОСТОЯНИЕ ПАНЕЛИ ===
    private boolean visible = false;
    public ExtraPanel(View root) {
        initViews(root);
    }

    private void initViews(View root) {
        rootView = root;
        panelLayout = rootView.findViewById(ResourceIdsOne.extraPanel);
        // Hidden from the start so the view matches the initial false flag.
        panelLayout.setVisibility(GONE);
    }

    // === МЕТОДЫ УПРАВЛЕНИЯ ===

    public void hideAnimated() {
        hidePanel(true);
    }

    public void hidePanel(boolean animated) {
        // The flag is cleared before the animation so isVisible() reports false immediately.
        visible = false;
        if (animated) {
            Animation hideAnimation = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            panelLayout.startAnimation(hideAnimation);
        }
        panelLayout.setVisibility(GONE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        if (visible) {
            hidePanel(false);
            return;
        }

        // When blocked, the panel stays hidden and visible stays false. The call on carListPanel
        // only reads its state and changes nothing.
        if (VarApplication.socketConnected == 0  || VarApplication.parkStatus==3||VarApplication.parkStatus==4||VarApplication.parkStatus==0||VarApplication.parkStatus==7) {
            ActivityMain.carListPanel.isVisible();
            return;
        }

        visible = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        panelLayout.setVisibility(VISIBLE);
        panelLayout.startAnimation(animation);
    }
}
