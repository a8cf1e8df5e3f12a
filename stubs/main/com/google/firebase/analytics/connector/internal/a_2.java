// Stand-in for the obfuscated origin/event validators of
// com.google.firebase.analytics.connector.internal (kept under the name app.analytics uses).
// Plain checks: an origin is given, names are not empty. No network.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

public final class a_2 {
    /** Whether the origin may log. */
    public static boolean g(String origin) {
        return origin != null;
    }

    /** Whether the origin may set this user property. */
    public static boolean d(String origin, String name) {
        return name != null && !name.isEmpty();
    }

    /** Whether the event name and params are valid. */
    public static boolean c(String name, Bundle params) {
        return name != null && !name.isEmpty();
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
