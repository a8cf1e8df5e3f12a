/*
 * Toggles a debug panel that lists the selected and current orders, the order queue sizes and all
 * stored settings, and offers a text view that wipes local data. show() acts as a toggle: a call
 * while the panel is shown collapses it without animation. Otherwise it resets the other main
 * views, attaches the delete handler, fills the text and animates the frame in. hide() and
 * hideAnimated() clear isShown and collapse the frame.
 */
package app.ui.panels;

import elletra.taxidriver.R;
import ui.base.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

public class DebugPanel {
    private View rootView;
    private FrameLayout container;
    private TextView deleteAccountView;
    private TextView debugText;
    
    private boolean isShown = false;
    
    public DebugPanel(View rootView) {
        bindViews(rootView);
    }
    
    private void bindViews(View view) {
        rootView = view;
        container = (FrameLayout) view.findViewById(R.id.debug_frame);
        deleteAccountView = (TextView) view.findViewById(R.id.textView_delete_account);
        debugText = (TextView) view.findViewById(R.id.debug_info);
        
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // The width comes from "screen_x" and is 0 when that setting is unset; the panel starts
        // collapsed.
        params.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(params);
        container.setVisibility(View.GONE);
    }
    
    public void hide() {
        hideAnimated(true);
    }
    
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
    
    public void show() {
        if (isShown) {
            hideAnimated(false);
            return;
        }
        
        ActivityMain.resetViews();
        isShown = true;
        
        // The listener is reattached on each opening, replacing the previous one. A click shows
        // the toast first, then clears the balance, message, park, tariff, tariff cost, order and
        // track point sources and the settings, and finally calls BaseActivity.sendFinish.
        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VarApplication.showToastLong("Аккаунт удален!");
                VarApplication.balanceSource.clear();
                VarApplication.messageSource.clear();
                VarApplication.parkSource.clear();
                VarApplication.tariffSource.clear();
                VarApplication.tariffCostSource.clear();
                VarApplication.orderDataSource.clearAll();
                VarApplication.trackPointSource.clearAll();
                VarApplication.settings.clearSettings();
                BaseActivity.sendFinish(VarApplication.appContext);
            }
        });
        
        updateDebugText();
        
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, MiscResIds.animShow);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(anim);
    }
    
    /**
     * The whole text is rebuilt on each call, with CRLF line endings. The online and queued counts
     * and the order list are printed only when lastOrder is non-null.
     */
    public void updateDebugText() {
        String debug = "";
        
        if (VarApplication.selectedOrder != null) {
            debug += "Selected Order: " + VarApplication.selectedOrder.getStringOrDefault("id", "-") + "\r\n";
        } else {
            debug += "Selected Order: NULL\r\n";
        }
        
        if (VarApplication.lastOrder != null) {
            debug += "Online Orders: " + VarApplication.onlineOrders.size() + "\r\n";
            debug += "Queue Orders: " + VarApplication.queuedOrders.size() + "\r\n";
            debug += "Current Order: " + VarApplication.lastOrder.getStringOrDefault("id", "-") + "\r\n";
            debug += VarApplication.lastOrder.getList() + "\r\n";
        } else {
            debug += "Current Order: NULL\r\n";
        }
        
        debug += "\r\n";
        debug += VarApplication.settings.loadAll() + "\r\n";
        
        debugText.setText(debug);
    }
}
