/*
 * Fills and shows a trip receipt panel from shared state in VarApplication: the last track, the
 * pending order, its linked action record and the app settings. The constructor binds every view
 * once, sizes the frame to the stored screen width and wires the confirm and SMS buttons. show()
 * then resets the optional rows, works out the amount due, fills the text rows, speaks the result,
 * optionally draws a QR code and animates the frame in. show() reads lastTrack and pendingOrder
 * and may write back into both ("cost_action", final cost), so it must run once the trip data is
 * settled.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import app.model.JsonModel;
import app.model.TariffInfo;

import ui.base.Formats;

import qrcode.QrEncoder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

public class CheckPanel {
    private View rootView;
    private FrameLayout container;
    
    // Элементы чека
    public ImageView qrImage;
    public TextView currencyLabel;
    public TextView carNumberText;
    public Button confirmButton;
    public Button sendSmsButton;
    public LinearLayout layoutCashback;
    public TextView orderInfoText;
    public TextView createTimeText;
    public TextView totalText;
    public TextView distanceKmText;
    public TextView distanceBaseKmText;
    public TextView summaryText;
    public TextView amountText;
    public TextView amountLabel;
    public LinearLayout layoutPayout;
    public TextView payoutText;
    public LinearLayout layoutBonus;
    public TextView bonusText;
    public TextView cashbackLabel;
    public TextView cashbackText;
    public TextView tariffTypeText;
    public TextView smsSentText;
    public LinearLayout layoutFee;
    public TextView feeText;
    public LinearLayout layoutTip;
    public TextView tipText;
    public LinearLayout layoutExtra;
    public TextView extraText;
    public LinearLayout layoutDistance;
    public LinearLayout layoutDistanceBase;
    
    // Состояние
    private boolean isShown = false;
    
    /**
     * Binding runs in the constructor, so rootView must already contain every id looked up below;
     * an id that is not found leaves a null field, and the first call on that field throws
     * NullPointerException.
     */
    public CheckPanel(View rootView) {
        bindViews(rootView);
    }
    
    private void bindViews(View view) {
        rootView = view;
        container = (FrameLayout) view.findViewById(R.id.check_frame);
        qrImage = (ImageView) view.findViewById(R.id.image_qr);
        currencyLabel = (TextView) view.findViewById(R.id.speed_value2);
        carNumberText = (TextView) view.findViewById(R.id.check_caret);
        confirmButton = (Button) view.findViewById(R.id.but_check_ok);
        sendSmsButton = (Button) view.findViewById(R.id.but_send_sms);
        createTimeText = (TextView) view.findViewById(R.id.create_time);
        orderInfoText = (TextView) view.findViewById(R.id.order_my);
        totalText = (TextView) view.findViewById(R.id.total);
        distanceKmText = (TextView) view.findViewById(R.id.distance);
        distanceBaseKmText = (TextView) view.findViewById(R.id.distance_basa);
        summaryText = (TextView) view.findViewById(R.id.summary);
        amountLabel = (TextView) view.findViewById(R.id.text_lay2);
        amountText = (TextView) view.findViewById(R.id.check_summa);
        payoutText = (TextView) view.findViewById(R.id.pod);
        layoutCashback = (LinearLayout) view.findViewById(R.id.lay_cashback);
        layoutExtra = (LinearLayout) view.findViewById(R.id.lay_extra);
        layoutDistance = (LinearLayout) view.findViewById(R.id.lay_distance);
        layoutDistanceBase = (LinearLayout) view.findViewById(R.id.lay_distance_base);
        layoutTip = (LinearLayout) view.findViewById(R.id.lay_tip);
        layoutFee = (LinearLayout) view.findViewById(R.id.lay_fee);
        bonusText = (TextView) view.findViewById(R.id.bon);
        layoutPayout = (LinearLayout) view.findViewById(R.id.lay_payout);
        layoutBonus = (LinearLayout) view.findViewById(R.id.lay_bonus);
        cashbackText = (TextView) view.findViewById(R.id.cashback_value);
        tariffTypeText = (TextView) view.findViewById(R.id.check_services_name);
        cashbackLabel = (TextView) view.findViewById(R.id.cashback_label);
        feeText = (TextView) view.findViewById(R.id.predst);
        tipText = (TextView) view.findViewById(R.id.tip_value);
        extraText = (TextView) view.findViewById(R.id.AddServices);
        smsSentText = (TextView) view.findViewById(R.id.text_sms_ok);
        
        // Установка размеров
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The frame width comes from the stored "screen_x" setting, and is 0 if that setting was
        // never stored.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(params);
        
        // Обработчики
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        
        // The currency label text is set only here, at binding; show() later toggles its
        // visibility but does not reread the setting.
        currencyLabel.setText(VarApplication.settings.getString("currency", ""));
        
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS request uses the order number that lastTrack holds at click time. The
                // button is then swapped for the sent notice, so it cannot be pressed again until
                // show() resets both views.
                NotificationService.emitSmsCheck(VarApplication.lastTrack.getOrderNumber());
                sendSmsButton.setVisibility(View.GONE);
                smsSentText.setVisibility(View.VISIBLE);
            }
        });
        
        // The frame and the sent notice start hidden; only show() makes the frame visible.
        container.setVisibility(View.GONE);
        smsSentText.setVisibility(View.GONE);
    }
    
    public void hide() {
        hideAnimated(true);
    }
    
    /**
     * With animate false the frame collapses at once. In both cases isShown is cleared before the
     * view changes.
     */
    public void hideAnimated(boolean animate) {
        isShown = false;
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, MiscResIds.animHide);
            container.startAnimation(anim);
        }
        container.setVisibility(View.GONE);
    }
    
    public boolean isShown() {
        return isShown;
    }
    
    /**
     * Every row's text and visibility is recomputed on each call, because the same views are
     * reused for every receipt.
     */
    public void show() {
        VarApplication.logDebug("SHOW CHECK -$$$-");
        // The other main views are reset only while the main activity is resumed.
        if (ActivityMain.isResumed) {
            ActivityMain.resetViews();
        }
        
        // isShown is set before the null check, so it reads true even when there is no track and
        // nothing below runs.
        isShown = true;
        if (VarApplication.lastTrack == null) {
            return;
        }
        
        VarApplication.queueSound(CameraLogTags.check, false, "Check.show");
        
        String currency = VarApplication.settings.getString("currency", "");
        
        // Optional rows start hidden on each call, so nothing from a previous receipt stays
        // visible unless this call turns it back on. The QR image likewise stays hidden unless a
        // code is built below.
        layoutCashback.setVisibility(View.GONE);
        layoutPayout.setVisibility(View.GONE);
        layoutBonus.setVisibility(View.GONE);
        smsSentText.setVisibility(View.GONE);
        sendSmsButton.setVisibility(View.GONE);
        amountLabel.setVisibility(View.GONE);
        currencyLabel.setVisibility(View.GONE);
        qrImage.setVisibility(View.GONE);
        
        // The SMS button appears only for a track with a positive order number and a positive
        // "sms_check" setting.
        if (VarApplication.lastTrack.getOrderNumber() > 0) {
            if (VarApplication.settings.getInt("sms_check", 0) > 0) {
                sendSmsButton.setVisibility(View.VISIBLE);
            }
        }
        
        // total starts as the rounded metered subtotal and may be replaced below, depending on the
        // order mode. payout is used only when there is no pending order.
        long total = Math.round(VarApplication.lastTrack.getSubtotal());
        long payout = Math.round(VarApplication.lastTrack.getSurcharge());
        
        if (VarApplication.pendingOrder != null) {
            if (VarApplication.pendingOrder.getInt("action_id", 0) > 0) {
                // A positive action_id links the pending order to an action record. If the lookup
                // returns null, the action branch is skipped.
                JsonModel action = VarApplication.findMainOrderById(VarApplication.pendingOrder.getInt("action_id", 0));
                if (action != null) {
                    if (action.getInt("cashback", 0) > 0) {
                        cashbackLabel.setText("Кэшбэк");
                        if (action.getInt("cost", 0) > 0) {
                            cashbackText.setText(action.getStringOrDefault("cost", "0"));
                        }
                        // When both cost and percent are positive, the percent value is written
                        // last and wins. For a total of 500 and a percent of 10, 500 / 100.0 * 10
                        // = 50.0, which rounds to 50.
                        if (action.getInt("percent", 0) > 0) {
                            cashbackText.setText("" + Math.round(total / 100.0 * action.getInt("percent", 0)));
                        }
                    } else {
                        cashbackLabel.setText("Скидка");
                        if (action.getInt("cost", 0) > 0) {
                            // Only the discount branch writes "cost_action" back into the pending
                            // order. That value is later subtracted from the total and shown in
                            // the cashback row.
                            VarApplication.pendingOrder.setInt("cost_action", action.getInt("cost", 0));
                            cashbackText.setText(action.getStringOrDefault("cost", "0"));
                        }
                        if (action.getInt("percent", 0) > 0) {
                            // The stored cost_action and the displayed text use the same rounding,
                            // so they agree. For example, 10 percent of 437 is 43.7, which is
                            // stored and shown as 44.
                            VarApplication.pendingOrder.setInt("cost_action", (int) Math.round(total / 100.0 * action.getInt("percent", 0)));
                            cashbackText.setText("" + Math.round(total / 100.0 * action.getInt("percent", 0)));
                        }
                    }
                    // The row is shown whenever an action record was found, even if neither cost
                    // nor percent is positive; in that case the value text keeps whatever it held
                    // before.
                    layoutCashback.setVisibility(View.VISIBLE);
                }
            }
            
            // "thecity", defaulting to 1, selects metered mode labelled "Таксометр". Any other
            // value uses the order's fixed "cost" and is labelled "Просчёт".
            if (VarApplication.pendingOrder.getInt("thecity", 1) == 1) {
                tariffTypeText.setText("Таксометр");
                tariffTypeText.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.taximeterColor));
                
                // With bn other than 1, the bonus payment "cost_bn" and the discount "cost_action"
                // are taken off the metered total. For example, 500 - 120 - 30 = 350 is due.
                if (VarApplication.pendingOrder.getInt("bn", 1) != 1) {
                    total = Math.round(total - VarApplication.pendingOrder.getDouble("cost_bn", 0) - VarApplication.pendingOrder.getDouble("cost_action", 0));
                } else {
                    // In this branch the track's final cost is adjusted before the total is read.
                    // With cost_bn 0, the final cost becomes the smaller of the subtotal and
                    // balance plus credit: a subtotal of 400 with a balance of 250 and credit of
                    // 50 gives 300.
                    long costBn = Math.round(VarApplication.pendingOrder.getDouble("cost_bn", 0));
                    long clientTotal = Math.round(
                        VarApplication.pendingOrder.getDouble("client_balance", 0) +
                        VarApplication.pendingOrder.getDouble("client_credit", 0)
                    );
                    
                    if (costBn > VarApplication.lastTrack.getSubtotal()) {
                        VarApplication.lastTrack.setFinalCost(VarApplication.lastTrack.getSubtotal());
                    }
                    
                    if (costBn == 0) {
                        if (VarApplication.lastTrack.getSubtotal() >= clientTotal) {
                            VarApplication.lastTrack.setFinalCost(clientTotal);
                        } else {
                            VarApplication.lastTrack.setFinalCost(VarApplication.lastTrack.getSubtotal());
                        }
                    }
                    
                    // total is then read from the track's getTotalSum() and clamped to zero, so an
                    // overpaid trip shows "оплачено" rather than a negative amount.
                    total = Math.round(VarApplication.lastTrack.getTotalSum());
                    if (total < 0) {
                        total = 0;
                    }
                }
            } else {
                tariffTypeText.setText("Просчёт");
                tariffTypeText.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.estimateColor));
                
                // Both bn branches compute the same difference: cost minus cost_bn minus
                // cost_action. Only the bn == 1 branch clamps a negative result and caps the final
                // cost at the total sum; for example, a cost of 300 and a cost_bn of 350 give -50,
                // which becomes 0.
                if (VarApplication.pendingOrder.getInt("bn", 1) != 1) {
                    total = Math.round(
                        VarApplication.pendingOrder.getDouble("cost", 0) -
                        VarApplication.pendingOrder.getDouble("cost_bn", 0) -
                        VarApplication.pendingOrder.getDouble("cost_action", 0)
                    );
                } else {
                    total = Math.round(
                        VarApplication.pendingOrder.getDouble("cost", 0) -
                        VarApplication.pendingOrder.getDouble("cost_bn", 0) -
                        VarApplication.pendingOrder.getDouble("cost_action", 0)
                    );
                    if (total < 0) {
                        if (VarApplication.lastTrack.getFinalCost() > VarApplication.lastTrack.getTotalSum()) {
                            VarApplication.lastTrack.setFinalCost(VarApplication.lastTrack.getTotalSum());
                        }
                        total = 0;
                    }
                }
            }
        } else {
            // Without a pending order, total keeps the rounded subtotal from above.
            tariffTypeText.setText("Без заказа");
            tariffTypeText.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.noOrderColor));
        }
        
        total = Math.round(total);
        
        // getCreatedAt() is multiplied by 1000L, which treats it as seconds and passes
        // milliseconds to the formatter. A pending order's "create_time" replaces this, with the
        // formatted date as the fallback.
        createTimeText.setText(Formats.formatDate(VarApplication.lastTrack.getCreatedAt() * 1000L));
        if (VarApplication.pendingOrder != null) {
            createTimeText.setText(VarApplication.pendingOrder.getStringOrDefault("create_time", createTimeText.getText().toString()));
        }
        
        carNumberText.setText(VarApplication.settings.getString("carnr", ""));
        orderInfoText.setText("-");
        
        // The tariff line stays "-" unless the track has a positive zone id that the tariff source
        // resolves.
        if (VarApplication.lastTrack.getZoneId() > 0) {
            TariffInfo zone = VarApplication.tariffSource.getByTid(VarApplication.lastTrack.getZoneId());
            if (zone != null) {
                orderInfoText.setText(zone.getDescription() + " Посадка: " + VarApplication.lastTrack.getBaseFare() + " " + currency);
            }
        }
        
        // Each optional row is shown only for a positive value and is explicitly hidden otherwise,
        // because an earlier show() call may have left it visible.
        if (VarApplication.lastTrack.getTravelDistance() > 0) {
            distanceKmText.setText(Formats.distanceFormat.format(VarApplication.lastTrack.getTravelDistance()) + " км");
            layoutDistance.setVisibility(View.VISIBLE);
        } else {
            layoutDistance.setVisibility(View.GONE);
        }
        
        if (VarApplication.lastTrack.getWaitDistance() > 0) {
            distanceBaseKmText.setText(Formats.distanceFormat.format(VarApplication.lastTrack.getWaitDistance()) + " км");
            layoutDistanceBase.setVisibility(View.VISIBLE);
        } else {
            layoutDistanceBase.setVisibility(View.GONE);
        }
        
        if (VarApplication.lastTrack.getTip() > 0) {
            feeText.setText(Formats.moneyFormat.format(VarApplication.lastTrack.getTip()) + " " + currency);
            layoutFee.setVisibility(View.VISIBLE);
        } else {
            layoutFee.setVisibility(View.GONE);
        }
        
        if (VarApplication.lastTrack.getDiscount() > 0) {
            tipText.setText(Formats.moneyFormat.format(VarApplication.lastTrack.getDiscount()) + " " + currency);
            layoutTip.setVisibility(View.VISIBLE);
        } else {
            layoutTip.setVisibility(View.GONE);
        }
        
        if (VarApplication.lastTrack.getExtra() > 0) {
            extraText.setText(Formats.moneyFormat.format(VarApplication.lastTrack.getExtra()) + " " + currency);
            layoutExtra.setVisibility(View.VISIBLE);
        } else {
            layoutExtra.setVisibility(View.GONE);
        }
        
        String quickSummary = Formats.formatDuration(VarApplication.lastTrack.getDuration()) 
            + " / " + Formats.moneyFormat.format(VarApplication.lastTrack.getWaitingFee()) + " " + currency;
        // The money part adds parking fee, waiting fee and base fare; for example, 20 + 30 + 100
        // prints as 150.
        String detailedSummary = Formats.distanceFormat.format(VarApplication.lastTrack.getDistance()) + " км / "
            + Formats.formatDuration(VarApplication.lastTrack.getPickupAt()) + " / "
            + Formats.moneyFormat.format(VarApplication.lastTrack.getParkingFee() + VarApplication.lastTrack.getWaitingFee() + VarApplication.lastTrack.getBaseFare()) + " " + currency;
        totalText.setText(quickSummary);
        summaryText.setText(detailedSummary);
        
        // Only a positive total prints the number with its label and the currency. A zero or
        // negative total, including an unclamped negative from the estimate mode with bn other
        // than 1, shows "оплачено" in smaller text, and the currency label stays hidden from the
        // reset above.
        if (total > 0) {
            amountText.setText("" + total);
            amountText.setTextSize(70);
            currencyLabel.setVisibility(View.VISIBLE);
            amountLabel.setVisibility(View.VISIBLE);
        } else {
            amountText.setText("оплачено");
            amountText.setTextSize(32);
        }
        
        // With a pending order, the cashback, payout and bonus rows come from its cost_action,
        // podacha and cost_bn fields. cost_action may have been written earlier in this same call
        // by the discount branch; the row text is overwritten here with the currency appended.
        if (VarApplication.pendingOrder != null) {
            double costAction = VarApplication.pendingOrder.getDouble("cost_action", 0);
            if (costAction > 0) {
                layoutCashback.setVisibility(View.VISIBLE);
                cashbackText.setText(Math.round(costAction) + " " + currency);
                costAction = Math.round(costAction);
            }
            
            long podacha = Math.round(VarApplication.pendingOrder.getDouble("podacha", 0));
            if (podacha > 0) {
                payoutText.setText(Math.round(podacha) + " " + currency);
                layoutPayout.setVisibility(View.VISIBLE);
                podacha = Math.round(podacha);
            }
            
            double costBn = VarApplication.pendingOrder.getDouble("cost_bn", 0);
            if (costBn > 0) {
                layoutBonus.setVisibility(View.VISIBLE);
                bonusText.setText(Math.round(costBn) + " " + currency);
                costBn = Math.round(costBn);
            }
        } else {
            // Without a pending order, the same three rows come from the track instead: action
            // cost, the rounded surcharge and the final cost.
            double cashback = VarApplication.lastTrack.getActionCost();
            if (cashback > 0) {
                layoutCashback.setVisibility(View.VISIBLE);
                cashbackText.setText(Math.round(cashback) + " " + currency);
                cashback = Math.round(cashback);
            } else {
                layoutCashback.setVisibility(View.GONE);
            }
            
            if (payout > 0) {
                payoutText.setText(payout + " " + currency);
                layoutPayout.setVisibility(View.VISIBLE);
                payout = Math.round(payout);
            } else {
                layoutPayout.setVisibility(View.GONE);
            }
            
            double bonus = VarApplication.lastTrack.getFinalCost();
            if (bonus > 0) {
                layoutBonus.setVisibility(View.VISIBLE);
                bonusText.setText(Math.round(bonus) + " " + currency);
                bonus = Math.round(bonus);
            } else {
                layoutBonus.setVisibility(View.GONE);
            }
        }
        
        if (total > 0) {
            // Название валюты склоняется по последней цифре суммы
            String totalStr = String.valueOf(total);
            String lastDigit = totalStr.substring(totalStr.length() - 1);
            String valuta = VarApplication.settings.getString("term_valuta", "");
            String valutaSingular = "";
            String valutaPlural = "";
            
            // For "RUR", 21 ends in 1 and gives "рубль", 23 gives "рубля", and 25 keeps "рублей".
            // Unknown codes leave all three forms empty, so the number is spoken with no currency
            // word.
            switch (valuta) {
                case "RUR":
                    valutaSingular = "рубль";
                    valutaPlural = "рубля";
                    valuta = "рублей";
                    break;
                case "UAH":
                    valutaSingular = "гривна";
                    valutaPlural = "гривны";
                    valuta = "гривень";
                    break;
                case "KZT":
                    valutaSingular = "тенге";
                    valutaPlural = valutaSingular;
                    valuta = valutaSingular;
                    break;
                default:
                    valuta = "";
                    break;
            }
            
            switch (lastDigit) {
                case "1":
                    valuta = valutaSingular;
                    break;
                case "2":
                case "3":
                case "4":
                    valuta = valutaPlural;
                    break;
                default:
                    valuta = valuta;
                    break;
            }
            
            // Here bn defaults to 0, while above it defaults to 1. With bn == 1, the message says
            // partly paid and names the amount due shown on screen.
            if (VarApplication.pendingOrder != null) {
                if (VarApplication.pendingOrder.getInt("bn", 0) == 1) {
                    String text = "Поездка частично оплачена. Требуется доплата " + total + " " + valuta + "!";
                    VarApplication.logDebug("SAY: " + text);
                    // QUEUE_ADD places the message after any speech already queued instead of
                    // interrupting it.
                    NotificationService.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
                } else {
                    String text = "Сумма поездки " + total + " " + valuta + "!";
                    VarApplication.logDebug("SAY: " + text);
                    NotificationService.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
                }
            } else {
                String text = "Сумма поездки " + total + " " + valuta + "!";
                VarApplication.logDebug("SAY: " + text);
                NotificationService.textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        } else {
            // With nothing due, the thanks message is spoken only when there is a pending order; a
            // trip without an order stays silent.
            if (VarApplication.pendingOrder != null) {
                VarApplication.logDebug("SAY: " + "Поездка оплачена. Спасибо!");
                NotificationService.textToSpeech.speak("Поездка оплачена. Спасибо!", TextToSpeech.QUEUE_ADD, null);
            }
        }
        
        try {
            // A QR code is built only when "qr_check" is 1. Its content is "qr_text", falling back
            // to "account_title", drawn black on transparent as a square one third of screen_x
            // wide; for example, 1080 gives 360 by 360.
            if (VarApplication.settings.getInt("qr_check", 0) == 1) {
                Bitmap qrCode = QrEncoder.create(
                    VarApplication.settings.getString(
                        "qr_text",
                        VarApplication.settings.getString("account_title", "")
                    )
                ).setCharacterSet("UTF-8")
                .setSize(
                    VarApplication.settings.getInt("screen_x", 0) / 3,
                    VarApplication.settings.getInt("screen_x", 0) / 3
                )
                .setColors(Color.BLACK, Color.TRANSPARENT)
                .build();
                
                if (qrCode != null) {
                    qrImage.setImageBitmap(qrCode);
                    qrImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, MiscResIds.animShow);
        // The frame is made visible before the animation starts, so the show animation plays on a
        // visible view.
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);
    }
}
