/*
 * Shows an integer as a row of seven flip-digit spinners, with slot 0 holding the ones digit and
 * slot 6 the millions. After inflating its layout, it looks up the spinners and sets the
 * visibility of a separate float section once, from a stored setting. setValue splits the number
 * into one digit per slot, hides leading zeros and keeps the last value for getValue. A
 * synchronized counter is stepped once per slot on each call.
 */
package elletra.taxidriver.flipdigit.lib;

import resources.LayoutRes;
import resources.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import elletra.taxidriver.main.VarApplication;

public class Flipmeter extends LinearLayout {
    private FlipmeterSpinner[] digitSpinners;
    private int counter = 0;
    private int value;

    public Flipmeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    // null only reads the counter, true increments it, false decrements it
    private synchronized int adjustCounter(Boolean increment) {
        if (increment == null) {
            return counter;
        }

        if (increment) {
            return ++counter;
        } else {
            return --counter;
        }
    }

    private void initViews() {
        digitSpinners = new FlipmeterSpinner[7];
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutRes.flipmeter, this, true);

        digitSpinners[0] = findViewById(ViewIds.idSpinner0);
        digitSpinners[1] = findViewById(ViewIds.idSpinner1);
        digitSpinners[2] = findViewById(ViewIds.idSpinner2);
        digitSpinners[3] = findViewById(ViewIds.idSpinner3);
        digitSpinners[4] = findViewById(ViewIds.idSpinner4);
        digitSpinners[5] = findViewById(ViewIds.idSpinner5);
        digitSpinners[6] = findViewById(ViewIds.idSpinner6);

        LinearLayout floatLayout = findViewById(ViewIds.idFloat);
        // Read only while the view is built; this class does not read "tax_show_float" again
        // afterwards.
        if (VarApplication.settings.getBoolean("tax_show_float", true)) {
            floatLayout.setVisibility(VISIBLE);
        } else {
            floatLayout.setVisibility(GONE);
        }
    }

    public void setValue(int sum, boolean countUp) {
        this.value = sum;

        // leading zero digits stay hidden
        Boolean startFromHighlyDigits = true;
        // Walks slots 6 down to 1, taking each digit by division and subtracting it from sum. For
        // 4050, slots 6 to 4 get 0 and are hidden, and slot 3 gets 4 and turns visible. Slot 2
        // gets 0 but stays visible because a nonzero digit came before it. Slot 1 gets 5, leaving
        // 0 for slot 0.
        for (int i = 6; i > 0; i--) {
            int decForSlot = (int) Math.pow(10, i);
            // A sum of 10,000,000 or more gives slot 6 a value above 9, which showDigit then shows
            // as 9.
            int digitForSlot = (int) Math.floor(sum / decForSlot);
            sum -= digitForSlot * decForSlot;

            digitSpinners[i].setDigit(digitForSlot);
            if (startFromHighlyDigits) {
                if (digitForSlot == 0) {
                    digitSpinners[i].setVisibility(View.GONE);
                } else {
                    startFromHighlyDigits = false;
                    digitSpinners[i].setVisibility(View.VISIBLE);
                }
            } else {
                digitSpinners[i].setVisibility(View.VISIBLE);
            }

            adjustCounter(countUp);
        }

        // Slot 0 gets the remainder, and setValue never changes its visibility, so a sum of 0
        // still shows one digit. With the step below, counter moves seven times per call.
        digitSpinners[0].setDigit(sum);
        adjustCounter(countUp);
    }

    public int getValue() {
        return value;
    }
}
