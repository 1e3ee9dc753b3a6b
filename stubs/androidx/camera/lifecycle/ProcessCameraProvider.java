// Stand-in for CameraX (androidx.camera:camera-lifecycle): binds use cases to the stand-in camera (frames from the file named by colorize.camera.picture).
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraProvider;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.PictureFileCamera;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ProcessCameraProvider implements CameraProvider {
    private final PictureFileCamera camera = new PictureFileCamera();
    private final Set<UseCase> bound = new LinkedHashSet<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Each call builds a new provider with its own camera and bound set, unlike CameraX, which
        // hands back one provider per process.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    private List<CameraInfo> cameras() {
        return Collections.singletonList(camera);
    }

    @Override
    public boolean hasCamera(CameraSelector cameraSelector) {
        return !cameraSelector.filter(cameras()).isEmpty();
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (!hasCamera(cameraSelector)) {
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
        }
        for (UseCase useCase : useCases) {
            bound.add(useCase);
            useCase.bindToCamera(camera);
        }
        // The camera opens at once, whatever state the lifecycle is in; CameraX waits until the
        // lifecycle is started.
        camera.open();
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindAll();
            }
        });
        return camera;
    }

    public boolean isBound(UseCase useCase) {
        return bound.contains(useCase);
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (bound.remove(useCase)) {
                useCase.bindToCamera(null);
            }
        }
        if (bound.isEmpty()) {
            camera.close();
        }
    }

    public void unbindAll() {
        unbind(new ArrayList<>(bound).toArray(new UseCase[0]));
    }
}
