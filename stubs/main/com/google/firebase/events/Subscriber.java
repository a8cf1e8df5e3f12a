// Stand-in for com.google.firebase.events.Subscriber (Firebase is not served here):
// subscribes handlers to events of a type. No network.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
