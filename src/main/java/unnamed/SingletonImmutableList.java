package unnamed;

import java.util.Objects;

public final class SingletonImmutableList extends ImmutableList2 {
  public final transient Object[] elements;

  public final transient int offset;

  public final transient int length;

  /**
   * length is always 1, so get accepts only index 0 and reads elements[offset].
   */
  public SingletonImmutableList(int offset, Object[] elements) {
    this.elements = elements;
    this.offset = offset;
    length = 1;
  }

  @Override
  public final Object get(int index) {
    IndexChecks.checkIndex(index, length);
    // Elements are stored in pairs; this view reads the slot at offset within each pair.
    return Objects.requireNonNull(elements[index + index + offset]);
  }

  @Override
  public final int size() {
    return length;
  }
}
