package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.Set;

/**
 * The default implementation of a {@link DynamicRangeProvider} that only
 * supports the standard/default dynamic range.
 */
public final class DynamicRangeSupport implements DynamicRangeProvider {
  /** A shared immutable instance. */
  public static final DynamicRangeProfileHolder HOLDER =
      new DynamicRangeProfileHolder(0, new DynamicRangeSupport());
  /**
   * A singleton set is immutable, so callers cannot change the shared result.
   */
  public static final Set SUPPORTED_RANGES =
      Collections.singleton(DynamicRange.SDR);

  /** @return {@code null} since {@link DynamicRange#SDR} is the only supported range */
  @Override
  public final DynamicRangeProfiles getDynamicRangeProfiles() {
    return null;
  }

  @Override
  public final Set<DynamicRange> getSupportedRanges() {
    return SUPPORTED_RANGES;
  }

  @Override
  public final Set<DynamicRange> getSupportedRanges(DynamicRange dynamicRange) {
    // Any range other than SDR, including null, fails this check. On success the same shared
    // SDR-only set is returned.
    Checks.checkArgument("DynamicRange is not supported: " + dynamicRange,
        DynamicRange.SDR.equals(dynamicRange));

    return SUPPORTED_RANGES;
  }
}
