/*
 * Views the first length bytes of the parent's b array: a reads with a range check and a
 * descriptive exception, d reads without a check, and h reports length.
 */
package unnamed;

public final class BoundedByteString extends hx8 {
  public final int length;

  public BoundedByteString(byte[] bytes, int length) {
    super(bytes);
    hx8.k(0, length, bytes.length);
    this.length = length;
  }

  @Override
  public final byte a(int index) {
    int length = this.length;
    // Negative when the index is below zero or not below the length
    if (((length - (index + 1)) | index) >= 0) {
      return this.b[index];
    }
    if (index < 0) {
      StringBuilder sb = new StringBuilder(22);
      sb.append("Index < 0: ");
      sb.append(index);
      throw new ArrayIndexOutOfBoundsException(sb.toString());
    }
    StringBuilder sb2 = new StringBuilder(40);
    sb2.append("Index > length: ");
    sb2.append(index);
    sb2.append(", ");
    sb2.append(length);
    throw new ArrayIndexOutOfBoundsException(sb2.toString());
  }

  @Override
  public final byte d(int index) {
    return this.b[index];
  }

  @Override
  public final int h() {
    return this.length;
  }
}
