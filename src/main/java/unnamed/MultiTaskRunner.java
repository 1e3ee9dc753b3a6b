/*
 * Runs one of many unrelated actions, chosen by a task number fixed at construction, against a
 * payload whose type depends on that number. The constructor stores both values, and invoke
 * switches on the number, casts the payload and returns a result, a unit marker or null. The
 * longest branches decode a still image and an animated GIF into drawables: the still-image branch
 * probes bounds, reads EXIF orientation, then samples and scales. Other branches log events, show
 * dialogs, edit tagged-face metadata, drain a task queue or build serialization descriptors. Any
 * throwable raised inside leaves through an unchecked rethrow helper without being wrapped.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.SingleShot.SharpyRunnable;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;

import io.intercom.android.sdk.utilities.coil.RoundedCornersAnimatedTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state besides the two final fields, so one instance may be invoked many times, and each
 * call repeats its branch's side effects.
 */
public final class MultiTaskRunner implements FloatSupplier {
    /**
     * Selects the branch in invoke. Numbers 0 to 28 have their own case, and any other number,
     * negatives included, reaches the default branch, which expects a RefHolder payload.
     */
    public final int taskId;
    /**
     * Cast inside invoke to the type its branch needs, so a payload of the wrong type for the task
     * number fails with ClassCastException only when invoked.
     */
    public final Object payload;

    public MultiTaskRunner(int i, Object content) {
        this.taskId = i;
        this.payload = content;
    }

    /**
     * The whole switch sits in one try, so any throwable, checked or not, escapes through
     * sneakyThrow as the same object.
     */
    @Override
    public final Object invoke() {
        try {
            switch (this.taskId) {
                case 0:
                    return ArrayHelper.merge((Object[]) this.payload);
                case 1:
                    return ((RequestHolder) this.payload).requestLazy.getValue();
                case 2: {
                    // Decodes a still image in up to three reads of one buffered source. A
                    // bounds-only pass and an optional EXIF pass both read peeked copies, so the
                    // main source is still at its start for the full decode.
                    DecodeRequest request = (DecodeRequest) this.payload;
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    DecodeOptions decodeOptions = request.options;
                    ImageSource imgSource = request.source;
                    RawSource rawSource = imgSource.source();
                    // The forwarding source keeps an exception captured while reading in its
                    // wrapped field. That field is checked after each pass, so an I/O error
                    // surfaces as itself instead of as a null or partial decode.
                    CloseableForwardingSource forwardingSource = new CloseableForwardingSource(rawSource);
                    SourceBuffer source = new SourceBuffer(forwardingSource);

                    // Reused after each pass to hold whatever the forwarding source has recorded.
                    Exception exception;

                    // first pass reads only the bounds, from a peeked copy of the source
                    options.inJustDecodeBounds = true;
                    PeekSource peekedSource = new PeekSource(source);
                    SourceBuffer buffer = new SourceBuffer(peekedSource);
                    SourceInputStream boundsStream = new SourceInputStream(buffer, 1);
                    // Fills outWidth, outHeight, outMimeType and outConfig without allocating
                    // pixels; every sizing and config choice below depends on these.
                    BitmapFactory.decodeStream(boundsStream, null, options);

                    if ((exception = (Exception) forwardingSource.wrapped) != null) throw exception;
                    // Cleared before the full decode; otherwise the final pass would again return
                    // only bounds and no bitmap.
                    options.inJustDecodeBounds = false;

                    Paint paint = PaintHolder.DEFAULT_PAINT;
                    String bitmapMimeType = options.outMimeType;
                    ExifPolicy exifPolicy = request.exifPolicy;
                    // Under RESPECT_PERFORMANCE, EXIF is read only for MIME types in this set, and
                    // a null MIME type from the bounds pass skips it.
                    Set inTypes = MimeTypes.EXIF_MIME_TYPES;

                    boolean readExif;
                    switch (exifPolicy) {
                        case RESPECT_PERFORMANCE:
                            readExif = bitmapMimeType != null && inTypes.contains(bitmapMimeType);
                            break;
                        case IGNORE:
                            readExif = false;
                            break;
                        case RESPECT_ALL:
                            readExif = true;
                            break;
                        default:
                            // An unmatched policy value goes to ArgChecker.fail, and if that
                            // returns, the decode yields null.
                            ArgChecker.fail();
                            return null;
                    }

                    ExifInfo exifInfo;
                    int rotation;
                    boolean flip;
                    if (readExif) {
                        boolean debug = ExifReader.debug;
                        // A fresh peek starts again at the first byte, so the EXIF reader sees the
                        // header however far the bounds pass read.
                        PeekSource exifPeekSource = new PeekSource(source);
                        SourceBuffer exifBuffer = new SourceBuffer(exifPeekSource);
                        SourceInputStream exifStream = new SourceInputStream(exifBuffer, 1);
                        ExifStreamWrapper wrapper = new ExifStreamWrapper(exifStream);
                        ExifReader exifReader = new ExifReader(wrapper);

                        // EXIF orientations 2, 4, 5 and 7 are the mirrored ones, so attr is true
                        // only for those four values.
                        int x = exifReader.getAttributeInt(1, "Orientation");
                        boolean attr;
                        if (x != 2) {
                            if (x != 7) {
                                if (x != 4) {
                                    if (x != 5) {
                                        attr = false;
                                    } else {
                                        attr = true;
                                    }
                                } else {
                                    attr = true;
                                }
                            } else {
                                attr = true;
                            }
                        } else {
                            attr = true;
                        }
                        // Maps orientation to a postRotate angle: 3 and 4 give 180, 6 and 7 give
                        // 90, 5 and 8 give 270, and anything else gives 0. For example, 7 yields
                        // rotation 90 with flip true.
                        switch (exifReader.getAttributeInt(1, "Orientation")) {
                            case 3:
                            case 4:
                                rotation = 180;
                                flip = attr;
                                break;
                            case 5:
                            case 8:
                                rotation = 270;
                                flip = attr;
                                break;
                            case 6:
                            case 7:
                                rotation = 90;
                                flip = attr;
                                break;
                            default:
                                rotation = 0;
                                flip = attr;
                                break;
                        }
                        exifInfo = new ExifInfo(flip, rotation);
                    } else {
                        exifInfo = ExifInfo.DEFAULT;
                    }
                    int exifRotation = exifInfo.rotation;
                    boolean exifFlip = exifInfo.flipped;

                    // Checked again because the EXIF pass read through the same forwarding source.
                    if ((exception = (Exception) forwardingSource.wrapped) != null) throw exception;
                    // The decoded bitmap is requested immutable; when it needs reorienting, a new
                    // bitmap is drawn from it instead of editing it.
                    options.inMutable = false;

                    ColorSpace colorSpace = decodeOptions.colorSpace;
                    Context context = decodeOptions.context;
                    Size size = decodeOptions.size;
                    Bitmap.Config eitherConfig;
                    // A null color space leaves BitmapFactory's default color space in place.
                    if (colorSpace != null) {
                        options.inPreferredColorSpace = colorSpace;
                    }
                    options.inPremultiplied = decodeOptions.premultiplied;

                    // With no flip or rotation, the requested config passes through, even null.
                    // With reorientation, a null or HARDWARE request becomes ARGB_8888, and
                    // RGB_565 is kept either way.
                    Bitmap.Config config = decodeOptions.config;
                    // a flipped or rotated bitmap is redrawn, so it cannot stay a hardware bitmap
                    if ((!exifFlip && exifRotation <= 0) || (config != null && config != Bitmap.Config.HARDWARE)) {
                        eitherConfig = config;
                    } else {
                        eitherConfig = Bitmap.Config.ARGB_8888;
                    }

                    // RGB_565 replaces ARGB_8888 only for JPEG sources, which carry no alpha, and
                    // only when allowRgb565 is set.
                    if (decodeOptions.allowRgb565 && eitherConfig == Bitmap.Config.ARGB_8888 && Intrinsics.areEqual(options.outMimeType, "image/jpeg")) {
                        eitherConfig = Bitmap.Config.RGB_565;
                    }
                    // A source that the bounds pass reports as RGBA_F16 keeps that depth,
                    // overriding the choice above, unless a hardware bitmap was chosen.
                    if (options.outConfig == Bitmap.Config.RGBA_F16 && eitherConfig != Bitmap.Config.HARDWARE) {
                        eitherConfig = Bitmap.Config.RGBA_F16;
                    }
                    options.inPreferredConfig = eitherConfig;

                    SizeResolver sizeResolver = imgSource.sizeResolver();
                    // Density-tagged sources at original size are scaled by BitmapFactory from
                    // source to display density instead of sampled. For example, a 160 dpi source
                    // on a 480 dpi display decodes at three times its pixel size.
                    if ((sizeResolver instanceof DensityResolver) && Intrinsics.areEqual(size, Size.ORIGINAL)) {
                        options.inSampleSize = 1;
                        options.inScaled = true;
                        options.inDensity = ((DensityResolver) sizeResolver).density;
                        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                    } else {
                        // A non-positive width or height from the bounds pass means the size is
                        // unknown, so the image is decoded unsampled and unscaled.
                        int srcWidth = options.outWidth;
                        if (srcWidth > 0) {
                            int srcHeight = options.outHeight;
                            if (srcHeight > 0) {
                                // Swapped for 90 and 270 so the comparison with the target uses
                                // the orientation in which the image will be shown.
                                int rotatedWidth = exifRotation == 90 || exifRotation == 270 ? srcHeight : srcWidth;
                                int rotatedHeight = exifRotation == 90 || exifRotation == 270 ? srcWidth : srcHeight;

                                Precision precision = decodeOptions.precision;
                                // An ORIGINAL size targets the rotated source dimensions, which
                                // makes both ratios 1 and so turns sampling and scaling off.
                                int dstWidth = Intrinsics.areEqual(size, Size.ORIGINAL) ? rotatedWidth : SizeUtils.computeDimension(size.width, precision);
                                int dstHeight = Intrinsics.areEqual(size, Size.ORIGINAL) ? rotatedHeight : SizeUtils.computeDimension(size.height, precision);

                                // Each ratio is floored and then cut to a power of two, matching
                                // how BitmapFactory samples. For example, 4000 by 3000 into 1000
                                // by 1000 gives ratios 4 and 3, hence 4 and 2.
                                int widthSq = Integer.highestOneBit(rotatedWidth / dstWidth);
                                int heightSq = Integer.highestOneBit(rotatedHeight / dstHeight);

                                int sampleSize;
                                // EXACT takes the smaller factor, so the sampled image stays at
                                // least as large as the target in both dimensions; INEXACT takes
                                // the larger. The example gives 2 for EXACT and 4 for INEXACT.
                                switch (precision) {
                                    case EXACT:
                                        sampleSize = Math.min(widthSq, heightSq);
                                        break;
                                    case INEXACT:
                                        sampleSize = Math.max(widthSq, heightSq);
                                        break;
                                    default:
                                        ArgChecker.fail();
                                        return null;
                                }
                                // When the target exceeds the source, the ratio is 0 and
                                // highestOneBit(0) is 0, so the sample size is raised to 1.
                                sampleSize = sampleSize >= 1 ? sampleSize : 1;
                                options.inSampleSize = sampleSize;

                                // remaining scale after sampling
                                double scaledWidth = dstWidth / (rotatedWidth / (double) sampleSize);
                                double scaledHeight = dstHeight / (rotatedHeight / (double) sampleSize);

                                // EXACT scales by the larger ratio so the image fills the target,
                                // and INEXACT by the smaller so it fits. In the example, EXACT
                                // gives max(0.5, 0.667) = 0.667 after sampling by 2, and INEXACT
                                // gives min(1.0, 1.333) = 1.0 after sampling by 4.
                                double scale;
                                switch (precision) {
                                    case EXACT:
                                        scale = Math.max(scaledWidth, scaledHeight);
                                        break;
                                    case INEXACT:
                                        scale = Math.min(scaledWidth, scaledHeight);
                                        break;
                                    default:
                                        ArgChecker.fail();
                                        return null;
                                }

                                // With upscaling disallowed, a target larger than the sampled
                                // image is decoded at the sampled size.
                                if (decodeOptions.disallowUpscale && scale > 1.0D) {
                                    scale = 1.0D;
                                }
                                // A scale of exactly 1.0, as in the INEXACT example, turns density
                                // scaling off.
                                if (!(scale != 1.0D)) {
                                    options.inScaled = false;
                                } else {
                                    options.inScaled = true;
                                    // The scale becomes the ratio inTargetDensity / inDensity,
                                    // with one side at Integer.MAX_VALUE so the ratio has as many
                                    // integer steps as possible. For example, 0.667 gives a target
                                    // of about 1.43 billion over 2147483647.
                                    if (scale > 1.0D) {
                                        options.inDensity = MathUtils.clampToInt(Integer.MAX_VALUE / scale);
                                        options.inTargetDensity = Integer.MAX_VALUE;
                                    } else {
                                        options.inDensity = Integer.MAX_VALUE;
                                        options.inTargetDensity = MathUtils.clampToInt(Integer.MAX_VALUE * scale);
                                    }
                                }
                            } else {
                                options.inSampleSize = 1;
                                options.inScaled = false;
                            }
                        } else {
                            options.inSampleSize = 1;
                            options.inScaled = false;
                        }
                    }
                    Bitmap dstBitmap;
                    try {
                        // Reads the main source from its first byte, because both earlier passes
                        // only peeked.
                        SourceInputStream inputStream = new SourceInputStream(source, 1);
                        dstBitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    } catch (Throwable e) {
                        // The source is closed before the decode throwable propagates.
                        Closeables.closeSuppressed(source, e);
                        throw e;
                    }
                    source.close();
                    // Checked once more, so a read failure during the full decode is thrown
                    // instead of the null-bitmap warning below.
                    if ((exception = (Exception) forwardingSource.wrapped) != null) throw exception;

                    // A null bitmap is reported through ArgChecker.warn, and the branch returns
                    // null.
                    if (dstBitmap == null) {
                        ArgChecker.warn("BitmapFactory returned a null bitmap. Often this means BitmapFactory could not decode the image data read from the input source (e.g. network, disk, or memory) as it's not encoded as a valid image format.");
                        return null;
                    }
                    // Tagging the bitmap with the display density keeps the BitmapDrawable below
                    // from rescaling it for density when drawn.
                    dstBitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
                    if (exifFlip || exifRotation > 0) {
                        Matrix exifModificationMatrix = new Matrix();
                        // Flip and rotation both pivot on the bitmap's centre, and the flip is
                        // applied before the rotation.
                        float dx = (float) dstBitmap.getWidth() / 2.0F;
                        float dy = (float) dstBitmap.getHeight() / 2.0F;

                        if (exifFlip) {
                            exifModificationMatrix.postScale(-1.0F, 1.0F, dx, dy);
                        }
                        if (exifRotation > 0) {
                            exifModificationMatrix.postRotate((float) exifRotation, dx, dy);
                        }

                        // move the transformed bounds back to the origin
                        float width = (float) dstBitmap.getWidth();
                        float height = (float) dstBitmap.getHeight();
                        RectF rectF = new RectF(0.0F, 0.0F, width, height);
                        exifModificationMatrix.mapRect(rectF);

                        // For example, a 100 by 50 bitmap rotated 90 about (50, 25) maps to left
                        // 25, top -25, so translating by (-25, 25) places it at 0 to 50 by 0 to
                        // 100.
                        if (rectF.left != 0.0F || rectF.top != 0.0F) {
                            exifModificationMatrix.postTranslate(-rectF.left, -rectF.top);
                        }

                        Bitmap bitmap;
                        // Rotations of 90 and 270 swap the output dimensions, and a config that
                        // getConfig reports as null becomes ARGB_8888 for the new bitmap.
                        if (exifRotation != 90 && exifRotation != 270) {
                            Bitmap.Config bitmapConfig = dstBitmap.getConfig();
                            bitmap = Bitmap.createBitmap(dstBitmap.getWidth(), dstBitmap.getHeight(),
                                    bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig);
                        } else {
                            Bitmap.Config bitmapConfig = dstBitmap.getConfig();
                            bitmap = Bitmap.createBitmap(dstBitmap.getHeight(), dstBitmap.getWidth(),
                                    bitmapConfig == null ? Bitmap.Config.ARGB_8888 : bitmapConfig);
                        }

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawBitmap(dstBitmap, exifModificationMatrix, PaintHolder.DEFAULT_PAINT);

                        // The decoded bitmap is recycled once drawn, so only the reoriented copy
                        // stays referenced.
                        dstBitmap.recycle();
                        dstBitmap = bitmap;
                    }

                    Resources res = context.getResources();
                    BitmapDrawable drawable = new BitmapDrawable(res, dstBitmap);
                    // Reports sampled when sampling or density scaling changed the pixel size; the
                    // density path always reports sampled because it sets inScaled.
                    boolean sampled = options.inSampleSize > 1 || options.inScaled;
                    return new DrawableResult(drawable, sampled);
                }
                case 3: {
                    final PrefsSection prefs = (PrefsSection) this.payload;
                    EventLogger.logEvent("BAKUM_DONT_SHOW_AGAIN");
                    // The event is logged first, then the int 1 is stored under blockMediaCheck;
                    // repeated calls log again and rewrite the same value.
                    prefs.putInt(1, "blockMediaCheck");
                    return UnitValue.INSTANCE;
                }
                case 4: {
                    final FragmentActivity activity = (CameraXActivity) this.payload;
                    int appFlags = ColorizeApplication.appFlags;
                    SampleConfig sample = ApplicationSampler.CONFIG;
                    Object[] args = new Object[1];
                    // nextInt(10) + 1 yields 1 to 10, so the dialog shows one of samples/demo1.jpg
                    // to samples/demo10.jpg, formatted with the default locale.
                    int randomVal = ApplicationSampler.RANDOM_SOURCE.get().nextInt(10) + 1;
                    Locale current = Locale.getDefault();
                    args[0] = randomVal;
                    String path = String.format(current, "samples/demo%d.jpg", args);

                    SamplePhotoDialog dialog = new SamplePhotoDialog(path);
                    dialog.show(activity.getSupportFragmentManager(), "COLORIZE_SAMPLE_COMPARE");
                    EventLogger.logEvent("IMPORT_SAMPLE_PHOTO");
                    return UnitValue.INSTANCE;
                }
                case 5: {
                    // Removes a tagged person first from the photo's plist metadata and then from
                    // the tag panel, then shows a confirmation and closes the editor.
                    final PersonEditView editView = (PersonEditView) this.payload;
                    EventLogger.logEvent("TAG_FACES_DELETE_TAGGING");
                    FaceItem person = editView.person;
                    NSDictionary info = person.record.getInfo();
                    NSDictionary facesDic = (NSDictionary) info.get("FacesDic");
                    removePerson:
                    if (facesDic == null) {
                        Log.i("dana", "removePerson: Can't get facesDic");
                    } else {
                        // An identified person keeps its key in FacesDic, with the value replaced
                        // by an empty dictionary; an unidentified one is instead removed from the
                        // Friends array by name.
                        if (person.isIdentified()) {
                            facesDic.put(person.id, new NSDictionary());
                        } else {
                            NSArray friendsArray = (NSArray) info.get("Friends");
                            if (friendsArray == null) {
                                Log.d("dana", "removePerson: Can't find friends Array");
                                // A missing Friends array skips saving and file deletion, but the
                                // panel update below still runs.
                                break removePerson;
                            }
                            // Only the first Friends entry whose name matches is removed. Null
                            // entries and entries without a name are skipped, and no match leaves
                            // the array unchanged.
                            int idx = -1;
                            int i = 0;
                            while (i < friendsArray.count()) {
                                NSDictionary friend = (NSDictionary) friendsArray.objectAtIndex(i);
                                if (friend != null) {
                                    NSString friendName = (NSString) friend.get("name");
                                    if (friendName != null && friendName.toString().equals(person.name)) {
                                        idx = i;
                                        break;
                                    }
                                }
                                ++i;
                            }
                            if (idx >= 0) {
                                friendsArray.remove(idx);
                            }
                        }

                        // Saving happens only when the metadata was reached, and the person's
                        // file, if it has one, is deleted after the save.
                        person.record.saveQuads();
                        String filePath = person.filePath;
                        if (filePath != null) {
                            MetadataUtils.deleteFile(filePath);
                        }
                    }

                    PhotoTagPanel panel = editView.listener;
                    // Identified tags are matched by id and kept with their tag cleared, while
                    // unidentified ones are matched by name and removed. In both cases only the
                    // first match changes, and the adapter is told its position.
                    if (person.isIdentified()) {
                        for (int i = 0; i < panel.tags.size(); i++) {
                            FaceItem tag = (FaceItem) panel.tags.get(i);
                            if (tag.id.equals(person.id)) {
                                tag.setTag(null);
                                panel.faceAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < panel.tags.size(); i++) {
                            FaceItem tag = (FaceItem) panel.tags.get(i);
                            if (!tag.isIdentified() && tag.name.equals(person.name)) {
                                panel.tags.remove(i);
                                panel.faceAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                    }

                    // The confirmation is shown on the edit view's activity before the editor
                    // closes; this branch returns null rather than the unit marker.
                    new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Removed").showIn(editView.activity);
                    editView.clickClose();
                    return null;
                }
                case 6: {
                    GifRequest request = (GifRequest) this.payload;
                    // Decodes an animated GIF as a Movie read from a wrapped, buffered copy of the
                    // image source.
                    ImageSource imgSource = request.source;
                    DecodeOptions decodeOptions = request.options;
                    Object placeholder = WrappedSource.PLACEHOLDER;
                    RawSource rawSource = imgSource.source();
                    WrappedSource wrapped = new WrappedSource(rawSource);
                    SourceBuffer source = new SourceBuffer(wrapped);

                    Movie movie;
                    try {
                        movie = Movie.decodeStream(source.inputStream());
                    } catch (Throwable e) {
                        Closeables.closeSuppressed(source, e);
                        throw e;
                    }
                    // Closed after Movie has consumed the stream; a throwable during decoding
                    // closes it first and then propagates.
                    source.close();

                    // A null movie, or one with a non-positive dimension, is reported as a failed
                    // GIF decode and yields null.
                    if (movie != null && movie.width() > 0 && movie.height() > 0) {
                        Bitmap.Config config;
                        // RGB_565 is used only for opaque movies when it is allowed; otherwise the
                        // requested config is used, with HARDWARE replaced by ARGB_8888.
                        if (movie.isOpaque() && decodeOptions.allowRgb565) {
                            config = Bitmap.Config.RGB_565;
                        } else {
                            config = decodeOptions.config;
                            if (config == Bitmap.Config.HARDWARE) {
                                config = Bitmap.Config.ARGB_8888;
                            }
                        }

                        Precision precision = decodeOptions.precision;
                        Parameters parameters = decodeOptions.parameters;
                        AnimatedMovieDrawable drawable = new AnimatedMovieDrawable(movie, config, precision);
                        Integer repeatCountValue = (Integer) parameters.get("coil#repeat_count");
                        // A missing repeat-count parameter defaults to -1. Any value below -1
                        // skips the drawable setup and goes to ArgChecker.failArgument with a
                        // message naming the value, after which the branch returns null.
                        int repeatCount = repeatCountValue != null ? repeatCountValue : -1;
                        if (repeatCount >= -1) {
                            drawable.repeatCount = repeatCount;
                            FloatSupplier onStart = (FloatSupplier) parameters.get("coil#animation_start_callback");
                            FloatSupplier onEnd = (FloatSupplier) parameters.get("coil#animation_end_callback");
                            // A listener is registered only when at least one of the start and end
                            // callbacks is present.
                            if (onStart != null || onEnd != null) {
                                AnimationCallbackListener listener = new AnimationCallbackListener(onStart, onEnd);
                                drawable.callbacks.add(listener);
                            }

                            RoundedCornersAnimatedTransformation transformation = (RoundedCornersAnimatedTransformation) parameters.get("coil#animated_transformation");
                            Movie drawableMovie = drawable.movie;
                            // With a transformation and a positive-size movie, the transformation
                            // runs once on a recording canvas of the movie's size, and the
                            // recorded Picture and the returned canvas transform are kept for
                            // drawing. Otherwise both are reset and usePicture is false.
                            if (transformation != null && drawableMovie.width() > 0 && drawableMovie.height() > 0) {
                                Picture picture = new Picture();
                                Canvas recordingCanvas = picture.beginRecording(drawableMovie.width(), drawableMovie.height());
                                drawable.canvasTransform = transformation.transform(recordingCanvas);
                                picture.endRecording();
                                drawable.picture = picture;
                                drawable.usePicture = true;
                            } else {
                                drawable.picture = null;
                                drawable.canvasTransform = CanvasTransform.UNCHANGED;
                                drawable.usePicture = false;
                            }

                            // Invalidated after all settings are applied, so the next draw uses
                            // them.
                            drawable.invalidateSelf();
                            // GIF results are never reported as sampled.
                            return new DrawableResult(drawable, false);
                        }
                        ArgChecker.failArgument(ConfigRegistry.format(repeatCount, "Invalid repeatCount: "));
                    } else {
                        ArgChecker.warn("Failed to decode GIF.");
                    }

                    return null;
                }
                case 7:
                    ((InheritorsDialog) this.payload).dismiss();
                    return UnitValue.INSTANCE;
                case 8:
                    ((QueuedTask) this.payload).run();
                    return null;
                case 9:
                    ((FrameTask) this.payload).run();
                    return null;
                case 10: {
                    BackDispatcher dispatcher = (BackDispatcher) this.payload;
                    // Each call builds a new callback bound to the same dispatcher.
                    return new BackCallback(dispatcher);
                }
                case 11:
                    ((MultiTaskRunnable2) this.payload).run();
                    return UnitValue.INSTANCE;
                case 12:
                    ((SupportMailAction) this.payload).run();
                    return UnitValue.INSTANCE;
                case 13: {
                    FragmentActivity activity = (BaseActivity) this.payload;
                    PopupFragment fragment = new PopupFragment(R.drawable.main_email, "Great!",
                            "We\u2019ll email you special updates (only when it matters).", null, "Close", null, null);
                    // Shown through the activity's fragment manager, with a Close button and no
                    // other actions set.
                    fragment.showInManager(activity.getSupportFragmentManager());
                    return UnitValue.INSTANCE;
                }
                case 14: {
                    FragmentActivity activity = (FragmentActivity) this.payload;
                    // The loading dialog is shown on the calling thread before the work starts on
                    // a new background thread, using a FragmentActionRunnable built with the
                    // activity and 2.
                    LoadingDialogFragment.showLoading(activity.getSupportFragmentManager());
                    FragmentActionRunnable runnable = new FragmentActionRunnable(activity, 2);
                    Thread thread = new Thread(runnable);
                    thread.start();
                    return UnitValue.INSTANCE;
                }
                case 15: {
                    PolymorphicTypeSerializer serializer = (PolymorphicTypeSerializer) this.payload;
                    // Builds an open polymorphic descriptor with no type parameters, whose
                    // elements come from a BuilderAction bound to this serializer, and pairs it
                    // with the serializer's base class.
                    ClassTypeDescriptor descriptor = DescriptorBuilder.build("kotlinx.serialization.Polymorphic", DescriptorKinds.OPEN, new TypeDescriptor[0], new BuilderAction(13, serializer));
                    return new DescriptorWrapper(descriptor, serializer.baseClass);
                }
                case 16:
                    // Returns a new random UUID string on each call.
                    return UUID.randomUUID().toString();
                case 17: {
                    FrameAwaiter frameAwaiter = (FrameAwaiter) this.payload;
                    PendingContinuation continuation;
                    // The continuation is taken and the state checked under one lock. Any state at
                    // or below ShuttingDown throws a CancellationException whose cause is the
                    // recorded shutdown cause.
                    synchronized (frameAwaiter.lock) {
                        continuation = frameAwaiter.takeContinuation();
                        if (((RecomposerState) frameAwaiter.state.getValue()).compareTo(RecomposerState.ShuttingDown) <= 0) {
                            Throwable cause = frameAwaiter.shutdownCause;
                            CancellationException causeThrow = new CancellationException("Recomposer shutdown; frame clock awaiter will never resume");
                            causeThrow.initCause(cause);
                            throw causeThrow;
                        }
                    }
                    // Resumes outside the lock; a null continuation means nothing was waiting, and
                    // the branch just returns the unit marker.
                    if (continuation != null) {
                        ((CompressionPredicate) continuation).resumeWith(UnitValue.INSTANCE);
                    }
                    return UnitValue.INSTANCE;
                }
                case 18: {
                    DeferredValue deferred = (DeferredValue) this.payload;
                    TransitionRunner transitionRunner = deferred.provider;
                    Object runnerValue = deferred.value;
                    // Only an initialized value is passed to the provider; a null value goes to
                    // ArgChecker.failState, and the branch returns null.
                    if (runnerValue != null) {
                        return transitionRunner.resolve(deferred, runnerValue);
                    }
                    ArgChecker.failState("Value should be initialized");
                    return null;
                }
                case 19: {
                    StateSaver stateSaver = (StateSaver) this.payload;
                    // Starts from an empty bundle and returns null when the holder wrote no
                    // entries into it.
                    Bundle bundle = BundleUtils.bundleOf(Arrays.copyOf(new OffsetPair[0], 0));
                    stateSaver.holder.saveState(bundle);
                    return !bundle.isEmpty() ? bundle : null;
                }
                case 20:
                    return Snapshots.snapshot((SnapshotRef) this.payload);
                case 21: {
                    LifecycleProvider owner = (SingletonPattern) this.payload;
                    // Each call adds a new adapter instance, so repeated invocation registers
                    // another observer for the same owner.
                    owner.getLifecycle().addObserver(new LifecycleObserverAdapter(0, owner));
                    return UnitValue.INSTANCE;
                }
                case 22: {
                    PushDataSpec spec = (PushDataSpec) this.payload;
                    // Builds a sealed descriptor with no type parameters, whose elements are
                    // supplied by a PushDataBuilder for the spec.
                    return DescriptorBuilder.build("io.intercom.android.sdk.m5.push.IntercomPushData.ConversationPushData.MessageData",
                            DescriptorKinds.SEALED, new TypeDescriptor[0], new PushDataBuilder(spec, 0));
                }
                case 23:
                    // Returns the payload unchanged.
                    return this.payload;
                case 24: {
                    final ClassTypeDescriptor desc = (ClassTypeDescriptor) this.payload;
                    // Resolves the descriptor using its own kind.
                    return DescriptorHelper.resolve(desc, desc.kind);
                }
                case 25: {
                    AnimatedBrushSpan span = (AnimatedBrushSpan) this.payload;
                    // no shader for the sentinel or an empty size
                    return ((PackedSize) span.size.getValue()).packed != 9205357640488583168L
                            && !PackedSize.isEmpty(((PackedSize) span.size.getValue()).packed)
                            ? span.brush.createShader(((PackedSize) span.size.getValue()).packed) : null;
                }
                case 26:
                    ((SharpyRunnable) this.payload).run();
                    return UnitValue.INSTANCE;
                case 27: {
                    // Deleting a back photo empties its quads file, deletes its shot files and
                    // removes the BackPhotoFile link from the front photo before the screen
                    // animates out.
                    SinglePhotoActivity p = (SinglePhotoActivity) this.payload;
                    int screenFlags = SinglePhotoActivity.screenFlags;
                    EventLogger.logEvent("BACKPHOTO_DELETE");
                    String file = p.currentQuad.getQuadsPath();
                    QuadRecord.writeQuads(new File(file), new ArrayList<>(0));
                    SinglePhotoActivity.deleteQuadFiles(p.currentQuad.getShotPath());
                    p.backPhotoRemoved = true;
                    QuadRecord frontQuad = p.frontQuad;
                    frontQuad.getInfo().remove("BackPhotoFile");
                    // The front photo's list is reloaded from disk, and its entry at its stored
                    // index is replaced by the in-memory record that no longer has the link, then
                    // written back.
                    ArrayList f = frontQuad.loadQuads();
                    f.set(frontQuad.index, frontQuad);
                    QuadRecord.writeQuads(frontQuad.getQuadsFile(), f);
                    p.animateOutAndFinish();
                    return null;
                }
                case 28: {
                    // Drains the queue. For each item, the action runs on the key of every full
                    // slot in its set, and then removed keys are trimmed; the outer loop repeats
                    // while hasPending reports more work.
                    final TaskQueue tq = (TaskQueue) this.payload;
                    do {
                        synchronized (tq.lock) {
                            // Java monitors are reentrant, so a nested call on the thread already
                            // holding the lock would get in; running makes such a call skip the
                            // drain.
                            if (!tq.running) {
                                tq.running = true;
                                try {
                                    Object[] content = tq.items.content;
                                    int n = tq.items.size;
                                    for (int i = 0; i < n; i++) {
                                        QueueItem entry = (QueueItem) content[i];
                                        HashSlotSet slotSet = entry.set;
                                        ElementAction action = entry.action;
                                        Object[] keys = slotSet.keys;
                                        long[] metadata = slotSet.metadata;
                                        // lastGroup is metadata.length - 2, so the final metadata
                                        // word is never scanned, and an array shorter than 2 words
                                        // scans nothing.
                                        int lastGroup = metadata.length - 2;
                                        if (lastGroup >= 0) {
                                            int group = 0;
                                            // each metadata word covers 8 slots; a byte below 0x80 marks a full slot
                                            while (true) {
                                                long slots = metadata[group];
                                                // A group is skipped only when every byte has its
                                                // top bit set and the bit below it clear; any other
                                                // group is scanned byte by byte.
                                                if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                                                    // Gives 8 for each group before lastGroup and 7 for
                                                    // lastGroup itself. Before it, group - lastGroup is
                                                    // negative, so its complement has sign bit 0; at
                                                    // lastGroup the complement is -1, and shifting right
                                                    // by 31 gives 1.
                                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                                    for (int slot = 0; slot < slotCount; slot++) {
                                                        if ((slots & 0xffL) < 128L) {
                                                            // Each slot's index is group times 8 plus the byte
                                                            // position, counted from the low byte.
                                                            action.invoke(keys[(group << 3) + slot]);
                                                        }
                                                        slots >>= 8;
                                                    }
                                                    // Only lastGroup scans fewer than 8 slots, so this
                                                    // break ends the walk there; otherwise the lastGroup
                                                    // check below ends it.
                                                    if (slotCount != 8) {
                                                        break;
                                                    }
                                                }
                                                if (group == lastGroup) {
                                                    break;
                                                }
                                                group++;
                                            }
                                        }
                                        // Trimming runs after each item's scan, even when no group
                                        // held a full slot.
                                        slotSet.trimRemovedKeys();
                                    }
                                } finally {
                                    // Reset in finally, so an action that throws does not leave
                                    // the queue marked running.
                                    tq.running = false;
                                }
                            }
                        }
                    } while (tq.hasPending());
                    return UnitValue.INSTANCE;
                }
                default:
                    // Every task number without its own case unwraps a RefHolder holding a
                    // RecordingSession and updates the view with that session's recorder.
                    VoiceRecordingView.update(((RecordingSession) ((RefHolder) this.payload).value).recorder);
                    return null;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only satisfies the compiler's
            // flow checks.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable, checked or
        // not, is thrown as is without being declared.
        throw (T) thrown;
    }
}
