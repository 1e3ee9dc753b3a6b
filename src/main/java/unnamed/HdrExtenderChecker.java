/*
 * Reports whether the HDR advanced camera extension is available for a camera, using the CameraX
 * HdrAdvancedExtenderImpl created when the checker is built. While the guard reports itself
 * active, the answer is false and the extender is not queried.
 */
package unnamed;

import androidx.camera.extensions.impl.advanced.AdvancedExtenderImpl;
import androidx.camera.extensions.impl.advanced.HdrAdvancedExtenderImpl;

import java.util.LinkedHashMap;

public final class HdrExtenderChecker
        implements ExtensionAvailabilityChecker {
    public final SharedState guard = new SharedState(1);
    public final AdvancedExtenderImpl extender;

    public HdrExtenderChecker() {
        AdvancedExtenderImpl ext;
        try {
            ext = new HdrAdvancedExtenderImpl();
        } catch (NoClassDefFoundError e) {
            ArgChecker.fail("AdvancedExtenderImpl does not exist");
            throw null;
        }
        this.extender = ext;
    }

    @Override
    public boolean isExtensionAvailable(String cameraId, LinkedHashMap cameraCharacteristicsMap) {
        if (guard.isActive()) {
            return false;
        }
        return extender.isExtensionAvailable(cameraId, cameraCharacteristicsMap);
    }
}
