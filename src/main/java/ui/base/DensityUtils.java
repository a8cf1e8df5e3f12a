package ui.base;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DensityUtils {

    /** dp to whole pixels, rounded, e.g. 70 dp is 140 px on a 2.0 density screen. */
    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 5 px, not 4.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
