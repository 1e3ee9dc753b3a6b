/*
 * Holds a landmark type code and a PointF position in final fields, and toString renders both
 * under the label FaceLandmark.
 */
package unnamed;

import android.graphics.PointF;

public final class Landmark {
    public final int type;
    public final PointF position;

    public Landmark(int type, PointF position) {
        this.type = type;
        this.position = position;
    }

    @Override
    public final String toString() {
        ToStringBuilder builder = new ToStringBuilder("FaceLandmark", 29);
        builder.addInt(this.type, "type");
        builder.add("position", this.position);
        return builder.toString();
    }

}
