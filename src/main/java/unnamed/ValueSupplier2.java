/*
 * Supplier whose kind picks what get returns. Kind 0 runs the cloud client's portal-link command
 * and returns a Boolean; kind 1 returns a new LinkedList, and any other kind a new ArrayList.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.function.Supplier;

public final class ValueSupplier2 implements Supplier {
    public ValueSupplier2(int kind) {
        this.kind = kind;
    }

    public final int kind;

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                CloudUploader uploader = CloudUploader.instance;
                // Fails with NullPointerException before the command runs if no uploader instance
                // exists.
                uploader.getClass();
                boolean worked = false;
                try {
                    Object ans = CloudColorizeClient.executeCommand("api/portal-link", "SendPortalLink");
                    // Any non-null answer counts as success; an exception is logged and reported
                    // as false.
                    if (ans != null) {
                        worked = true;
                    }
                } catch (Exception e) {
                    Log.e("dana", String.valueOf(e.getLocalizedMessage()));
                }
                return worked;
            case 1:
                return new LinkedList<>();
            default:
                return new ArrayList<>();
        }
    }
}
