// Stand-in for com.google.firebase.events.EventHandler (Firebase is not served here). No network.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(T event);
}
