/*
 * Drives a full-width information panel that starts hidden, opens through show and closes through
 * hideAnimated, with opened recording which of the two ran last. refreshInfo copies
 * VarApplication's static tariff, zone and city state into the text views. A view whose source
 * value is null keeps the text it already had.
 */
package app.ui.panels;

import resources.ViewIds;
import app.model.TariffInfo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.ArrayList;

    public class OrderInfoHolder {

    private View rootView;
    private FrameLayout container;
    public TextView freeDriversText;
    public TextView ordersText;
    public TextView ordersListText;
public TextView cityText;
public TextView tariffText;
public TextView routeText;
public TextView addressText;
private boolean opened = false;

    public OrderInfoHolder(View rootView) {
    bindViews(rootView);
    }

    private void bindViews(View root) {
    this.rootView = root;

// Container
    container = (FrameLayout) root.findViewById(ViewIds.infoPanel);

// TextViews
    freeDriversText = (TextView) rootView.findViewById(ViewIds.infoFreeDrivers);
    ordersText = (TextView) rootView.findViewById(ViewIds.infoOrders);
    ordersListText = (TextView) rootView.findViewById(ViewIds.infoOrdersList);
    cityText = (TextView) rootView.findViewById(ViewIds.infoCity);
    tariffText = (TextView) rootView.findViewById(ViewIds.infoTariff);
    routeText = (TextView) rootView.findViewById(ViewIds.infoRoute);
    addressText = (TextView) rootView.findViewById(ViewIds.infoAddress);

// Set width from screen metrics
    ViewGroup.LayoutParams params = container.getLayoutParams();
    params.width = VarApplication.settings.getInt("screen_x", 0);
    container.setLayoutParams(params);

    container.setVisibility(View.GONE);
    }

    public void hideAnimated(boolean animate) {
    opened = false;
    if (animate) {
    Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
    container.startAnimation(anim);
    }
    container.setVisibility(View.GONE);
    }

// ─── SHOW/HIDE ──────────────────────────────────────────────

    public boolean isOpen() {
    return opened;
    }

    /**
     * show works as a toggle: while opened, it hides the panel without animation and returns.
     */
    public void show() {
    if (opened) {
    hideAnimated(false);
    return;
    }
    ActivityMain.resetViews();
    opened = true;
    Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
    container.setVisibility(View.VISIBLE);
    container.startAnimation(anim);
    }

// ─── REFRESH VALUES FROM VARAPPLICATION ────────────────────────

    /** Refresh all info values from VarApplication static state */
    public void refreshInfo() {
// Free drivers = tariffsAvailable.size()
    ArrayList<?> available = VarApplication.tariffsAvailable;
    // With a null tariffsAvailable, the count keeps its previous text.
    if (available != null) freeDriversText.setText(String.valueOf(available.size()));

            // Orders count = selectedTariffs.size()
            ArrayList<TariffInfo> selected = VarApplication.selectedTariffs;
            if (selected != null) {
            ordersText.setText(String.valueOf(selected.size()));
            String orderInfo = "";
            // Each selected tariff adds one line of its minimum-price text, tagged when its
            // getUpdatedAt() equals that of currentTariff, and trim drops the last newline. For
            // example, two tariffs where only the second matches give two lines: the first text,
            // then the second text followed by the tag.
            for (int i = 0; i < VarApplication.selectedTariffs.size(); i++) {
            String highlight = "";
            if (((TariffInfo) VarApplication.selectedTariffs.get(i)).getUpdatedAt() == VarApplication.currentTariff.getUpdatedAt()) {
            highlight = " [Ваш тариф]";
            }
            orderInfo = orderInfo + ((TariffInfo) VarApplication.selectedTariffs.get(i)).formatMinPriceText() + highlight + "\n";
            }
            ordersListText.setText(orderInfo.trim());
            } else {
            // With no selected list, only the list text falls back to ButtonLabels.noDataText; the
            // orders count keeps its old value.
            ordersListText.setText(ButtonLabels.noDataText);
            }
            cityText.setText(VarApplication.settings.getString("city_name", ""));

// Current zone name, or the park id when no zone is set
            if (VarApplication.currentZone != null) {
            tariffText.setText(VarApplication.currentZone.getName());
            } else {
            tariffText.setText(String.valueOf(VarApplication.gpsParkId));
            }
// Route (activeTariff description + zone name from activeTariffCost)
            if (VarApplication.activeTariff != null && VarApplication.activeTariffCost != null) {
            // routeText changes only when both activeTariff and activeTariffCost are set;
            // otherwise it keeps its previous text.
            routeText.setText(
            VarApplication.activeTariff.getDescription()
            + " "
            + VarApplication.activeTariffCost.getZoneName());
            }

// Address (formatted full fare)
            if (VarApplication.activeTariffCost != null) {
            // Like the route, the fare text is left unchanged while activeTariffCost is null.
            addressText.setText(VarApplication.activeTariffCost.formatFullFare());
            }
            }
            }
