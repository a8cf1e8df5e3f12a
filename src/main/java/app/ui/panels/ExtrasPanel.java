/*
 * Shows the entries of VarApplication.zoneEntries, each an OrderRecord, in a frame that starts
 * hidden. The constructor fills the list with one plain name label per entry. refreshRows replaces
 * those labels with rows built by buildRow and makeText, each showing name, price and currency.
 * toggle opens or closes the frame and tracks its state in the visible flag.
 */
package app.ui.panels;

import app.model.OrderRecord;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.viewer.ActivityMain;

public class ExtrasPanel {
    private boolean visible = false;
    private View rootView;
    private FrameLayout panelLayout;
    private LinearLayout listLayout;


    public ExtrasPanel(View view) {
        bindViews(view);
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.panelLayout = (FrameLayout) root.findViewById(ResourceIdsOne.idExtrasFrame);
        this.listLayout = (LinearLayout) this.rootView.findViewById(ResourceIdsOne.idExtrasList);
        // Entries are looked up by their index boxed as Integer, from 0 up to size() - 1.
        for (int i = 0; i < VarApplication.zoneEntries.size(); i++) {
            TextView tv = new TextView(VarApplication.appContext);
            tv.setText(((OrderRecord) VarApplication.zoneEntries.get(Integer.valueOf(i))).getName());
            this.listLayout.addView(tv);
        }
        this.panelLayout.setVisibility(View.GONE);
    }

    public void hide(boolean animated) {
        this.visible = false;
        if (animated) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animHide);
            this.panelLayout.startAnimation(anim);
        }
        this.panelLayout.setVisibility(View.GONE);
    }

    /**
     * A second call while the panel is open hides it without animation instead of showing it
     * again.
     */
    public void toggle() {
        if (this.visible) {
            hide(false);
            return;
        }
        ActivityMain.resetViews();
        this.visible = true;
        Animation anim = AnimationUtils.loadAnimation(VarApplication.appContext, AnimIds.animShow);
        this.panelLayout.setVisibility(View.VISIBLE);
        this.panelLayout.startAnimation(anim);
    }

    /**
     * For an entry named "Airport" with price 50 and currency "RUB", the row holds "Airport" in
     * white 12sp, " +50 " in green 16sp and "RUB" in grey 12sp. If no currency is stored, the
     * third label is empty.
     */
    LinearLayout buildRow(int index) {
        LinearLayout row = new LinearLayout(VarApplication.appContext);
        row.setBackgroundResource(ResourceIds.resourceRowBackground);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(makeText(((OrderRecord) VarApplication.zoneEntries.get(Integer.valueOf(index))).getName(), 12, "#FFFFFF"));
        row.addView(makeText(" +" + ((OrderRecord) VarApplication.zoneEntries.get(Integer.valueOf(index))).getPrice() + " ", 16, "#55FF55"));
        row.addView(makeText(VarApplication.settings.getString("currency", ""), 12, "#999999"));
        return row;
    }

    /**
     * Text size is in scaled pixels, while margins and padding are raw pixels. Color.parseColor
     * throws IllegalArgumentException for a colour string it cannot parse.
     */
    TextView makeText(String text, int size, String color) {
        TextView tv = new TextView(VarApplication.appContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(2, 2, 2, 2);
        params.addRule(RelativeLayout.BELOW);
        tv.setLayoutParams(params);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) size);
        tv.setTextColor(Color.parseColor(color));
        tv.setPadding(2, 2, 2, 2);
        return tv;
    }

    public void refreshRows() {
        // Clearing first keeps repeated calls from stacking rows, and it also drops the name
        // labels added at construction.
        this.listLayout.removeAllViews();
        for (int i = 0; i < VarApplication.zoneEntries.size(); i++) {
            this.listLayout.addView(buildRow(i));
        }
    }
}
