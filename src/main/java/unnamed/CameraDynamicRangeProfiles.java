/*
 * Adapts a camera2 DynamicRangeProfiles object to the DynamicRangeProvider interface. It turns the
 * Long profile identifiers reported by camera2 into DynamicRange objects through
 * DynamicRangeMapping.profileMap, and turns ranges back into profiles through
 * DynamicRangeMapping.toProfile. Both the supported-range and constraint queries pass their result
 * through toDynamicRanges.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link DynamicRangeProvider} backed by {@link DynamicRangeProfiles}.
 */
public final class CameraDynamicRangeProfiles implements DynamicRangeProvider {

    public final DynamicRangeProfiles dynamicRangeProfiles;

    /**
     * The argument is typed Object and cast, so anything other than a DynamicRangeProfiles fails
     * here with ClassCastException rather than at first use.
     */
    public CameraDynamicRangeProfiles(Object dynamicRangeProfiles) {
        this.dynamicRangeProfiles = (DynamicRangeProfiles) dynamicRangeProfiles;
    }

    @Override
    public Set<DynamicRange> getSupportedDynamicRanges() {
        return toDynamicRanges(dynamicRangeProfiles.getSupportedProfiles());
    }

    @Override
    public Set<DynamicRange> getConstraintsFor(DynamicRange dynamicRange) {
        // A null profile means the range has no match among these profiles. That case is reported
        // through Checks.checkArgument, with the range in the message, before
        // getProfileCaptureRequestConstraints is ever called.
        Long supportedProfile = DynamicRangeMapping.toProfile(dynamicRange, this.dynamicRangeProfiles);
        Checks.checkArgument("DynamicRange is not supported: " + dynamicRange,
                supportedProfile != null);

        return toDynamicRanges(dynamicRangeProfiles.getProfileCaptureRequestConstraints(
                supportedProfile));
    }

    @Override
    public DynamicRangeProfiles getDynamicRangeProfiles() {
        return dynamicRangeProfiles;
    }

    /**
     * Converts a set of dynamic range profiles to {@link DynamicRange} objects.
     *
     * @param dynamicRangeProfiles the set of dynamic range profiles.
     * @return the dynamic range profiles as a set of {@link DynamicRange} objects.
     */
    public static Set<DynamicRange> toDynamicRanges(Set<Long> dynamicRangeProfiles) {
        // Empty input returns the shared immutable empty set without allocating a HashSet.
        if (dynamicRangeProfiles.isEmpty()) {
            return Collections.emptySet();
        }
        Set<DynamicRange> dynamicRanges = new HashSet<>(dynamicRangeProfiles.size());
        for (Long profile : dynamicRangeProfiles) {
            // Every profile needs an entry in profileMap, and a missing entry goes to
            // Checks.checkNotNull with the profile value in the message. The finished set is
            // wrapped unmodifiable, so callers cannot change it.
            DynamicRange dynamicRange = (DynamicRange) DynamicRangeMapping.profileMap.get(profile);
            Checks.checkNotNull(
                    "Dynamic range profile cannot be converted to a DynamicRange object: " + profile,
                    dynamicRange);
            dynamicRanges.add(dynamicRange);
        }
        return Collections.unmodifiableSet(dynamicRanges);
    }
}
