/*
 * Shows the order offer whose id is in VarApplication.dialogOrderId inside an alert dialog, using
 * an inflated layout that OrderCardView fills in. The offer is looked up in the online orders
 * first, then in the on-time orders. "Открыть" finishes this activity and, if the order can still
 * be selected, makes it the selected order and opens the main activity; the other button and
 * cancelling only finish it. The activity also closes on a CLOSE_ACTION broadcast, through a
 * receiver registered in onCreate and removed in onDestroy, or when a timer runs out after the
 * online dialog time.
 */
package elletra.taxidriver.viewer;

import app.model.JsonModel;

import app.ui.panels.ButtonLabels;
import app.ui.panels.ThemeIds;
import app.ui.panels.OrderCardView;
import app.ui.panels.ResourceIdsTwo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import elletra.taxidriver.main.VarApplication;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityDialog extends Activity {
    /**
     * The action carries the application's action prefix; a broadcast with this action closes the
     * open offer.
     */
    public static final String CLOSE_ACTION = VarApplication.actionPrefix + "CLOSE_SELECTED_ORDER_ACTION";
    private BroadcastReceiver closeReceiver;

    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ACTION);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The filter only lets in CLOSE_ACTION, so this check always passes for broadcasts
                // the filter admits.
                if (action.equals(CLOSE_ACTION)) {
                    onCloseAction(context, intent);
                }
            }
        };
        // From API 33 on, a dynamic receiver must say whether it is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(closeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // onCreate always registers closeReceiver, so it is registered by the time this runs.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    public void onCloseAction(Context context, Intent intent) {
        finish();
    }

    /** The list the offer was put in: the online offers, else the on-time ones. */
    private static Hashtable offers(int orderId) {
        // The int id is autoboxed, so it matches only Integer keys. An id found in neither table
        // returns the on-time orders, so the caller's containsKey is false; an id found only in
        // the on-time orders, for example 42, also returns them, and the lookup succeeds.
        return VarApplication.onlineOrders.containsKey(orderId) ? VarApplication.onlineOrders : VarApplication.ontimeOrders;
    }

    /**
     * Returns false and leaves the selected order unchanged when the id is not among the online
     * or on-time orders.
     */
    public boolean selectOrder(int orderId) {
        if (offers(orderId).containsKey(orderId)) {
            VarApplication.selectedOrder = (JsonModel) offers(orderId).get(orderId);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCloseReceiver();

        // If the id is in neither table, no dialog or timer is created, and the activity stays
        // open until it is finished by other means, such as CLOSE_ACTION.
        if (offers(VarApplication.dialogOrderId).containsKey(VarApplication.dialogOrderId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeIds.dialogTheme);
            // Получаем макет, определенный в ресурсах
            LinearLayout orderView = (LinearLayout) getLayoutInflater().inflate(ResourceIdsTwo.orderDialogLayout, null);
            builder.setView(orderView);

            // закрашиваем заказ
            OrderCardView card = new OrderCardView(orderView);
            // Draws the same entry that the check above found, so the value passed is not null.
            card.drawOrder((JsonModel) offers(VarApplication.dialogOrderId).get(VarApplication.dialogOrderId));

            builder.setPositiveButton("Открыть", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // Checks the tables again on the click, so an order removed while the dialog
                    // was open only closes the view and does not open the main activity.
                    if (selectOrder(VarApplication.dialogOrderId)) {
                        startActivity(new Intent(VarApplication.appContext, ActivityMain.class));
                    }
                }
            });
            builder.setNegativeButton(ButtonLabels.cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.show();

            // Closes the order view automatically after a delay
            final Timer timer = new Timer();
            final TimerTask autoCloseTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The timer is cancelled from inside its own task, so this run is its
                        // last; an exception here is only logged, so the finish below still runs.
                        timer.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Called from the timer thread, not the UI thread, after the online dialog
                    // time has passed.
                    finish();
                }
            };

            // Closes after the online dialog time; finish is called from the timer thread.
            timer.schedule(autoCloseTask, VarApplication.onlineDialogTimeMs);
        }
    }
}
