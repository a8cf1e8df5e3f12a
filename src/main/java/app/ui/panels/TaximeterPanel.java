/*
 * Binds the taximeter screen: text rows for speed, distance and times, seven digit spinners, and a
 * control strip whose buttons call NotificationService meter actions (start, stop, pause, reset,
 * extra cost and zagorod percent). After an action the panel re-reads global state from
 * VarApplication and NotificationService. updateButtons() picks the visible buttons from
 * NotificationService.taxoState and the held order and writes the cost and times from the summary
 * track or the current track, while updateCounters() decides which statistic rows appear.
 * updateTariffText() and updateOrderInfo() fill the city, zone, tariff and payment labels, and
 * init() sizes the spinners from a setting. Besides view references, its own state is the visible
 * flag, the tariff text pair and the rotation counter and limit.
 */
package app.ui.panels;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import app.database.SettingDataSource;

import ui.base.Formats;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.flipdigit.lib.Flipmeter;
import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class TaximeterPanel {

    private View rootView;
    private LinearLayout panelLayout;
    /**
     * Tariff name and summary text that updateTariffText() writes into tariffView in turn.
     */
    public String tariffTextValue = "";
    public String tariffSummaryValue = "";
    // === СОСТОЯНИЕ ПАНЕЛИ ===
    private boolean visible = false;
    /**
     * Counter and limit for that rotation; the cycle they produce is traced in updateTariffText().
     */
    public int cycleLimit = 5;
    public int cycleIndex = 0;

    public TextView titleView; // название города
    public TextView tariffView; // описание тарифа
    public TextView timerView;
    public TextView distanceView;
    public TextView totalCostView;
    public TextView roadCostView;
    public TextView waitCostView;
    public Flipmeter flipmeter;
    public TextView ticketView;
    public TextView extraView;
    private FlipmeterSpinner hundredsSpinner;
    private FlipmeterSpinner tensSpinner;
    private FlipmeterSpinner unitsSpinner;
    private FlipmeterSpinner decimalsSpinner;
    private FlipmeterSpinner centsSpinner;
    private FlipmeterSpinner smallSpinnerA;
    private FlipmeterSpinner smallSpinnerB;
    private LinearLayout speedRow;
    private LinearLayout distanceRow;
    private LinearLayout waitRow;
    private LinearLayout roadTimeRow;
    private LinearLayout totalTimeRow;

    // === КНОПКИ ТАКСОМЕТРА ===
    public ImageView addCostButton;
    public ImageView zagorodButton;
    public ImageView openTaxoButton;
    public ImageView startButton;
    public ImageView stopButton;
    public ImageView resumeButton;

    // === ТЕКСТ БОНУСОВ/РАСЧЁТОВ ===
    private TextView currencyView;
    private TextView outCityView;
    private TextView cityZoneView;
    private TextView zagorodZoneView;
    private TextView cityView;
    private TextView bnSpecialView;
    private TextView freeCostView;
    private TextView bnOneView;
    private TextView bonusView;

    public TaximeterPanel(View root) {
        initViews(root);
    }

    private void initViews(View root) {
        rootView = root;

        // === ОСНОВНАЯ ПАНЕЛЬ ===
        panelLayout = rootView.findViewById(ResourceIdsOne.taximeterPanel);

        // === ОСНОВНЫЕ ЭЛЕМЕНТЫ UI ===
        tariffView = rootView.findViewById(ResourceIdsOne.tariffText);
        titleView = rootView.findViewById(ResourceIdsOne.cityTitle);
        timerView = rootView.findViewById(ResourceIdsOne.timerText);
        distanceView = rootView.findViewById(ResourceIdsOne.distanceText);
        totalCostView = rootView.findViewById(ResourceIdsOne.totalCostText);
        roadCostView = rootView.findViewById(ResourceIdsOne.roadCostText);
        waitCostView = rootView.findViewById(ResourceIdsOne.waitCostText);
        flipmeter = rootView.findViewById(ResourceIdsOne.flipmeter);

        ticketView = rootView.findViewById(ResourceIdsOne.ticketText);
        extraView = rootView.findViewById(ResourceIdsOne.extraText);
        hundredsSpinner = rootView.findViewById(ResourceIdsOne.hundredsSpinner);
        tensSpinner = rootView.findViewById(ResourceIdsOne.tensSpinner);
        unitsSpinner = rootView.findViewById(ResourceIdsOne.unitsSpinner);
        decimalsSpinner = rootView.findViewById(ResourceIdsOne.decimalsSpinner);
        centsSpinner = rootView.findViewById(ResourceIdsOne.centsSpinner);
        smallSpinnerA = rootView.findViewById(ResourceIdsOne.smallSpinnerA);
        smallSpinnerB = rootView.findViewById(ResourceIdsOne.smallSpinnerB);

        speedRow = rootView.findViewById(ResourceIdsOne.speedRow);
        distanceRow = rootView.findViewById(ResourceIdsOne.distanceRow);
        waitRow = rootView.findViewById(ResourceIdsOne.waitRow);
        roadTimeRow = rootView.findViewById(ResourceIdsOne.roadTimeRow);
        totalTimeRow = rootView.findViewById(ResourceIdsOne.totalTimeRow);

        // === ОБРАБОТЧИКИ КНОПОК ===
        tariffView.setOnClickListener(v -> onTariffClick(v));
        titleView.setOnClickListener(v -> onDebugClick(v));

        // === FLIPMETER И КНОПКИ ТАКСОМЕТРА ===
        flipmeter = rootView.findViewById(ResourceIdsOne.flipmeterControls);

        addCostButton = flipmeter.findViewById(ResourceIdsOne.addCostButton);
        zagorodButton = flipmeter.findViewById(ResourceIdsOne.zagorodButton);
        openTaxoButton = flipmeter.findViewById(ResourceIdsOne.openTaxoButton);
        resumeButton = flipmeter.findViewById(ResourceIdsOne.resumeButton);
        stopButton = flipmeter.findViewById(ResourceIdsOne.stopButton);
        startButton = flipmeter.findViewById(ResourceIdsOne.startButton);

        addCostButton.setOnClickListener(v -> onAddCostClick(v));
        zagorodButton.setOnClickListener(v -> onZagorodClick(v));
        // The button names do not match their actions. openTaxo starts the meter, resume calls
        // taxoPause, and start calls taxoReset.
        openTaxoButton.setOnClickListener(v -> onStartClick(v));
        stopButton.setOnClickListener(v -> onStopClick(v));
        resumeButton.setOnClickListener(v -> onPauseClick(v));
        startButton.setOnClickListener(v -> onResetClick(v));

        // === ТЕКСТОВЫЕ ЭЛЕМЕНТЫ ===
        cityView = flipmeter.findViewById(ResourceIdsOne.cityText);
        zagorodZoneView = flipmeter.findViewById(ResourceIdsOne.zagorodZoneText);
        cityZoneView = flipmeter.findViewById(ResourceIdsOne.cityZoneText);
        outCityView = flipmeter.findViewById(ResourceIdsOne.outCityText);
        bnSpecialView = flipmeter.findViewById(ResourceIdsOne.bnSpecialText);
        freeCostView = flipmeter.findViewById(ResourceIdsOne.freeCostText);
        bnOneView = flipmeter.findViewById(ResourceIdsOne.bnOneText);
        bonusView = flipmeter.findViewById(ResourceIdsOne.bonusText);
        currencyView = flipmeter.findViewById(ResourceIdsOne.currencyText);

        // === СКРЫВАЕМ ЭЛЕМЕНТЫ ===
        panelLayout.setVisibility(View.GONE);
        cityView.setVisibility(View.GONE);
        bnSpecialView.setVisibility(View.GONE);
        outCityView.setVisibility(View.GONE);
        freeCostView.setVisibility(View.GONE);
        bnOneView.setVisibility(View.GONE);
        updateCurrency();
    }

// === ОБРАБОТЧИКИ СОБЫТИЙ ===

    private static void onTariffClick(View view) {
        ActivityMain.tariffPanel.show();
    }

    private static void onDebugClick(View view) {
        // Trip statistics open only when the debug_screen setting is above 0.
        if (VarApplication.settings.getInt("debug_screen", 0) > 0)
            ActivityMain.tripStatsPanel.show();
    }

    private void onAddCostClick(View view) {
        // Zeroing addButtonCount hides the extra-cost button until the count reaches add_cost_sec
        // again. Each press also adds one to the stored add_btn_count, which updateButtons()
        // compares with max_add_cost.
        NotificationService.addButtonCount = 0;
        SettingDataSource settingDataSource = VarApplication.settings;
        settingDataSource.putInt("add_btn_count", settingDataSource.getInt("add_btn_count", 0) + 1);
        NotificationService.addTrackCost(VarApplication.settings.getDouble("add_cost_sum", 0.0));
        updateButtons();
    }

    private void onZagorodClick(View view) {
        // The percentage comes from add_zagorod_percent, 0 when unset.
        NotificationService.addPercentCost(VarApplication.settings.getInt("add_zagorod_percent", 0));
        updateButtons();
    }

    private void onStartClick(View view) {
        // With no socket connection, or a park status of 0, 3, 4 or 7, the meter is not started
        // and the method returns after reading orderPanel.isVisible().
        if (VarApplication.socketConnected == 0   || VarApplication.parkStatus == 3||VarApplication.parkStatus==4||VarApplication.parkStatus==0||VarApplication.parkStatus==7) {
            ActivityMain.orderPanel.isVisible();
            return;
        }

        VarApplication.pendingOrder = null;
        VarApplication.lastTrack = null;
        NotificationService.taxoStart();
        // Counters are refreshed after each meter action because their visibility depends on
        // taxoState and the order.
        updateCounters();
    }

    private void onStopClick(View view) {
        NotificationService.taxoStop();
        // The ticket line then shows the tiket_taxo_stop setting, empty when unset.
        setTicketText(VarApplication.settings.getString("tiket_taxo_stop", ""));
        updateCounters();
    }

    private void onPauseClick(View view) {
        NotificationService.taxoPause();
        updateCounters();
    }

    private void onResetClick(View view) {
        NotificationService.taxoReset();
        updateCounters();
    }

    // === МЕТОДЫ УПРАВЛЕНИЯ ===


    private void resetSpinners() {
        // Each of the seven spinners gets applyTemplate() before init() resizes them.
        hundredsSpinner.applyTemplate();
        tensSpinner.applyTemplate();
        unitsSpinner.applyTemplate();
        decimalsSpinner.applyTemplate();
        centsSpinner.applyTemplate();
        smallSpinnerA.applyTemplate();
        smallSpinnerB.applyTemplate();
    }

    public void refresh() {
        // Looked up from the root view on each call; the label shows the active time range title,
        // or is hidden when there is none.
        bonusView = rootView.findViewById(ResourceIdsOne.bonusText);
        if (VarApplication.activeTimeRange != null) {
            bonusView.setText(VarApplication.activeTimeRange.getTitle());
            bonusView.setVisibility(View.VISIBLE);
        } else {
            bonusView.setVisibility(View.GONE);
        }
    }

    public void updateCurrency() {
        currencyView.setText(VarApplication.settings.getString("currency", ""));
    }

    public void updateOrderInfo() {
        // Every order label is found again from the root and hidden first. With selectedOrder set
        // they all stay hidden. With only lastOrder set, one city label (city or out-of-city), at
        // most one payment label for bn 0, 1 or 2, and one zone label are shown.
        cityZoneView = rootView.findViewById(ResourceIdsOne.cityZoneText);
        zagorodZoneView = rootView.findViewById(ResourceIdsOne.zagorodZoneText);
        outCityView = rootView.findViewById(ResourceIdsOne.outCityText);   //заказ вне города
        cityView = rootView.findViewById(ResourceIdsOne.cityText); //расчетное по городу
        bnSpecialView = rootView.findViewById(ResourceIdsOne.bnSpecialText);
        freeCostView = rootView.findViewById(ResourceIdsOne.freeCostText);
        bnOneView = rootView.findViewById(ResourceIdsOne.bnOneText);
        outCityView.setVisibility(GONE);
        cityZoneView.setVisibility(GONE);
        zagorodZoneView.setVisibility(GONE);
        cityView.setVisibility(GONE);
        bnSpecialView.setVisibility(GONE);
        freeCostView.setVisibility(GONE);
        bnOneView.setVisibility(GONE);
        if (VarApplication.selectedOrder != null) {
            switch (VarApplication.selectedOrder.getInt("status_id", 0)) {
            }
        } else if (VarApplication.lastOrder != null) { // есть выбранный заказ
            // When thecity is "0" the out-of-city label shows, and distance and cost are taken
            // from the order fields.
            if (VarApplication.lastOrder.getString("thecity").equals("0")) {
                outCityView.setVisibility(VISIBLE);
                try {
                    distanceView.setText(VarApplication.appContext.getString(ButtonLabels.distanceLabel, Formats.distanceFormat.format(Double.parseDouble(VarApplication.lastOrder.getStringOrDefault("distance", "0")))));
                    // The cost is rounded to whole units before scaling by 100, so 123.6 gives 124
                    // and then 12400. updateButtons() scales track costs first, so 123.46 gives
                    // 12346.
                    flipmeter.setValue((int) Math.round(VarApplication.lastOrder.getDouble("cost", 0.0)) * 100, false);
                } catch (Exception e) {
                    // A non-numeric distance or another failure above lands here and zeroes both
                    // displays.
                    distanceView.setText("0");
                    flipmeter.setValue(0, false);
                    e.printStackTrace();
                }
            } else {
                cityView.setVisibility(VISIBLE);
            }
            // Any bn value other than 0, 1 or 2 leaves every payment label hidden.
            switch (VarApplication.lastOrder.getInt("bn", 0)) {
                case 0:
                    freeCostView.setVisibility(VISIBLE);
                    break;
                case 1:
                    bnOneView.setVisibility(VISIBLE);
                    break;
                case 2:
                    bnSpecialView.setVisibility(VISIBLE);
                    break;
            }
            // A missing zagorod field counts as 1, so the zagorod zone label is the default.
            if (VarApplication.lastOrder.getInt("zagorod", 1) == 1)
                zagorodZoneView.setVisibility(VISIBLE);
            else cityZoneView.setVisibility(VISIBLE);

        }
    }

    public void updateTariffText() {
        // The title is the GPS city name in upper case, or a fixed label when the city id is 0 or
        // below.
        if (VarApplication.gpsCityId > 0) {
            titleView.setText(VarApplication.getCityNameById(VarApplication.gpsCityId).toUpperCase());
        } else {
            titleView.setText("ЗА ГОРОДОМ");
        }
        // Nothing below runs until both the active tariff and its cost are known, so
        // tariffTextValue and tariffSummaryValue keep their last values (empty at first).
        if (VarApplication.activeTariffCost != null && VarApplication.activeTariff != null) {
            // With no park (id 0 or below) or an ignored city tariff, the zagorod zone shows and
            // the text is the tariff description. Its summary is built from distance, duration and
            // boarding price.
            if (VarApplication.gpsParkId <= 0 || VarApplication.ignoreGorodTariff) {
                zagorodZoneView.setVisibility(VISIBLE);
                cityZoneView.setVisibility(GONE);
                tariffTextValue = VarApplication.activeTariff.getDescription();
                tariffSummaryValue = Formats.tariffFormat.format(VarApplication.activeTariffCost.getDistanceKm()) + " км" + " + " + Formats.tariffFormat.format(VarApplication.activeTariffCost.getDurationMinutes() / 60) + " мин" + " - " + Formats.tariffFormat.format(VarApplication.activeTariffCost.getBoardingPrice()) + " " + VarApplication.settings.getString("currency", "");
                tariffView.setText(tariffTextValue);
            } else {
                cityZoneView.setVisibility(VISIBLE);
                cityZoneView.setText(VarApplication.getCityNameById(VarApplication.gpsCityId).toUpperCase());
                zagorodZoneView.setVisibility(GONE);

                // Inside a park the zone name prefixes the description and the summary adds the
                // per-km price; until a zone is known the summary is a fixed text.
                if (VarApplication.lastZone != null) {
                    tariffTextValue = VarApplication.lastZone.getName() + " " + VarApplication.activeTariff.getDescription();
                    tariffSummaryValue = Math.round(VarApplication.activeTariffCost.getDistanceKm()) + " км + " + Formats.tariffFormat.format(VarApplication.activeTariffCost.getDurationMinutes() / 60) + " мин - " + Formats.tariffFormat.format(VarApplication.activeTariffCost.getBoardingPrice()) + " " + VarApplication.settings.getString("currency", "") + "+ 1 км - " + Formats.tariffFormat.format(VarApplication.activeTariffCost.getCostPerKm()) + " " + VarApplication.settings.getString("currency", "");
                    tariffView.setText(tariffTextValue);
                } else {
                    tariffView.setText(VarApplication.activeTariff.getDescription());
                    tariffTextValue = VarApplication.activeTariff.getDescription();
                    tariffSummaryValue = "Определение сектора по GPS";
                }
            }
            // The update sound is queued whenever switch_sound_change_tarif is true (its default),
            // whichever way switch_sound is set.
            if (VarApplication.settings.getBoolean("switch_sound_change_tarif", true)) {
                if (VarApplication.settings.getBoolean("switch_sound", true)) {
                    VarApplication.queueSound(CameraLogTags.updateTariff, false, "update_tariff");
                } else VarApplication.queueSound(CameraLogTags.updateTariff, false, "update_tariff");
            }
            VarApplication.postTaximeterDebug("" + tariffView.getText());
        }
        // попеременно показываем название тарифа и его расчёт
        if (VarApplication.showTariffs) {
            // Each call advances cycleIndex. With limit 5, index 1 writes the name, 2 to 8 write
            // nothing, 9 (2 × 5 − 1) writes the summary and 10 writes nothing. Index 11 exceeds 10
            // and wraps to 0, so the next call is 1 again. When tariff and cost are set, the block
            // above rewrites tariffView on every call, so the summary then lasts only until the
            // next call.
            cycleIndex++;
            if (cycleIndex > cycleLimit) {
                if (cycleIndex > cycleLimit * 2) cycleIndex = 0;
                if (cycleIndex == cycleLimit * 2 - 1) tariffView.setText(tariffSummaryValue);
            } else if (cycleIndex == 1) {
                tariffView.setText(tariffTextValue);
            }
        }
    }

    public void init() {
        resetSpinners();
        updateCounters();
        // The percentage defaults to 30 and is mapped from the 0–100 range into separate ranges:
        // 75–300 wide and 125–500 high for the five large spinners, and 40–160 and 60–240 for the
        // two small ones.
        float sizePercent = VarApplication.settings.getInt("tax_size", 30);
        int currentWidth = Math.round(Formats.mapRange(sizePercent, 0.0F, 100.0F, 75.0F, 300.0F));
        int currentHeight = Math.round(Formats.mapRange(sizePercent, 0.0F, 100.0F, 125.0F, 500.0F));
        int smallSpinnerWidth = Math.round(Formats.mapRange(sizePercent, 0.0F, 100.0F, 40.0F, 160.0F));
        int smallSpinnerHeight = Math.round(Formats.mapRange(sizePercent, 0.0F, 100.0F, 60.0F, 240.0F));
        hundredsSpinner.setLayoutParams(new LinearLayout.LayoutParams(currentWidth, currentHeight));
        tensSpinner.setLayoutParams(new LinearLayout.LayoutParams(currentWidth, currentHeight));
        unitsSpinner.setLayoutParams(new LinearLayout.LayoutParams(currentWidth, currentHeight));
        decimalsSpinner.setLayoutParams(new LinearLayout.LayoutParams(currentWidth, currentHeight));
        centsSpinner.setLayoutParams(new LinearLayout.LayoutParams(currentWidth, currentHeight));
        smallSpinnerA.setLayoutParams(new LinearLayout.LayoutParams(smallSpinnerWidth, smallSpinnerHeight));
        smallSpinnerB.setLayoutParams(new LinearLayout.LayoutParams(smallSpinnerWidth, smallSpinnerHeight));
    }

    public void hide() {
        hidePanel(true);
    }

    public void hidePanel(boolean animated) {
        visible = false;
        // Hides the panel and the controls view held in flipmeter at once.
        panelLayout.setVisibility(View.GONE);
        flipmeter.setVisibility(GONE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        // The flag is set first even if tax_hide then hides the panel; in that case hide() clears
        // it again.
        visible = true;

        // With tax_hide on, the panel shows only while an order is held and the meter state is
        // non-zero.
        if (VarApplication.settings.getBoolean("tax_hide", false) && (VarApplication.lastOrder == null || NotificationService.taxoState == 0)) {
            hide();
            return;
        }
        updateButtons();
        panelLayout.setVisibility(View.VISIBLE);

        flipmeter.setVisibility(VISIBLE);
    }

    public void updateCounters() {
        speedRow.setVisibility(GONE);
        distanceRow.setVisibility(GONE);
        waitRow.setVisibility(GONE);
        roadTimeRow.setVisibility(GONE);
        totalTimeRow.setVisibility(GONE);
        // Rows appear if tax_hide_counters is off, an order is held or the meter state is
        // non-zero. Each row then follows its own setting, and all are shown by default.
        if (!VarApplication.settings.getBoolean("tax_hide_counters", false) || VarApplication.lastOrder != null || NotificationService.taxoState != 0) {
            if (VarApplication.settings.getBoolean("tax_show_speed", true))
                speedRow.setVisibility(VISIBLE);
            if (VarApplication.settings.getBoolean("tax_show_distance", true))
                distanceRow.setVisibility(VISIBLE);
            if (VarApplication.settings.getBoolean("tax_show_time_wait", true))
                waitRow.setVisibility(VISIBLE);
            if (VarApplication.settings.getBoolean("tax_show_time_road", true))
                roadTimeRow.setVisibility(VISIBLE);
            if (VarApplication.settings.getBoolean("tax_show_time_all", true))
                totalTimeRow.setVisibility(VISIBLE);
        }
    }

    public void updateButtons() {
        addCostButton.setVisibility(View.GONE);
        zagorodButton.setVisibility(View.GONE);
        openTaxoButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        // Every button is hidden first. States 0 and 5 share a branch, as do 3 and 4, and any
        // other state leaves all six hidden.
        switch (NotificationService.taxoState) {
            case 5:
            case 0:
                // openTaxo shows only with no order and open_taxometer set to 1.
                if (VarApplication.lastOrder == null && VarApplication.settings.getInt("open_taxometer", 0) == 1)
                    openTaxoButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                resumeButton.setVisibility(View.VISIBLE);
                if (VarApplication.lastOrder == null) {
                    stopButton.setVisibility(View.VISIBLE);
                    // The ticket text differs for runs with and without an order.
                    setTicketText(VarApplication.settings.getString("tiket_taxo_start_no_ord", ""));


                } else {
                    // With an order, stop shows only when a summary track exists for a different
                    // order id.
                    if (VarApplication.summaryTrack != null && VarApplication.summaryTrack.getOrderId() != VarApplication.lastOrder.getInt("id", 0))
                        stopButton.setVisibility(View.VISIBLE);
                    setTicketText(VarApplication.settings.getString("tiket_taxo_start_ord", ""));
                }
                // The extra-cost button needs enable_add_cost=1, fewer stored presses than
                // max_add_cost, and addButtonCount of at least add_cost_sec. For example, with
                // max_add_cost 3 the third press makes add_btn_count 3 and hides the button while
                // the count stays there.
                if (VarApplication.settings.getInt("enable_add_cost", 0) == 1
                        && VarApplication.settings.getInt("add_btn_count", 0) < VarApplication.settings.getInt("max_add_cost", 0)
                        && NotificationService.addButtonCount >= VarApplication.settings.getInt("add_cost_sec", 0))
                    addCostButton.setVisibility(View.VISIBLE);
                // The zagorod button needs enable_btn_zagorod=1, a GPS park id of exactly 0 and
                // taxo_back off.
                if (VarApplication.settings.getInt("enable_btn_zagorod", 0) == 1 && VarApplication.gpsParkId == 0 && !VarApplication.settings.getBoolean("taxo_back", false))
                    zagorodButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                // In state 2 openTaxo shows whatever the order or settings, and stop shows only
                // without an order.
                if (VarApplication.lastOrder == null)
                    stopButton.setVisibility(View.VISIBLE);
                openTaxoButton.setVisibility(View.VISIBLE);
                break;
            case 4:
            case 3:
                if (VarApplication.lastOrder == null) {
                    stopButton.setVisibility(View.VISIBLE);
                    setTicketText(VarApplication.settings.getString("tiket_taxo_start_no_ord", ""));
                    break;
                }
                // With an order, stop needs any summary track, without the order id check of state
                // 1.
                if (VarApplication.summaryTrack != null) stopButton.setVisibility(View.VISIBLE);
                setTicketText(VarApplication.settings.getString("tiket_taxo_start_ord", ""));
                break;
        }
        // Without an order only the free-cost payment label stays shown, whatever
        // updateOrderInfo() left visible.
        if (VarApplication.lastOrder == null) {
            freeCostView.setVisibility(VISIBLE);
            bnOneView.setVisibility(GONE);
            bnSpecialView.setVisibility(GONE);
        }
        try {
            // Views are filled by what they receive, not by their names: timerView gets the speed,
            // and roadCostView, totalCostView and waitCostView get the road, total and wait times.
            timerView.setText(VarApplication.appContext.getString(ButtonLabels.speedLabel, String.valueOf(NotificationService.speedKmh)));
            // The summary track is preferred over currentTrack. If currentTrack is null or any
            // getter throws, the exception is printed and the remaining texts keep their old
            // values.
            if (VarApplication.summaryTrack != null) {
                distanceView.setText(VarApplication.appContext.getString(ButtonLabels.distanceLabel, Formats.distanceFormat.format(VarApplication.summaryTrack.getDistance())));
                // The flipmeter takes hundredths, so a cost of 45.5 gives 4550.
                flipmeter.setValue((int) Math.round(VarApplication.summaryTrack.getCost() * 100.0), false);
                roadCostView.setText(Formats.formatTime(VarApplication.summaryTrack.getRoadTime()));
                totalCostView.setText(Formats.formatTime(VarApplication.summaryTrack.getTotalTime()));
                waitCostView.setText(Formats.formatTime(VarApplication.summaryTrack.getWaitTime()));
            } else {
                distanceView.setText(VarApplication.appContext.getString(ButtonLabels.distanceLabel, Formats.distanceFormat.format(VarApplication.currentTrack.getDistance())));
                flipmeter.setValue((int) Math.round(VarApplication.currentTrack.getCost() * 100.0), false);
                roadCostView.setText(Formats.formatTime(VarApplication.currentTrack.getRoadTime()));
                totalCostView.setText(Formats.formatTime(VarApplication.currentTrack.getTotalTime()));
                waitCostView.setText(Formats.formatTime(VarApplication.currentTrack.getWaitTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While the debug window is open, pendingSpeech replaces any ticket text set above.
        if (VarApplication.debugWindowOpen) setTicketText(VarApplication.pendingSpeech);
    }

    public void setTicketText(String s) {
        ticketView.setText(s);
    }
}
