/*
 * Runs the tariff overlay: a frame with a header, a tariff list and two buttons that set or clear
 * VarApplication.ignoreGorodTariff. show() toggles the overlay, builds a fresh list adapter from
 * VarApplication.selectedTariffs on each opening and wires list clicks that may replace the active
 * tariff. Button clicks and list clicks both end in VarApplication.applyTariffCost, and
 * updateButtons() then leaves one of the two buttons visible. Apart from the open flag, the state
 * it reads and writes lives in VarApplication fields and settings.
 */
package app.ui.panels;

import app.adapters.TariffAdapter;

import app.model.TariffInfo;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class TariffPanel {

    private View rootView;
    private FrameLayout panelLayout;
    private LinearLayout tariffHeader;
    private TextView titleView;
    private TextView enableButton;
    private TextView disableButton;
    private ListView tariffList;
    /**
     * Null until the first show() and rebuilt on each opening, so updateButtons() checks for null.
     */
    ArrayAdapter tariffAdapter;

    // === СОСТОЯНИЕ ПАНЕЛИ ===
    private boolean visible = false;

    public TariffPanel(View root) {
        initViews(root);
    }

    private void initViews(View root) {
        rootView = root;

        // === OVERLAY ТАРИФОВ ===
        panelLayout = rootView.findViewById(ResourceIdsOne.tariffPanel);
        tariffHeader = rootView.findViewById(ResourceIdsOne.tariffHeader);

        enableButton = rootView.findViewById(ResourceIdsOne.tariffEnableButton);
        disableButton = rootView.findViewById(ResourceIdsOne.tariffDisableButton);

        ViewGroup.LayoutParams lp = panelLayout.getLayoutParams();
        // The width comes from the stored screen_x setting; with its default of 0 the frame gets
        // zero width.
        lp.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(lp);

        tariffList = rootView.findViewById(ResourceIdsOne.tariffList);

        titleView = rootView.findViewById(ResourceIdsOne.tariffTitle);

        panelLayout.setVisibility(View.GONE);
        enableButton.setVisibility(View.GONE);
        disableButton.setVisibility(View.GONE);

        // === ОБРАБОТЧИКИ ===
        tariffHeader.setOnClickListener(v -> hideAnimated());
        // The flag is set only under one of three setting and order combinations. For example,
        // allow_change_tarif=1 with no current order matches none of them on its own, so the flag
        // stays as it was, yet the buttons and cost are still refreshed.
        enableButton.setOnClickListener(v -> {
            {
                if (VarApplication.settings.getInt("ignore_gorod", 0) == 1 && VarApplication.lastOrder == null)
                    VarApplication.ignoreGorodTariff = true;
                if (VarApplication.settings.getInt("allow_change_tarif_no_ord", 0) == 1 && VarApplication.lastOrder == null)
                    VarApplication.ignoreGorodTariff = true;
                if (VarApplication.settings.getInt("allow_change_tarif", 0) == 1 && VarApplication.lastOrder != null)
                    VarApplication.ignoreGorodTariff = true;
                updateButtons();
                VarApplication.applyTariffCost("setOnItemClickListener");
            }
        });
        // Same three conditions as the enable handler, but here they clear the flag.
        disableButton.setOnClickListener(v ->
        {
            {
                if (VarApplication.settings.getInt("ignore_gorod", 0) == 1 && VarApplication.lastOrder == null)
                    VarApplication.ignoreGorodTariff = false;
                if (VarApplication.settings.getInt("allow_change_tarif_no_ord", 0) == 1 && VarApplication.lastOrder == null)
                    VarApplication.ignoreGorodTariff = false;
                if (VarApplication.settings.getInt("allow_change_tarif", 0) == 1 && VarApplication.lastOrder != null)
                    VarApplication.ignoreGorodTariff = false;
                updateButtons();
                VarApplication.applyTariffCost("setOnItemClickListener");
            }
        });
    }

    // === МЕТОДЫ УПРАВЛЕНИЯ ===

    public void hideAnimated() {
        hidePanel(true);
    }

    public void hidePanel(boolean animated) {
        visible = false;
        if (animated) {
            Animation hideAnimation = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            panelLayout.startAnimation(hideAnimation);
        }
        panelLayout.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        // A second call closes the overlay without animation.
        if (visible) {
            hidePanel(false);
            return;
        }

        ActivityMain.resetViews();
        visible = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animOpen);
        panelLayout.setVisibility(View.VISIBLE);
        panelLayout.startAnimation(animation);

        // List positions index VarApplication.selectedTariffs directly, since the adapter is built
        // over that list.
        tariffAdapter = new TariffAdapter(VarApplication.appContext, ResourceIdsTwo.tariffItem, VarApplication.selectedTariffs);
        tariffList.setAdapter(tariffAdapter);
        tariffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any held order or a non-zero meter state refuses the change; otherwise
                // allow_change_tarif_no_ord must be 1.
                if (VarApplication.lastOrder != null || NotificationService.taxoState != 0) {
                    VarApplication.showToastLong("Для смены тарифа нужно завершить заказ");
                } else {
                    if (VarApplication.settings.getInt("allow_change_tarif_no_ord", 0) == 1) { // сменить тариф без заказа
                        VarApplication.activeTariff = (TariffInfo) VarApplication.selectedTariffs.get(position);
                        // The chosen tariff's updatedAt value, turned into a string, is what gets
                        // stored under current_tariff.
                        VarApplication.settings.putString("current_tariff", "" + VarApplication.activeTariff.getUpdatedAt());
                        VarApplication.checkAddTariff();
                        VarApplication.applyTariffCost("setOnItemClickListener");
                    } else {
                        VarApplication.showToastLong("Запрещено менять тариф");
                    }
                }
            }
        });
        updateButtons();
    }
    public void updateButtons() {
        // Both are hidden first so exactly one ends up visible: enable when the GPS park id is
        // above 0 and the city tariff is not ignored, disable otherwise. For example, park id 0
        // always shows disable.
        enableButton.setVisibility(View.GONE);
        disableButton.setVisibility(View.GONE);
        if (VarApplication.gpsParkId > 0 && !VarApplication.ignoreGorodTariff)
            enableButton.setVisibility(View.VISIBLE);
        else
            disableButton.setVisibility(View.VISIBLE);
        // Redraws the list rows; skipped before the first show(), when no adapter exists.
        if (tariffAdapter!=null)tariffAdapter.notifyDataSetChanged();
    }
}
