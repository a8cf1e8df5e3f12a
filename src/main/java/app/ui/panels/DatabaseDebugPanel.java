/*
 * Runs a slide-in debug panel that shows counts from the app's data sources, the active order's
 * TX/RX counters and the rows of the order queue. It also has a reset button that wipes the
 * pending-order tables. The constructor binds the child views, sets the panel to the stored
 * "screen_x" width and starts it hidden. toggle opens it by first calling ActivityMain.resetViews,
 * then rebuilding the text with updateInfo, then animating it in; close and hide take it away. All
 * data comes from, and the reset writes to, static fields on VarApplication that the rest of the
 * app shares.
 */
package app.ui.panels;

import resources.ViewIds;
import app.model.JsonModel;
import ui.base.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.List;

public class DatabaseDebugPanel {
    private View rootView;
    private FrameLayout panelLayout;
    private TextView infoText;

    private LinearLayout closeButton;
    private TextView resetButton;
    /**
     * Set to true only by toggle and to false only by hide, so it records whether toggle last
     * opened the panel.
     */
    private boolean shown = false;

    public DatabaseDebugPanel(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View root) {
        this.rootView = root;
        panelLayout = root.findViewById(ViewIds.debugPanel);
        closeButton = rootView.findViewById(ViewIds.debugClose);
        resetButton = rootView.findViewById(ViewIds.debugReset);

        ViewGroup.LayoutParams params = panelLayout.getLayoutParams();
        // The panel width is the "screen_x" setting, with 0 passed as the fallback value for
        // getInt.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        panelLayout.setLayoutParams(params);

        infoText = rootView.findViewById(ViewIds.debugInfo);
        // Starting GONE with shown false keeps the view and the flag in step, so the first toggle
        // opens the panel.
        panelLayout.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset empties both pending tables and zeroes last_order_id. It sets lastOrder to
                // null before sendOrderStatus runs, so that call sees no active order. The panel
                // text is not rebuilt here; the old numbers stay on screen until updateInfo runs
                // again.
                VarApplication.orderHistorySource.clearTable("last_order");
                VarApplication.orderHistorySource.clearTable("orders_queue");
                VarApplication.settings.setInt("last_order_id", 0);
                VarApplication.lastOrder = null;
                BaseActivity.sendOrderStatus(VarApplication.appContext);
            }
        });
    }

    public void close() {
        hide(true);
    }

    public void hide(boolean animated) {
        shown = false;
        // With animated true the hide animation is started, but visibility is set to GONE straight
        // after in both cases.
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animHide);
            panelLayout.startAnimation(anim);
        }
        panelLayout.setVisibility(View.GONE);
    }

    public boolean isShown() {
        return shown;
    }

    public void toggle() {
        // A toggle while the panel is open hides it without animation.
        if (shown) hide(false);
        else {
            ActivityMain.resetViews();
            shown = true;
            // The text is rebuilt only when the panel opens, not while it stays open, so it is a
            // snapshot taken at that moment.
            updateInfo();
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimRes.animShow);
            panelLayout.setVisibility(View.VISIBLE);
            panelLayout.startAnimation(anim);
        }
    }

    /**
     * Builds one CRLF-separated block of "label: value" lines: the source counts, then the
     * selected order id and the active order's three TX/RX stage pairs (each only if that order is
     * non-null, with ids and counters falling back to 0), then the queue. For example, two queued
     * rows give a count line of 2 followed by two "id: status" lines.
     */
    public void updateInfo() {
        StringBuilder infoBuilder = new StringBuilder();

        infoBuilder.append("Треки: ").append(VarApplication.orderDataSource.count()).append("\r\n");
        infoBuilder.append("Точки: ").append(VarApplication.trackPointSource.count()).append("\r\n");
        infoBuilder.append("DB ALL: ").append(VarApplication.orderHistorySource.countAll()).append("\r\n");
        infoBuilder.append("DB очередь заказов: ").append(VarApplication.orderHistorySource.countRows("orders_queue")).append("\r\n");
        infoBuilder.append("DB ожидает отправки: ").append(VarApplication.orderHistorySource.countRows("last_order")).append("\r\n");
        infoBuilder.append("\r\n");

        if(VarApplication.selectedOrder != null) {
            infoBuilder.append("Выбранный заказ: ").append(VarApplication.selectedOrder.getInt("id", 0)).append("\r\n");
        }

        if(VarApplication.lastOrder != null) {
            infoBuilder.append("Активный заказ: ").append(VarApplication.lastOrder.getInt("id", 0)).append("\r\n");

            infoBuilder.append("ПРИБЫЛ TX: ")
                    .append(VarApplication.lastOrder.getInt("tx_arrive", 0))
                    .append(" / RX: ")
                    .append(VarApplication.lastOrder.getInt("rx_arrive", 0)).append("\r\n");

            infoBuilder.append("С КЛИЕНТОМ TX: ")
                    .append(VarApplication.lastOrder.getInt("tx_ride", 0))
                    .append(" / RX: ")
                    .append(VarApplication.lastOrder.getInt("rx_ride", 0)).append("\r\n");

            infoBuilder.append("ВЫПОЛНИЛ TX: ")
                    .append(VarApplication.lastOrder.getInt("tx_complite", 0))
                    .append(" / RX: ")
                    .append(VarApplication.lastOrder.getInt("rx_complite", 0)).append("\r\n");

        }

        infoBuilder.append("\r\n");
        // The rows are read again here, apart from the countRows call above, and size() is called
        // on the result without a null check.
        List<JsonModel> items = VarApplication.orderHistorySource.getRows("orders_queue");

        infoBuilder.append("Заказы в очереди: ").append(items.size()).append("\r\n");
        for (int i = 0; i < items.size(); i++) {
            infoBuilder.append(items.get(i).getString("id")).append(": ").append(items.get(i).getString("status")).append("\r\n");
        }
        infoBuilder.append("\r\n");
        infoText.setText(infoBuilder.toString());
    }


}
