package unnamed;

public abstract class VectorPath extends FeatureCheck {

    public int pathType = 0;      // type of path

    public String pathName; // name of the path

    public PathSegment2[] pathData = null;    // vector data that define the path

    public PathSegment2[] getPathData() {
        return pathData;
    }

    public String getPathName() {
        return pathName;
    }

    /**
     * When the new path matches the current one in segment count, and in each segment's type and
     * data length, the values are copied into the existing segment objects, so anyone holding
     * those segments sees the change. Otherwise the array is replaced with deep copies. The
     * argument must not be null.
     */
    public void setPathData(PathSegment2[] pathData) {
        boolean canReset = this.pathData != null && pathData != null &&
                this.pathData.length == pathData.length;
        // Go over the old path and check if we can perform the desired change. If we can, change
        // from within the PathSegment2.
        if (canReset) {
            for (int i = 0; i < this.pathData.length; i++) {
                PathSegment2 oldSeg = this.pathData[i];
                PathSegment2 newSeg = pathData[i];
                canReset = oldSeg.type == newSeg.type &&
                        oldSeg.data.length == newSeg.data.length;

                if (!canReset) break;
            }
        }

        if (canReset) {
            PathSegment2[] oldPath = this.pathData;
            for (int i = 0; i < pathData.length; i++) {
                oldPath[i].type = pathData[i].type;

                for (int j = 0; j < pathData[i].data.length; j++) {
                    // Both data arrays have the same length, as checked above, so j stays in range
                    // for both.
                    oldPath[i].data[j] = pathData[i].data[j];
                }
            }
        } else {
            PathSegment2[] newPath = new PathSegment2[pathData.length];
            for (int i = 0; i < pathData.length; i++)
                newPath[i] = new PathSegment2(pathData[i]); // deep copy each segment
            this.pathData = newPath;
        }
    }

    /**
     * Copy constructor. It copies the name and deep-copies the segments, but pathType stays at its
     * field default of 0. other.pathData must be non-null.
     */
    public VectorPath(VectorPath other) {
        this.pathName = other.pathName;
        PathSegment2[] sourcePath = other.pathData;
        PathSegment2[] newPath = new PathSegment2[sourcePath.length];
        for (int i = 0; i < sourcePath.length; i++)
            newPath[i] = new PathSegment2(sourcePath[i]); // deep copy each segment
        this.pathData = newPath;
    }

    public VectorPath() {
        this.pathType = 0;
    }
}
