// Stand-in for the app store's asset pack manager: a pack is on the device when its folder
// files/assetpacks/<pack> exists (its files under "assets"); there is no store, so fetching delivers nothing new.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetPackManager {
    private final Context context;

    AssetPackManager(Context context) {
        this.context = context;
    }

    private File packDir(String packName) {
        return new File(new File(context.getFilesDir(), "assetpacks"), packName);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File dir = packDir(packName);
        if (!dir.isDirectory()) {
            return null;
        }
        return new AssetPackLocation(dir.getPath(), new File(dir, "assets").getPath());
    }

    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new HashMap<>();
        File[] packs = new File(context.getFilesDir(), "assetpacks").listFiles();
        if (packs != null) {
            for (File pack : packs) {
                locations.put(pack.getName(), getPackLocation(pack.getName()));
            }
        }
        return locations;
    }

    /** The packs' states now; packs that are not on the device stay missing (nothing is downloaded). */
    public Task<AssetPackStates> fetch(List<String> packNames) {
        return getPackStates(packNames);
    }

    /** Each pack's state: on the device (its folder exists) or not installed. */
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        long bytes = 0L;
        Map<String, AssetPackState> states = new HashMap<>();
        for (String name : packNames) {
            long packBytes = 0L;
            File[] files = new File(packDir(name), "assets").listFiles();
            if (files != null) {
                for (File file : files) {
                    packBytes += file.length();
                }
            }
            bytes += packBytes;
            states.put(name, new AssetPackState(name, packDir(name).isDirectory() ? AssetPackState.STATUS_COMPLETED
                    : AssetPackState.STATUS_NOT_INSTALLED, packBytes));
        }
        return Tasks.forResult(new AssetPackStates(bytes, states));
    }
}
