/*
 * Immutable path segment that holds six curve coordinates, x1 through y3, and gives them value
 * equality, hashing and a readable string form.
 */
package unnamed;

public final class CurveTo extends PathSegment {
  public final float x1;
  public final float y1;
  public final float x2;
  public final float y2;
  public final float x3;
  public final float y3;

  public CurveTo(float f, float f2, float f3, float f4, float f5, float f6) {
    super(2);
    this.x1 = f;
    this.y1 = f2;
    this.x2 = f3;
    this.y2 = f4;
    this.x3 = f5;
    this.y3 = f6;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CurveTo)) {
      return false;
    }
    CurveTo curveTo = (CurveTo) obj;
    // Float.compare rather than == makes NaN equal to NaN and tells 0.0f apart from -0.0f, which
    // keeps equals consistent with the Float.hashCode values used in hashCode.
    if (Float.compare(this.x1, curveTo.x1) != 0 || Float.compare(this.y1, curveTo.y1) != 0 || Float.compare(this.x2, curveTo.x2) != 0 || Float.compare(this.y2, curveTo.y2) != 0 || Float.compare(this.x3, curveTo.x3) != 0 || Float.compare(this.y3, curveTo.y3) != 0) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines the hashes of all six coordinates in declaration order, starting from x1's hash
    // times 31 and adding y3's hash last, so two segments that are equal always hash alike.
    return Float.hashCode(this.y3) + StringUtils.hashCombine(StringUtils.hashCombine(StringUtils.hashCombine(StringUtils.hashCombine(Float.hashCode(this.x1) * 31, this.y1, 31), this.x2, 31), this.y2, 31), this.x3, 31);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("CurveTo(x1=");
    sb.append(this.x1);
    sb.append(", y1=");
    sb.append(this.y1);
    sb.append(", x2=");
    sb.append(this.x2);
    sb.append(", y2=");
    sb.append(this.y2);
    sb.append(", x3=");
    sb.append(this.x3);
    // The string lists every field as name=value in declaration order and closes with a
    // parenthesis.
    return JsonBuilder.finish(sb.append(", y3="), this.y3, ')');
  }
}
