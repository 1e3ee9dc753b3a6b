/*
 * Holds an app id, a log environment and Android app info. The device model and OS release are
 * read from Build each time they are used rather than stored. equals, hashCode and toString all
 * read Build.MODEL and Build.VERSION.RELEASE directly.
 */
package unnamed;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class ApplicationInfo2 {
    public final String appId;
    public final LogEnvironmentKind logEnvironment;
    public final AndroidAppInfo androidAppInfo;

    public ApplicationInfo2(String appId, LogEnvironmentKind logEnvironment, AndroidAppInfo androidAppInfo) {
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        // These calls only make construction fail with a NullPointerException if either Build
        // value is null; the values themselves are not kept.
        model.getClass();
        osVersion.getClass();
        this.appId = appId;
        this.logEnvironment = logEnvironment;
        this.androidAppInfo = androidAppInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if(this != obj) {
            // Each Build value is compared with itself, so those checks always pass. Equality
            // therefore rests on appId, on the identity of logEnvironment and on
            // androidAppInfo.equals.
            return obj instanceof ApplicationInfo2 ? Intrinsics.areEqual(this.appId, ((ApplicationInfo2)obj).appId) && Intrinsics.areEqual(Build.MODEL, Build.MODEL) && Intrinsics.areEqual(Build.VERSION.RELEASE, Build.VERSION.RELEASE) && this.logEnvironment == ((ApplicationInfo2)obj).logEnvironment && this.androidAppInfo.equals(((ApplicationInfo2)obj).androidAppInfo) : false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 48517562 is the hash code of the SDK version string "3.0.3"
        int modelHash = ((Build.MODEL.hashCode() + this.appId.hashCode() * 0x1F) * 0x1F + 48517562) * 0x1F;
        int releaseHash = StringUtils.hashString(Build.VERSION.RELEASE, modelHash, 0x1F);
        // Folds in, with multiplier 31, appId, the model, the constant, the release (through
        // StringUtils.hashString), logEnvironment and finally androidAppInfo. Every field must be
        // non-null.
        return this.androidAppInfo.hashCode() + (this.logEnvironment.hashCode() + releaseHash) * 0x1F;
    }

    @Override
    public final String toString() {
        // The SDK version is written as fixed text, matching the constant used in hashCode.
        return "ApplicationInfo(appId=" + this.appId + ", deviceModel=" + Build.MODEL + ", sessionSdkVersion=3.0.3, osVersion=" + Build.VERSION.RELEASE + ", logEnvironment=" + this.logEnvironment + ", androidAppInfo=" + this.androidAppInfo + ")";
    }
}
