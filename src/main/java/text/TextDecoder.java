package text;

/**
 * Turns a server or stored text into the text shown to the driver. Every text the app passes
 * here (socket "info" and "error" arguments, penalty names, fixed messages) is already plain,
 * and no encoded form appears anywhere in the app, so the text is returned as it came.
 */
public class TextDecoder {

    /**
     * Returns the text unchanged, so null stays null.
     */
    public static String decode(String text) {
        return text;
    }
}
