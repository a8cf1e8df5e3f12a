/*
 * Immutable value holder for an Event. The constructor rejects a null payload or priority, while
 * code and productData may be null. equals and hashCode treat the two nullable fields null-safely,
 * so records with equal fields compare and hash alike.
 */
package app.event;

final class EventRecord extends Event {
    private final Integer code;
    private final Object payload;
    private final EventPriority priority;
    private final ProductData productData;

    EventRecord(Integer code, Object payload, EventPriority priority, ProductData productData) {
        this.code = code;
        if (payload == null) {
            throw new NullPointerException("Null payload");
        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
        this.productData = productData;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public EventPriority getPriority() {
        return priority;
    }

    @Override
    public ProductData getProductData() {
        return productData;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any Event and compares through its getters, so a record can equal a different
        // Event implementation that holds the same values.
        if (o instanceof Event) {
            Event that = (Event) o;
            return (code == null ? that.getCode() == null : code.equals(that.getCode()))
                    && payload.equals(that.getPayload())
                    && priority.equals(that.getPriority())
                    && (productData == null ? that.getProductData() == null : productData.equals(that.getProductData()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // 0xf4243 equals 1000003, the same multiplier used in the later steps. With a null code,
        // the first term is 0 ^ 1000003 = 1000003. That term is multiplied by 1000003 and xored
        // with the payload hash, and so on; int overflow simply wraps.
        int h = ((((code == null ? 0 : code.hashCode()) ^ 0xf4243) * 1000003 ^ payload.hashCode()) * 1000003
                ^ priority.hashCode()) * 1000003;
        return h ^ (productData != null ? productData.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "Event{code=" + code + ", payload=" + payload + ", priority=" + priority + ", productData="
                + productData + "}";
    }
}
