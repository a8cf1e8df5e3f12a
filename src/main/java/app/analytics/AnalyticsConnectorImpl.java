/*
 * Builds one process-wide connector on the first getInstance call, then forwards analytics calls
 * to the AppMeasurementSdk it wraps. registerListener keeps a listener object per origin in a
 * concurrent map, but creates one only for the origins "fiam" and "clx". setUserProperty and
 * logEvent reach the SDK only when every a_2 check on their arguments returns true. The
 * constructor is private, so getInstance is the only way to obtain an instance.
 */
package app.analytics;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.W0_2;
import com.google.firebase.analytics.connector.internal.a_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.events.Subscriber;

/**
 * Keeps one listener per origin and forwards user properties and events to the measurement service {@link AppMeasurementSdk}.
 */
public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully built
   * object, not a partly written reference.
   */
  private static volatile AnalyticsConnector instance;

  private final AppMeasurementSdk appMeasurement;

  final Map listeners;

  private AnalyticsConnectorImpl(AppMeasurementSdk appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.listeners = new ConcurrentHashMap<>();
  }

  public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {

    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());

    // Double-checked locking. The outer test skips the lock once the instance exists, and the
    // inner test stops a thread that waited on the lock from building a second one.
    if (instance == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.isDefaultApp()) {
            // With Runnable::run as the executor, the handler runs on whichever thread publishes
            // the change.
            subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, handler -> {
              throw null;
            });

            // The flag is added to the bundle only when firebaseApp.isDefaultApp() is true. Otherwise the
            // bundle passed on below stays empty.
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }

          instance = new AnalyticsConnectorImpl(W0_2.f(context, null, null, null, bundle).v());
        }
      }
    }

    // Later calls return the first instance whatever they pass; their arguments are only
    // null-checked.
    return instance;
  }

  @Override
  public ListenerRegistration registerListener(String androidTargetOrigin, AnalyticsListener listener) {
    Preconditions.checkNotNull(listener);
    if (!a_2.g(androidTargetOrigin)) {
      return null;
    }

    // A second registration for an origin that already has an entry returns null and leaves the
    // first listener in place.
    if (hasListener(androidTargetOrigin)) {
      return null;
    }

    AppMeasurementSdk appMeasurement = this.appMeasurement;

    Object listenerImpl;

    // Any other origin that passes a_2.g gets no map entry and returns null from the final return;
    // for example, "abc" ends there.
    if ("fiam".equals(androidTargetOrigin)) {
      listenerImpl = new com.google.firebase.analytics.connector.internal.d_2(appMeasurement, listener);
    } else if ("clx".equals(androidTargetOrigin)) {
      listenerImpl = new com.google.firebase.analytics.connector.internal.f_2(appMeasurement, listener);
    } else {
      listenerImpl = null;
    }

    if (listenerImpl != null) {
      listeners.put(androidTargetOrigin, listenerImpl);
      return new ListenerRegistration() {
      };
    }

    return null;
  }

  @Override
  public void setUserProperty(String androidTargetOrigin, String name, Object value) {
    if (!a_2.g(androidTargetOrigin)) {
      return;
    }
    if (!a_2.d(androidTargetOrigin, name)) {
      return;
    }
    appMeasurement.setUserProperty(androidTargetOrigin, name, value);
  }

  @Override
  public void logEvent(String androidTargetOrigin, String eventName, Bundle bundle) {
    // A null bundle becomes an empty one, so neither the checks nor the SDK receive null.
    if (bundle == null) {
      bundle = new Bundle();
    }

    if (!a_2.g(androidTargetOrigin)) {
      return;
    }
    if (!a_2.c(eventName, bundle)) {
      return;
    }
    if (!a_2.e(androidTargetOrigin, eventName, bundle)) {
      return;
    }

    a_2.b(androidTargetOrigin, eventName, bundle);
    appMeasurement.logEvent(androidTargetOrigin, eventName, bundle);
  }

  private boolean hasListener(String name) {

    // An empty name gives false, and a null name throws at isEmpty; otherwise an origin counts
    // only when its key is present with a non-null value.
    if (name.isEmpty()) {
      return false;
    }
    if (!listeners.containsKey(name)) {
      return false;
    }
    return (listeners.get(name) != null);
  }
}
