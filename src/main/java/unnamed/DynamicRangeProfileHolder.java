package unnamed;

import com.dordanor.SingleShot.ThumbnailLoaderTask;

/**
 * Listeners by kind: 20 cancelling a loading dialog cancels the task it waits for; 29 a single
 * photo's thumbnail download ended: the loader may look for it again.
 */
public final class DynamicRangeProfileHolder implements DialogListener, DownloadCallback {
    public final int kind;
    public final Object target;

    public DynamicRangeProfileHolder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(String s3Key, boolean success) {
        switch (kind) {
            default:
                ((ThumbnailLoaderTask) target).activity.isLoadingStarted = false;
        }
    }

    @Override
    public final void onCancel() {
        switch (kind) {
            default:
                ((TaskBase) target).cancel();
        }
    }
}
