package app.ui.panels;

import app.model.JsonModel;

import android.view.LayoutInflater;
import android.view.View;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import resources.LayoutRes;

/**
 * Sends the current trip's track (VarApplication.currentTrack) for the current order to the
 * server, through NotificationService.sendTrackToServer. ActivityMain hands it the current order
 * every tick; the order buttons record here which one-shot buttons were used on that order.
 * isSending is true while the order it sends for is still the current one.
 * It keeps a card of the current order whose timers, drawn on every tick, raise the arrive, robot
 * and no-client buttons (OrderCardView.drawTimers).
 */
public class TrackSender {

    private JsonModel order;
    private final OrderCardView card;

    public TrackSender(View root) {
        // The card is inflated with no parent, so it never joins root's hierarchy. Root only
        // supplies the context.
        card = new OrderCardView(LayoutInflater.from(root.getContext()).inflate(LayoutRes.resOrderCard, null));
    }

    /**
     * Keeps the order whose track is sent and draws its card's timers. ActivityMain passes
     * VarApplication.lastOrder.
     */
    public void setOrder(JsonModel order) {
        this.order = order;
        card.drawTimers(order);
    }

    /**
     * Stores a flag on the current order, e.g. "btn_order_no_client" set false once that button
     * was used. Nothing is stored without an order.
     */
    public void putFlag(String key, boolean value) {
        if (order != null) {
            // The flag is stored as the string "1" or "0", not as a boolean.
            order.setString(key, value ? "1" : "0");
        }
    }

    /**
     * Sends the current track. Without a current order it sends only when forced. The caller
     * text only tags the log line.
     */
    public void sendTrack(String caller, boolean force) {
        VarApplication.logDebug("TrackSender.sendTrack " + caller);
        // Without a current track nothing is sent, even when forced.
        if (VarApplication.currentTrack == null || (order == null && !force)) {
            return;
        }
        NotificationService.sendTrackToServer(VarApplication.currentTrack);
    }

    public boolean isSending() {
        // Orders are compared by identity, so a different object with the same order data counts
        // as not sending.
        return order != null && order == VarApplication.lastOrder;
    }

    /**
     * Drops the order once there is no current order any more.
     */
    public void refreshTrack() {
        if (VarApplication.lastOrder == null) {
            // A non-null lastOrder is not taken over here. Only setOrder() keeps a new order.
            order = null;
        }
    }
}
