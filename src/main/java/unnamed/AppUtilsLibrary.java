/*
 * Three static helpers. parseSeiNalUnit walks the SEI messages in one buffer and passes each
 * payload that clears its header checks to consumeCcData, which writes the same block of caption
 * bytes as one sample to every TrackOutput given. copyPhotosToCompanionApp lists six files per
 * photo and builds one CopyPhotosTask from them. It runs the task at once when every file is on
 * the device, and otherwise only after FileUploader.downloadAll has fetched them behind a loading
 * dialog.
 */
package unnamed;

// Code of AppUtils that nothing calls: two caption (SEI) parsers of the media library that R8 had
// merged into it (with broken locals), and the copy of photos to a companion app whose callers are lost.
// They use classes that exist nowhere in the tree, so this file is left out of the build.

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.imageview.ShapeableImageView;
import com.dordanor.Core.Algo;
import com.dordanor.colorize.R;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONException;

final class AppUtilsLibrary {

    /**
     * Handles one message per pass and stops once bytesLeft is 1 or less, so a lone trailing byte
     * is never parsed as a header. Each pass reads the type and the size and fixes where the
     * message ends. It may hand the payload to consumeCcData, then moves to that end before
     * looping.
     */
    public static void parseSeiNalUnit(long presentationTimeUs,ParsableByteArray seiBuffer,TrackOutput[] outputs){
        while(true){
            int bytesLeft = seiBuffer.a();
            if(bytesLeft<=1){
                break;
            }
            // Type and size are each a run of 255 bytes plus a final byte; -1 when the data ends early
            int payloadType = 0;
            int value;
            // Example: header bytes 255 then 10 make payloadType 265, and a single 4 makes 4;
            // running out in the middle of a run gives -1 rather than a partial sum.
            do{
                if(seiBuffer.a()==0){
                    payloadType = -1;
                    break;
                }
                value = seiBuffer.t();
                payloadType += value;
            }
            while(value==255);
            int payloadSize = 0;
            do{
                if(seiBuffer.a()==0){
                    payloadSize = -1;
                    break;
                }
                value = seiBuffer.t();
                payloadSize += value;
            }
            while(value==255);
            // The end is fixed before any payload byte is read, so however much the caption branch
            // consumes, the closing jump lands at the same place.
            int nextPosition = seiBuffer.b+payloadSize;
            // A size of -1, or one larger than what is left, cannot be trusted, so the rest of the
            // unit is given up instead of read.
            if(payloadSize==-1||payloadSize>seiBuffer.a()){
                MediaLog.warn("CeaUtil", "Skipping remainder of malformed SEI NAL unit.");
                nextPosition = seiBuffer.c;
            } else if(payloadType==4&&payloadSize>=8){
                int leadByte = seiBuffer.t();
                int provider = seiBuffer.z();
                int identifier = 0;
                if(provider==49){
                    identifier = seiBuffer.g();
                }
                int typeByte = seiBuffer.t();
                if(provider==47){
                    seiBuffer.G(1);
                }
                // Kept as an int so that the provider 49 case can clear it with &= when its
                // identifier is not 1195456820; provider 47 needs no identifier.
                int isCcData = (leadByte==181&&(provider==49||provider==47)&&typeByte==3)?1:0;
                if(provider==49){
                    int identifierMatches;
                    if(identifier==1195456820){
                        identifierMatches=1;
                    } else {
                        identifierMatches=0;
                    }
                    isCcData&=identifierMatches;
                }
                if(isCcData!=0){
                    consumeCcData(presentationTimeUs, seiBuffer, outputs);
                }
            }
            seiBuffer.F(nextPosition);
        }
    }

    /**
     * Reads one flag byte and writes nothing unless its 64 bit is set. The low five bits count
     * three-byte entries: flags 69 give 69 & 31 = 5 entries, so sampleLength is 15.
     */
    public static void consumeCcData(long presentationTimeUs,ParsableByteArray ccDataBuffer,TrackOutput[] outputs){
        int ccFlags = ccDataBuffer.t();
        if((ccFlags&64)!=0){
            ccDataBuffer.G(1);
            int sampleLength = (ccFlags&31)*3;
            final int start = ccDataBuffer.b;
            // start is taken once before the loop and passed again for each output, so every
            // output gets the same bytes from the same point; an empty outputs array writes
            // nothing.
            for(TrackOutput trackOutput : outputs){
                ccDataBuffer.F(start);
                trackOutput.b(ccDataBuffer, sampleLength, 0);
                Assertions.d(presentationTimeUs != -9223372036854775807L);
                trackOutput.a(presentationTimeUs, 1, sampleLength, 0, null);
            }
        }
    }

    /**
     * Two photos give 12 files and 2 names. The task is built before the files are checked, so the
     * same instance either runs here or goes to CopyCallback. An empty list yields no files, so
     * the task runs at once with empty lists.
     */
    public static void copyPhotosToCompanionApp(FragmentActivity activity, List list) {
        Log.d("Colorize", "Copying photos to Snapvault");
        LinkedList linkedList = new LinkedList();
        ArrayList arrayList = new ArrayList(list.size());
        boolean missingFiles = false;
        for (Photo next : (List<Photo>) list) {
            arrayList.add(next.imageFile.getName());
            linkedList.add(new File(next.imageFile.getAbsolutePath()));
            linkedList.add(new File(next.getThumbFilePath()));
            linkedList.add(new File(next.getShotPath()));
            linkedList.add(new File(next.getThumbPath()));
            linkedList.add(new File(next.getThumb2Path()));
            linkedList.add(new File(next.getQuadsPath()));

        }

        CopyPhotosTask task = new CopyPhotosTask(21, activity, linkedList, arrayList, false);

        Iterator it = linkedList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            File file = (File) it.next();
            if (!file.exists()) {
                missingFiles = true;
            }
        }

        if (!missingFiles) {
            task.run();
        } else {
            // Some files are not on the device: fetch them first, the callback then runs the task
            List paths = (List) linkedList.stream().map(new FileMapper(10)).collect(Collectors.toList());
            LoadingDialogs.showLoading(activity.getSupportFragmentManager());
            FileUploader.instance.downloadAll(paths, new CopyCallback(5, activity, task, false));
        }
    }

}
