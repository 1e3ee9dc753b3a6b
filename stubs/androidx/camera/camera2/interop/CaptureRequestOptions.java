// Stand-in for CameraX (androidx.camera:camera-camera2): camera2 capture request settings.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CaptureRequestOptions {
    private final Map<CaptureRequest.Key<?>, Object> options;

    private CaptureRequestOptions(Map<CaptureRequest.Key<?>, Object> options) {
        this.options = Collections.unmodifiableMap(options);
    }

    public Map<CaptureRequest.Key<?>, Object> getOptions() {
        return options;
    }

    public static final class Builder {
        private final Map<CaptureRequest.Key<?>, Object> options = new LinkedHashMap<>();

        public <ValueT> Builder setCaptureRequestOption(CaptureRequest.Key<ValueT> key, ValueT value) {
            options.put(key, value);
            return this;
        }

        public CaptureRequestOptions build() {
            return new CaptureRequestOptions(new LinkedHashMap<>(options));
        }
    }
}
