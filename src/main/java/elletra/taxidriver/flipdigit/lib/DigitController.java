/*
 * Drives one flip-digit cell made of ten stacked ImageViews, one for each digit 0 to 9, found by
 * id inside a view supplied at construction. showDigit hides all ten images and then makes only
 * the matching one visible, so exactly one image is visible after each call. applyTemplate is
 * separate: it reads a stored template number and swaps the drawables on all ten views without
 * touching visibility, so the template and the shown digit can change in either order.
 */
package elletra.taxidriver.flipdigit.lib;

import app.ui.panels.DrawableIds;
import resources.ViewIds;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import elletra.taxidriver.main.VarApplication;

/**
 * Package-private; each instance owns the ten image references of a single cell and keeps no
 * record of which digit is showing.
 */
class DigitController {
    private final int viewId;
    private final Context context;

    /**
     * Field N holds the image for digit N. All ten must exist in the supplied view, because
     * findViewById returns null for a missing id and later calls on that field would throw.
     */
    private final ImageView digit0;
    private final ImageView digit1;
    private final ImageView digit2;
    private final ImageView digit3;
    private final ImageView digit4;
    private final ImageView digit5;
    private final ImageView digit6;
    private final ImageView digit7;
    private final ImageView digit8;
    private final ImageView digit9;

    /**
     * Looks up all ten images in v before initTags runs, so v must already hold the inflated cell
     * layout; FlipmeterSpinner passes the view it has just inflated.
     */
    public DigitController(Context context, int viewId, View v) {
        this.context = context;
        this.viewId = viewId;

        digit0 = v.findViewById(ViewIds.idDigitImage0);
        digit1 = v.findViewById(ViewIds.idDigitImage1);
        digit2 = v.findViewById(ViewIds.idDigitImage2);
        digit3 = v.findViewById(ViewIds.idDigitImage3);
        digit4 = v.findViewById(ViewIds.idDigitImage4);
        digit5 = v.findViewById(ViewIds.idDigitImage5);
        digit6 = v.findViewById(ViewIds.idDigitImage6);
        digit7 = v.findViewById(ViewIds.idDigitImage7);
        digit8 = v.findViewById(ViewIds.idDigitImage8);
        digit9 = v.findViewById(ViewIds.idDigitImage9);

        initTags();
    }

    /**
     * Tags digit0 with the Integer 0 through autoboxing; the other nine images get no tag here.
     */
    private void initTags() {
        digit0.setTag(0);
    }

    // shows only the image of the given digit, clamped to 0..9
    public void showDigit(int idx) {
        // Clamping makes the switch below always hit one of cases 0 to 9, so out-of-range input
        // still leaves one image visible: -3 shows 0 and 12 shows 9, and the default branch is
        // never reached.
        if (idx < 0) idx = 0;
        if (idx > 9) idx = 9;

        // Hiding every image first clears whichever digit was shown before, without needing to
        // remember it. GONE, unlike INVISIBLE, also frees the layout space of the hidden images.
        digit0.setVisibility(View.GONE);
        digit1.setVisibility(View.GONE);
        digit2.setVisibility(View.GONE);
        digit3.setVisibility(View.GONE);
        digit4.setVisibility(View.GONE);
        digit5.setVisibility(View.GONE);
        digit6.setVisibility(View.GONE);
        digit7.setVisibility(View.GONE);
        digit8.setVisibility(View.GONE);
        digit9.setVisibility(View.GONE);

        switch (idx) {
            case 0:
                digit0.setVisibility(View.VISIBLE);
                break;
            case 1:
                digit1.setVisibility(View.VISIBLE);
                break;
            case 2:
                digit2.setVisibility(View.VISIBLE);
                break;
            case 3:
                digit3.setVisibility(View.VISIBLE);
                break;
            case 4:
                digit4.setVisibility(View.VISIBLE);
                break;
            case 5:
                digit5.setVisibility(View.VISIBLE);
                break;
            case 6:
                digit6.setVisibility(View.VISIBLE);
                break;
            case 7:
                digit7.setVisibility(View.VISIBLE);
                break;
            case 8:
                digit8.setVisibility(View.VISIBLE);
                break;
            case 9:
                digit9.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the drawable set for all ten digits from the stored setting. Only image sources
     * change, so the currently visible digit stays visible with its new look.
     */
    public void applyTemplate() {
        // The key "digit_template" defaults to 1 when unset; each value from 1 to 7 maps to its
        // own set of ten drawables.
        int t = VarApplication.settings.getInt("digit_template", 1);

        // A stored value outside 1 to 7 matches no case, so the images keep whatever drawables
        // they already had, from the layout or an earlier call.
        switch (t) {
            case 1:
                digit0.setImageResource(DrawableIds.template1Digit0);
                digit1.setImageResource(DrawableIds.template1Digit1);
                digit2.setImageResource(DrawableIds.template1Digit2);
                digit3.setImageResource(DrawableIds.template1Digit3);
                digit4.setImageResource(DrawableIds.template1Digit4);
                digit5.setImageResource(DrawableIds.template1Digit5);
                digit6.setImageResource(DrawableIds.template1Digit6);
                digit7.setImageResource(DrawableIds.template1Digit7);
                digit8.setImageResource(DrawableIds.template1Digit8);
                digit9.setImageResource(DrawableIds.template1Digit9);
                break;
            case 2:
                digit0.setImageResource(DrawableIds.template2Digit0);
                digit1.setImageResource(DrawableIds.template2Digit1);
                digit2.setImageResource(DrawableIds.template2Digit2);
                digit3.setImageResource(DrawableIds.template2Digit3);
                digit4.setImageResource(DrawableIds.template2Digit4);
                digit5.setImageResource(DrawableIds.template2Digit5);
                digit6.setImageResource(DrawableIds.template2Digit6);
                digit7.setImageResource(DrawableIds.template2Digit7);
                digit8.setImageResource(DrawableIds.template2Digit8);
                digit9.setImageResource(DrawableIds.template2Digit9);
                break;
            case 3:
                digit0.setImageResource(DrawableIds.template3Digit0);
                digit1.setImageResource(DrawableIds.template3Digit1);
                digit2.setImageResource(DrawableIds.template3Digit2);
                digit3.setImageResource(DrawableIds.template3Digit3);
                digit4.setImageResource(DrawableIds.template3Digit4);
                digit5.setImageResource(DrawableIds.template3Digit5);
                digit6.setImageResource(DrawableIds.template3Digit6);
                digit7.setImageResource(DrawableIds.template3Digit7);
                digit8.setImageResource(DrawableIds.template3Digit8);
                digit9.setImageResource(DrawableIds.template3Digit9);
                break;
            case 4:
                digit0.setImageResource(DrawableIds.template4Digit0);
                digit1.setImageResource(DrawableIds.template4Digit1);
                digit2.setImageResource(DrawableIds.template4Digit2);
                digit3.setImageResource(DrawableIds.template4Digit3);
                digit4.setImageResource(DrawableIds.template4Digit4);
                digit5.setImageResource(DrawableIds.template4Digit5);
                digit6.setImageResource(DrawableIds.template4Digit6);
                digit7.setImageResource(DrawableIds.template4Digit7);
                digit8.setImageResource(DrawableIds.template4Digit8);
                digit9.setImageResource(DrawableIds.template4Digit9);
                break;
            case 5:
                digit0.setImageResource(DrawableIds.template5Digit0);
                digit1.setImageResource(DrawableIds.template5Digit1);
                digit2.setImageResource(DrawableIds.template5Digit2);
                digit3.setImageResource(DrawableIds.template5Digit3);
                digit4.setImageResource(DrawableIds.template5Digit4);
                digit5.setImageResource(DrawableIds.template5Digit5);
                digit6.setImageResource(DrawableIds.template5Digit6);
                digit7.setImageResource(DrawableIds.template5Digit7);
                digit8.setImageResource(DrawableIds.template5Digit8);
                digit9.setImageResource(DrawableIds.template5Digit9);
                break;
            case 6:
                digit0.setImageResource(DrawableIds.template6Digit0);
                digit1.setImageResource(DrawableIds.template6Digit1);
                digit2.setImageResource(DrawableIds.template6Digit2);
                digit3.setImageResource(DrawableIds.template6Digit3);
                digit4.setImageResource(DrawableIds.template6Digit4);
                digit5.setImageResource(DrawableIds.template6Digit5);
                digit6.setImageResource(DrawableIds.template6Digit6);
                digit7.setImageResource(DrawableIds.template6Digit7);
                digit8.setImageResource(DrawableIds.template6Digit8);
                digit9.setImageResource(DrawableIds.template6Digit9);
                break;
            case 7:
                digit0.setImageResource(DrawableIds.template7Digit0);
                digit1.setImageResource(DrawableIds.template7Digit1);
                digit2.setImageResource(DrawableIds.template7Digit2);
                digit3.setImageResource(DrawableIds.template7Digit3);
                digit4.setImageResource(DrawableIds.template7Digit4);
                digit5.setImageResource(DrawableIds.template7Digit5);
                digit6.setImageResource(DrawableIds.template7Digit6);
                digit7.setImageResource(DrawableIds.template7Digit7);
                digit8.setImageResource(DrawableIds.template7Digit8);
                digit9.setImageResource(DrawableIds.template7Digit9);
                break;
        }
    }
}
