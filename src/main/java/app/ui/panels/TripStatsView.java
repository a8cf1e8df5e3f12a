/*
 * Fills a block of trip-statistics widgets from an ExtraData record and lets the driver request
 * history for the same period again. showStats() picks a period title and date range from the
 * period string and installs a one-shot click handler on the action button. It then writes counts,
 * costs and distances, with the stored currency or a km suffix. The constructor binds every widget
 * through bindViews(), which must happen before showStats(). The widget fields are public, so
 * other code can reach them directly.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import app.model.ExtraData;

import ui.base.FormatUtils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

public class TripStatsView {

    // widgets
    public Button actionButton;
    public TextView rangeText;
    public TextView periodText;
    public TextView completedCount;
    public TextView totalCost;
    public TextView costOrders;
    public TextView cancelCount;
    public TextView completeCount;
    public TextView distanceAll;
    public TextView distanceFree;
    public TextView distanceAccept;
    public TextView distancePrivate;
    public TextView distanceOrder;
    public TextView privateCost;

    /**
     * Requests history for the stored client_id and the given period, then removes its own
     * listener, so further taps send nothing until showStats() installs a new one.
     */
    private void onActionClick(String period, View view) {
        NotificationService.requestHistory(VarApplication.settings.getInt("client_id", 0), period);
        this.actionButton.setOnClickListener(null);
    }

    public void showStats(ExtraData extra) {
        // A null record leaves every widget untouched.
        if (extra != null) {
            String dateEnd;
            String periodLabel;
            String rangeLabel;
            rangeLabel = "";
            String period = extra.getString("period", "");
            String dateFrom = extra.getString("date_start", "");
            dateEnd = extra.getString("date_end", "");
            periodLabel = "";
            // Period checks are substring matches applied in order, and a later match overwrites
            // an earlier one. A period containing "day" gets a fixed title and a single date. Any
            // other period starts with the raw string as title and an empty range. "current_month"
            // or "previous_month" then replace both with the month name and a from-to range.
            if (period.contains("day")) {
                periodLabel = "Сегодня";
                rangeLabel = FormatUtils.formatDate(dateFrom);
            } else {
                // unknown periods are shown as they came
                periodLabel = period;
            }
            if (period.contains("current_month")) {
                periodLabel = FormatUtils.formatMonth(dateFrom);
                rangeLabel = "с " + FormatUtils.formatDate(dateFrom) + " по " + FormatUtils.formatDate(dateEnd);
            }
            if (period.contains("previous_month")) {
                periodLabel = FormatUtils.formatMonth(dateFrom);
                rangeLabel = "с " + FormatUtils.formatDate(dateFrom) + " по " + FormatUtils.formatDate(dateEnd);
            }
            // The lambda captures this call's period, so the button requests the period now on
            // screen.
            this.actionButton.setOnClickListener(view -> onActionClick(period, view));
            this.rangeText.setText(rangeLabel);
            this.periodText.setText(periodLabel);
            // Shows completed plus cancelled, rounded; complete 7 and cancel 2 give 9.
            this.completedCount.setText("" + Math.round(extra.getFloat("complete", 0) + extra.getFloat("cancel", 0)));
            // Total cost and order cost are shown as raw strings, while private cost is first
            // rounded to a whole number, so 12.6 shows as 13.
            this.totalCost.setText(extra.getString("cost", "0") + " " + VarApplication.settings.getString("currency", ""));
            this.privateCost.setText(Math.round(extra.getFloat("distance_private_cost", 0)) + " " + VarApplication.settings.getString("currency", ""));
            this.costOrders.setText(extra.getString("cost_orders", "0") + " " + VarApplication.settings.getString("currency", ""));
            this.cancelCount.setText(extra.getString("cancel", "0"));
            this.completeCount.setText(extra.getString("complete", "0"));
            // Distances go through the shared numberFormat and get a km suffix; a missing value is
            // formatted as 0.
            this.distanceAll.setText(FormatUtils.numberFormat.format(extra.getFloat("distance_all", 0)) + " км");
            this.distanceFree.setText(FormatUtils.numberFormat.format(extra.getFloat("distance_free", 0)) + " км");
            this.distanceAccept.setText(FormatUtils.numberFormat.format(extra.getFloat("distance_accept", 0)) + " км");
            this.distancePrivate.setText(FormatUtils.numberFormat.format(extra.getFloat("distance_private", 0)) + " км");
            this.distanceOrder.setText(FormatUtils.numberFormat.format(extra.getFloat("distance_order", 0)) + " км");
        }
    }

    public TripStatsView(View root) {
        bindViews(root);
    }

    /**
     * Public, so it can be called again to rebind to another root; the action button's listener
     * does not carry over to the new button.
     */
    public void bindViews(View root) {
        this.actionButton = root.findViewById(R.id.idActionButton);
        this.rangeText = root.findViewById(R.id.idRangeText);
        this.periodText = root.findViewById(R.id.idPeriodText);
        this.completedCount = root.findViewById(R.id.idCompletedCount);
        this.totalCost = root.findViewById(R.id.idTotalCost);
        this.costOrders = root.findViewById(R.id.idCostOrders);
        this.cancelCount = root.findViewById(R.id.idCancelCount);
        this.completeCount = root.findViewById(R.id.idCompleteCount);
        this.distanceAll = root.findViewById(R.id.idDistanceAll);
        this.distanceFree = root.findViewById(R.id.idDistanceFree);
        this.distanceAccept = root.findViewById(R.id.idDistanceAccept);
        this.distancePrivate = root.findViewById(R.id.idDistancePrivate);
        this.privateCost = root.findViewById(R.id.idPrivateCost);
        this.distanceOrder = root.findViewById(R.id.idDistanceOrder);
    }
}
