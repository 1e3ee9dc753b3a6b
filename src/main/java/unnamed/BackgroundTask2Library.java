package unnamed;

// Library code that R8 had merged into the app's BackgroundTask2 (the emoji font initializer and its
// constructor): BackgroundTask2 keeps the app's modes; this uses classes that exist nowhere in the
// tree, so this file is left out of the build.

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.os.Trace;
import android.util.Log;
import com.dordanor.Core.FileUtils;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.stream.Stream;

final class BackgroundTask2Library {
    /**
     * The source argument is not used. Instances built this way get mode 3, which does nothing in
     * run.
     */
    public BackgroundTask2(TaskSource source) {
        this.mode = 3;
    }

            case 1:
                try {
                    // reading the field initialises the trace helper
                    Method traceMethod = TraceHelper.traceMethod;
                    // endSection in the finally block closes the trace section even when loading
                    // throws.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiState.isConfigured()) {
                        EmojiState.get().load();
                    }
                } finally {
                    Trace.endSection();
                }
                break;

}
