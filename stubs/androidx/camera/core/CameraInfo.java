// Stand-in for CameraX (androidx.camera:camera-core): what a camera reports about itself.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<CameraState> getCameraState();

    int getLensFacing();
}
