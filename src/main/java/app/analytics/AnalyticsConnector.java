package app.analytics;

import android.os.Bundle;

/**
 * Registers analytics listeners, sets user properties and logs events.
 */
public interface AnalyticsConnector {

  /**
   * Listener for analytics events.
   */
  interface AnalyticsListener {

    /**
     * Indicates that an event has occurred.
     *
     * @param eventType the type of event that has occurred
     * @param params    parameters associated with the event
     */
    void onEvent(int eventType, Bundle params);
  }

  /**
   * Represents a registered listener.
   */
  interface ListenerRegistration {
  }

  /**
   * Registers a listener for analytics events.
   *
   * @param androidTargetOrigin identifies the event source
   * @param listener            callback that indicates events
   * @return the listener registration or null if the origin is invalid, unsupported or already registered
   */
  ListenerRegistration registerListener(String androidTargetOrigin, AnalyticsListener listener);

  /**
   * Sets the value of the user property with the given name for the given origin.
   *
   * @param androidTargetOrigin identifies the event source
   * @param name                property name
   * @param value               property value
   */
  void setUserProperty(String androidTargetOrigin, String name, Object value);

  /**
   * Logs an app event.
   *
   * @param androidTargetOrigin identifies the event source
   * @param event               event name
   * @param params              event parameters
   */
  void logEvent(String androidTargetOrigin, String event, Bundle params);
}
