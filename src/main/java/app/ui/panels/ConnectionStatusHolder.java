/*
 * Drives a full-width status panel that starts hidden and slides in or out over the main screen.
 * Binding looks up every link and value view, wires the three debug links to panels held as static
 * fields on ActivityMain, and sets the connection text once. toggle and hideAnimated keep the
 * opened flag in step with the panel's visibility. refreshValues rewrites every text from
 * VarApplication's static fields each time it is called, and the debug links are shown or hidden
 * again on every opening from the debug_screen setting.
 */
package app.ui.panels;

import resources.ViewIds;
import ui.base.Formats;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

    public class ConnectionStatusHolder {

    private View rootView;
    private FrameLayout container;
    public TextView eventsLink;
    public TextView dumpLink;
    public TextView resetLink;
    public TextView connectionStatusText;
    public TextView serverNameText;
    public TextView driverNameText;
    public TextView ordersCountText;
    public TextView balanceText;
    public TextView tripsText;
    public TextView rateText;
    public TextView speedText;
    /**
     * Set by toggle and cleared by every hide, animated or not; isOpen reports only this flag.
     */
    private boolean opened = false;

/**
 * Construct and bind all status screen links and value displays.
 */
public ConnectionStatusHolder(View rootView) {
        bindViews(rootView);
        }

/**
 * Bind all status screen links and value displays.
 */
private void bindViews(View root) {
        // rootView is stored first because most lookups below go through it, while the container
        // is found through the root parameter, which is the same view.
        this.rootView = root;

// Container
        container = (FrameLayout) root.findViewById(ViewIds.statusPanel);

// Link bar
        eventsLink = (TextView) rootView.findViewById(ViewIds.statusEventsLink);
        dumpLink = (TextView) rootView.findViewById(ViewIds.statusDumpLink);
        resetLink = (TextView) rootView.findViewById(ViewIds.statusResetLink);

// Status values
        connectionStatusText = (TextView) rootView.findViewById(ViewIds.statusConnection);
        serverNameText = (TextView) rootView.findViewById(ViewIds.statusServerName);
        driverNameText = (TextView) rootView.findViewById(ViewIds.statusDriverName);
        ordersCountText = (TextView) rootView.findViewById(ViewIds.statusOrdersCount);
        balanceText = (TextView) rootView.findViewById(ViewIds.statusBalance);
        tripsText = (TextView) rootView.findViewById(ViewIds.statusTrips);
        rateText = (TextView) rootView.findViewById(ViewIds.statusRate);
        speedText = (TextView) rootView.findViewById(ViewIds.statusSpeed);

// Event handlers
        dumpLink.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        ActivityMain.debugPanel.show();
        }
        });
        resetLink.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        ActivityMain.debugCountsPanel.toggle();
        }
        });
        eventsLink.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        ActivityMain.debugLogPanel.toggle();
        }
        });

// Set connection status
        if (VarApplication.socketConnected == 0) {
        connectionStatusText.setText("Отключен");
        } else {
        connectionStatusText.setText("Подключен");
        }

        // Set width from screen metrics
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // When no screen_x has been stored, the width falls back to 0.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(params);
        // The panel starts hidden, and toggle is what makes it visible.
        container.setVisibility(View.GONE);
        }

/** Hide the status screen with animation */
public void onHeaderClick() {
        hideAnimated(true);
        }

/**
 * Hide the status screen.
 */
public void hideAnimated(boolean animate) {
        // opened is cleared before the animation check, so isOpen reports closed even when the
        // hide is not animated.
        opened = false;
        if (animate) {
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
        container.startAnimation(anim);
        }
        container.setVisibility(View.GONE);
        }

/** Whether status screen is open */
public boolean isOpen() {
        return opened;
        }

/** Open/close */
public void toggle() {
        // A call while open closes the panel without animation and skips the rest, so the same
        // method both opens and closes.
        if (opened) {
        hideAnimated(false);
        return;
        }
        ActivityMain.resetViews();
        // opened is set only after resetViews returns, so it reads true once the panel is shown,
        // even if that call hides this panel.
        opened = true;

// Show/hide debug links based on debug_screen setting
        if (VarApplication.settings.getInt("debug_screen", 0) > 0) {
        dumpLink.setVisibility(View.VISIBLE);
        resetLink.setVisibility(View.VISIBLE);
        eventsLink.setVisibility(View.VISIBLE);
        } else {
        dumpLink.setVisibility(View.GONE);
        resetLink.setVisibility(View.GONE);
        eventsLink.setVisibility(View.GONE);
        }

        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
        // The container is made visible before the show animation is started on it.
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);
        }

// ─── REFRESH VALUES FROM VARAPPLICATION ────────────────────────

/** Refresh all status screen values from VarApplication fields */
public void refreshValues() {
        if (VarApplication.socketConnected == 0) {
        connectionStatusText.setText("Отключен");
        } else {
        connectionStatusText.setText("Подключен");
        }

        // These two values go through Formats.formatValue, while the five below are printed with
        // String.valueOf. Each view gets exactly the static field named in its own line.
        serverNameText.setText(Formats.formatValue(VarApplication.lastGpsCount));
        driverNameText.setText(Formats.formatValue(VarApplication.pendingRobotCount));
        ordersCountText.setText(String.valueOf(VarApplication.noClientCounter));
        balanceText.setText(String.valueOf(VarApplication.arriveCounter));
        tripsText.setText(String.valueOf(VarApplication.gpsStatus));
        rateText.setText(String.valueOf(VarApplication.tariffSwitchCount));
        speedText.setText(String.valueOf(VarApplication.robotCounter));
        }
        }
