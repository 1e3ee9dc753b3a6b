/*
 * Processes a captured camera shot file in two stages, selected by mode. Mode 0 registers the file
 * with the controller's shotHandler, along with a DelayedTask that carries a
 * "CameraUtils.CameraDone" intent with the album name. It then starts a new thread that runs this
 * class in mode 1 on the same file. Any other mode reads the EXIF orientation, loads the full
 * bitmap and saves a thumbnail. It then writes a quads text file, parses it into QuadRecords, and
 * crops and saves each quad from the full bitmap. All output file names come from the shot path
 * with its extension removed.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;

import java.io.File;
import java.util.ArrayList;

public final class ShotProcessor implements Runnable {
    public final int mode;
    public final CameraShotController controller;
    public final File file;

    public ShotProcessor(CameraShotController controller, File file, int i) {
        this.mode = i;
        this.controller = controller;
        this.file = file;
    }

    @Override
    public final void run() {
        int i = this.mode;
        File file = this.file;
        CameraShotController controller = this.controller;
        switch (i) {
            case 0:
                Intent intent = new Intent("CameraUtils.CameraDone");
                intent.putExtra("com.dordanor.albumName", controller.album.getName());
                controller.shotHandler.addShot(file, new DelayedTask(2, intent), true);
                // The bitmap decoding and cropping below runs on this new thread rather than on
                // the caller's thread.
                new Thread(new ShotProcessor(controller, file, 1)).start();
                return;
            default:
                String str = "CameraXDemoController";
                AlgoUtils.PROCESS_MODE processMode = controller.processMode;
                String absolutePath = file.getAbsolutePath();
                String removeExtension = FileUtils.removeExtension(absolutePath);
                // For example, "/x/shot.jpg" gives "/x/shot_thumb.jpg" if removeExtension strips
                // ".jpg".
                String thumbPath = StringHelper.concat(removeExtension, "_thumb.jpg");
                Log.v(str, String.format("Start process shot %s", file));
                int fullResOrientation = AlgoUtils.parseExifForProcessing(file, processMode).fullResOrientation;
                Bitmap loadBitmap = Algo.loadBitmap(absolutePath);
                // If the image cannot be decoded, the source file is deleted and processing stops.
                if (loadBitmap == null) {
                    file.delete();
                    return;
                }
                Bitmap createThumbBitmap = Algo.createThumbBitmap(loadBitmap, 1000, fullResOrientation);
                // A finalization and garbage collection are requested while the full bitmap is
                // still held for the crops.
                Runtime.getRuntime().runFinalization();
                Runtime.getRuntime().gc();
                if (createThumbBitmap == null) {
                    loadBitmap.recycle();
                    return;
                }
                // If saving the thumbnail fails, the error is logged, the full bitmap is recycled
                // and processing stops.
                try {
                    QuadRecord.saveBitmap(new File(thumbPath), createThumbBitmap);
                } catch (Exception e) {
                    Log.e(str, "Unable to save thumb bitmap", e);
                    loadBitmap.recycle();
                    return;
                }
                String quadsPath = StringHelper.concat(removeExtension, "_quads.txt");
                // The quad text comes from the filter mode mapped from the process mode, not from
                // analysing this image.
                String quadFile = ProcessModeMapper.toFilterMode(processMode).getQuadFile();
                try {
                    // The 2-second pause comes before the quads file is written. An interruption
                    // is passed to ExceptionHandler and ends processing.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    ExceptionHandler.handle(e);
                    return;
                }
                // The text is written to disk first and then parsed back by readQuads to fill the
                // list.
                AssetUtils.writeText(new File(quadsPath), quadFile);
                ArrayList list = new ArrayList();
                QuadRecord.readQuads(new File(quadsPath), list);
                // The thumbnail is no longer needed once the quads are read, because each crop is
                // taken from the full bitmap.
                createThumbBitmap.recycle();
                ColorAdjuster colorAdjuster = processMode.getColorAdjuster();
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    QuadRecord quadRecord = (QuadRecord) list.get(index);
                    // The rotation is stored in _predicted_angle and the same value is passed to
                    // the crop call.
                    quadRecord._predicted_angle = quadRecord.getRotation();
                    // Each crop is named from the base path, the quad's suffix and "_thumb.jpg".
                    String concat = StringHelper.builderOf(removeExtension).append(quadRecord.getExtractedShotSuffix()).append("_thumb.jpg").toString();
                    Log.v(str, "Saving " + concat + ".");
                    // The last argument is true only when the process mode is NEGATIVE.
                    quadRecord.cropAndSaveAllSizes(loadBitmap, fullResOrientation, colorAdjuster, quadRecord._predicted_angle, concat, false, processMode == AlgoUtils.PROCESS_MODE.NEGATIVE);
                }
                // The full bitmap is recycled only after every quad has been cropped from it.
                loadBitmap.recycle();
                return;
        }
    }
}
