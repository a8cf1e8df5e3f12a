// Stand-in for com.google.android.gms.measurement.api.AppMeasurementSdk (Firebase measurement is
// not served here): keeps the user properties and events in memory. No network.
package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurementSdk {
    public final Map<String, Object> userProperties = new HashMap<>();
    public final List<String> events = new ArrayList<>();

    public void setUserProperty(String origin, String name, Object value) {
        userProperties.put(origin + "/" + name, value);
    }

    public void logEvent(String origin, String name, Bundle params) {
        // params are dropped here, unlike the real SDK.
        events.add(origin + "/" + name);
    }
}
