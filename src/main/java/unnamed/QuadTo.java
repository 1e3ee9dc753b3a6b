/*
 * Immutable value for one path segment holding two points, (x1, y1) and (x2, y2), and passing 1 to
 * its base type's constructor.
 */
package unnamed;

public final class QuadTo extends PathSegment {
	public final float x1;
	public final float y1;
	public final float x2;
	public final float y2;

	public QuadTo(float x1, float y1, float x2, float y2) {
		super(1);
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof QuadTo)) {
			return false;
		} else {
			QuadTo quad = (QuadTo) other;
			// Float.compare rather than == makes NaN equal to NaN and tells 0.0 from -0.0, which
			// keeps equals consistent with Float.hashCode.
			if (Float.compare(this.x1, quad.x1) != 0) {
				return false;
			} else if (Float.compare(this.y1, quad.y1) != 0) {
				return false;
			} else if (Float.compare(this.x2, quad.x2) != 0) {
				return false;
			} else {
				return Float.compare(this.y2, quad.y2) == 0;
			}
		}
	}

	@Override
	public final int hashCode() {
		int hashX1 = Float.hashCode(this.x1);
		int hashY1 = Float.hashCode(this.y1);
		int hashX2 = Float.hashCode(this.x2);
		// Combines the four coordinate hashes in field order as ((x1 * 31 + y1) * 31 + x2) * 31 +
		// y2.
		return (Float.hashCode(this.y2) + ((hashX2 + (hashX1 * 31 + hashY1) * 31) * 31));
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("QuadTo(x1=");
		sb.append(this.x1);
		sb.append(", y1=");
		sb.append(this.y1);
		sb.append(", x2=");
		sb.append(this.x2);
		sb.append(", y2=");
		sb.append(this.y2);
		sb.append(')');
		return sb.toString();
	}
}
