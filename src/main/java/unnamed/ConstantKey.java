/*
 * Keys equal only themselves: equals returns false for non-keys, while hashCode, or equals with
 * another instance, throws a NullPointerException.
 */
package unnamed;

public final class ConstantKey {
  static {
    ArrayHelper.listOf(0, 1, 2, 3, 4);
    ValueHelper.valueOf(5);
    ValueHelper.valueOf(6);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing two distinct instances is not supported
    if (o instanceof ConstantKey) {
      throw null;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    throw null;
  }
}
