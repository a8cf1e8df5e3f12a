package base;

import ui.base.Formats;

/**
 * The request signature for the camera upload; the same function as Formats.hash.
 */
public class FormatUtils {

    public static String hash(String text) {
        return Formats.hash(text);
    }
}
