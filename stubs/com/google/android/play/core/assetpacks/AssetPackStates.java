// Stand-in for the app store's AssetPackStates: the size of the asked packs on the device, and each one's state.
package com.google.android.play.core.assetpacks;

import java.util.HashMap;
import java.util.Map;

public class AssetPackStates {
    private final long totalBytes;
    private final Map<String, AssetPackState> packStates;

    AssetPackStates(long totalBytes) {
        this(totalBytes, new HashMap<String, AssetPackState>());
    }

    AssetPackStates(long totalBytes, Map<String, AssetPackState> packStates) {
        this.totalBytes = totalBytes;
        this.packStates = packStates;
    }

    public long totalBytes() {
        return totalBytes;
    }

    public Map<String, AssetPackState> packStates() {
        return packStates;
    }
}
