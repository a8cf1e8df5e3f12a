// Stand-in for the obfuscated "fiam" listener holder of
// com.google.firebase.analytics.connector.internal (kept under the name app.analytics uses). No network.
package com.google.firebase.analytics.connector.internal;

import app.analytics.AnalyticsConnector;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class d_2 {
    final AppMeasurementSdk appMeasurement;
    final AnalyticsConnector.AnalyticsListener listener;

    public d_2(AppMeasurementSdk appMeasurement, AnalyticsConnector.AnalyticsListener listener) {
        this.appMeasurement = appMeasurement;
        this.listener = listener;
    }
}
