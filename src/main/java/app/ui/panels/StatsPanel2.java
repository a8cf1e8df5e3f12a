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

/**
 * Panel showing the running trip in currentTrack and the finished trip in summaryTrack. Its text
 * views are public so other code can write to them.
 */
public class StatsPanel2 {
    private boolean visible = false;
    private View a;
    private FrameLayout b;
    private LinearLayout c;
    public TextView d;
    public TextView e;
    public TextView f;
    public TextView g;
    public TextView h;
    public TextView i;
    public TextView j;
    public TextView k;
    public TextView l;
    public TextView m;
    public TextView n;
    public TextView o;
    public TextView p;
    public TextView q;

    public StatsPanel2(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.a = root;
        this.b = (FrameLayout) root.findViewById(ResourceIdsOne.idStatsFrame);
        this.c = (LinearLayout) this.a.findViewById(ResourceIdsOne.idStatsLayout);
        this.d = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentStatus);
        this.e = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentTariff);
        this.f = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentOrderText);
        this.g = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentDistance);
        this.h = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentRideTime);
        this.i = (TextView) this.a.findViewById(ResourceIdsOne.idCurrentPickup);

        this.j = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryStatus);
        this.k = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryCost);
        this.l = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryBaseFare);
        this.m = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryDistance);
        this.n = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryRideTime);
        this.o = (TextView) this.a.findViewById(ResourceIdsOne.idSummaryPickup);
        this.p = (TextView) this.a.findViewById(ResourceIdsOne.idOrderNumberText);
        this.q = (TextView) this.a.findViewById(ResourceIdsOne.idCityIdText);
        ViewGroup.LayoutParams params = this.b.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        this.b.setLayoutParams(params);
        this.b.setVisibility(View.GONE);
    }

    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.b.startAnimation(anim);
        }
        this.b.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void show() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.b.setVisibility(View.VISIBLE);
        this.b.startAnimation(anim);
    }

    /**
     * Both track objects may be null independently, and each null one shows "OFF" plus dashes in
     * its own rows.
     */
    public void refreshValues() {
        // An unset currency gives an empty suffix after every amount.
        String currency = VarApplication.settings.getString("currency", "");
        if (VarApplication.currentTrack != null) {
            this.d.setText(VarApplication.currentTrack.getStatusLabel());
            if (VarApplication.activeTariffCost != null && VarApplication.activeTariff != null) {
                this.e.setText(VarApplication.activeTariff.getTariffName() + " " + VarApplication.activeTariffCost.getPrice());
            } else {
                // The tariff line needs both the tariff and its cost. Either missing shows "-".
                this.e.setText("-");
            }
            // p repeats the order number shown in f.
            this.f.setText(VarApplication.currentTrack.getOrderNumber() + "");
            this.g.setText(
                    Formats.distanceFormat.format(VarApplication.currentTrack.getDistance()) + " км " + Formats.formatTime(VarApplication.currentTrack.getArrivedAt()) + " / " + Formats.moneyFormat.format(
                            VarApplication.currentTrack.getParkingFee()) + " " + currency);
            this.h.setText(Formats.formatTime(VarApplication.currentTrack.getRideTime()) + " / " + Formats.moneyFormat.format(
                    VarApplication.currentTrack.getWaitingFee()) + " " + currency);
            // This row pairs the pickup time with getPodachaCost formatted as money. The summary row
            // pairs it with getSubtotal.
            this.i.setText(Formats.formatTime(VarApplication.currentTrack.getPickupAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.currentTrack.getPodachaCost()) + " " + currency);
            this.p.setText(VarApplication.currentTrack.getOrderNumber() + "");
            this.q.setText(VarApplication.currentTrack.getCityId() + "");
        } else {
            this.d.setText("OFF");
            this.e.setText("-");
            this.p.setText("-");
            this.q.setText("-");
            this.g.setText("-");
            this.h.setText("-");
            this.i.setText("-");
            this.f.setText("-");
        }
        if (VarApplication.summaryTrack != null) {
            this.j.setText(VarApplication.summaryTrack.getStatusLabel());
            this.k.setText(Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getCost()) + " " + currency);
            if (VarApplication.summaryTrack.getTariffObject() != null) {
                this.l.setText(Formats.moneyFormat.format(VarApplication.summaryTrack.getBaseFare()) + " " + currency + " " + VarApplication.summaryTrack.getTariffObject().getKm() + " км и " + Formats.formatTime(
                        VarApplication.summaryTrack.getTariffObject().getDurationMinutes()) + " мин");
            } else {
                this.l.setText(Formats.moneyFormat.format(VarApplication.summaryTrack.getBaseFare()) + " " + currency);
            }
            this.m.setText(Formats.distanceFormat.format(VarApplication.summaryTrack.getDistance()) + " км " + Formats.formatTime(
                    VarApplication.summaryTrack.getArrivedAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getParkingFee()) + " " + currency);
            this.n.setText(Formats.formatTime(VarApplication.summaryTrack.getRideTime()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getWaitingFee()) + " " + currency);
            this.o.setText(Formats.formatTime(VarApplication.summaryTrack.getPickupAt()) + " / " + Formats.moneyFormat.format(
                    VarApplication.summaryTrack.getSubtotal()) + " " + currency);
            // Returns early so the "OFF" defaults below apply only when there is no summary track.
            return;
        }
        this.j.setText("OFF");
        this.k.setText("-");
        this.l.setText("-");
        this.m.setText("-");
        this.n.setText("-");
        this.o.setText("-");
    }
}
