/*
 * Drives the GPS and connectivity display: a status line and an internet-warning line that callers
 * show and hide, and a slide-in detail panel filled from the static location and satellite fields
 * of NotificationService. The detail TextViews are public, so other code can also write them
 * directly. toggle, hide and isShown follow the same shown-flag pattern as the other panels. The
 * status line can be shown or hidden while the detail panel itself stays closed.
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
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class GpsPanel {
    private View rootView;
    private FrameLayout panelLayout;
    private TextView statusText;
    private TextView internetText;
    /**
     * These six fields are public and filled in by bindViews; they are null until the constructor
     * has run.
     */
    public TextView satellitesText;
    public TextView gpsFixText;
    public TextView accuracyText;
    public TextView coordinatesText;
    public TextView bearingText;
    public TextView altitudeText;

    private boolean shown = false;

    public GpsPanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = root.findViewById(ViewIds.gpsPanel);

        statusText = rootView.findViewById(ViewIds.gpsStatus);
        internetText = rootView.findViewById(ViewIds.internetStatus);

        satellitesText = rootView.findViewById(ViewIds.gpsSatellites);
        gpsFixText = rootView.findViewById(ViewIds.gpsFix);
        accuracyText = rootView.findViewById(ViewIds.gpsAccuracy);
        altitudeText = rootView.findViewById(ViewIds.gpsAltitude);
        bearingText = rootView.findViewById(ViewIds.gpsBearing);
        coordinatesText = rootView.findViewById(ViewIds.gpsCoordinates);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        // Only the detail panel starts GONE; the status and internet lines keep whatever
        // visibility the layout gives them.
        panelLayout.setVisibility(View.GONE);
    }

    public void hideStatus() {
        statusText.setVisibility(View.GONE);
    }

    public void showStatus() {
        // The text comes from ButtonLabels.gpsStatusMessage and replaces any interval message
        // already showing.
        statusText.setText(ButtonLabels.gpsStatusMessage);
        statusText.setVisibility(View.VISIBLE);
    }

    public void hide(boolean animated) {
        shown = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
            panelLayout.startAnimation(anim);
        }
        panelLayout.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return shown;
    }

    public void showNoInternet(int seconds, boolean stopped) {

        // 0 seconds shows the warning with no duration. Otherwise the elapsed interval is
        // appended, and stopped switches the icon from ⚠ to ❌.
        if(seconds == 0) {
            internetText.setText("НЕТ СОЕДИНЕНИЯ ⚠\uFE0F");
        }else{
            if(stopped) internetText.setText("НЕТ СОЕДИНЕНИЯ ❌ "+ Formats.formatInterval(seconds));
            else internetText.setText("НЕТ СОЕДИНЕНИЯ ⚠\uFE0F "+Formats.formatInterval(seconds));
        }
        internetText.setVisibility(View.VISIBLE);
    }

    public void showGpsUnknown() {
        statusText.setText("GPS координаты не определены");
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showNoInternet, this always appends the interval, even when seconds is 0.
     */
    public void showNoGpsSignal(int seconds, boolean stopped) {
        // stopped only switches the icon between the satellite and the warning sign; the interval
        // text is the same in both cases.
        if(stopped) statusText.setText("Нет сигнала GPS 🛰 " + Formats.formatInterval(seconds));
        else statusText.setText("Нет сигнала GPS ⚠\uFE0F " + Formats.formatInterval(seconds));
        statusText.setVisibility(View.VISIBLE);
    }

    public void toggle() {
        if (shown) hide(false);
        else {
            // Opening calls resetViews before setting shown; closing through toggle skips the
            // animation.
            ActivityMain.resetViews();
            shown = true;
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    public void hideInternet() {
        internetText.setVisibility(View.GONE);
    }

    public void updateGpsInfo() {

        // Shows the visible satellite count over the used count; for example 9 and 6 give "9 / 6
        // FIX".
        satellitesText.setText( NotificationService.satelliteCount + " / " + NotificationService.satellitesUsed + " FIX");
        // currentLocation is read with no null check, so it must be set before this is called.
        // Accuracy is rounded to whole metres, so 12.6 shows as "13 м".
        accuracyText.setText(Math.round(NotificationService.currentLocation.getAccuracy()) + " м");
        coordinatesText.setText(Formats.coordinateFormat.format(NotificationService.currentLocation.getLatitude()) + " / " + Formats.coordinateFormat.format(NotificationService.currentLocation.getLongitude()));
        // Bearing and altitude are rounded to whole numbers with no unit appended.
        bearingText.setText(String.valueOf(Math.round(NotificationService.currentLocation.getBearing())));
        altitudeText.setText(String.valueOf(Math.round(NotificationService.currentLocation.getAltitude())));

        // This runs only while the status line is visible, which means a warning is on screen: it
        // writes the fix coordinates, hides the line and sets the fix label. Later updates skip it
        // until the line is shown again.
        if (statusText.getVisibility() == View.VISIBLE) {
            statusText.setText("GPS FIX " + Formats.coordinateFormat.format(NotificationService.currentLocation.getLatitude()) + ", " + Formats.coordinateFormat.format(NotificationService.currentLocation.getLongitude()));
            statusText.setVisibility(View.GONE);
            gpsFixText.setText("GPS FIX");
        }
    }

}
