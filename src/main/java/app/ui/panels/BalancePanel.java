/*
 * Manages a collapsible balance panel. The constructor looks up the views once, sizes the
 * container from the "screen_x" setting and starts it hidden. toggle() either closes the panel or
 * opens it, and opening requests "balance_list" through DccApi before playing the show animation.
 * refreshBalance() rewrites both balance texts from the "balance" and "currency" settings and
 * rebinds the list to balanceSource's current entries.
 */
package app.ui.panels;

import android.widget.ArrayAdapter;

import ui.base.Formats;

import app.dcc.DccApi;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

import java.util.List;

/**
 * Панель баланса
 */
public class BalancePanel {

    private View rootView;
    private FrameLayout container;
    private LinearLayout header;
    private TextView balanceLabel;
    private ListView listView;
    /**
     * True only from the moment toggle() opens the panel until the next hide(); visibility changes
     * made elsewhere do not update it.
     */
    private boolean expanded = false;
    public TextView balanceText;

    public BalancePanel(View root) {
        bindViews(root);
    }

    private void bindViews(View root) {
        rootView = root;
        container = (FrameLayout) rootView.findViewById(ResourceIdsOne.balanceFrame);
        listView = (ListView) rootView.findViewById(ResourceIdsOne.balanceList);
        header = (LinearLayout) rootView.findViewById(ResourceIdsOne.balanceHeader);
        balanceText = (TextView) rootView.findViewById(ResourceIdsOne.balanceText);

        // Устанавливаем ширину контейнера из префов
        final ViewGroup.LayoutParams p = container.getLayoutParams();
        // If "screen_x" has never been stored, the default 0 gives a zero-width container.
        p.width = VarApplication.settings.getInt("screen_x", 0);
        container.setLayoutParams(p);

        balanceLabel = (TextView) rootView.findViewById(ResourceIdsOne.balanceLabel);
        // The panel starts hidden and expanded starts false, so the first toggle() takes the
        // opening branch.
        container.setVisibility(View.GONE);

        // Tapping the header always closes the panel with the animation, whatever toggle() would
        // do.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
    }

    public void collapse() {
        hide(true);
    }

    public void hide(boolean animate) {
        expanded = false;
        if (animate) {
            Animation a = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            container.startAnimation(a);
        }
        // Visibility is set to GONE straight after the animation starts; with animate false the
        // panel simply disappears.
        container.setVisibility(View.GONE);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            hide(false);
        } else {
            ActivityMain.resetViews();
            expanded = true;
            // Only the request is sent here; the list itself is rebuilt in refreshBalance().
            DccApi.callMethod("balance_list", null);
            Animation a = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
            // The container is made visible before the animation starts, so the show animation
            // plays on a view that is already shown.
            container.setVisibility(View.VISIBLE);
            container.startAnimation(a);
        }
    }

    /**
     * Обновляет отображение баланса
     */
    public void refreshBalance() {
        // With "currency" unset the text ends in a trailing space after the formatted amount, and
        // a missing balance shows the formatted 0.0.
        balanceText.setText(Formats.numberFormat.format(
                VarApplication.settings.getDouble("balance", 0.0)) + " " +
                VarApplication.settings.getString("currency", ""));

        balanceLabel.setText("Баланс: " +
                Formats.numberFormat.format(VarApplication.settings.getDouble("balance", 0.0)) + " " +
                VarApplication.settings.getString("currency", ""));

        List data = VarApplication.balanceSource.getAllBalances();
        // A new adapter is built on every call, so the list is replaced as a whole rather than
        // updated in place.
        ArrayAdapter adapter = new ArrayAdapter(VarApplication.appContext, android.R.layout.simple_list_item_1, data);
        listView.setAdapter(adapter);
    }
}
