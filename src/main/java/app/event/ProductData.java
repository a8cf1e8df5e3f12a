package app.event;

import java.util.Objects;

/**
 * The product an event belongs to; compared by its product id.
 */
public final class ProductData {
    private final Integer productId;

    public ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with a null productId are equal, and hashCode gives 0 for both, which
        // keeps it in line with equals.
        return o instanceof ProductData && Objects.equals(productId, ((ProductData) o).productId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(productId);
    }
}
