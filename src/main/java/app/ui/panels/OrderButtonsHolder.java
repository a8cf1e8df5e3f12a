/*
 * Runs the order action panel: it binds every button in the given view, decides which ones are
 * visible from shared state in VarApplication (settings, connection flag, parking id and status,
 * selected and current order), and turns taps into NotificationService emits, order-state changes
 * and BaseActivity broadcasts. updateButtons fills the idle and parking set when there is no
 * current order. updateOrder fills the order set from the selected order or the current order's
 * status_id. Each starts by hiding its own set, so calling either again redraws that set from
 * scratch. The order steps accept, arrive, ride and complete rewrite lastOrder's status fields,
 * save it under last_order in orderHistorySource and call sendOrderStatus. The view passed to the
 * constructor must contain every id looked up in initViews, and the panel starts hidden.
 */
package app.ui.panels;

import resources.ViewIds;
import resources.LayoutRes;
import app.database.SettingDataSource;

import ui.base.BaseActivity;
import ui.base.Formats;

import app.model.JsonModel;
import app.model.TariffInfo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.List;

/**
 * Most button fields are public so other code can reach them, but each is assigned once in
 * initViews and its visibility is managed by the show and hide methods below.
 */
public class OrderButtonsHolder {

    /**
     * Park-queue controls. They belong to the status set that hideStatusButtons clears, and their
     * taps emit park events through NotificationService.
     */
    public Button btnQueueCoffee;
    public Button btnSecondary;
    public Button btnTripStart;
    public Button btnCancelOrder;

    /**
     * btnUpdate appears only when need_update is 1 and there is no current order. btnRadius
     * appears only when select_driver_radius is 1, and its text colour shows whether radius_on is
     * set.
     */
    public Button btnUpdate;
    public Button btnRadius;

    /**
     * btnStatus and btnOnline replace each other on tap. btnChat is shown only when the chat
     * setting is 1, and its tap toggles the status screen.
     */
    public Button btnStatus;
    public Button btnOnline;
    private Button btnChat;

    /**
     * The btnPriority tap does nothing. layoutOnline and btnOnlineOnly both toggle the auto-order
     * panel, and the three text views show list sizes filled in by updateCounters.
     */
    public Button btnPriority;
    public LinearLayout layoutOnline;
    public TextView textOrdersCount;
    public TextView textGoodsCount;
    public TextView textHistoryCount;

    /**
     * Shown only when gpsParkId is non-zero. Its tap reports readiness for that park.
     */
    public Button btnRoute;

    /**
     * updateButtons shows btnDebug when the boolean debug_screen is true and hides the whole group
     * when it is false.
     */
    public Button btnDebugMenu;
    public Button btnDebug;
    public Button btnDebugAction1;
    public Button btnDebugAction2;
    public Button btnDebugAction3;

    /**
     * Accept buttons filled in by showAcceptButtons, either as minus, exact and plus estimates or
     * as up to five configured minute values.
     */
    public Button btnAcceptMinutes1;
    public Button btnAcceptMinutes2;
    public Button btnAcceptMinutes3;
    public Button btnAcceptMinutes4;
    public Button btnAcceptMinutes5;
    public Button btnCancelAccept;
    public Button btnOnlineOnly;

    /**
     * Order-step buttons. hideOrderButtons hides all of them and updateOrder shows the ones that
     * fit the order status.
     */
    public Button btnParking;
    public Button btnNavigate;
    public Button btnConfirmOrder;
    public Button btnArrive;
    public Button btnRide;
    public Button btnComplete;
    public Button btnRobo1;
    public Button btnRobo2;
    public Button btnNoClient;
    public Button btnCall;
    public Button btnCancelRide;

    /**
     * layoutContainer wraps all the buttons, and its visibility is the visibility of the whole
     * panel.
     */
    private android.view.View rootView;
    private FrameLayout layoutContainer;

    /**
     * One-shot flags that keep the two robot-call buttons and the no-client button hidden after
     * their tap while the order stays at status 5. onArriveClick clears all three.
     */
    private boolean robo1Pressed = false;
    private boolean robo2Pressed = false;
    private boolean noClientPressed = false;
    /**
     * Set to true by updateButtons, even when it returns early, and set to false by hidePanel.
     */
    private boolean panelShown = false;

    /**
     * Binding and listener setup happen at once, so the holder can be used as soon as it is
     * constructed.
     */
    public OrderButtonsHolder(android.view.View view) {
        initViews(view);
    }

    /**
     * Every findViewById result is used without a null check, because listeners and text sizes are
     * set on them right away. An id that is missing from the layout throws here.
     */
    private void initViews(android.view.View v) {
        this.rootView = v;
        // The container's width and visibility are changed below. Individual buttons are shown or
        // hidden inside it.
        layoutContainer = v.findViewById(ViewIds.buttons_container);

        btnOnline = v.findViewById(ViewIds.btn_online);
        btnChat = v.findViewById(ViewIds.btn_chat);
        btnStatus = v.findViewById(ViewIds.btn_status);
        btnRadius = v.findViewById(ViewIds.btn_radius);

        btnPriority = v.findViewById(ViewIds.btn_priority);
        btnNavigate = v.findViewById(ViewIds.btn_navigate);
        btnConfirmOrder = v.findViewById(ViewIds.btn_confirm_order);
        btnAcceptMinutes1 = v.findViewById(ViewIds.btn_accept_1);
        btnAcceptMinutes2 = v.findViewById(ViewIds.btn_accept_2);
        btnAcceptMinutes3 = v.findViewById(ViewIds.btn_accept_3);
        btnAcceptMinutes4 = v.findViewById(ViewIds.btn_accept_4);
        btnAcceptMinutes5 = v.findViewById(ViewIds.btn_accept_5);
        btnCancelAccept = v.findViewById(ViewIds.btn_cancel_accept);
        btnArrive = v.findViewById(ViewIds.btn_arrive);
        btnRide = v.findViewById(ViewIds.btn_ride);
        btnComplete = v.findViewById(ViewIds.btn_complete);
        btnRobo1 = v.findViewById(ViewIds.btn_robo);
        btnRobo2 = v.findViewById(ViewIds.btn_robo2);
        btnNoClient = v.findViewById(ViewIds.btn_no_client);
        btnCall = v.findViewById(ViewIds.btn_call);
        btnCancelRide = v.findViewById(ViewIds.btn_cancel_ride);
        btnOnlineOnly = v.findViewById(ViewIds.btn_online_only);
        layoutOnline = v.findViewById(ViewIds.layout_online);
        textOrdersCount = v.findViewById(ViewIds.text_orders_count);
        textGoodsCount = v.findViewById(ViewIds.text_goods_count);
        textHistoryCount = v.findViewById(ViewIds.text_history_count);

        btnParking = v.findViewById(ViewIds.btn_parking);
        btnRoute = v.findViewById(ViewIds.btn_route);

        btnQueueCoffee = v.findViewById(ViewIds.btn_queue_coffee);
        btnSecondary = v.findViewById(ViewIds.btn_secondary);
        btnTripStart = v.findViewById(ViewIds.btn_trip_start);
        btnCancelOrder = v.findViewById(ViewIds.btn_cancel_order);
        btnDebugMenu = v.findViewById(ViewIds.btn_debug_menu);
        btnDebug = v.findViewById(ViewIds.btn_debug);
        btnDebugAction1 = v.findViewById(ViewIds.btn_debug_action1);
        btnDebugAction2 = v.findViewById(ViewIds.btn_debug_action2);
        btnDebugAction3 = v.findViewById(ViewIds.btn_debug_action3);
        btnUpdate = v.findViewById(ViewIds.btn_update);
        btnUpdate.setOnClickListener(v2 -> onUpdateClick(v2));

        // Must follow all the lookups, because it calls setTextSize on buttons found above.
        applyButtonSize();

        // The label joins the settings ch and poz with a dash. For example, "2" and "15" give
        // "2-15", and two absent values give just "-".
        btnStatus.setText(VarApplication.settings.getString("ch", "") + "-" + VarApplication.settings.getString("poz", ""));

        // The container width comes from the stored screen_x value. When that setting is absent,
        // the width is set to 0.
        ViewGroup.LayoutParams params = layoutContainer.getLayoutParams();
        params.width = VarApplication.settings.getInt("screen_x", 0);
        layoutContainer.setLayoutParams(params);

        btnDebug.setOnClickListener(v2 -> onDebugClick(v2));
        btnDebugAction1.setOnClickListener(v2 -> onDebugAction1Click(v2));
        btnDebugAction2.setOnClickListener(v2 -> onDebugAction2Click(v2));
        btnDebugAction3.setOnClickListener(v2 -> onDebugAction3Click(v2));
        btnChat.setOnClickListener(v2 -> onChatClick(v2));
        btnRadius.setOnClickListener(v2 -> onRadiusClick(v2));
        btnStatus.setOnClickListener(v2 -> onStatusBackClick(v2));
        btnRoute.setOnClickListener(v2 -> onParkingClick(v2));
        btnParking.setOnClickListener(v2 -> onParkClick(v2));

        btnQueueCoffee.setOnClickListener(v2 -> onQueueCoffeeClick(v2));
        btnSecondary.setOnClickListener(v2 -> onSecondaryClick(v2));
        btnTripStart.setOnClickListener(v2 -> onTripStartClick(v2));
        btnCancelOrder.setOnClickListener(v2 -> onCancelClick(v2));

        btnOnline.setOnClickListener(v2 -> onOnlineClick(v2));
        btnDebugMenu.setOnClickListener(v2 -> onDebugScreenClick(v2));
        layoutOnline.setOnClickListener(v2 -> onOnlineLayoutClick(v2));
        btnOnlineOnly.setOnClickListener(v2 -> onOnlineTextClick(v2));

        btnPriority.setOnClickListener(v2 -> onEmptyClick(v2));
        btnConfirmOrder.setOnClickListener(v2 -> onAcceptConfirmClick(v2));
        btnArrive.setOnClickListener(v2 -> onArriveClick(v2));
        btnRide.setOnClickListener(v2 -> onRideStartClick(v2));
        btnComplete.setOnClickListener(v2 -> onCompleteClick(v2));
        btnRobo1.setOnClickListener(v2 -> onRobo1Click(v2));
        btnRobo2.setOnClickListener(v2 -> onRobo2Click(v2));
        btnNoClient.setOnClickListener(v2 -> onNoClientClick(v2));
        btnCall.setOnClickListener(v2 -> onCallClick(v2));
        btnNavigate.setOnClickListener(v2 -> onNavigateClick(v2));
        btnCancelRide.setOnClickListener(v2 -> onCancelRideClick(v2));

        // The panel starts hidden with every button gone. Only updateButtons or updateOrder make
        // it visible.
        layoutContainer.setVisibility(View.GONE);
        hideAllButtons();
    }

    /**
     * The order-step handlers call this to clear the panel before they change order state. It
     * passes true to hidePanel.
     */
    public void hideAnimated() {
        hidePanel(true);
    }

    /**
     * Each counter is the current size of a shared list: online orders, on-time orders and queued
     * orders.
     */
    public void updateCounters() {
        btnOnlineOnly.setText("ОНЛАЙН");
        textOrdersCount.setText("" + VarApplication.onlineOrders.size());
        textGoodsCount.setText("" + VarApplication.ontimeOrders.size());
        textHistoryCount.setText("" + VarApplication.queuedOrders.size());
    }

    /**
     * Shows the idle-state buttons. The force argument does not change which buttons appear.
     */
    public void updateButtons(boolean force) {
        // Only the status set is hidden first, so order buttons shown by updateOrder are left as
        // they are. panelShown is set before any early return.
        hideStatusButtons();
        panelShown = true;

        // Each of the three early returns leaves the container's visibility as it was, with every
        // status button already hidden.
        if (VarApplication.settings.getBoolean("tax_hide_buttons", false)) {
            return;
        }

        // While an order is current, updateOrder owns the panel, so the idle buttons stay hidden.
        if (VarApplication.lastOrder != null) {
            return;
        }

        // The connection flag must be exactly 1. Any other value shows no idle buttons.
        if (VarApplication.socketConnected != 1) {
            return;
        }

        // The chat button is set here, before the parkId branches, so it appears even when a
        // parkId branch returns early.
        if (VarApplication.settings.getInt("chat", 0) == 1) {
            btnChat.setVisibility(View.VISIBLE);
        }

        updateCounters();

        // parkId selects the button set. Negative values show nothing extra, 0 shows online
        // and parking, 1 matches 0 because lastOrder is null here, and values above 1 add the
        // queue and cancel buttons.
        if (VarApplication.parkId < 0) {
            // no action
        } else if (VarApplication.parkId == 0) {
            // Park statuses 3, 4 and 11 return at once. This skips the debug, update and radius
            // steps below, and the container is not made visible.
            if (VarApplication.parkStatus == 3 || VarApplication.parkStatus == 4 || VarApplication.parkStatus == 11) {
                return;
            }

            if (VarApplication.settings.getInt("show_online", 0) == 1) {
                layoutOnline.setVisibility(View.VISIBLE);
            }

            // The route button needs a GPS-detected park, which is a non-zero gpsParkId. The
            // parking button depends only on park_on and show_parkings, both of which must be 1.
            if (VarApplication.gpsParkId == 0) {
                if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                    btnParking.setVisibility(View.VISIBLE);
                }
            } else {
                if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                    btnParking.setVisibility(View.VISIBLE);
                }
                btnRoute.setVisibility(View.VISIBLE);
            }
        } else if (VarApplication.parkId == 1) {
            if (VarApplication.lastOrder == null) {
                if (VarApplication.settings.getInt("show_online", 0) == 1) {
                    layoutOnline.setVisibility(View.VISIBLE);
                }

                if (VarApplication.gpsParkId == 0) {
                    if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                        btnParking.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                        btnParking.setVisibility(View.VISIBLE);
                    }
                    btnRoute.setVisibility(View.VISIBLE);
                }
            } else {
                if (VarApplication.settings.getInt("show_online", 0) == 1) {
                    layoutOnline.setVisibility(View.VISIBLE);
                }

                if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                    btnParking.setVisibility(View.VISIBLE);
                }
            }
        } else if (VarApplication.parkId > 1) {
            // In a park, which is parkId above 1, the cancel button always appears, together with
            // the online layout and parking button when their settings allow.
            if (VarApplication.settings.getInt("show_online", 0) == 1) {
                layoutOnline.setVisibility(View.VISIBLE);
            }

            if (VarApplication.settings.getInt("park_on", 0) == 1 && VarApplication.settings.getInt("show_parkings", 0) == 1) {
                btnParking.setVisibility(View.VISIBLE);
            }


            // Park status 2 shows the secondary and cancel buttons. Any other status shows cancel
            // and, when park_queue_coffe is 1, the queue button. For example, parkId 5 with
            // parkStatus 1 and park_queue_coffe 1 shows both the queue and cancel buttons.
            if (VarApplication.parkStatus == 2) {
                btnSecondary.setVisibility(View.VISIBLE);
                btnCancelOrder.setVisibility(View.VISIBLE);
            } else {
                if (VarApplication.settings.getInt("park_queue_coffe", 0) == 1) {
                    btnQueueCoffee.setVisibility(View.VISIBLE);
                }
                btnCancelOrder.setVisibility(View.VISIBLE);
            }

        }

        // Debug buttons are outside the status set, so they are set explicitly both ways here.
        if (VarApplication.settings.getBoolean("debug_screen", false)) {
            btnDebug.setVisibility(View.VISIBLE);
        } else {
            btnDebug.setVisibility(View.GONE);
            btnDebugMenu.setVisibility(View.GONE);
            btnDebugAction1.setVisibility(View.GONE);
            btnDebugAction2.setVisibility(View.GONE);
            btnDebugAction3.setVisibility(View.GONE);
        }

        // The update prompt is set explicitly both ways and appears only with no current order.
        if (VarApplication.lastOrder == null && VarApplication.settings.getInt("need_update", 0) == 1) {
            btnUpdate.setVisibility(View.VISIBLE);
        } else {
            btnUpdate.setVisibility(View.GONE);
        }

        // The radius button's text colour reflects radius_on: the on colour for 1 and the off
        // colour otherwise. onRadiusClick keeps the colour in step when the setting flips.
        if (VarApplication.lastOrder == null) {
            if (VarApplication.settings.getInt("select_driver_radius", 0) == 1) {
                btnRadius.setVisibility(View.VISIBLE);
                if (VarApplication.settings.getInt("radius_on", 0) == 1) {
                    btnRadius.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.radiusOn));
                } else {
                    btnRadius.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.radiusOff));
                }

            } else {
                btnRadius.setVisibility(View.GONE);
            }
        }

        // The container is shown only when the method reaches its end.
        layoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The btn_accept setting chooses between three modes. Mode 0, the default, shows a single
     * confirm button. Mode 1 shows estimates built from the time before pickup. Any other value,
     * or mode 1 with an estimate below 1 minute, falls through to the configured minute buttons.
     */
    public void showAcceptButtons(int beforeTimeSeconds) {
        if (VarApplication.settings.getInt("btn_accept", 0) == 0) {
            btnConfirmOrder.setVisibility(View.VISIBLE);
            return;
        }

        if (VarApplication.settings.getInt("btn_accept", 0) == 1) {
            // Integer division rounds to the nearest minute, halves going up. For example, 150 s
            // gives 180/60 = 3, 89 s gives 119/60 = 1, and 29 s gives 0. The result is stored in
            // before_time_min.
            int minutes = Math.round((beforeTimeSeconds + 30) / 60);
            VarApplication.settings.putInt("before_time_min", minutes);

            // With 0 or fewer minutes nothing is shown here, and the method continues to the
            // configured buttons below.
            if (minutes > 0) {
                // The minus button appears only above 1 minute. For example, 5 minutes with
                // accept_plus_minus 2 gives labels 3, 5 and 7. With 2 minutes and an offset of 2,
                // the minus label is floored to 1 and no plus button appears.
                if (minutes > 1) {
                    int minusMinutes = minutes - VarApplication.settings.getInt("accept_plus_minus", 0);
                    if (minusMinutes <= 0) minusMinutes = 1;
                    btnAcceptMinutes1.setText(minusMinutes + " мин");
                    btnAcceptMinutes1.setVisibility(View.VISIBLE);
                    // The listener receives the unadjusted minutes, and onAcceptMinusClick
                    // subtracts accept_plus_minus itself and applies the same floor of 1.
                    btnAcceptMinutes1.setOnClickListener(v -> onAcceptMinusClick(minutes, v));
                }

                // The exact-estimate button always appears in this mode and sends the rounded
                // minutes unchanged.
                btnAcceptMinutes2.setText(minutes + " мин");
                btnAcceptMinutes2.setVisibility(View.VISIBLE);
                btnAcceptMinutes2.setOnClickListener(v -> onAcceptClick(minutes, v));

                // The plus button appears only above 2 minutes. Its label is floored at 3, which
                // only matters when accept_plus_minus is negative.
                if (minutes > 2) {
                    int plusMinutes = minutes + VarApplication.settings.getInt("accept_plus_minus", 0);
                    if (plusMinutes <= 2) plusMinutes = 3;
                    btnAcceptMinutes3.setText(plusMinutes + " мин");
                    btnAcceptMinutes3.setVisibility(View.VISIBLE);
                    btnAcceptMinutes3.setOnClickListener(v -> onAcceptPlusClick(minutes, v));
                }

                // Slots 4 and 5 are hidden and the method returns, so the cancel-accept button is
                // never shown in estimate mode.
                btnAcceptMinutes4.setVisibility(View.GONE);
                btnAcceptMinutes5.setVisibility(View.GONE);
                return;
            }
        }

        // In configured mode, a slot is shown when its setting read as an int is above 0. The
        // label uses the same key read as a string, and the tap sends the int value.
        if (VarApplication.settings.getInt("btn_accept_1", 0) > 0) {
            btnAcceptMinutes1.setText(VarApplication.settings.getString("btn_accept_1", "1") + " мин");
            btnAcceptMinutes1.setVisibility(View.VISIBLE);
            btnAcceptMinutes1.setOnClickListener(v -> onAccept1Click(v));
        }

        if (VarApplication.settings.getInt("btn_accept_2", 0) > 0) {
            btnAcceptMinutes2.setText(VarApplication.settings.getString("btn_accept_2", "2") + " мин");
            btnAcceptMinutes2.setVisibility(View.VISIBLE);
            btnAcceptMinutes2.setOnClickListener(v -> onAccept2Click(v));
        }

        if (VarApplication.settings.getInt("btn_accept_3", 0) > 0) {
            btnAcceptMinutes3.setText(VarApplication.settings.getString("btn_accept_3", "3") + " мин");
            btnAcceptMinutes3.setVisibility(View.VISIBLE);
            btnAcceptMinutes3.setOnClickListener(v -> onAccept3Click(v));
        }

        if (VarApplication.settings.getInt("btn_accept_4", 0) > 0) {
            btnAcceptMinutes4.setText(VarApplication.settings.getString("btn_accept_4", "4") + " мин");
            btnAcceptMinutes4.setVisibility(View.VISIBLE);
            btnAcceptMinutes4.setOnClickListener(v -> onAccept4Click(v));
        }

        if (VarApplication.settings.getInt("btn_accept_5", 0) > 0) {
            btnAcceptMinutes5.setText(VarApplication.settings.getString("btn_accept_5", "5") + " мин");
            btnAcceptMinutes5.setVisibility(View.VISIBLE);
            btnAcceptMinutes5.setOnClickListener(v -> onAccept5Click(v));
        }

        // Cancel-accept appears only for a selected order and just drops the selection.
        if (VarApplication.selectedOrder != null) {
            btnCancelAccept.setVisibility(View.VISIBLE);
            btnCancelAccept.setOnClickListener(v -> onCancelAcceptClick(v));
        }
    }

    /**
     * Shows the order buttons for the selected order or, when none is selected, for the current
     * order's status.
     */
    public void updateOrder() {
        VarApplication.postConnectionDebug("holderButtons --> update_order()");
        // Only the order set is hidden here. Status buttons are handled by updateButtons.
        hideOrderButtons();

        // While disconnected, a current order below status 4 keeps every order button hidden, and
        // the container's visibility is not touched.
        if (VarApplication.socketConnected != 1) {
            if (VarApplication.lastOrder != null && VarApplication.lastOrder.getInt("status_id", 0) < 4) {
                return;
            }
        }

        // A selected order takes priority over the current order.
        if (VarApplication.selectedOrder != null) {
            // before_time_sec is rounded to whole seconds. For example, 149.6 becomes 150, which
            // shows as 3 minutes in estimate mode.
            int beforeTime = (int) Math.round(VarApplication.selectedOrder.getDouble("before_time_sec", 0.0));
            showAcceptButtons(beforeTime);

            if (VarApplication.selectedOrder != null && VarApplication.selectedOrder.getInt("status_id", 0) == 2) {
                btnCancelRide.setVisibility(View.VISIBLE);
            }

            layoutContainer.setVisibility(View.VISIBLE);
        } else if (VarApplication.lastOrder != null) {
            if (VarApplication.settings.getInt("hide_btn_arrive", 0) == 1) {
                btnArrive.setVisibility(View.GONE);
            }

            // A status_id that is absent reads as 0 and matches no branch, so the container is
            // shown with no order buttons.
            int statusId = VarApplication.lastOrder.getInt("status_id", 0);

            // Statuses 2 and 3 behave the same way. Accept buttons appear only while tx_accept is
            // 0, and acceptOrder sets it to "1". Cancel appears only when mob_disable_cancel_order
            // is explicitly 0, because its default of 1 keeps it hidden.
            if (statusId == 2) {
                if (VarApplication.lastOrder.getInt("tx_accept", 0) == 0) {
                    int beforeTime = (int) Math.round(VarApplication.lastOrder.getDouble("before_time_sec", 0.0));
                    showAcceptButtons(beforeTime);
                    BaseActivity.sendHideAll(VarApplication.appContext);

                    if (VarApplication.settings.getInt("mob_disable_cancel_order", 1) == 0) {
                        btnCancelRide.setVisibility(View.VISIBLE);
                    }
                }
            } else if (statusId == 3) {
                if (VarApplication.lastOrder.getInt("tx_accept", 0) == 0) {
                    int beforeTime = (int) Math.round(VarApplication.lastOrder.getDouble("before_time_sec", 0.0));
                    showAcceptButtons(beforeTime);
                    BaseActivity.sendHideAll(VarApplication.appContext);

                    if (VarApplication.settings.getInt("mob_disable_cancel_order", 1) == 0) {
                        btnCancelRide.setVisibility(View.VISIBLE);
                    }
                }
            } else if (statusId == 5) {
                // Each optional call button needs its pending flag and must not have been tapped
                // since the last arrival.
                if (VarApplication.robotStartPending && !robo1Pressed) {
                    btnRobo1.setVisibility(View.VISIBLE);
                }

                if (VarApplication.robo2StartPending && !robo2Pressed) {
                    btnRobo2.setVisibility(View.VISIBLE);
                }

                if (VarApplication.noClientPending && !noClientPressed) {
                    btnNoClient.setVisibility(View.VISIBLE);
                }

                // At status 5 the ride button always appears.
                btnRide.setVisibility(View.VISIBLE);
            } else if (statusId == 4) {
                // At status 4, the arrive button depends on the shared showArriveButton flag.
                if (VarApplication.showArriveButton) {
                    btnArrive.setVisibility(View.VISIBLE);
                }

                // The navigate button needs a pickup latitude that is neither "0" nor empty, and
                // switch_navigator, which defaults to true.
                if (!VarApplication.lastOrder.getString("la").equals("0") && !VarApplication.lastOrder.getString("la").equals("")) {
                    if (VarApplication.settings.getBoolean("switch_navigator", true)) {
                        btnNavigate.setVisibility(View.VISIBLE);
                    }
                }
            } else if (statusId == 21) {
                btnRide.setVisibility(View.VISIBLE);
                // An unmasked phone gets the call button when mob_send_full_phone is "1".
                if (!VarApplication.lastOrder.getString("phone").equals("") && !VarApplication.lastOrder.getString("phone").contains("*")) {
                    if (VarApplication.settings.getString("mob_send_full_phone", "0").equals("1")) btnCall.setVisibility(View.VISIBLE);
                } else {
                    // A masked or empty phone hides the call button.
                    btnCall.setVisibility(View.GONE);
                }
            } else if (statusId == 11) {
                // At status 11, navigation to the second point is offered only when la2 is
                // positive.
                btnComplete.setVisibility(View.VISIBLE);
                if (VarApplication.lastOrder.getDouble("la2", 0.0) > 0.0 && VarApplication.settings.getBoolean("switch_navigator", true)) {
                    btnNavigate.setVisibility(View.VISIBLE);
                }
            }

            // The container is shown for any status of the current order, even when no button
            // matched.
            layoutContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button hides itself before the coffee event is emitted, so a second tap is not possible
     * until updateButtons shows it again.
     */
    private void onQueueCoffeeClick(android.view.View v) {
        btnQueueCoffee.setVisibility(View.GONE);
        NotificationService.emitParkCoffee();
    }

    /**
     * This tap emits the reverse event of the queue button.
     */
    private void onSecondaryClick(android.view.View v) {
        btnSecondary.setVisibility(View.GONE);
        NotificationService.emitParkUncoffee();
    }

    /**
     * After emitting, the main screen's status views are refreshed so they reflect the change.
     */
    private void onTripStartClick(android.view.View v) {
        btnTripStart.setVisibility(View.GONE);
        NotificationService.emitParkHome();
        ActivityMain.getInstance().refreshStatusViews();
    }

    /**
     * Asks for confirmation in a custom dialog. The yes button runs onConfirmCancelClick and the
     * no button only dismisses the dialog.
     */
    private void onCancelClick(android.view.View v) {
        try {
            Dialog dialog = new Dialog(ActivityMain.getInstance());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutRes.cancelDialog);

            Button yesButton = dialog.findViewById(ViewIds.btn_dialog_yes);
            Button noButton = dialog.findViewById(ViewIds.btn_dialog_no);
            yesButton.setOnClickListener(view -> onConfirmCancelClick(dialog, view));
            noButton.setOnClickListener(view -> dismissDialog(dialog, view));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            btnCancelOrder.setVisibility(View.GONE);
            NotificationService.emitParkBusy(0);
            if (VarApplication.selectedOrder != null) {
                VarApplication.selectedOrder = null;
            }
            VarApplication.onlineOrders.clear();
            BaseActivity.sendOnlineOrdersInfo(VarApplication.appContext, "0");
        }
    }

    /**
     * Swaps the online button for the status button and refreshes the map.
     */
    private void onOnlineClick(android.view.View v) {
        btnOnline.setVisibility(View.GONE);
        btnStatus.setVisibility(View.VISIBLE);
        ActivityMain.mapController.refresh();
    }

    /**
     * Reverses onOnlineClick by swapping the two buttons back.
     */
    private void onStatusBackClick(android.view.View v) {
        btnStatus.setVisibility(View.GONE);
        btnOnline.setVisibility(View.VISIBLE);
    }

    /**
     * The shared debugWindowOpen flag is set before the update request is sent, so further taps do
     * nothing while the flag stays true.
     */
    private void onUpdateClick(android.view.View v) {
        if (!VarApplication.debugWindowOpen) {
            VarApplication.debugWindowOpen = true;
            BaseActivity.sendUpdate(VarApplication.appContext);
            btnUpdate.setVisibility(View.GONE);
        }
    }

    /**
     * Flips radius_on, recolours the button and emits the new state with a distance. The distance
     * is radius_distance, falling back to radius_max_distance and then to 0. For example,
     * radius_on 1 becomes 0, the off colour is set, and emitRadius(0, distance) is sent.
     */
    private void onRadiusClick(android.view.View v) {
        if (VarApplication.settings.getInt("radius_on", 0) == 1) {
            VarApplication.settings.putInt("radius_on", 0);
            btnRadius.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.radiusOff));
            SettingDataSource settings = VarApplication.settings;
            NotificationService.emitRadius(0, settings.getInt("radius_distance", settings.getInt("radius_max_distance", 0)));
        } else {
            VarApplication.settings.putInt("radius_on", 1);
            btnRadius.setTextColor(VarApplication.appContext.getResources().getColor(ColorIds.radiusOn));
            SettingDataSource settings = VarApplication.settings;
            NotificationService.emitRadius(1, settings.getInt("radius_distance", settings.getInt("radius_max_distance", 0)));
        }
    }

    /**
     * Wired to btnParking. It opens the park panel, or shows a message when show_parkings is not
     * 1.
     */
    private void onParkClick(android.view.View v) {
        if (VarApplication.settings.getInt("show_parkings", 0) == 1) {
            ActivityMain.parkPanel.show();
        } else {
            ActivityMain.getInstance().showMessageById(ButtonLabels.parkingsHidden);
        }
    }

    /**
     * Wired to btnRoute. The button hides itself and reports the GPS-detected park id.
     */
    private void onParkingClick(android.view.View v) {
        btnRoute.setVisibility(View.GONE);
        NotificationService.emitParkReady(VarApplication.gpsParkId);
    }

    /**
     * Opens the info panel.
     */
    private void onDebugClick(android.view.View v) {
        ActivityMain.infoPanel.show();
    }

    /**
     * Toggles the connection status view.
     */
    private void onDebugAction1Click(android.view.View v) {
        ActivityMain.connectionStatus.toggle();
    }

    /**
     * Opens the debug panel.
     */
    private void onDebugAction2Click(android.view.View v) {
        ActivityMain.debugPanel.show();
    }

    /**
     * Opens the message chat.
     */
    private void onDebugAction3Click(android.view.View v) {
        ActivityMain.messageChat.openChat();
    }

    /**
     * Wired to btnChat, but it toggles the status screen.
     */
    private void onChatClick(android.view.View v) {
        ActivityMain.statusScreen.toggle();
    }

    /**
     * Here debug_screen is read as an int. A value above 0 opens the trip stats panel, and
     * otherwise a debug line is posted.
     */
    private void onDebugScreenClick(android.view.View v) {
        if (VarApplication.settings.getInt("debug_screen", 0) > 0) {
            ActivityMain.tripStatsPanel.show();
        } else {
            VarApplication.postConnectionDebug("debug_off");
        }
    }

    /**
     * The layout and btnOnlineOnly both toggle the same auto-order panel.
     */
    private void onOnlineLayoutClick(android.view.View v) {
        ActivityMain.autoOrderPanel.toggle();
    }

    private void onOnlineTextClick(android.view.View v) {
        ActivityMain.autoOrderPanel.toggle();
    }

    /**
     * btnPriority has a listener that does nothing.
     */
    private void onEmptyClick(android.view.View v) {
        // empty click handler
    }

    /**
     * Builds a destination from the current order and hands it to the navigator chosen by the
     * navigator setting.
     */
    private void onNavigateClick(android.view.View v) {
        if (VarApplication.lastOrder == null) return;

        String la;
        String lo;

        int statusId = VarApplication.lastOrder.getInt("status_id", 0);
        // At status 4 the destination is the pickup point.
        if (statusId == 4) {
            la = VarApplication.lastOrder.getString("la");
            lo = VarApplication.lastOrder.getString("lo");
        } else if (statusId == 5 || statusId == 11) {
            la = "";
            lo = "";

            if (VarApplication.lastOrder.getDouble("la2", 0.0) > 0.0) {
                la = VarApplication.lastOrder.getString("la2");
                lo = VarApplication.lastOrder.getString("lo2");
            }

            if (VarApplication.lastOrder.getDouble("la3", 0.0) > 0.0) {
                la = VarApplication.lastOrder.getString("la3");
                lo = VarApplication.lastOrder.getString("lo3");
            }

            if (VarApplication.lastOrder.getDouble("la4", 0.0) > 0.0) {
                la = VarApplication.lastOrder.getString("la4");
                lo = VarApplication.lastOrder.getString("lo4");
            }

            if (VarApplication.lastOrder.getDouble("la5", 0.0) > 0.0) {
                la = VarApplication.lastOrder.getString("la5");
                lo = VarApplication.lastOrder.getString("lo5");
            }
        } else {
            // Any other status also uses the pickup point.
            la = VarApplication.lastOrder.getString("la");
            lo = VarApplication.lastOrder.getString("lo");
        }

        // The navigator setting defaults to 0. Values other than 0, 1 and 2 start nothing.
        int navigator = VarApplication.settings.getInt("navigator", 0);
        // Mode 1 builds a directions URL from the last known location to the destination. With no
        // known location, nothing is started.
        if (navigator == 1) {
            if (NotificationService.lastLocation != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="
                                + NotificationService.lastLocation.getLatitude() + "," +
                                NotificationService.lastLocation.getLongitude() +
                                "&daddr=" + la + "," + lo));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VarApplication.appContext.startActivity(intent);
            }
        } else if (navigator == 2) {
            try {
                String url = "https://waze.com/ul?ll=" + la + "," + lo + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VarApplication.appContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.waze"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                VarApplication.appContext.startActivity(intent);
            }
        } else if (navigator == 0) {
            // Mode 0 checks whether the navigator package handles its route action. If it does
            // not, the store page opens. Otherwise the coordinates go as the string extras lat_to
            // and lon_to.
            PackageManager pm = VarApplication.appContext.getPackageManager();
            Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
            intent.setPackage("ru.yandex.yandexnavi");
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

            if (activities == null || activities.size() == 0) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
            } else {
                intent.putExtra("lat_to", la);
                intent.putExtra("lon_to", lo);
            }

            // FLAG_ACTIVITY_NEW_TASK is needed because the application context starts the
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VarApplication.appContext.startActivity(intent);
        }
    }

    /**
     * Dials the current order's phone directly with ACTION_CALL. An absent phone gives the URI
     * "tel:".
     */
    private void onCallClick(android.view.View v) {
        String phone = "tel:" + VarApplication.lastOrder.getStringOrDefault("phone", "");
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(phone));

        // Without the CALL_PHONE permission, the method returns quietly without asking for it.
        if (ContextCompat.checkSelfPermission(VarApplication.appContext,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VarApplication.appContext.startActivity(intent);
    }

    /**
     * This tap, like the two robot-call taps, hides its button, sets its one-shot flag, emits with
     * the order id and clears the matching track flag.
     */
    private void onNoClientClick(android.view.View v) {
        btnNoClient.setVisibility(View.GONE);
        noClientPressed = true;
        NotificationService.emitCallNoClient(VarApplication.lastOrder.getInt("id", 0));
        ActivityMain.trackSender.putFlag("btn_order_no_client", false);
    }

    private void onRobo1Click(android.view.View v) {
        btnRobo1.setVisibility(View.GONE);
        robo1Pressed = true;
        NotificationService.emitCallRobo(VarApplication.lastOrder.getInt("id", 0));
        ActivityMain.trackSender.putFlag("btn_order_robo", false);
    }

    private void onRobo2Click(android.view.View v) {
        btnRobo2.setVisibility(View.GONE);
        robo2Pressed = true;
        NotificationService.emitCallRobo2(VarApplication.lastOrder.getInt("id", 0));
        ActivityMain.trackSender.putFlag("btn_order_robo2", false);
    }

    private void onCompleteClick(android.view.View v) {
        // Complete hides the panel first and then clears all order state. lastOrder is null
        // afterwards, so it is persisted before it is cleared.
        hideAnimated();
        double totalSum = 0.0;
        double distance = 0.0;

        // Track statuses 1 to 4 report totals from summaryTrack when it exists, and zeros
        // otherwise. Decimal commas become dots, so a formatted value such as 12,5 is sent as
        // 12.5.
        if (VarApplication.currentTrack.getStatus() == 1 ||
                VarApplication.currentTrack.getStatus() == 3 ||
                VarApplication.currentTrack.getStatus() == 4 ||
                VarApplication.currentTrack.getStatus() == 2) {

            if (VarApplication.summaryTrack != null) {
                totalSum = VarApplication.summaryTrack.getTotalSum();
                distance = VarApplication.summaryTrack.getDistance();
                NotificationService.emitOrderComplete(VarApplication.lastOrder.getInt("id", 0),
                        Formats.costFormat.format(totalSum).replaceAll(",", "."),
                        Formats.distanceFormat.format(distance).replaceAll(",", "."));
            } else {
                NotificationService.emitOrderComplete(VarApplication.lastOrder.getInt("id", 0), "0", "0");
            }

            // orderChanged is set only in this branch. The branch below just reports zeros.
            NotificationService.orderChanged = true;
        } else if (VarApplication.lastOrder != null) {
            NotificationService.emitOrderComplete(VarApplication.lastOrder.getInt("id", 0), "0", "0");
        }

        // The stored check values reuse totalSum and distance, which stay 0 unless summaryTrack
        // was read above.
        if (VarApplication.lastOrder != null) {
            VarApplication.lastOrder.setString("tx_complite", "1");
            VarApplication.lastOrder.setString("status", "complite");
            VarApplication.lastOrder.setString("status_id", "7");
            VarApplication.lastOrder.setString("check_cost", Formats.costFormat.format(totalSum).replaceAll(",", "."));
            VarApplication.lastOrder.setString("check_distance", Formats.distanceFormat.format(distance).replaceAll(",", "."));
            VarApplication.orderHistorySource.putModel("last_order", VarApplication.lastOrder);
        }

        // Clears the stored order id and status, then drops lastOrder and broadcasts the change.
        VarApplication.resetNotificationState();
        VarApplication.settings.putInt("last_order_id", 0);
        VarApplication.settings.putInt("last_order_status_id", 0);
        VarApplication.lastOrder = null;
        BaseActivity.sendOrderStatus(VarApplication.appContext);
    }

    /**
     * Starts the ride. It hides the panel, stops a running track that belongs to another order,
     * and may start the meter. It then marks the order as status 11, saves it and emits the ride
     * event.
     */
    private void onRideStartClick(android.view.View v) {
        NotificationService.orderChanged = true;
        hideAnimated();

        try {
            // A track that is running (1) or paused (2) for a different order id is stopped first.
            // Any error is only logged.
            if (VarApplication.lastOrder != null &&
                    VarApplication.lastOrder.getInt("id", 0) != VarApplication.currentTrack.getOrderId() &&
                    (VarApplication.currentTrack.getStatus() == 1 || VarApplication.currentTrack.getStatus() == 2)) {
                VarApplication.postConnectionDebug("Останавливаем предыдущую поездку!");
                NotificationService.taxoStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Autotax modes 2 and 3 start the meter at ride start. Mode 1 starts it at arrival
        // instead, in onArriveClick.
        if (VarApplication.settings.getInt("autotax", 0) == 1 &&
                (VarApplication.settings.getInt("main_autotax", 0) == 3 || VarApplication.settings.getInt("main_autotax", 0) == 2)) {

            int trackState = NotificationService.taxoState;
            // If the meter is already running or paused, it is not restarted, and the main
            // activity is only brought forward.
            if (trackState == 1 || trackState == 2) {
                if (!ActivityMain.isResumed) {
                    Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.appContext.startActivity(intent);
                }
            } else {

                // jtariff is a dash-separated list of integers, for example "3-7". An empty list or
                // a part that is not a number matches no tariff.
                String[] jTariffParts = VarApplication.lastOrder.getString("jtariff").split("-");
                TariffInfo tariffToUse = null;

                // Among the selected tariffs whose getNightSurcharge text equals a jtariff part,
                // the one with the highest min price wins, and a tie keeps the first found. For
                // example, "3-7" with tariffs A (3, min 100) and B (7, min 150) picks B.
                if (jTariffParts.length > 0) {
                    for (int i = 0; i < jTariffParts.length; i++) {
                        for (int j = 0; j < VarApplication.selectedTariffs.size(); j++) {
                            if (jTariffParts[i].equals("" + ((TariffInfo) VarApplication.selectedTariffs.get(j)).getNightSurcharge())) {
                                if (tariffToUse == null || tariffToUse.getMinPrice() < ((TariffInfo) VarApplication.selectedTariffs.get(j)).getMinPrice()) {
                                    tariffToUse = (TariffInfo) VarApplication.selectedTariffs.get(j);
                                }
                            }
                        }
                    }
                }

                // With no match, the tariff is looked up by the order's tariff id. When that also
                // gives null, activeTariff keeps its earlier value.
                if (tariffToUse == null) {
                    tariffToUse = VarApplication.tariffSource.getById(VarApplication.lastOrder.getInt("tariff", 0));
                }

                if (tariffToUse != null) {
                    VarApplication.activeTariff = tariffToUse;
                    VarApplication.settings.putString("current_tariff", "" + VarApplication.activeTariff.getUpdatedAt());
                    VarApplication.applyTariffCost("setOnClickListener def tarif");
                }

                // The wait adjustments apply to activeTariff whichever way it was chosen.
                // clear_time_wait zeroes the cancel fee, and add_ride_wait_time then adds its
                // value.
                if (VarApplication.settings.getInt("clear_time_wait", 0) == 1) {
                    VarApplication.activeTariff.setCancelFee(0);
                }

                if (VarApplication.settings.getInt("add_ride_wait_time", 0) > 0) {
                    VarApplication.activeTariff.setCancelFee(VarApplication.activeTariff.getCancelFee() + VarApplication.settings.getInt("add_ride_wait_time", 0));
                }

                NotificationService.taxoStart();
                if (!ActivityMain.isResumed) {
                    Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.appContext.startActivity(intent);
                }
            }
        }

        // The status change is saved and broadcast before the ride event is emitted.
        VarApplication.lastOrder.setString("tx_ride", "1");
        VarApplication.lastOrder.setString("status", "ride");
        VarApplication.lastOrder.setString("status_id", "11");
        VarApplication.orderHistorySource.putModel("last_order", VarApplication.lastOrder);
        BaseActivity.sendOrderStatus(VarApplication.appContext);
        NotificationService.emitOrderRide(VarApplication.lastOrder.getInt("id", 0));
    }

    /**
     * Hides the cancel button, reports the park as not busy, drops any selection, clears the
     * online orders and broadcasts their count as "0". The dialog is dismissed last.
     */
    private void onConfirmCancelClick(Dialog dialog, android.view.View v) {
        btnCancelOrder.setVisibility(View.GONE);
        NotificationService.emitParkBusy(0);
        if (VarApplication.selectedOrder != null) {
            VarApplication.selectedOrder = null;
        }
        VarApplication.onlineOrders.clear();
        BaseActivity.sendOnlineOrdersInfo(VarApplication.appContext, "0");
        dialog.dismiss();
    }

    private static void dismissDialog(Dialog dialog, android.view.View v) {
        dialog.dismiss();
    }

    /**
     * The confirmed acceptance sends 0 minutes.
     */
    private void onConfirmOkClick(DialogInterface dialog, int which) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, 0);
    }

    private static void onConfirmNoClick(DialogInterface dialog, int which) {
        // no action
    }

    /**
     * Clears panelShown, hides the container and hides both button sets.
     */
    public void hidePanel(boolean hideAll) {
        panelShown = false;
        layoutContainer.setVisibility(View.GONE);
        hideAllButtons();
    }

    /**
     * The debug buttons and btnOnlineOnly are in neither set.
     */
    private void hideAllButtons() {
        hideOrderButtons();
        hideStatusButtons();
    }

    /**
     * Hides every order-step button. The status set is handled separately by hideStatusButtons.
     */
    private void hideOrderButtons() {
        btnNavigate.setVisibility(View.GONE);
        btnConfirmOrder.setVisibility(View.GONE);
        btnAcceptMinutes1.setVisibility(View.GONE);
        btnAcceptMinutes2.setVisibility(View.GONE);
        btnAcceptMinutes3.setVisibility(View.GONE);
        btnAcceptMinutes4.setVisibility(View.GONE);
        btnAcceptMinutes5.setVisibility(View.GONE);
        btnCancelAccept.setVisibility(View.GONE);
        btnArrive.setVisibility(View.GONE);
        btnRide.setVisibility(View.GONE);
        btnComplete.setVisibility(View.GONE);
        btnRobo1.setVisibility(View.GONE);
        btnRobo2.setVisibility(View.GONE);
        btnNoClient.setVisibility(View.GONE);
        btnCall.setVisibility(View.GONE);
        btnCancelRide.setVisibility(View.GONE);
    }

    /**
     * Each configured slot sends its own setting read as an int. When the key is absent, slots 1
     * to 5 send 1 to 5.
     */
    private void onAccept1Click(android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, VarApplication.settings.getInt("btn_accept_1", 1));
    }

    private void onAccept2Click(android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, VarApplication.settings.getInt("btn_accept_2", 2));
    }

    private void onAccept3Click(android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, VarApplication.settings.getInt("btn_accept_3", 3));
    }

    private void onAccept4Click(android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, VarApplication.settings.getInt("btn_accept_4", 4));
    }

    private void onAccept5Click(android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, VarApplication.settings.getInt("btn_accept_5", 5));
    }

    /**
     * Only the local selection is dropped and broadcast. Nothing is emitted.
     */
    private static void onCancelAcceptClick(android.view.View v) {
        VarApplication.selectedOrder = null;
        BaseActivity.sendOrderStatus(VarApplication.appContext);
    }

    /**
     * Sends the rounded estimate unchanged.
     */
    private void onAcceptClick(int minutes, android.view.View v) {
        hideOrderButtons();
        acceptOrder(VarApplication.selectedOrder, minutes);
    }

    /**
     * The offset is applied at click time, not taken from the label; the sent minutes get the
     * label's floor (1 for minus, 3 for plus).
     */
    private void onAcceptMinusClick(int minutes, android.view.View v) {
        hideOrderButtons();
        // For example, 2 minutes with accept_plus_minus 3 gives -1, which is raised to 1.
        int adjusted = minutes - VarApplication.settings.getInt("accept_plus_minus", 0);
        if (adjusted <= 0) adjusted = 1;
        acceptOrder(VarApplication.selectedOrder, adjusted);
    }

    /**
     * Mirrors the minus case. For example, 4 minutes with an offset of -3 gives 1, which is raised
     * to 3.
     */
    private void onAcceptPlusClick(int minutes, android.view.View v) {
        hideOrderButtons();
        int adjusted = minutes + VarApplication.settings.getInt("accept_plus_minus", 0);
        if (adjusted <= 2) adjusted = 3;
        acceptOrder(VarApplication.selectedOrder, adjusted);
    }

    private void onAcceptConfirmClick(android.view.View v) {
        // Confirmation is on by default. The dialog shows the address of the order it accepts:
        // the selected order, else the current one.
        if (VarApplication.settings.getInt("confirm_accept_order", 1) == 1) {
            AlertDialog dialog = new AlertDialog.Builder(ActivityMain.getInstance(),
                    ThemeIds.dialogTheme).create();
            dialog.setTitle("Принять заказ?");
            dialog.setMessage((VarApplication.selectedOrder != null ? VarApplication.selectedOrder : VarApplication.lastOrder).getStringOrDefault("adres", ""));
            // The positive button hides the order buttons and accepts with 0 minutes. The neutral
            // button does nothing beyond the default dismissal.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да", (dialogInterface, i) -> onConfirmOkClick(dialogInterface, i));
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет", (dialogInterface, i) -> onConfirmNoClick(dialogInterface, i));
            dialog.show();
        } else {
            // With confirm_accept_order set to anything but 1, acceptance happens at once with 0
            // minutes.
            hideOrderButtons();
            acceptOrder(VarApplication.selectedOrder, 0);
        }
    }

    /**
     * Marks arrival at the pickup. It may start a track or the meter, resets the one-shot call
     * flags, and sets the order to status 5.
     */
    private void onArriveClick(android.view.View v) {
        hideAnimated();

        try {
            // Arrival starts a new track in state 4 unless one is already in that state or the
            // meter is running (1) or paused (2), which carries on through the arrival.
            if (VarApplication.currentTrack.getStatus() != 4 && VarApplication.currentTrack.getStatus() != 1 && VarApplication.currentTrack.getStatus() != 2) {
                NotificationService.newTrack(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (VarApplication.lastOrder != null &&
                    VarApplication.lastOrder.getInt("id", 0) != VarApplication.currentTrack.getOrderId() &&
                    (VarApplication.currentTrack.getStatus() == 1 || VarApplication.currentTrack.getStatus() == 2)) {
                VarApplication.postConnectionDebug("Останавливаем предыдущую поездку!");
                NotificationService.taxoStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Autotax mode 1 starts the meter at arrival. The tariff is chosen the same way as in
        // onRideStartClick, but no wait-fee adjustment is made.
        if (VarApplication.settings.getInt("autotax", 0) == 1 &&
                VarApplication.settings.getInt("main_autotax", 0) == 1) {

            int trackState = NotificationService.taxoState;
            if (trackState == 1 || trackState == 2) {
                if (!ActivityMain.isResumed) {
                    Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.appContext.startActivity(intent);
                }
            } else {

                String[] jTariffParts = VarApplication.lastOrder.getString("jtariff").split("-");
                TariffInfo tariffToUse = null;

                if (jTariffParts.length > 0) {
                    for (int i = 0; i < jTariffParts.length; i++) {
                        for (int j = 0; j < VarApplication.selectedTariffs.size(); j++) {
                            if (jTariffParts[i].equals("" + ((TariffInfo) VarApplication.selectedTariffs.get(j)).getNightSurcharge())) {
                                if (tariffToUse == null || tariffToUse.getMinPrice() < ((TariffInfo) VarApplication.selectedTariffs.get(j)).getMinPrice()) {
                                    tariffToUse = (TariffInfo) VarApplication.selectedTariffs.get(j);
                                }
                            }
                        }
                    }
                }

                if (tariffToUse == null) {
                    tariffToUse = VarApplication.tariffSource.getById(VarApplication.lastOrder.getInt("tariff", 0));
                }

                if (tariffToUse != null) {
                    VarApplication.activeTariff = tariffToUse;
                    VarApplication.settings.putString("current_tariff", "" + VarApplication.activeTariff.getUpdatedAt());
                    VarApplication.applyTariffCost("setOnClickListener def tarif");
                }

                NotificationService.taxoStart();
                if (!ActivityMain.isResumed) {
                    Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.appContext.startActivity(intent);
                }
            }
        }

        // Resetting these flags lets the robot-call and no-client buttons show again at status 5.
        robo1Pressed = false;
        robo2Pressed = false;
        noClientPressed = false;

        // The arrival is saved and broadcast before orderChanged is set and the arrive event is
        // emitted.
        VarApplication.lastOrder.setString("tx_arrive", "1");
        VarApplication.lastOrder.setString("status", "arrive");
        VarApplication.lastOrder.setString("status_id", "5");
        VarApplication.orderHistorySource.putModel("last_order", VarApplication.lastOrder);
        BaseActivity.sendOrderStatus(VarApplication.appContext);
        NotificationService.orderChanged = true;
        NotificationService.emitOrderArrive(VarApplication.lastOrder.getInt("id", 0));
    }

    /**
     * A selected order is refused and also removed with code 14. When nothing is selected, only
     * the current order is refused, and lastOrder is left unchanged locally.
     */
    private void onCancelRideClick(android.view.View v) {
        hideAnimated();

        if (VarApplication.selectedOrder != null) {
            NotificationService.emitOrderRefuse(VarApplication.selectedOrder.getInt("id", 0));
            VarApplication.deleteOrder(VarApplication.selectedOrder.getInt("id", 0), 14);
        } else if (VarApplication.lastOrder != null) {
            NotificationService.emitOrderRefuse(VarApplication.lastOrder.getInt("id", 0));
        }
    }

    /**
     * The set cleared by updateButtons before it picks what to show. btnTripStart is included.
     */
    private void hideStatusButtons() {
        btnUpdate.setVisibility(View.GONE);
        btnRadius.setVisibility(View.GONE);
        btnStatus.setVisibility(View.GONE);
        btnOnline.setVisibility(View.GONE);
        btnChat.setVisibility(View.GONE);
        btnPriority.setVisibility(View.GONE);
        layoutOnline.setVisibility(View.GONE);
        btnQueueCoffee.setVisibility(View.GONE);
        btnSecondary.setVisibility(View.GONE);
        btnCancelOrder.setVisibility(View.GONE);
        btnRoute.setVisibility(View.GONE);
        btnTripStart.setVisibility(View.GONE);
        btnParking.setVisibility(View.GONE);
    }

    /**
     * Accepts an order for acceptTime minutes through one of three paths: a selected order, a new
     * order with none current, or a repeat acceptance of the current one. Each path removes the
     * order from the lists with code 14 and emits the acceptance.
     */
    public void acceptOrder(JsonModel order, int acceptTime) {
        NotificationService.orderChanged = true;

        // With a selected order, the given order is accepted and lastOrder is left unchanged.
        if (VarApplication.selectedOrder != null) {
            // order must be non-null on this path.
            int orderId = order.getInt("id", 0);
            VarApplication.postConnectionDebug("holderButtons :: order_accept SELECTED order = " + orderId);
            VarApplication.deleteOrder(orderId, 14);
            NotificationService.emitOrderAccept(orderId, acceptTime);
            BaseActivity.sendCloseSelectedOrder(VarApplication.appContext);
        } else {
            // A new order becomes lastOrder before the acceptance is emitted. If no track exists
            // (status 0), a track is started in state 3, and an error there is only logged.
            if (VarApplication.lastOrder == null) {
                int orderId = order.getInt("id", 0);
                VarApplication.postConnectionDebug("holderButtons :: order_accept NEW order = " + orderId);
                VarApplication.lastOrder = order;
                NotificationService.orderChanged = true;

                try {
                    if (VarApplication.currentTrack.getStatus() == 0) {
                        NotificationService.newTrack(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VarApplication.deleteOrder(orderId, 14);
                NotificationService.emitOrderAccept(orderId, acceptTime);
                BaseActivity.sendCloseSelectedOrder(VarApplication.appContext);
            } else {
                // A repeat acceptance takes the id from order, or from lastOrder when order is
                // null, and does not send the close-selected broadcast.
                int orderId = (order == null ? VarApplication.lastOrder : order).getInt("id", 0);
                VarApplication.postConnectionDebug("holderButtons :: order_accept AGAIN order = " + orderId);
                VarApplication.deleteOrder(orderId, 14);
                NotificationService.emitOrderAccept(orderId, acceptTime);
            }

            // Setting tx_accept to "1" stops updateOrder from offering accept buttons again at
            // statuses 2 and 3.
            VarApplication.lastOrder.setString("tx_accept", "1");
        }

        if (!ActivityMain.isResumed) {
            Intent intent = new Intent(VarApplication.appContext, ActivityMain.class);
            // Intent.FLAG_ACTIVITY_NEW_TASK is required to start an activity
            // from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VarApplication.appContext.startActivity(intent);
        }

        // Both order panels are hidden without animation once the acceptance is sent.
        ActivityMain.autoOrderPanel.hide(false);
        ActivityMain.queuePanel.hide(false);
    }

    /**
     * The buttons_size setting (default 30) is passed to Formats.mapRange with an input range of 0
     * to 100 and an output range of 10 to 30. setTextSize takes the result in scaled pixels.
     * btnStatus, btnOnline and the debug buttons keep their layout size.
     */
    public void applyButtonSize() {
        float scale = Formats.mapRange(VarApplication.settings.getInt("buttons_size", 30), 0.0F, 100.0F, 10.0F, 30.0F);

        btnRadius.setTextSize(scale);
        btnPriority.setTextSize(scale);
        btnNavigate.setTextSize(scale);
        btnConfirmOrder.setTextSize(scale);
        btnAcceptMinutes1.setTextSize(scale);
        btnAcceptMinutes2.setTextSize(scale);
        btnAcceptMinutes3.setTextSize(scale);
        btnAcceptMinutes4.setTextSize(scale);
        btnAcceptMinutes5.setTextSize(scale);
        btnCancelAccept.setTextSize(scale);
        btnArrive.setTextSize(scale);
        btnRide.setTextSize(scale);
        btnComplete.setTextSize(scale);
        btnRobo1.setTextSize(scale);
        btnRobo2.setTextSize(scale);
        btnNoClient.setTextSize(scale);
        btnCall.setTextSize(scale);
        btnCancelRide.setTextSize(scale);
        btnOnlineOnly.setTextSize(scale);
        btnParking.setTextSize(scale);
        btnRoute.setTextSize(scale);
        btnQueueCoffee.setTextSize(scale);
        btnSecondary.setTextSize(scale);
        btnTripStart.setTextSize(scale);
        btnCancelOrder.setTextSize(scale);
        btnChat.setTextSize(scale);
        btnUpdate.setTextSize(scale);
    }
}
