/*
 * Wraps a ConfigBundle as the configuration for camera stream sharing. It defines the option key
 * under which a List of capture types is stored, with no default value.
 */
package unnamed;

import java.util.List;

public final class StreamSharingConfig implements UseCaseSettings, ImageOutputSettings, ExecutorSettings {
    public static final ConfigOption CAPTURE_TYPES_OPTION = new ConfigOption("camerax.core.streamSharing.captureTypes", List.class, null);
    public final ConfigBundle config;

    public StreamSharingConfig(ConfigBundle config) {
        this.config = config;
    }

    @Override
    public final ReadOnlyConfig getConfig() {
        return this.config;
    }

}
