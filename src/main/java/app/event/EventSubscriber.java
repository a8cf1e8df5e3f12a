/*
 * Callback interface with two entry points: onEvent takes only the Event, and onEventWithCallback
 * also receives a TrackDbHelper.
 */
package app.event;

import app.database.TrackDbHelper;

/**
 * Receives events.
 */
public interface EventSubscriber {
  /**
   * Method accepting events.
   */
  public void onEvent(Event event);
  
  public void onEventWithCallback(Event event, TrackDbHelper databaseHelper);
}
