package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs work that writes to the device's shared pictures: at once where no permission is needed
 * (Android 10 on) or it was granted; otherwise asks for it, and the user repeats the action.
 */
public final class PermissionGate {
    public static final int REQUEST_CODE = 1290;

    public static void runWithPermission(Activity activity, Runnable work, boolean write) {
        String permission = write ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            work.run();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
