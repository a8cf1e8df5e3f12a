// Stand-in for the obfuscated internal measurement client of play-services-measurement (its real
// name is an obfuscated internal one too; kept under the name app.analytics uses): f(...) builds
// the client, v() hands out its AppMeasurementSdk. No network.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class W0_2 {
    private final AppMeasurementSdk sdk = new AppMeasurementSdk();

    public static W0_2 f(Context context, String origin, String appId, String appIdOrigin, Bundle params) {
        return new W0_2();
    }

    public AppMeasurementSdk v() {
        return sdk;
    }
}
