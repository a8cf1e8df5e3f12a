/*
 * Shows two sets of trip figures, one from VarApplication.currentTrack and one from
 * VarApplication.summaryTrack, in a panel as wide as the stored screen width. bindViews looks up
 * every text view once. refreshValues rewrites them all from the two tracks on each call, putting
 * "OFF" and "-" in place of values whose track is null. show opens the panel or, if it is already
 * open, hides it. Money amounts go through Formats.moneyFormat followed by the currency setting,
 * and times go through Formats.formatTime.
 */
package app.ui.panels;

import ui.base.Formats;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

public class StatsPanel2 {
    private boolean visible = false;
    private View rootView;
    private FrameLayout panelLayout;
    private LinearLayout statsLayout;
    /**
     * These labels are public, so code outside the class can set them directly; refreshValues
     * overwrites them on its next call.
     */
    public TextView currentStatusText;
    public TextView currentTariffText;
    public TextView currentOrderText;
    public TextView currentDistanceText;
    public TextView currentRideTimeText;
    public TextView currentPickupText;
    public TextView summaryStatusText;
    public TextView summaryCostText;
    public TextView summaryBaseFareText;
    public TextView summaryDistanceText;
    public TextView summaryRideTimeText;
    public TextView summaryPickupText;
    public TextView orderNumberText;
    public TextView cityIdText;

    public StatsPanel2(View view) {
        bindViews(view);
    }

    /**
     * An id that findViewById cannot find leaves its field null, and the first setText on that
     * field in refreshValues then throws.
     */
    private void bindViews(View root) {
        this.rootView = root;
        this.panelLayout = (FrameLayout) root.findViewById(ResourceIdsOne.idStatsFrame);
        this.statsLayout = (LinearLayout) this.rootView.findViewById(ResourceIdsOne.idStatsLayout);
        this.currentStatusText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentStatus);
        this.currentTariffText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentTariff);
        this.currentOrderText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentOrderText);
        this.currentDistanceText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentDistance);
        this.currentRideTimeText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentRideTime);
        this.currentPickupText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCurrentPickup);

        this.summaryStatusText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryStatus);
        this.summaryCostText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryCost);
        this.summaryBaseFareText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryBaseFare);
        this.summaryDistanceText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryDistance);
        this.summaryRideTimeText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryRideTime);
        this.summaryPickupText = (TextView) this.rootView.findViewById(ResourceIdsOne.idSummaryPickup);
        this.orderNumberText = (TextView) this.rootView.findViewById(ResourceIdsOne.idOrderNumberText);
        this.cityIdText = (TextView) this.rootView.findViewById(ResourceIdsOne.idCityIdText);
        ViewGroup.LayoutParams params = this.panelLayout.getLayoutParams();
        // The width is the stored screen_x setting, or 0 if it was never stored.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.panelLayout.setLayoutParams(params);
        this.panelLayout.setVisibility(View.GONE);
    }

    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.panelLayout.startAnimation(anim);
        }
        this.panelLayout.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Works as a toggle: when the panel is already open, it hides without animation and returns.
     */
    public void show() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.panelLayout.setVisibility(View.VISIBLE);
        this.panelLayout.startAnimation(anim);
    }

    public void refreshValues() {
        // Read once per refresh. When no currency is stored, each amount ends with a bare space.
        String currency = VarApplication.settings.getString("currency", "");
        if (VarApplication.currentTrack != null) {
            this.currentStatusText.setText(VarApplication.currentTrack.getStatusLabel());
            // The tariff label needs both objects. For example, tariff name "City" and price 120
            // give "City 120"; the price is joined as is, without moneyFormat.
            if (VarApplication.activeTariffCost != null && VarApplication.activeTariff != null) {
                this.currentTariffText.setText(VarApplication.activeTariff.getTariffName() + " " + VarApplication.activeTariffCost.getPrice());
            } else {
                this.currentTariffText.setText("-");
            }
            // orderNumberText repeats the order number shown in currentOrderText.
            this.currentOrderText.setText(VarApplication.currentTrack.getOrderNumber() + "");
            // The row reads "<distance> км <arrival time> / <parking fee> <currency>".
            this.currentDistanceText.setText(
                    Formats.distanceFormat.format(VarApplication.currentTrack.getDistance()) + " км " + Formats.formatTime(VarApplication.currentTrack.getArrivedAt()) + " / " + Formats.moneyFormat.format(
                            VarApplication.currentTrack.getParkingFee()) + " " + currency);
            // Pairs the ride time with the waiting fee.
            this.currentRideTimeText.setText(Formats.formatTime(VarApplication.currentTrack.getRideTime()) + " / " + Formats.moneyFormat.format(
                    VarApplication.currentTrack.getWaitingFee()) + " " + currency);
            // This row pairs the pickup time with getPodachaCost formatted as money. The summary row
            // pairs it with getSubtotal.
            this.currentPickupText.setText(Formats.formatTime(VarApplication.currentTrack.getPickupAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.currentTrack.getPodachaCost()) + " " + currency);
            this.orderNumberText.setText(VarApplication.currentTrack.getOrderNumber() + "");
            this.cityIdText.setText(VarApplication.currentTrack.getCityId() + "");
        } else {
            // With no current track, all eight current-trip labels are reset, so nothing from an
            // earlier track stays on screen.
            this.currentStatusText.setText("OFF");
            this.currentTariffText.setText("-");
            this.orderNumberText.setText("-");
            this.cityIdText.setText("-");
            this.currentDistanceText.setText("-");
            this.currentRideTimeText.setText("-");
            this.currentPickupText.setText("-");
            this.currentOrderText.setText("-");
        }
        // The summary block is filled independently of the current block, so either track may be
        // null on its own.
        if (VarApplication.summaryTrack != null) {
            this.summaryStatusText.setText(VarApplication.summaryTrack.getStatusLabel());
            this.summaryCostText.setText(Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getCost()) + " " + currency);
            // With a tariff object, the base fare also shows the tariff's included km and its
            // duration run through formatTime, followed by "мин".
            if (VarApplication.summaryTrack.getTariffObject() != null) {
                this.summaryBaseFareText.setText(Formats.moneyFormat.format(VarApplication.summaryTrack.getBaseFare()) + " " + currency + " " + VarApplication.summaryTrack.getTariffObject().getKm() + " км и " + Formats.formatTime(
                        VarApplication.summaryTrack.getTariffObject().getDurationMinutes()) + " мин");
            } else {
                this.summaryBaseFareText.setText(Formats.moneyFormat.format(VarApplication.summaryTrack.getBaseFare()) + " " + currency);
            }
            // Uses the same layout as the current-trip distance row, filled with the summary
            // track's values.
            this.summaryDistanceText.setText(Formats.distanceFormat.format(VarApplication.summaryTrack.getDistance()) + " км " + Formats.formatTime(
                    VarApplication.summaryTrack.getArrivedAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getParkingFee()) + " " + currency);
            this.summaryRideTimeText.setText(Formats.formatTime(VarApplication.summaryTrack.getRideTime()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getWaitingFee()) + " " + currency);
            this.summaryPickupText.setText(Formats.formatTime(VarApplication.summaryTrack.getPickupAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getSubtotal()) + " " + currency);
            // Returning here skips the reset below, which runs only when summaryTrack is null.
            return;
        }
        this.summaryStatusText.setText("OFF");
        this.summaryCostText.setText("-");
        this.summaryBaseFareText.setText("-");
        this.summaryDistanceText.setText("-");
        this.summaryRideTimeText.setText("-");
        this.summaryPickupText.setText("-");
    }
}
