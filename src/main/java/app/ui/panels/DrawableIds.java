/*
 * Holds drawable ids in static fields, grouped under the class names in the section comments, each
 * starting as the R.drawable id of the same name. Most of the class is the digit templates:
 * seventy fields, seven styles of ten digits each. The fields are not final, so an assignment
 * elsewhere changes the image that every later reader draws.
 */
package app.ui.panels;

import elletra.taxidriver.R;

/**
 * Drawable ids of the chat and list rows, the chat menu icon and the flip-digit templates
 * (template1Digit0 .. template7Digit9: seven digit styles, ten digits each).
 */
public abstract class DrawableIds {
    // ChatAdapter
    public static int resourceOwnBubble = R.drawable.resourceOwnBubble;
    /**
     * Sent and read marks are separate drawables; which one a chat row shows is chosen by the
     * adapter that reads them.
     */
    public static int resourceRead = R.drawable.resourceRead;
    public static int resourceSent = R.drawable.resourceSent;

    // ChatPanel
    public static int menuIcon = R.drawable.menuIcon;

    // DigitController
    public static int template1Digit0 = R.drawable.template1Digit0;
    /**
     * The styles are declared in order 1..7, and each style's ten fields in digit order 0..9. The
     * ids are separate resources, though, and nothing here makes R values consecutive. So a digit
     * must be reached through its own field (template1Digit7 for a 7 in style 1), never by adding
     * 7 to template1Digit0.
     */
    public static int template1Digit1 = R.drawable.template1Digit1;
    public static int template1Digit2 = R.drawable.template1Digit2;
    public static int template1Digit3 = R.drawable.template1Digit3;
    public static int template1Digit4 = R.drawable.template1Digit4;
    public static int template1Digit5 = R.drawable.template1Digit5;
    public static int template1Digit6 = R.drawable.template1Digit6;
    public static int template1Digit7 = R.drawable.template1Digit7;
    public static int template1Digit8 = R.drawable.template1Digit8;
    public static int template1Digit9 = R.drawable.template1Digit9;
    /**
     * Style 2 starts here; like every style it has exactly ten fields, digit 0 through 9.
     */
    public static int template2Digit0 = R.drawable.template2Digit0;
    public static int template2Digit1 = R.drawable.template2Digit1;
    public static int template2Digit2 = R.drawable.template2Digit2;
    public static int template2Digit3 = R.drawable.template2Digit3;
    public static int template2Digit4 = R.drawable.template2Digit4;
    public static int template2Digit5 = R.drawable.template2Digit5;
    public static int template2Digit6 = R.drawable.template2Digit6;
    public static int template2Digit7 = R.drawable.template2Digit7;
    public static int template2Digit8 = R.drawable.template2Digit8;
    public static int template2Digit9 = R.drawable.template2Digit9;
    /**
     * Style 3, again ten fields in digit order.
     */
    public static int template3Digit0 = R.drawable.template3Digit0;
    public static int template3Digit1 = R.drawable.template3Digit1;
    public static int template3Digit2 = R.drawable.template3Digit2;
    public static int template3Digit3 = R.drawable.template3Digit3;
    public static int template3Digit4 = R.drawable.template3Digit4;
    public static int template3Digit5 = R.drawable.template3Digit5;
    public static int template3Digit6 = R.drawable.template3Digit6;
    public static int template3Digit7 = R.drawable.template3Digit7;
    public static int template3Digit8 = R.drawable.template3Digit8;
    public static int template3Digit9 = R.drawable.template3Digit9;
    /**
     * Style 4; a reader that copies a style into an array gets index equal to digit only if it
     * keeps this order.
     */
    public static int template4Digit0 = R.drawable.template4Digit0;
    public static int template4Digit1 = R.drawable.template4Digit1;
    public static int template4Digit2 = R.drawable.template4Digit2;
    public static int template4Digit3 = R.drawable.template4Digit3;
    public static int template4Digit4 = R.drawable.template4Digit4;
    public static int template4Digit5 = R.drawable.template4Digit5;
    public static int template4Digit6 = R.drawable.template4Digit6;
    public static int template4Digit7 = R.drawable.template4Digit7;
    public static int template4Digit8 = R.drawable.template4Digit8;
    public static int template4Digit9 = R.drawable.template4Digit9;
    /**
     * Style 5, digits 0..9.
     */
    public static int template5Digit0 = R.drawable.template5Digit0;
    public static int template5Digit1 = R.drawable.template5Digit1;
    public static int template5Digit2 = R.drawable.template5Digit2;
    public static int template5Digit3 = R.drawable.template5Digit3;
    public static int template5Digit4 = R.drawable.template5Digit4;
    public static int template5Digit5 = R.drawable.template5Digit5;
    public static int template5Digit6 = R.drawable.template5Digit6;
    public static int template5Digit7 = R.drawable.template5Digit7;
    public static int template5Digit8 = R.drawable.template5Digit8;
    public static int template5Digit9 = R.drawable.template5Digit9;
    /**
     * Style 6, digits 0..9.
     */
    public static int template6Digit0 = R.drawable.template6Digit0;
    public static int template6Digit1 = R.drawable.template6Digit1;
    public static int template6Digit2 = R.drawable.template6Digit2;
    public static int template6Digit3 = R.drawable.template6Digit3;
    public static int template6Digit4 = R.drawable.template6Digit4;
    public static int template6Digit5 = R.drawable.template6Digit5;
    public static int template6Digit6 = R.drawable.template6Digit6;
    public static int template6Digit7 = R.drawable.template6Digit7;
    public static int template6Digit8 = R.drawable.template6Digit8;
    public static int template6Digit9 = R.drawable.template6Digit9;
    /**
     * Style 7 is the last; its digit 9 below ends the seventy template fields.
     */
    public static int template7Digit0 = R.drawable.template7Digit0;
    public static int template7Digit1 = R.drawable.template7Digit1;
    public static int template7Digit2 = R.drawable.template7Digit2;
    public static int template7Digit3 = R.drawable.template7Digit3;
    public static int template7Digit4 = R.drawable.template7Digit4;
    public static int template7Digit5 = R.drawable.template7Digit5;
    public static int template7Digit6 = R.drawable.template7Digit6;
    public static int template7Digit7 = R.drawable.template7Digit7;
    public static int template7Digit8 = R.drawable.template7Digit8;
    public static int template7Digit9 = R.drawable.template7Digit9;

    // IconListAdapter
    public static int resourceTypeOne = R.drawable.resourceTypeOne;
    /**
     * The three row icons are separate drawables; this class ties none of them to a row value.
     */
    public static int resourceTypeTwo = R.drawable.resourceTypeTwo;
    public static int resourceTypeZero = R.drawable.resourceTypeZero;

    // ParkListAdapter
    public static int resourceOwnCarTag = R.drawable.resourceOwnCarTag;
}
