package unnamed;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeSinglePhotoActivity;

/**
 * On the UI thread after a colorization (ColorizeTask 2): a colorized copy is shown (RunnableTask2
 * 9) and, in the colorize app, its before and after can be compared; a failure goes to the job.
 */
public final class ColorizeCallbackTask implements Runnable {
    public final ColorizeTask task;
    public final boolean success;
    public final QuadRecord newQuad;
    public final QuadRecord sourceQuad;

    public ColorizeCallbackTask(ColorizeTask task, boolean success, QuadRecord newQuad, QuadRecord sourceQuad) {
        this.task = task;
        this.success = success;
        this.newQuad = newQuad;
        this.sourceQuad = sourceQuad;
    }

    @Override
    public final void run() {
        ColorizeJob job = (ColorizeJob) task.fifth;
        SinglePhotoActivity activity = job.host.activity;
        if (!success) {
            job.onQuads(newQuad, sourceQuad);
            return;
        }
        new RunnableTask2(job, job.loading, newQuad, sourceQuad, job.colorizedBitmap).run();
        if (activity instanceof ColorizeSinglePhotoActivity) {
            ColorizeSinglePhotoActivity colorizeActivity = (ColorizeSinglePhotoActivity) activity;
            if (!colorizeActivity.resultReady) {
                colorizeActivity.onColorizeMode();
            }
            colorizeActivity.resultReady = true;
        }
    }
}
