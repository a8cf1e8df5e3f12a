package app.event;

/**
 * How urgently an event is to be sent.
 */
public enum EventPriority {
    /**
     * Declared order does not follow urgency: VERY_LOW sits between DEFAULT and HIGHEST, so
     * ordinals do not rank priority.
     */
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
