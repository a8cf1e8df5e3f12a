package ui.base;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/**
 * Formatting for the statistics and parking queue panels. It shares its number format and date
 * rules with Formats.
 */
public class FormatUtils {

    /**
     * Holds the same instance Formats had at class load; a later reassignment of either field does
     * not reach the other.
     */
    public static NumberFormat numberFormat = Formats.numberFormat;

    /** The date part of a "yyyy-MM-dd[ HH:mm:ss]" string, as in Formats.formatDate. */
    public static String formatDate(String date) {
        return Formats.formatDate(date);
    }

    /** The month and year of a "yyyy-MM-dd[ HH:mm:ss]" string, e.g. "март 2024". */
    public static String formatMonth(String date) {
        long millis = Formats.parseDateMillis(date);
        // A string that is not a date comes back unchanged. "LLLL" gives the stand-alone month
        // name in the default locale.
        return millis == 0 ? date : new SimpleDateFormat("LLLL yyyy").format(millis);
    }

    /** The "t" value of a parking queue row, as in Formats.formatOffer. */
    public static String formatType(int value) {
        return Formats.formatOffer(value);
    }
}
