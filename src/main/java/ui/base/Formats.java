package ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared number, date and time formatting for the screens, the service and the models.
 * Dates travel between the app, its database and the server as "yyyy-MM-dd HH:mm:ss" in local
 * time. Durations are whole seconds. The number formats use the default locale's decimal mark,
 * so callers that send a value to the server replace "," with ".".
 */
public class Formats {

    /** Coordinates sent to the server: six decimals, e.g. 50.450001. */
    public static NumberFormat coordFormat = new DecimalFormat("0.000000");
    /** Coordinates shown on the GPS panel, same precision as coordFormat. */
    public static NumberFormat coordinateFormat = new DecimalFormat("0.000000");
    /** Check total sent with the completed order, e.g. 125.50. */
    public static NumberFormat costFormat = new DecimalFormat("0.00");
    /** Kilometres with one decimal, e.g. 3.5. */
    public static NumberFormat distanceFormat = new DecimalFormat("0.0");
    /** Kilometres on the taximeter widget, e.g. 3.5. */
    public static NumberFormat kmFormat = new DecimalFormat("0.0");
    /** Whole metres, e.g. 850. */
    public static NumberFormat metersFormat = new DecimalFormat("0");
    /** Money amounts with two decimals, e.g. 125.50. */
    public static NumberFormat moneyFormat = new DecimalFormat("0.00");
    /** Plain numbers: up to two decimals, none when whole, e.g. 125 or 12.35. */
    public static NumberFormat numberFormat = new DecimalFormat("0.##");
    /** Tariff prices with two decimals, e.g. 40.00. */
    public static NumberFormat priceFormat = new DecimalFormat("0.00");
    /** Fare parts in the debug chat, two decimals. */
    public static NumberFormat sumFormat = new DecimalFormat("0.00");
    /** Tariff summary figures: up to two decimals, none when whole, e.g. 3 or 2.5. */
    public static NumberFormat tariffFormat = new DecimalFormat("0.##");

    /**
     * Shared by now() and parseDate, so written and read time stamps use one pattern.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The current local time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        // SimpleDateFormat instances are not thread-safe, so each call builds its own.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date());
    }

    /** Same as now(): the time stamp put on chat messages. */
    public static String currentDateTime() {
        return now();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss", or a bare "yyyy-MM-dd" as midnight. Anything else gives 0.
     */
    public static long parseDateMillis(String dateTime) {
        Date date = parseDate(dateTime);
        // 0 marks an unreadable string; FormatUtils.formatMonth checks for it.
        return date == null ? 0 : date.getTime();
    }

    private static Date parseDate(String dateTime) {
        // null gives null, and parseDateMillis then returns 0.
        if (dateTime == null) {
            return null;
        }
        try {
            // parse reads only a leading match, so text after the seconds is ignored, and lenient
            // parsing rolls values such as month 13 into the next year.
            return new SimpleDateFormat(DATE_TIME_PATTERN).parse(dateTime);
        } catch (ParseException e) {
            try {
                // A bare date fails the first pattern and is read here as local midnight.
                return new SimpleDateFormat("yyyy-MM-dd").parse(dateTime);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    // A string that is not a date is returned unchanged.
    private static String reformat(String dateTime, String pattern) {
        Date date = parseDate(dateTime);
        return date == null ? dateTime : new SimpleDateFormat(pattern).format(date);
    }

    /** The date part of a server time stamp, e.g. "2024-03-05 14:07:00" gives "05.03.2024". */
    public static String formatDate(String dateTime) {
        return reformat(dateTime, "dd.MM.yyyy");
    }

    /** A time in milliseconds as "05.03.2024 14:07". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(millis));
    }

    /** Day, month and time of a server time stamp, e.g. "05.03 14:07". */
    public static String formatDateTime(String dateTime) {
        return reformat(dateTime, "dd.MM HH:mm");
    }

    /** The clock time of a server time stamp, e.g. "2024-03-05 14:07:00" gives "14:07". */
    public static String formatTime(String dateTime) {
        return reformat(dateTime, "HH:mm");
    }

    /** A duration in seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05". */
    public static String formatTime(double seconds) {
        // Rounds to the nearest second first, e.g. 59.6 gives "00:01:00". Hours widen past two
        // digits, e.g. 360000 gives "100:00:00". Locale.US keeps the digits ASCII.
        long s = Math.round(seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A short duration in seconds as minutes and seconds, e.g. 65 gives "01:05". */
    public static String formatDuration(long seconds) {
        // Minutes are not wrapped into hours: 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds elapsed, as minutes and seconds under an hour and with hours from then on. */
    public static String formatElapsed(long seconds) {
        // 3599 gives "59:59", and 3600 switches to "01:00:00".
        return seconds < 3600 ? formatDuration(seconds) : formatTime(seconds);
    }

    /** Seconds since a signal was lost, as for formatElapsed. */
    public static String formatInterval(int seconds) {
        return formatElapsed(seconds);
    }

    /** The "t" value of the car's parking queue row, as plain text. */
    public static String formatOffer(int value) {
        return String.valueOf(value);
    }

    /** Same as formatOffer. */
    public static String formatNumber(int value) {
        return formatOffer(value);
    }

    /** A counter as plain text. */
    public static String formatValue(int value) {
        return String.valueOf(value);
    }

    /** Latitude and longitude, e.g. "50.450001, 30.523333", or "" without a fix. */
    public static String formatLocation(Location location) {
        if (location == null) {
            return "";
        }
        // Uses the default locale's decimal mark, so this may show "50,450001".
        return coordinateFormat.format(location.getLatitude()) + ", " + coordinateFormat.format(location.getLongitude());
    }

    /**
     * Maps value from the range inMin..inMax onto outMin..outMax in a straight line, e.g. 30 on
     * 0..100 gives 16 on 10..30. Values outside the range are not clamped.
     */
    public static float mapRange(float value, float inMin, float inMax, float outMin, float outMax) {
        // Equal inMin and inMax divide by zero, giving Infinity or NaN.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    /** Same as mapRange: a font size from the 0..100 size setting. */
    public static float scaleFontSize(float value, float inMin, float inMax, float outMin, float outMax) {
        return mapRange(value, inMin, inMax, outMin, outMax);
    }

    /**
     * The request signature: the lower-case hex MD5 of the signed string, which the callers
     * build as "client_key=...method=...random=..." followed by the key. The server computes the
     * same digest over the same string.
     */
    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // UTF-8 fixes the bytes, so the digest does not depend on the device's default
            // charset.
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive. BigInteger drops leading zero bytes, so %032x
            // pads back to 32 characters; otherwise a digest starting with 0 would come out
            // shorter.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps an error that is not
            // expected.
            throw new IllegalStateException(e);
        }
    }

    /** Same as hash. */
    public static String hashSignature(String text) {
        return hash(text);
    }

    /** Same as hash. */
    public static String buildSignature(String text) {
        return hash(text);
    }

    /** The application's label, e.g. for the notification title. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** True when the device settings allow mock locations. */
    public static boolean isMockAllowed(Context context) {
        // A missing setting (null) also counts as allowed, since only "0" means off.
        return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    /**
     * Applies the language chosen in the preference "lang" to the activity's resources.
     * "default" leaves the device's language.
     */
    public static void applyLocale(Activity activity) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        String lang = pref.getString("lang", "default");
        if (lang.equals("default")) {
            return;
        }
        Locale locale = new Locale(lang);
        // This also sets the locale that later SimpleDateFormat instances pick up, such as the
        // month names in formatMonth.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Null metrics leave the display metrics as they are.
        activity.getBaseContext().getResources().updateConfiguration(config, null);
    }

    /** Prepares a screen before its layout is set: applies the chosen language. */
    public static void setup(Activity activity) {
        applyLocale(activity);
    }
}
