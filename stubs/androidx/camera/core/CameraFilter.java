// Stand-in for CameraX (androidx.camera:camera-core): picks cameras out of the available ones.
package androidx.camera.core;

import java.util.List;

public interface CameraFilter {
    List<CameraInfo> filter(List<CameraInfo> cameraInfos);
}
