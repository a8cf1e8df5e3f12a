/*
 * Renders one taxi order, given as a JsonModel, into a card of views and keeps that card's timer
 * and distance line current. The constructor calls bindViews to look up every view once, and that
 * must happen before anything is drawn. drawOrder first hides every optional row, label, icon and
 * button, then turns on only what the order's fields, the status string and the app settings call
 * for. drawOrder also calls drawTimers for orders that are not history. drawTimers updates the
 * elapsed-time text and the distance to the next point, and it sets shared arrive, robo and
 * no-client flags in VarApplication that driverStatePanel reads after updateOrder. The button
 * handlers select or accept the order through ActivityMain's panels and map controller.
 */
package app.ui.panels;

import resources.ViewIds;
import ui.base.BaseActivity;
import ui.base.Formats;

import app.model.JsonModel;
import app.model.TariffInfo;
import app.model.BaseInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

/**
 * Holds view references found under one root view; all state beyond those views lives in
 * VarApplication and ActivityMain statics.
 */
public class OrderCardView {
    private View rootView;
    private LinearLayout activeOrderLayout;
    private Button navigateButton, acceptButton, callButton, arriveButton, waitButton, noClientButton;
    private TextView addressText, address2Text, address3Text, address4Text, address5Text, roboEventText, phoneText, commentText, tariffText, pickupText, costText, distanceText, cityLabel, notZagorodLabel, zagorodLabel, intercityLabel, hiddenLabel, cashLabel, cashlessLabel, cashlessCostText;
    private LinearLayout timingLayout, address2Layout, address3Layout, address4Layout, address5Layout, commentLayout, phoneLayout, pickupLayout, buttonsLayout, actionLayout;
    /**
     * These four text views are public, so other code can set their text or visibility directly.
     * drawOrder overwrites them on each call.
     */
    public TextView dateText, timeText, parkText, parkFinText;
    private ImageView sourceIcon, sourceExtraIcon, preorderIcon, deliveryIcon, completedIcon, cancelledIcon;
    private TextView pointDistanceText;
    private TextView timerText;
    /**
     * Parsed id lists from the last drawn order, overwritten on every drawOrder call that has a
     * non-empty jtariff or j_uslugi.
     */
    private String[] tariffIds, serviceIds;

    /**
     * The views must be bound before drawOrder or drawTimers run, because both use the fields
     * without null checks.
     */
    public OrderCardView(View root) {
        bindViews(root);
    }
    /**
     * Does nothing but log when jsonModel is null. Otherwise it fully redraws the card, so one
     * instance can be reused for different orders.
     */
    public void drawOrder(JsonModel jsonModel) {
        // Paired with the "draw_order ok" message at the end, so a missing second message in the
        // log shows that drawing stopped part-way with an exception.
        VarApplication.postDebugMessage("draw_order");
        if (jsonModel != null) {
            // Reset block: each later rule only makes views visible, so everything shown for the
            // previous order must be hidden here first.
            phoneLayout.setVisibility(View.GONE);
            activeOrderLayout.setVisibility(View.GONE);
            cityLabel.setVisibility(View.GONE); //По городу
            notZagorodLabel.setVisibility(View.GONE);
            zagorodLabel.setVisibility(View.GONE);
            intercityLabel.setVisibility(View.GONE);
            hiddenLabel.setVisibility(View.GONE);
            cashLabel.setVisibility(View.GONE);
            cashlessLabel.setVisibility(View.GONE);
            cashlessCostText.setVisibility(View.GONE);
            timingLayout.setVisibility(View.GONE);
            address2Layout.setVisibility(View.GONE); //Адресс 2
            address3Layout.setVisibility(View.GONE); //Адресс 3
            address4Layout.setVisibility(View.GONE); //Адресс 4
            address5Layout.setVisibility(View.GONE); //Адресс 5
            commentLayout.setVisibility(View.GONE);
            distanceText.setVisibility(View.GONE); //Растояние
            costText.setVisibility(View.GONE); //Цена


            deliveryIcon.setVisibility(View.GONE); //Иконка Доставка / отправить
            pickupLayout.setVisibility(View.GONE); //Подача
            buttonsLayout.setVisibility(View.GONE);
            navigateButton.setVisibility(View.GONE); //Кнопка Навигатор
            acceptButton.setVisibility(View.GONE); //Кнопка Принять
            roboEventText.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE); //Кнопка Позвонить
            arriveButton.setVisibility(View.GONE); //Кнопка Приехал
            waitButton.setVisibility(View.GONE); //Кнопка Ожидание
            noClientButton.setVisibility(View.GONE); //Кнопка н/к
            completedIcon.setVisibility(View.GONE); //Выполнен
            cancelledIcon.setVisibility(View.GONE); //Отмена
            actionLayout.setVisibility(View.GONE); //Действие акции панель

            parkText.setVisibility(View.GONE); //Название парка текст
            parkFinText.setVisibility(View.GONE); //Название парка финанс текст
            tariffText.setVisibility(View.GONE);


            // The active-order strip appears only when both a last order and a selected order
            // exist, whatever this order's own fields say.
            if (VarApplication.lastOrder != null && VarApplication.selectedOrder != null) activeOrderLayout.setVisibility(View.VISIBLE);

            // For a preorder (pr == 1) the date and time fields are cleared and the timer shows
            // the scheduled time, or a fixed label when prdatetime is empty. drawTimers never
            // overwrites the timer for pr == 1, so this text stays.
            if (jsonModel.getInt("pr", 0) == 1) {
                dateText.setText("");
                timeText.setText("");
                if (jsonModel.getStringOrDefault("prdatetime", "").isEmpty()) timerText.setText("НА ВРЕМЯ");
                else timerText.setText(Formats.formatDateTime(jsonModel.getStringOrDefault("prdatetime", "")));
            } else {
                dateText.setText(Formats.formatDate(jsonModel.getString("createtime")));
                timeText.setText(Formats.formatTime(jsonModel.getString("createtime")));
            }
            addressText.setText(jsonModel.getString("adres"));
            // Every address line and the comment get the same size, computed from the
            // orders_font_size setting (default 30) with the fixed bounds passed here.
            addressText.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));
            address2Text.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));
            address3Text.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));
            address4Text.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));
            address5Text.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));
            commentText.setTextSize(Formats.scaleFontSize(VarApplication.settings.getInt("orders_font_size", 30), 0.0F, 100.0F, 14.0F, 30.0F));

            // Counts how many of adres3 to adres5 are non-empty. The count chooses how many
            // consecutive rows after adres2 are shown. For example, adres3 and adres4 filled gives
            // 2, so rows 2, 3 and 4 appear.
            int iAdres = 0;
            if(!jsonModel.getString("adres3").equals("")) iAdres++;
            if(!jsonModel.getString("adres4").equals("")) iAdres++;
            if(!jsonModel.getString("adres5").equals("")) iAdres++;
            // Extra address rows appear only when adres2 is non-empty. If adres2 is empty, no rows
            // 2 to 5 are shown, whatever adres3 to adres5 hold.
            if (jsonModel.getStringOrDefault("adres2", "").length() > 0) {
                switch (iAdres) {
                    case 0: {
                        address2Text.setText(jsonModel.getString("adres2"));
                        address2Layout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {
                        address2Text.setText(jsonModel.getString("adres2"));
                        address2Layout.setVisibility(View.VISIBLE);
                        address3Text.setText(jsonModel.getString("adres3"));
                        address3Layout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        address2Text.setText(jsonModel.getString("adres2"));
                        address2Layout.setVisibility(View.VISIBLE);
                        address3Text.setText(jsonModel.getString("adres3"));
                        address3Layout.setVisibility(View.VISIBLE);
                        address4Text.setText(jsonModel.getString("adres4"));
                        address4Layout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        address2Text.setText(jsonModel.getString("adres2"));
                        address2Layout.setVisibility(View.VISIBLE);
                        address3Text.setText(jsonModel.getString("adres3"));
                        address3Layout.setVisibility(View.VISIBLE);
                        address4Text.setText(jsonModel.getString("adres4"));
                        address4Layout.setVisibility(View.VISIBLE);
                        address5Text.setText(jsonModel.getString("adres5"));
                        address5Layout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            // Default tariff caption: the fixed text, replaced by the description of the driver's
            // current_tariff when that setting is positive and the tariff source knows it.
            String tariffNames = "Ваш тариф!";
            int currentTariff = VarApplication.settings.getInt("current_tariff", 0);
            if(currentTariff > 0){
                TariffInfo tariff = VarApplication.tariffSource.getTariff(currentTariff);
                if(tariff != null) tariffNames = tariff.getDescription();
            }

            // An order-level jtariff overrides the default. For example, "3-7" splits into two
            // ids, and the caption becomes "desc3 / desc7", with an empty piece for any unknown
            // id. An id that is not an integer makes parseInt throw out of drawOrder.
            if (jsonModel.getString("jtariff").length() > 0) {
                tariffIds = jsonModel.getString("jtariff").split("-");
                tariffNames = "";
                if (tariffIds.length > 0) {
                    for (int t = 0; t < tariffIds.length; t++) {
                        String s="";
                        if (tariffIds.length - 1 > t) s=" / ";
                        TariffInfo tariff = VarApplication.tariffSource.getTariff( Integer.parseInt(tariffIds[t]));
                        tariffNames += (tariff != null ? tariff.getDescription() : "") + s;
                    }
                }
            } else if (jsonModel.getInt("tariff", 0) > 0 ) {
                TariffInfo tariff = VarApplication.tariffSource.getTariff( jsonModel.getInt("tariff", 0) );
                if(tariff!=null) tariffNames = tariff.getDescription();
                else tariffNames = "";
            }

            // The row is always shown, but its text is set only for a non-empty caption, so an
            // empty result leaves the text from the previous draw.
            tariffText.setVisibility(View.VISIBLE);
            if (tariffNames.length() > 0) tariffText.setText(tariffNames.toUpperCase());

            // Cashless cost text is built every time, but it is only shown below for bn == 1 with
            // a positive cost_bn. bn values other than 0 and 1 show neither payment label.
            cashlessCostText.setText(jsonModel.getStringOrDefault("cost_bn", "") + " " + VarApplication.settings.getString("currency",""));
            switch (jsonModel.getInt("bn", 0)) {
                case 0: {cashLabel.setVisibility(View.VISIBLE); break;}
                case 1: {
                    cashlessLabel.setVisibility(View.VISIBLE);
                    if (jsonModel.getInt("cost_bn", 0) > 0) cashlessCostText.setVisibility(View.VISIBLE);
                    break;
                }
            }
            sourceIcon.setVisibility(View.GONE);
            sourceExtraIcon.setVisibility(View.GONE);
            // Case 5 has no break and falls into case 6. So who_create 5 shows both source icons,
            // 6 shows only the main one, and other values show none.
            switch (jsonModel.getInt("who_create", 0)) {
                case 5: {
                    sourceExtraIcon.setVisibility(View.VISIBLE);
                    sourceIcon.setVisibility(View.VISIBLE);
                }
                case 6: sourceIcon.setVisibility(View.VISIBLE);
            }

            if (jsonModel.getInt("pr", 0) == 1) preorderIcon.setVisibility(View.VISIBLE);
            else preorderIcon.setVisibility(View.GONE);

            if (jsonModel.getInt("delivery", 0) == 1) deliveryIcon.setVisibility(View.VISIBLE);
            // zagorod and thecity default to 1 when absent, so a missing field shows the zagorod
            // label and the city label.
            if (jsonModel.getInt("zagorod", 1) == 1) {
                zagorodLabel.setVisibility(View.VISIBLE);
            } else {
                notZagorodLabel.setVisibility(View.VISIBLE);
            }
            if (jsonModel.getInt("thecity", 1) == 1) {
                cityLabel.setVisibility(View.VISIBLE);
                // In the city branch, distance and cost appear only for history orders, and the
                // raw distance string is used as is.
                if (jsonModel.getBoolean("history", false)) {
                    if (jsonModel.getDouble("distance", 0) > 0) {
                        distanceText.setText(jsonModel.getString("distance") + " км");
                        distanceText.setVisibility(View.VISIBLE);
                    }
                    if (jsonModel.getDouble("cost", 0) > 0) {
                        costText.setText(jsonModel.getString("cost") + " " + VarApplication.settings.getString("currency",""));
                        costText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // In the intercity branch, distance and cost appear for any order, and the
                // distance number goes through Formats.distanceFormat instead of the raw string.
                intercityLabel.setVisibility(View.VISIBLE);
                if (jsonModel.getDouble("distance", 0) > 0) {
                    distanceText.setText(Formats.distanceFormat.format(jsonModel.getDouble("distance", 0)) + " км");
                    distanceText.setVisibility(View.VISIBLE);
                }
                if (jsonModel.getDouble("cost", 0) > 0) {
                    costText.setText(jsonModel.getString("cost") + " " + VarApplication.settings.getString("currency",""));
                    costText.setVisibility(View.VISIBLE);
                }
            }

            // The pickup row appears only for a positive podacha. Its text lists the titles of
            // services whose codes appear in j_uslugi, then the surcharge. For example, "2-5" with
            // both codes known gives "Title2. Title5. +podacha currency".
            if (jsonModel.getDouble("podacha", 0) > 0) {
                pickupLayout.setVisibility(View.VISIBLE);
                String servs = "";
                if (!jsonModel.getString("j_uslugi").equals("0") && !jsonModel.getString("j_uslugi").equals("")) {
                    serviceIds = jsonModel.getString("j_uslugi").split("-");
                    if (serviceIds.length > 0) {
                        for (int t = 0; t < serviceIds.length; t++) {
                            // Each service id is compared with every option code as a string. An
                            // id that matches no option adds nothing, and a value of "0" or ""
                            // skips the lookup entirely.
                            for (int tt = 0; tt < VarApplication.optionList.size(); tt++) {
                                if (serviceIds[t].equals("" + ((BaseInfo) VarApplication.optionList.get(tt)).getCode())){
                                    servs += ((BaseInfo) VarApplication.optionList.get(tt)).getTitle() + ". ";
                                }
                            }
                        }
                    }
                }
                servs += "+" + jsonModel.getString("podacha") + " " + VarApplication.settings.getString("currency","");
                pickupText.setText(servs);
            }


            // The park name is looked up only for a positive parkid. Any exception during the
            // lookup, including a null park, leaves "-" as the text, and the view stays hidden
            // from the reset block.
            if (jsonModel.getInt("parkid", 0) > 0 ) {
                try {
                    parkText.setText(VarApplication.parkSource.getPark(jsonModel.getString("parkid")).getName());
                    parkText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    parkText.setText("-");
                }
            } else {
                parkText.setText("");
            }

            if (jsonModel.getInt("parkid_fin", 0) > 0 ) {
                try {
                    parkFinText.setText(VarApplication.parkSource.getPark(jsonModel.getString("parkid_fin")).getName());
                    parkFinText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    parkFinText.setText("-");
                }
            } else {
                parkFinText.setText("");
            }

            // The comment text is replaced only when non-empty. Otherwise the old text remains,
            // but commentLayout is shown only for a non-empty comment.
            if (jsonModel.getStringOrDefault("comm", "").length() > 0) {
                commentText.setText(jsonModel.getString("comm"));
            }
            // "accept" and "search" have empty bodies with no break, so they fall through and are
            // handled exactly like "wait".
            switch (jsonModel.getStringOrDefault("status","")){
                case "accept": {
                }
                case "search": {
                }
                case "wait": {
                    timingLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    if(jsonModel.getStringOrDefault("comm", "").length() > 0)
                        commentLayout.setVisibility(View.VISIBLE);
                    // Only status_id 1 or 3 shows the creation time alone and wires the accept and
                    // navigate buttons. Accept shows only when tx_accept is 0, and navigate only
                    // when the pickup latitude field is positive.
                    if (jsonModel.getInt("status_id", 0) == 3 || jsonModel.getInt("status_id", 0) == 1) {
                        timeText.setText(Formats.formatTime(jsonModel.getString("createtime")));
                        dateText.setText("");

                        // The listeners capture this jsonModel, so they must be reattached on
                        // every draw to act on the order currently shown.
                        acceptButton.setOnClickListener(view -> onAcceptClick(jsonModel, view));
                        if (jsonModel.getInt("tx_accept", 0) == 0) acceptButton.setVisibility(View.VISIBLE);
                        navigateButton.setOnClickListener(view -> onNavigateClick(jsonModel, view));
                        if (jsonModel.getInt("la", 0) > 0) {
                            navigateButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The spoken notice plays once: setting action_say to 1 stops later redraws
                    // from repeating it while the setting stays 1.
                    if (jsonModel.getInt("action_id", 0) > 0 && VarApplication.settings.getInt("action_say", 0) == 0) {
                        VarApplication.sayText("Внимание! Акционный заказ!");
                        VarApplication.settings.setInt("action_say", 1);
                    }

                    if (VarApplication.settings.getInt("show_phone_on_accept", 0) == 1) {
                        // The call handler places the call directly only if CALL_PHONE is already
                        // granted. Otherwise it stores the URI and requests the permission, and
                        // ActivityMain places the call once it is granted.
                        // FLAG_ACTIVITY_NEW_TASK is needed because the call starts
                        // from the application context, not an activity.
                        callButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String phoneUri =  "tel:"  + jsonModel.getStringOrDefault("phone", "");
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(phoneUri));
                                if (ContextCompat.checkSelfPermission(VarApplication.appContext, Manifest.permission.CALL_PHONE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    VarApplication.pendingCallUri = phoneUri;
                                    ActivityMain.getInstance().requestCallPermission();
                                } else {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    VarApplication.appContext.startActivity(intent);
                                }
                            }
                        });

                        // The number and call button appear only for a non-history order in
                        // status_id 4 whose phone is non-empty, and only when mob_send_full_phone
                        // is positive. A phone containing '*' is shown as text, but the call
                        // button stays hidden.
                        if (!jsonModel.getStringOrDefault("phone", "").equals("")) {
                            if(!jsonModel.getBoolean("history", false)){
                                if (jsonModel.getInt("status_id", 0)==4) {
                                    if (VarApplication.settings.getInt("mob_send_full_phone", 0) > 0) {
                                        phoneText.setText(jsonModel.getString("phone"));
                                        phoneLayout.setVisibility(View.VISIBLE);
                                        if (!jsonModel.getStringOrDefault("phone", "").contains("*")) callButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case "arrive": {
                    timingLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    if(jsonModel.getStringOrDefault("comm", "").length() > 0)
                        commentLayout.setVisibility(View.VISIBLE);
                    // Each arrive-state button hides itself, so it cannot be tapped again from
                    // this card before the next redraw, then triggers the matching button on
                    // driverStatePanel, which performs the actual action.
                    arriveButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            arriveButton.setVisibility(View.GONE);
                            ActivityMain.driverStatePanel.btnArrive.callOnClick();
                    }});
                    waitButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            waitButton.setVisibility(View.GONE);
                            ActivityMain.driverStatePanel.btnRobo1.callOnClick();
                    }});
                    noClientButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                            noClientButton.setVisibility(View.GONE);
                            ActivityMain.driverStatePanel.btnNoClient.callOnClick();
                    }});
                    // In the arrive state the call does not start from here. The "tel:" URI is
                    // stored in pendingCallUri and the permission request path is left to place
                    // it.
                    callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VarApplication.pendingCallUri = "tel:" + jsonModel.getStringOrDefault("phone", "");
                            ActivityMain.getInstance().requestCallPermission();
                        }
                    });
                    // Same phone rules as the wait branch, but for status_id 5. When the phone is
                    // masked with '*' and the socket is connected, the card shows robo_event if
                    // present. Otherwise it mirrors the visibility of driverStatePanel's arrive,
                    // robo and no-client buttons.
                    if (!jsonModel.getStringOrDefault("phone", "").equals("")) {
                        if(!jsonModel.getBoolean("history", false)) {
                            if (jsonModel.getInt("status_id", 0)==5) {
                                if (VarApplication.settings.getInt("mob_send_full_phone", 0) > 0) {
                                    phoneText.setText(jsonModel.getString("phone"));
                                    phoneLayout.setVisibility(View.VISIBLE);
                                    if (!jsonModel.getStringOrDefault("phone", "").contains("*")) {
                                        callButton.setVisibility(View.VISIBLE);
                                    } else if (VarApplication.socketConnected==1){
                                        if (jsonModel.getStringOrDefault("robo_event", "").length() > 0) {
                                            roboEventText.setText(jsonModel.getString("robo_event"));
                                            roboEventText.setVisibility(View.VISIBLE);
                                        } else {
                                            arriveButton.setVisibility(ActivityMain.driverStatePanel.btnArrive.getVisibility());
                                            waitButton.setVisibility(ActivityMain.driverStatePanel.btnRobo1.getVisibility());
                                            noClientButton.setVisibility(ActivityMain.driverStatePanel.btnNoClient.getVisibility());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // In the ride state only the phone row is hidden again, so timing, buttons and
                // comment stay hidden from the reset block.
                case "ride": {
                    phoneLayout.setVisibility(View.GONE);
                    break;
                }
                case "complite": {
                    timingLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    if(jsonModel.getStringOrDefault("comm", "").length() > 0)
                        commentLayout.setVisibility(View.VISIBLE);
                    break;
                }
                // Last case, so the missing break has no effect.
                case "cancel": {
                    timingLayout.setVisibility(View.VISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    if(jsonModel.getStringOrDefault("comm", "").length() > 0)
                        commentLayout.setVisibility(View.VISIBLE);
                }
            }
            // History orders never run drawTimers. The distance line is cleared, and the status
            // becomes an icon for complite or cancel, or otherwise colored text.
            if (jsonModel.getBoolean("history", false)) {
                pointDistanceText.setText("");
                if (jsonModel.getString("status").equals("complite")) {
                    completedIcon.setVisibility(View.VISIBLE);
                } else {
                    if (jsonModel.getString("status").equals("cancel")) {
                        cancelledIcon.setVisibility(View.VISIBLE);
                    } else {
                        pointDistanceText.setTextColor(Color.parseColor("#7777FF"));
                        pointDistanceText.setText(jsonModel.getString("status"));
                    }
                }
            } else {drawTimers(jsonModel);}

            // The promotion panel shows before acceptance (status_id below 4) only with
            // recive_order_action set, and after it (above 3) only with accept_order_action set.
            if(jsonModel.getInt("action_id", 0) > 0){
                if(jsonModel.getInt("status_id", 0) < 4 && VarApplication.settings.getInt("recive_order_action", 0) == 1) actionLayout.setVisibility(View.VISIBLE);
                if(jsonModel.getInt("status_id", 0) > 3 && VarApplication.settings.getInt("accept_order_action", 0) == 1) actionLayout.setVisibility(View.VISIBLE);
            }
        }
        VarApplication.postDebugMessage("draw_order ok");

    }
    /**
     * Called by drawOrder for live orders and usable on its own for periodic refreshes. It only
     * changes the timer and distance text and the shared button flags, not the rest of the card.
     */
    public void drawTimers(JsonModel jsonModel) {
        if (jsonModel != null) {

            // Without an assigned car the timer is cleared, unless the order is a preorder, whose
            // scheduled text from drawOrder is kept.
            if (jsonModel.getInt("car_id", 0) == 0 ) {

                if (jsonModel.getInt("pr", 0) == 0) timerText.setText("");

            } else {

                // Elapsed seconds run from createtime before status_id 4 and for unlisted
                // statuses, and from changedate for 4, 5 and 11. For example, with the current
                // time at second 1000 and changedate at second 940, ts is 60.
                if (jsonModel.getInt("pr", 0) == 0) {

                    long ts = 0;
                    if (jsonModel.getInt("status_id", 0) < 4) {
                        ts = (System.currentTimeMillis() / 1000) - (Formats.parseDateMillis(jsonModel.getString("createtime")) / 1000);

                    } else if (jsonModel.getInt("status_id", 0) == 4) {
                        ts = (System.currentTimeMillis() / 1000) - (Formats.parseDateMillis(jsonModel.getString("changedate")) / 1000);
                        // Once status-4 elapsed time reaches show_btn_arrive_s (default 0, so at
                        // once), this sets both flags. Setting hideArriveButton here stops the
                        // distance rule below from hiding the button again.
                        if ((VarApplication.settings.getInt("show_btn_arrive_s", 0) <= ts) && !VarApplication.showArriveButton) {
                            VarApplication.hideArriveButton = true;
                            VarApplication.showArriveButton = true;
                            ActivityMain.driverStatePanel.updateOrder();
                        }

                    } else if (jsonModel.getInt("status_id", 0) == 5) {
                        ts = (System.currentTimeMillis() / 1000) - (Formats.parseDateMillis(jsonModel.getString("changedate")) / 1000);

                        // all button flags are reset before the timeouts are checked again
                        VarApplication.robotStartTriggered = false;
                        VarApplication.robotStartPending = false;
                        VarApplication.robo2StartTriggered = false;
                        VarApplication.robo2StartPending = false;
                        VarApplication.noClientTriggered = false;
                        VarApplication.noClientPending = false;

                        // The timeouts are checked in priority order: no-client, then robo2, then
                        // robo. Only the first one whose switch is on and whose timeout has passed
                        // marks its flags and refreshes driverStatePanel.
                        if (VarApplication.settings.getInt("btn_no_client", 0) == 1 && VarApplication.settings.getInt("btn_no_client_timeout", 0) <= ts) {
                            if (!VarApplication.noClientPending) {
                                VarApplication.noClientTriggered = true;
                                VarApplication.noClientPending = true;
                                ActivityMain.driverStatePanel.updateOrder();
                            }
                        } else if (VarApplication.settings.getInt("btn_start_robo2", 0) == 1 && VarApplication.settings.getInt("btn_start_robo2_timeout", 0) <= ts) {
                            if (!VarApplication.robo2StartPending) {
                                VarApplication.robo2StartTriggered = true;
                                VarApplication.robo2StartPending = true;
                                ActivityMain.driverStatePanel.updateOrder();
                            }
                        } else if (VarApplication.settings.getInt("btn_start_robo", 0) == 1 && VarApplication.settings.getInt("btn_start_robo_timeout", 0) <= ts) {
                            if (!VarApplication.robotStartPending) {
                                VarApplication.robotStartTriggered = true;
                                VarApplication.robotStartPending = true;
                                ActivityMain.driverStatePanel.updateOrder();
                            }
                        }

                    } else if (jsonModel.getInt("status_id", 0) == 11) {
                        ts = (System.currentTimeMillis() / 1000) - (Formats.parseDateMillis(jsonModel.getString("changedate")) / 1000);

                    } else {
                        ts = (System.currentTimeMillis() / 1000) - (Formats.parseDateMillis(jsonModel.getString("createtime")) / 1000);
                    }
                    // A negative difference, such as server time ahead of device time, shows as
                    // zero.
                    if (ts < 0) ts = 0;
                    timerText.setText(Formats.formatElapsed(ts));
                }
            }

            // Distance is drawn only when a device location is known. Before status_id 5 the
            // target is the pickup point in la/lo. From 5 on it is laN/loN for the highest filled
            // address among 3 to 5, or point 2 otherwise.
            if (NotificationService.lastLocation != null) {
                double lat1 = 0;
                double lon1 = 0;
                if (jsonModel.getInt("status_id", 0) < 5) {
                    lat1 = jsonModel.getDouble("la", 0);
                    lon1 = jsonModel.getDouble("lo", 0);
                } else {
                    // the last filled address is the destination
                    int point = 2;
                    jsonModel.getStringOrDefault("adres2", "").length();
                    if (jsonModel.getStringOrDefault("adres3", "").length() > 0) point = 3;
                    if (jsonModel.getStringOrDefault("adres4", "").length() > 0) point = 4;
                    if (jsonModel.getStringOrDefault("adres5", "").length() > 0) point = 5;
                    lat1 = jsonModel.getDouble("la" + point, 0);
                    lon1 = jsonModel.getDouble("lo" + point, 0);
                }
                String formattedDistance = "";
                // A latitude that is not positive, including a missing field read as 0, is treated
                // as having no target point, and the distance text is cleared.
                if (lat1 > 0) {
                    try {
                        Location loc1 = new Location("A");
                        loc1.setLatitude(lat1);
                        loc1.setLongitude(lon1);
                        double distance = loc1.distanceTo( NotificationService.lastLocation );

                        // At status_id 4, being within show_btn_arrive_m metres shows the arrive
                        // button. Moving farther hides it only with hide_btn_arrive set and only
                        // if the timer rule did not force it.
                        if (jsonModel.getInt("status_id", 0) == 4) {
                            if (VarApplication.settings.getInt("show_btn_arrive_m", 0) >= distance) {
                                if (!VarApplication.showArriveButton) {
                                    VarApplication.showArriveButton = true;
                                    ActivityMain.driverStatePanel.updateOrder();
                                }
                            } else if (VarApplication.settings.getInt("hide_btn_arrive", 0) == 1 && VarApplication.showArriveButton && !VarApplication.hideArriveButton) {
                                VarApplication.showArriveButton = false;
                                ActivityMain.driverStatePanel.updateOrder();
                            }
                        }
                        // Below 1000 m the value is formatted in metres with metersFormat.
                        // Otherwise it is divided by 1000 and formatted in km, so 1500 m becomes
                        // 1.5 before distanceFormat is applied.
                        if (distance < 1000) {
                            formattedDistance = Formats.metersFormat.format(distance);
                            pointDistanceText.setText("R " + formattedDistance + " м");
                        } else {
                            distance = distance / 1000;
                            formattedDistance = Formats.distanceFormat.format(distance);
                            pointDistanceText.setText("R " + formattedDistance + " км");
                        }
                    } catch (Exception e) {
                        pointDistanceText.setText("");
                    }
                } else {
                    pointDistanceText.setText("");
                    // With no target coordinates at status_id 4, the arrive flag is set without an
                    // updateOrder call, so the panel picks it up on its next refresh.
                    if (jsonModel.getInt("status_id", 0) == 4) {
                        VarApplication.showArriveButton = true;
                    }
                }
            } else {
                pointDistanceText.setText("");
            }
        }
    }
    /**
     * Stores the root and looks up each view by id. The timer is cleared and one font loaded from
     * assets is applied to the date, time, address, comment, cost, distance and phone fields.
     */
    public void bindViews(View root) {
        rootView = root;
        activeOrderLayout = root.findViewById(ViewIds.activeOrderLayout);

        navigateButton = root.findViewById(ViewIds.navigateButton);
        acceptButton = root.findViewById(ViewIds.acceptButton);
        callButton = root.findViewById(ViewIds.callButton);
        arriveButton = root.findViewById(ViewIds.arriveButton);
        waitButton = root.findViewById(ViewIds.waitButton);
        noClientButton = root.findViewById(ViewIds.noClientButton);

        cityLabel = root.findViewById(ViewIds.cityLabel);
        notZagorodLabel = root.findViewById(ViewIds.notZagorodLabel);
        zagorodLabel = root.findViewById(ViewIds.zagorodLabel);
        intercityLabel = root.findViewById(ViewIds.intercityLabel);
        hiddenLabel = root.findViewById(ViewIds.hiddenLabel);

        cashLabel = root.findViewById(ViewIds.cashLabel);
        cashlessLabel = root.findViewById(ViewIds.cashlessLabel);
        cashlessCostText = root.findViewById(ViewIds.cashlessCostText);

        actionLayout = root.findViewById(ViewIds.actionLayout);
        addressText = root.findViewById(ViewIds.addressText);
        address2Text = root.findViewById(ViewIds.address2Text);
        address3Text = root.findViewById(ViewIds.address3Text);
        address4Text = root.findViewById(ViewIds.address4Text);
        address5Text = root.findViewById(ViewIds.address5Text);
        timingLayout = root.findViewById(ViewIds.timingLayout);
        address2Layout = root.findViewById(ViewIds.address2Layout);
        address3Layout = root.findViewById(ViewIds.address3Layout);
        address4Layout = root.findViewById(ViewIds.address4Layout);
        address5Layout = root.findViewById(ViewIds.address5Layout);

        phoneLayout = root.findViewById(ViewIds.phoneLayout);
        roboEventText = root.findViewById(ViewIds.roboEventText);
        phoneText = root.findViewById(ViewIds.phoneText);

        commentLayout = root.findViewById(ViewIds.commentLayout);
        pickupLayout = root.findViewById(ViewIds.pickupLayout);
        buttonsLayout = root.findViewById(ViewIds.buttonsLayout);
        commentText = root.findViewById(ViewIds.commentText);
        pickupText = root.findViewById(ViewIds.pickupText);
        costText = root.findViewById(ViewIds.costText);
        distanceText = root.findViewById(ViewIds.distanceText);

        preorderIcon = root.findViewById(ViewIds.preorderIcon);
        sourceIcon = root.findViewById(ViewIds.sourceIcon);
        sourceExtraIcon = root.findViewById(ViewIds.sourceExtraIcon);
        deliveryIcon = root.findViewById(ViewIds.deliveryIcon);

        completedIcon = root.findViewById(ViewIds.completedIcon);
        cancelledIcon = root.findViewById(ViewIds.cancelledIcon);
        pointDistanceText = root.findViewById(ViewIds.pointDistanceText);
        tariffText = root.findViewById(ViewIds.tariffText);
        dateText = root.findViewById(ViewIds.dateText);
        timeText = root.findViewById(ViewIds.timeText);
        parkText = root.findViewById(ViewIds.parkText);
        parkFinText = root.findViewById(ViewIds.parkFinText);
        timerText = root.findViewById(ViewIds.timerText);
        timerText.setText("");
        Typeface digitFont = Typeface.createFromAsset(VarApplication.appContext.getAssets(), "fonts/d2.otf");
        dateText.setTypeface(digitFont);
        timeText.setTypeface(digitFont);
        addressText.setTypeface(digitFont);
        address2Text.setTypeface(digitFont);
        address3Text.setTypeface(digitFont);
        address4Text.setTypeface(digitFont);
        address5Text.setTypeface(digitFont);
        commentText.setTypeface(digitFont);
        costText.setTypeface(digitFont);
        distanceText.setTypeface(digitFont);
        phoneText.setTypeface(digitFont);
        }

    /**
     * The positive-button path of the confirm dialog. With btn_accept 0 the order is accepted at
     * once through driverStatePanel. Otherwise it is only selected, the auto-order panel closes,
     * and driverStatePanel redraws for the selected order.
     */
    private void acceptOrder(JsonModel jsonModel, DialogInterface dialog, int which) {
        if (VarApplication.settings.getInt("btn_accept", 0) == 0) {
            acceptButton.setVisibility(View.GONE);
            ActivityMain.driverStatePanel.acceptOrder(jsonModel, 0);
        } else {
            VarApplication.selectedOrder = jsonModel;
            ActivityMain.autoOrderPanel.close();
            ActivityMain.driverStatePanel.updateButtons(false);
            ActivityMain.driverStatePanel.updateOrder();
        }
    }

    /**
     * The neutral button needs no action, because AlertDialog dismisses itself when a button is
     * pressed.
     */
    private static void declineDialog(DialogInterface dialog, int which) {
    }

    /**
     * confirm_accept_order defaults to 1, so a confirmation dialog with the address is shown
     * unless the setting is turned off. Without the dialog, the same two paths as acceptOrder run
     * directly.
     */
    private void onAcceptClick(JsonModel jsonModel, View view) {
        if (VarApplication.settings.getInt("confirm_accept_order", 1) == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(ActivityMain.getInstance(), ThemeIds.alertDialogTheme).create();
            alertDialog.setTitle("Принять заказ?");
            alertDialog.setMessage(jsonModel.getStringOrDefault("adres", ""));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да",
                    (dialog, which) -> acceptOrder(jsonModel, dialog, which));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет",
                    (dialog, which) -> declineDialog(dialog, which));
            alertDialog.show();
        } else {
            if (VarApplication.settings.getInt("btn_accept", 0) == 0) {
                acceptButton.setVisibility(View.GONE);
                ActivityMain.driverStatePanel.acceptOrder(jsonModel, 0);
            } else {
                VarApplication.selectedOrder = jsonModel;
                ActivityMain.autoOrderPanel.close();
                ActivityMain.driverStatePanel.updateButtons(false);
                ActivityMain.driverStatePanel.updateOrder();
            }
        }
    }

    /**
     * Makes this order the selected one. It sets the map cooldown, shows the order on the map, and
     * positions the map at the "la,lo" string, with "0.0" for a missing coordinate. Then it sends
     * the order status, closes the auto-order panel and refreshes driverStatePanel.
     */
    private static void onNavigateClick(JsonModel jsonModel, View view) {
        ActivityMain.mapController.cooldown = 7;
        ActivityMain.mapController.showOrder(jsonModel);
        ActivityMain.mapController.setPosition(
                jsonModel.getStringOrDefault("la", "0.0") + ","
                        + jsonModel.getStringOrDefault("lo", "0.0"));
        VarApplication.selectedOrder = jsonModel;
        BaseActivity.sendOrderStatus(VarApplication.appContext);
        ActivityMain.autoOrderPanel.close();
        ActivityMain.driverStatePanel.updateButtons(false);
        ActivityMain.driverStatePanel.updateOrder();
    }
}
