/*
 * Immutable shadow description made of a colour, an offset and a blur radius, with value equality,
 * hashing and a string form.
 */
package unnamed;

public final class Shadow {
  public final long color;

  public final long offset;
  public final float blurRadius;

  /**
   * Shared instance built by the no-argument constructor: colour from
   * ColorFactory.fromLong(4278190080L), zero blur radius and offset 0L.
   */
  public static final Shadow DEFAULT = new Shadow();

  public Shadow() {
    // The constructor's arguments run colour, blur radius, offset, which is not the order the
    // fields are declared in.
    this(ColorFactory.fromLong(4278190080L), 0.0F, 0L);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof Shadow) {
      Shadow shadow = (Shadow) obj;
      // All three fields must match; colour and offset are compared through the ColorValue and
      // VelocityUtils helpers rather than as raw longs.
      return
          ColorValue.colorEquals(this.color, shadow.color) &&
              VelocityUtils.offsetEquals(this.offset, shadow.offset) &&
              this.blurRadius == shadow.blurRadius;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int unspecified = ColorValue.UNSPECIFIED;
    // Starts from colour's hash times 31, folds in the offset, then adds blurRadius's hash.
    return Float.hashCode(this.blurRadius) + StringUtils.hashCombineLong(this.offset, Long.hashCode(this.color) * 31, 31);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Shadow(color=");
    StringUtils.appendValue(this.color, ", offset=", sb);
    sb.append(VelocityUtils.describe(this.offset));
    sb.append(", blurRadius=");
    return JsonBuilder.finish(sb, this.blurRadius, ')');
  }

  public Shadow(long color, float blurRadius, long offset) {
    this.color = color;
    this.offset = offset;
    this.blurRadius = blurRadius;
  }
}
