package app.event;

/**
 * An event to be sent: an optional code, the payload, its priority and optional product data.
 */
public abstract class Event {
    /**
     * Integer, so an event without a code returns null.
     */
    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract EventPriority getPriority();

    public abstract ProductData getProductData();
}
