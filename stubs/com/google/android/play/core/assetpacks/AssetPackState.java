// Stand-in for the app store's AssetPackState: a pack's name and status (4 on the device, 8 not installed).
package com.google.android.play.core.assetpacks;

public class AssetPackState {
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_NOT_INSTALLED = 8;

    private final String name;
    private final int status;
    private final long bytes;

    AssetPackState(String name, int status, long bytes) {
        this.name = name;
        this.status = status;
        this.bytes = bytes;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public long totalBytesToDownload() {
        return bytes;
    }

    @Override
    public String toString() {
        return "AssetPackState{name=" + name + ", status=" + status + "}";
    }
}
