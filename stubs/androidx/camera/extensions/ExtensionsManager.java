// Stand-in for CameraX (androidx.camera:camera-extensions): the stand-in camera has no vendor extensions.
package androidx.camera.extensions;

import android.content.Context;

import androidx.camera.core.CameraProvider;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

public final class ExtensionsManager {
    private final CameraProvider cameraProvider;

    private ExtensionsManager(CameraProvider cameraProvider) {
        this.cameraProvider = cameraProvider;
    }

    public static ListenableFuture<ExtensionsManager> getInstanceAsync(Context context, CameraProvider cameraProvider) {
        return Futures.immediateFuture(new ExtensionsManager(cameraProvider));
    }

    public boolean isExtensionAvailable(CameraSelector baseCameraSelector, int mode) {
        // Every mode other than NONE gives false here, and the context passed to getInstanceAsync
        // is ignored; the real library asks the device's vendor extension support.
        return mode == ExtensionMode.NONE && cameraProvider.hasCamera(baseCameraSelector);
    }
}
