// Stand-in for the obfuscated origin/event validators of
// com.google.firebase.analytics.connector.internal (kept under the name app.analytics uses).
// Plain checks: a known origin, non-empty names. No network.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class a_2 {
    private static final List<String> ORIGINS = Arrays.asList("fcm", "fiam", "fdl", "frc", "clx", "crash");

    /** Whether the origin may log. */
    public static boolean g(String origin) {
        return origin != null && ORIGINS.contains(origin);
    }

    /** Whether the origin may set this user property. */
    public static boolean d(String origin, String name) {
        return name != null && !name.isEmpty();
    }

    /** Whether the event name and params are valid. */
    public static boolean c(String name, Bundle params) {
        return name != null && !name.isEmpty() && !name.startsWith("_");
    }

    /** Whether the origin may log this event. */
    public static boolean e(String origin, String name, Bundle params) {
        return true;
    }

    /** Tags the params with the origin before they are logged. */
    public static void b(String origin, String name, Bundle params) {
        params.putString("_o", origin);
    }
}
