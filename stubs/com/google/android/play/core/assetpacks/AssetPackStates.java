// Stand-in for the app store's AssetPackStates: the size of the asked packs on the device.
package com.google.android.play.core.assetpacks;

public class AssetPackStates {
    private final long totalBytes;

    AssetPackStates(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long totalBytes() {
        return totalBytes;
    }
}
