// Stand-in for CameraX (androidx.camera:camera-core): chooses a camera by lens facing and filters.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;
    public static final CameraSelector DEFAULT_BACK_CAMERA = new Builder().requireLensFacing(LENS_FACING_BACK).build();
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new Builder().requireLensFacing(LENS_FACING_FRONT).build();

    private final Integer lensFacing;
    private final LinkedHashSet<CameraFilter> filters;

    CameraSelector(Integer lensFacing, LinkedHashSet<CameraFilter> filters) {
        this.lensFacing = lensFacing;
        this.filters = filters;
    }

    /** The cameras out of cameraInfos that this selector accepts, in order. */
    public List<CameraInfo> filter(List<CameraInfo> cameraInfos) {
        List<CameraInfo> result = new ArrayList<>();
        for (CameraInfo info : cameraInfos) {
            if (lensFacing == null || info.getLensFacing() == lensFacing) {
                result.add(info);
            }
        }
        // Each filter's output is used as it comes here; CameraX throws IllegalArgumentException
        // when a filter returns a camera that was not in its input.
        for (CameraFilter filter : filters) {
            result = filter.filter(result);
        }
        return result;
    }

    public static final class Builder {
        private Integer lensFacing;
        private final LinkedHashSet<CameraFilter> filters = new LinkedHashSet<>();

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder addCameraFilter(CameraFilter filter) {
            filters.add(filter);
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing, new LinkedHashSet<>(filters));
        }
    }
}
