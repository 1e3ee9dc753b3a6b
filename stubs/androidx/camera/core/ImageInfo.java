// Stand-in for CameraX (androidx.camera:camera-core): metadata of a captured image.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();

    long getTimestamp();
}
