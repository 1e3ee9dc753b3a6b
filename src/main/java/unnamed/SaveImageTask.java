/*
 * Runs as a Downloader task: call copies the captured JPEG bytes, writes them to a .tmp file
 * beside the target, renames that file into place, then writes the EXIF description and returns
 * the file.
 */
package unnamed;

import androidx.camera.core.ImageProxy;

import com.dordanor.Core.AlgoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes a captured JPEG into the album as the new photo file (through a temporary sibling, so no
 * half-written photo appears), tags it with the scan mode, and completes with the file.
 */
public final class SaveImageTask extends Downloader {
    public final CaptureResultCallback holder;
    public final ImageProxy image;
    public final File photoFile;
    public final AlgoUtils.PROCESS_MODE mode;

    public SaveImageTask(CaptureResultCallback holder, ImageProxy image, File photoFile, AlgoUtils.PROCESS_MODE mode) {
        super(0);
        this.holder = holder;
        this.image = image;
        this.photoFile = photoFile;
        this.mode = mode;
    }

    @Override
    public Object call() throws Exception {
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            File folder = photoFile.getParentFile();
            // exists is checked first because mkdirs returns false for a folder that is already
            // there.
            if (!folder.exists() && !folder.mkdirs()) {
                throw new Exception("Unable to create album folder " + folder);
            }
            File tempFile = new File(folder, photoFile.getName() + ".tmp");
            FileOutputStream output = new FileOutputStream(tempFile);
            try {
                output.write(jpeg);
            } finally {
                output.close();
            }
            // When the rename fails, the temporary file is deleted so no stray .tmp stays in the
            // album.
            if (!tempFile.renameTo(photoFile)) {
                tempFile.delete();
                throw new Exception("Unable to save photo " + photoFile);
            }
        } finally {
            // The finally block releases the frame on every path, including failures; its bytes
            // were already copied by then.
            image.close();
        }
        // Runs after the rename, so it tags the final file; if it throws, the photo stays saved
        // but the task fails.
        MediaUtils.writeExifDescription(photoFile, mode);
        return photoFile;
    }
}
