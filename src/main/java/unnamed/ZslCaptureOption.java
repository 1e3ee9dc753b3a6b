/*
 * Adds a zero-shutter-lag setting on top of the parent's capture configuration. This applies only
 * to an nx2 config carrying option nx2.b, and only when an ImageCapturePixelHDRPlusQuirk instance
 * is found. Value 0 sets CONTROL_ENABLE_ZSL true, 1 sets it false, and other values set nothing.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.camera2.internal.compat.quirk.ImageCapturePixelHDRPlusQuirk;

public final class ZslCaptureOption extends gj0 {
  public static final ZslCaptureOption INSTANCE;

  static {
    new r48(9);
    INSTANCE = new ZslCaptureOption();
  }

  @Override
  public final void a(ao6 config, yj0 builder) {
    super.a(config, builder);
    if (config instanceof nx2) {
        g44 options = g44.b();
        i00 option = nx2.b;
        a35 captureConfig = (nx2) config;
        if (captureConfig.k(option)) {
            int intValue = ((Integer) captureConfig.f(option)).intValue();
            ImageCapturePixelHDRPlusQuirk quirk = (ImageCapturePixelHDRPlusQuirk) to1.a.b(ImageCapturePixelHDRPlusQuirk.class);
            if (quirk != null) {
                if (intValue == 0) {
                    options.j(dk0.Z(CaptureRequest.CONTROL_ENABLE_ZSL), Boolean.TRUE);
                } else if (intValue == 1) {
                    options.j(dk0.Z(CaptureRequest.CONTROL_ENABLE_ZSL), Boolean.FALSE);
                }
            }
        }
        // The options go to builder.c even when empty, while a config of another type goes to
        // vu1.n with a message instead.
        builder.c(new dk0(17, zg4.a(options)));
    } else {
        vu1.n("config is not ImageCaptureConfig");
    }
  }
}
