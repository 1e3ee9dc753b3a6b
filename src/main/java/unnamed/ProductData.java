/*
 * Value wrapper for one product id whose equality and hash depend only on that id.
 */
package unnamed;

public final class ProductData {
    public final Integer productId;

    /**
     * productId must be non-null for equals and hashCode, which call methods on it; only toString
     * accepts null, through String.valueOf.
     */
    public ProductData(Integer productId) {
        this.productId = productId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ProductData) {
            return this.productId.equals(((ProductData) obj).productId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: productId 5 hashes to 1000003 ^ 5 = 1000006.
        return 1000003 ^ this.productId.hashCode();
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.productId);
        StringBuilder sb = new StringBuilder("ProductData{productId=");
        sb.append(valueOf);
        sb.append("}");
        return sb.toString();
    }
}
