/*
 * Serves as many unrelated callback interfaces at once, each method casting target to the class it
 * needs. With a little-endian ByteBuffer as target, writeTag, the varint writers, writeString and
 * writeByteArray encode protobuf fields through writeRawByte or encodeUtf8, and the static size
 * helpers predict their byte counts. With an EnumMap as target it records a ConsentSource per
 * ConsentType and renders them as a code string. Other methods forward to the target: analytics
 * session timing, deferred-deep-link handling, a one-way binder call, a camera result,
 * detection-result getters and content-provider map loading. Besides the constructors, only
 * loadInBackground and toString read type.
 */
package unnamed;

// Library code that R8 had merged into one class with the app's keyboard-dismiss action (kind 9, now
// in BadgeRestoreCallback): protobuf writing, binder proxies, compose shaders, timers. It uses classes that exist
// nowhere in the tree, so this file is left out of the build.

import android.app.ActivityManager;
import android.app.BroadcastOptions;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.clearcut.zzft;
import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Behaviour depends on target's actual class; calling a method whose cast does not match the
 * stored object fails with ClassCastException, so each instance supports only the methods that fit
 * the target it was built with.
 */
final class ProtoWriterLibrary implements EventSink, ClientCallback, ActionListener2, ValueSource, AfterDismissCallback, MessageReceiver, Factory, ResultCallback2, PairConsumer, ItemProvider, ResponseCallback, BundleCallback, StateObserver, ValueProvider {
    /**
     * Fixed at construction; loadInBackground takes the ProviderMapLoader path for 19 and the
     * ConfigLoaderArgs path for any other value, and toString builds the consent string only for
     * 18.
     */
    public final int type;
    /**
     * Holds the object every method casts and works on; the int constructor given 8 leaves it
     * null.
     */
    public Object target;

    /**
     * Type 18 starts with an empty consent map for setSource and toString, type 8 keeps target
     * null, and every other number gets a SlotTable of 8.
     */
    public ProtoWriterLibrary(int i) {
        type = i;
        switch (i) {
            case 8:
                return;
            case 18:
                target = new EnumMap<>(ConsentType.class);
                return;
            default:
                target = new SlotTable(8);
                return;
        }
    }

    /**
     * Writes the UTF-8 bytes of in at out's position and advances it; a read-only buffer is
     * rejected before anything is written. Array-backed buffers take a fast path that indexes the
     * array directly and turns index overruns into BufferOverflowException; other buffers go
     * through put, which throws BufferOverflowException itself when full. An unpaired surrogate
     * raises IllegalArgumentException, possibly after some bytes were already written.
     */
    public static void encodeUtf8(CharSequence in, ByteBuffer out) {
        if (out.isReadOnly()) {
            throw new ReadOnlyBufferException();
        }
        int length = 0;
        if (out.hasArray()) {
            try {
                byte[] retVal = out.array();
                int fastWriteOffset = out.arrayOffset() + out.position();
                int jLimitDiff = out.remaining();
                int len = in.length();
                // dLimit is the absolute array index one past the writable region, so every bounds
                // check below compares array indexes, not buffer positions.
                int dLimit = jLimitDiff + fastWriteOffset;
                // Copy the leading ASCII run directly.
                for (; length < len; length++) {
                    // The loop stops either at the first non-ASCII char or when the region is
                    // full; a full region is left for the slower loop below to report.
                    int writeIndex = length + fastWriteOffset;
                    if (writeIndex >= dLimit) {
                        break;
                    }
                    char ch = in.charAt(length);
                    if (ch >= 128) {
                        break;
                    }
                    retVal[writeIndex] = (byte) ch;
                }
                // When the whole input was ASCII and fit, length equals len and the offset jumps
                // past it; otherwise the offset resumes at the first char the ASCII loop did not
                // write.
                if (length == len) {
                    fastWriteOffset += len;
                } else {
                    fastWriteOffset += length;
                    for (; length < len; length++) {
                        char ch = in.charAt(length);
                        // Each branch writes only if enough bytes remain; a char that does not fit
                        // falls through to the surrogate branch, which throws when fewer than four
                        // bytes remain.
                        if (ch < 128 && fastWriteOffset < dLimit) {
                            retVal[fastWriteOffset++] = (byte) ch;
                        } else if (ch < 2048 && fastWriteOffset <= dLimit - 2) {
                            retVal[fastWriteOffset++] = (byte) (960 | ch >>> 6);
                            retVal[fastWriteOffset++] = (byte) (128 | 63 & ch);
                        } else if ((ch >= 55296 && ch <= 57343) || fastWriteOffset > dLimit - 3) {
                            if (fastWriteOffset > dLimit - 4) {
                                throw new ArrayIndexOutOfBoundsException((new StringBuilder(37)).append("Failed writing ").append(ch).append(" at index ").append(fastWriteOffset).toString());
                            }
                            // A high surrogate followed by its low surrogate becomes one four-byte
                            // code point and consumes both chars; any other surrogate, including
                            // one at the end of the input, ends in IllegalArgumentException.
                            if (length + 1 != in.length()) {
                                char lowerSurrogate = in.charAt(length + 1);
                                if (Character.isSurrogatePair(ch, lowerSurrogate)) {
                                    int codePoint = Character.toCodePoint(ch, lowerSurrogate);
                                    retVal[fastWriteOffset++] = (byte) (240 | codePoint >>> 18);
                                    retVal[fastWriteOffset++] = (byte) (128 | 63 & codePoint >>> 12);
                                    retVal[fastWriteOffset++] = (byte) (128 | 63 & codePoint >>> 6);
                                    retVal[fastWriteOffset++] = (byte) (128 | 63 & codePoint);
                                    ++length;
                                    continue;
                                }

                                ++length;
                            }
                            length--;
                            throw new IllegalArgumentException((new StringBuilder(39)).append("Unpaired surrogate at index ").append(length).toString());
                        } else {
                            // Three-byte form for the rest of the BMP; 480 leaves 0xE0 after the
                            // byte cast, so € (8364) gives 0xE2, 0x82, 0xAC.
                            retVal[fastWriteOffset++] = (byte) (480 | ch >>> 12);
                            retVal[fastWriteOffset++] = (byte) (128 | 63 & ch >>> 6);
                            retVal[fastWriteOffset++] = (byte) (128 | 63 & ch);
                        }
                    }
                }

                // Converts the absolute array index back to a buffer position; the position moves
                // only here, so when an exception escapes above, out's position is unchanged even
                // though some bytes may already be in the array.
                out.position(fastWriteOffset - out.arrayOffset());
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                // Callers such as writeString catch BufferOverflowException, so the array path
                // reports a full buffer the same way the put path does.
                BufferOverflowException overflow = new BufferOverflowException();
                overflow.initCause(e);
                throw overflow;
            }
        }
        // Non-array buffers: put advances the position itself and throws BufferOverflowException
        // once the buffer is full.
        int len = in.length();
        for (; length < len; length++) {
            char c = in.charAt(length);
            if (c < 128) {
                out.put((byte) c);
            } else if (c < 2048) {
                out.put((byte) (960 | c >>> 6));
                out.put((byte) (128 | 63 & c));
            } else if (c < 55296 || 57343 < c) {
                out.put((byte) (480 | c >>> 12));
                out.put((byte) (128 | 63 & c >>> 6));
                out.put((byte) (128 | 63 & c));
            } else {
                if (length + 1 != in.length()) {
                    char lowerSurrogate = in.charAt(length + 1);
                    if (Character.isSurrogatePair(c, lowerSurrogate)) {
                        int codePoint = Character.toCodePoint(c, lowerSurrogate);
                        out.put((byte) (240 | codePoint >>> 18));
                        out.put((byte) (128 | 63 & codePoint >>> 12));
                        out.put((byte) (128 | 63 & codePoint >>> 6));
                        out.put((byte) (128 | 63 & codePoint));
                        length++;
                        continue;
                    }
                    length++;
                }
                length--;
                // Same unpaired-surrogate rule as the array path, raised through ExceptionHelper
                // with the index.
                ExceptionHelper.throwWithIndex(39, length, "Unpaired surrogate at index ");
                return;
            }
        }
    }

    // Number of bytes the value takes as a varint.
    public static int computeUInt64Size(long range) {
        // Each mask tests whether any bit above the next 7-bit group is set, which gives the
        // varint length: 300 needs 2 bytes, 2^35 needs 6, and any negative value has its top bit
        // set and takes 10.
        return (~0x7f & range) == 0 ? 1 : ((~ 0x3fff & range) == 0 ? 2 : ((~0x1fffffl & range) == 0 ? 3 : ((~0xfffffffl & range) == 0 ? 4 : ((~0x7ffffffffL & range) == 0 ? 5 : ((~0x3ffffffffffL & range) == 0 ? 6 : ((~0x1ffffffffffffL & range) == 0 ? 7 : ((~0xffffffffffffffL & range) != 0 ? ((range & Long.MIN_VALUE) != 0 ? 10 : 9) : 8)))))));
    }

    public static int computeTagSize(int range) {
        // The tag is the field number shifted left three bits with the wire type in the low bits,
        // so field 15 gives 120 and 1 byte, field 16 gives 128 and 2 bytes.
        return computeUInt32Size(range << 3);
    }

    public static int computeUInt32Size(int range) {
        // Same grouping for 32-bit values; a negative int has bits above 28 set and counts as 5
        // bytes.
        return (~0x7f & range) == 0 ? 1 : ((~ 0x3fff & range) == 0 ? 2 : ((~0x1fffff & range) == 0 ? 3 : ((~0xfffffff & range) == 0 ? 4 : 5)));
    }

    /**
     * Counts the bytes encodeUtf8 would write, without writing them, so length prefixes can be
     * computed first, and applies the same unpaired-surrogate rule. For "aé€" (3 chars) the ASCII
     * scan stops at index 1, é adds 1 (total 4), and € moves to the inner loop, adding 2, for 6
     * bytes.
     */
    public static int encodedUtf8Length(CharSequence sequence) {
        int utf16Length = sequence.length();
        int extra = 0;
        int index;
        // Skips the leading ASCII run, which adds nothing beyond the UTF-16 length.
        for (index = 0; index < utf16Length && sequence.charAt(index) < 128; index++) {
        }

        int utf8Length = utf16Length;
        while (index < utf16Length) {
            char c = sequence.charAt(index);
            if (c < 2048) {
                // (127 - c) >>> 31 is 1 when c is above 127 and 0 otherwise, adding the second
                // byte of a two-byte char without a branch.
                utf8Length += 127 - c >>> 31;
                index++;
                continue;
            }
            // From the first char of 2048 or more, the rest of the input is summed here into extra
            // and the outer loop is left.
            int total = sequence.length();
            for (; index < total; index++) {
                char next = sequence.charAt(index);
                if (next < 2048) {
                    extra += 127 - next >>> 31;
                } else {
                    extra += 2;
                    // A valid surrogate pair gets 2 extra on its high char and skips its low char,
                    // so two UTF-16 units count as four bytes; codePointAt returns a value below
                    // 65536 only when no pair forms.
                    if (55296 <= next && next <= 57343) {
                        if (Character.codePointAt(sequence, index) < 65536) {
                            throw new IllegalArgumentException((new StringBuilder(39)).append("Unpaired surrogate at index ").append(index).toString());
                        }
                        index++;
                    }
                }
            }
            utf8Length += extra;
            break;
        }
        // An overflow past Integer.MAX_VALUE wraps below the UTF-16 length.
        if (utf8Length < utf16Length) {
            throw new IllegalArgumentException((new StringBuilder(54)).append("UTF-8 length does not fit in int: ").append((long) utf8Length + 4294967296L).toString());
        }
        return utf8Length;
    }

    /**
     * Size of a length-delimited string field: tag bytes, the varint of the UTF-8 length, and the
     * bytes themselves; field 1 with "hi" is 1 + 1 + 2 = 4.
     */
    public static int computeStringSize(int range, String range1) {
        range = computeTagSize(range);
        int range2 = encodedUtf8Length(range1);
        return range2 + computeUInt32Size(range2) + range;
    }

    /**
     * Only a string of exactly one char is decoded through StatusMapper; null, empty or longer
     * strings map to UNINITIALIZED. The result is a BadgeRestoreCallback of kind 20.
     */
    public static BadgeRestoreCallback forStringValue(String range) {
        ConsentStatus status;
        if (!TextUtils.isEmpty(range) && range.length() <= 1) {
            status = StatusMapper.fromCode(range.charAt(0));
        } else {
            status = ConsentStatus.UNINITIALIZED;
        }

        return new BadgeRestoreCallback(20, status);
    }

    /**
     * Starts a measurement session when the provider is enabled: the session id is the timestamp
     * in whole seconds, stored as the "_sid" user property and in sessionSettings, and an "_s"
     * event carries it. Clearing startNewSession here is what stops updateSession from starting
     * another session on the next activity.
     */
    public void startSession(long timestampMillis) {
        ActivityTracker tracker = (ActivityTracker) this.target;
        tracker.checkOnWorkerThread();
        AppMeasurementProvider appMeasurementProvider = (AppMeasurementProvider) tracker.provider;
        if (appMeasurementProvider.isEnabled()) {
            SessionSettings sessionFlag = appMeasurementProvider.sessionSettings;
            AppMeasurementProvider.verifyComponent(sessionFlag);
            sessionFlag.lastActivityTime.set(timestampMillis);
            // getClass() dereferences the clock, so a null clock fails here with
            // NullPointerException; the logged time itself comes from SystemClock.
            appMeasurementProvider.clock.getClass();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            ServiceLogger logger = appMeasurementProvider.logger;
            AppMeasurementProvider.verifyLogger(logger);
            logger.verbose.logWith("Session started, time", Long.valueOf(elapsedRealtime));
            // Integer division truncates: a timestamp of 5999 ms gives session id 5.
            long sessionId = timestampMillis / 1000;
            EventLogger2 eventLogger = appMeasurementProvider.eventLogger;
            AppMeasurementProvider.verifyService(eventLogger);
            eventLogger.setUserProperty(timestampMillis, Long.valueOf(sessionId), "auto", "_sid");
            AppMeasurementProvider.verifyComponent(sessionFlag);
            sessionFlag.sessionId.set(sessionId);
            sessionFlag.startNewSession.set(false);
            Bundle eventParams = new Bundle();
            eventParams.putLong("_sid", sessionId);
            AppMeasurementProvider.verifyService(eventLogger);
            eventLogger.logEvent("auto", "_s", eventParams, timestampMillis);
            // A stored referrer, when non-empty, is reported on each session start as an "_ssr"
            // event carrying it under "_ffr".
            String deferredDeepLink = sessionFlag.referrer.get();
            if (!TextUtils.isEmpty(deferredDeepLink)) {
                Bundle deferredParams = new Bundle();
                deferredParams.putString("_ffr", deferredDeepLink);
                AppMeasurementProvider.verifyService(eventLogger);
                eventLogger.logEvent("auto", "_ssr", deferredParams, timestampMillis);
            }
        }
    }

    /**
     * Needs the EnumMap target of type 18; a later call for the same ConsentType replaces the
     * earlier source.
     */
    public void setSource(ConsentType consentType, ConsentSource source) {
        ((EnumMap) target).put(consentType, source);
    }

    /**
     * Base-128 varint, low 7 bits first, with 128 marking that more bytes follow: 300 becomes 172
     * (44 | 128) then 2. The unsigned shift makes a negative value end after 10 bytes.
     */
    public void writeUInt64NoTag(long value) throws zzft {
        while (true) {
            if ((value & ~0x7fL) == 0L) {
                writeRawByte((int) value);
                return;
            }
            writeRawByte(((int) value & 127) | 128);
            value >>>= 7;
        }
    }

    /**
     * Only events with an empty or null origin are accepted: they are logged as "_err" with the
     * given params at the current wall-clock time; a named origin is reported as unexpected and
     * nothing is logged.
     */
    @Override
    public void interceptEvent(String origin, String name, Bundle params) {
        boolean empty = TextUtils.isEmpty(origin);
        EventLogger2 eventLogger = (EventLogger2) this.target;
        if (empty) {
            ((AppMeasurementProvider) eventLogger.provider).clock.getClass();
            eventLogger.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis());
            return;
        }
        eventLogger.getClass();
        DebugUtil.reportUnexpected("Unexpected call on client side");
    }

    /**
     * Sends the stored ParcelableRequest to the service behind the ModuleInstaller client as
     * one-way transaction 2: interface token, a ParcelCallback (kind 1) reporting to the
     * ResultSink, the request, then a null binder. Parcel fields are read back positionally, so
     * the order of these writes is part of the call.
     */
    @Override
    public void accept(Object part1, Object part2) {
        BaseClient client = (ModuleInstaller) part1;
        ResultSink resultSink = (ResultSink) part2;
        ParcelCallback callback = new ParcelCallback(resultSink, 1);
        BaseProxy proxy = (BinderClient) client.getService();
        ParcelableRequest request = (ParcelableRequest) this.target;

        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(proxy.descriptor);
        int version = ParcelHelper.version;
        data.writeStrongBinder(callback);
        ParcelHelper.writeParcelable(data, request);
        data.writeStrongBinder(null);
        proxy.transactOneWay(data, 2);
    }

    /**
     * Makes the stored ImageView visible; 0 is View.VISIBLE.
     */
    @Override
    public void show(String part1) {
        ((ImageView)this.target).setVisibility(0);
    }

    /**
     * Handles the camera activity's result: anything other than RESULT_OK (-1), missing data or a
     * missing photo file name is logged and ignored. With preview enabled the captured file goes
     * to showPreview; with skipPreview set it becomes the sole selected path, is added as a photo,
     * and the selection finishes at once.
     */
    @Override
    public void onActivityResult(Object result) {
        ActivityResultData activityResult = (ActivityResultData) result;
        SinglePhotoActivity filePath = (SinglePhotoActivity) this.target;
        int resultCode = activityResult.resultCode;
        Intent data = activityResult.data;
        if (resultCode != -1) {
            Log.d("SinglePhotoActivity", "onActivityResult: result is not OK, it's " + data);
            return;
        }

        if (data == null) {
            Log.d("SinglePhotoActivity", "No result data from camera activity");
            return;
        }

        String photoFileName = data.getStringExtra("com.dordanor.photo_filename");
        if (photoFileName == null) {
            Log.d("SinglePhotoActivity", "onActivityResult: No shots taken");
            return;
        }
        File file = filePath.capturedFile = new File(photoFileName);
        if (!filePath.skipPreview) {
            filePath.showPreview(500, file);
            return;
        }
        // selectedPaths is replaced by a new one-element list, so earlier selections are dropped
        // on this path.
        ArrayList paths = new ArrayList<>(1);
        filePath.selectedPaths = paths;
        paths.add(filePath.capturedFile.getPath());
        filePath.addPhoto(filePath.capturedFile.getPath(), true);
        filePath.finishSelection();
    }

    /**
     * Bounding box of the detected points: left and right are the smallest and largest x, top and
     * bottom the smallest and largest y. Points (1,5) and (3,2) give Rect(1, 2, 3, 5); null points
     * give null, and an empty array leaves the start values, Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE,
     * MIN_VALUE).
     */
    @Override
    public Rect computeBounds() {
        Point[] points = ((DetectionResult) this.target).points;
        Rect retVal;
        if (points != null) {
            int x1 = Integer.MAX_VALUE;
            int minY = Integer.MIN_VALUE;
            int maxX = Integer.MAX_VALUE;
            int maxY = Integer.MIN_VALUE;

            for (int i = 0; i < points.length; ++i) {
                Point point = points[i];
                x1 = Math.min(x1, point.x);
                minY = Math.max(minY, point.x);
                maxX = Math.min(maxX, point.y);
                maxY = Math.max(maxY, point.y);
            }

            retVal = new Rect(x1, maxX, minY, maxY);
        } else {
            retVal = null;
        }

        return retVal;
    }

    @Override
    public String getLabel() {
        return ((DetectionResult)this.target).label;
    }

    @Override
    public int getFlags() {
        return ((DetectionResult)this.target).flags;
    }

    /**
     * Builds the detector request: the image type follows BuildFlags.isThick(), and the stored
     * FrameSource reaches the request through a ServiceHolder wrapped in a FrameAdapter.
     */
    @Override
    public AdapterHolder buildRequest() {
        ImageType IMAGE_TYPE_THIN;
        if (BuildFlags.isThick()) {
            IMAGE_TYPE_THIN = ImageType.TYPE_THICK;
        } else {
            IMAGE_TYPE_THIN = ImageType.TYPE_THIN;
        }

        SyncStore localBuilder = new SyncStore();
        FrameSource frameSource = (FrameSource) this.target;
        localBuilder.imageType = IMAGE_TYPE_THIN;

        ServiceHolder serviceHolder = new ServiceHolder();
        serviceHolder.source = frameSource;
        localBuilder.adapter = new FrameAdapter(serviceHolder);
        return new AdapterHolder(localBuilder, 0, (byte) 0);
    }

    /**
     * Returns the same stored frame whatever index is asked for.
     */
    @Override
    public Frame2 get(int part1) {
        return (Frame2)this.target;
    }

    @Override
    public int getFormat() {
        return ((DetectionResult)this.target).format;
    }

    /**
     * Handles the deferred-deep-link fetch: 200, 204 and 304 continue, other codes and any
     * throwable are logged as failures. A non-empty JSON body whose "deeplink" some installed
     * activity can VIEW is logged as a "_cmp" event, persisted to shared preferences, then
     * announced by broadcast; a link no activity resolves is logged as a validation failure.
     */
    @Override
    public void onDeferredDeepLinkResponse(int statusCode, Throwable throwable, byte[] responseBody) {
        AppMeasurementProvider measurementHelper = (AppMeasurementProvider)this.target;
        ServiceLogger servLogger = measurementHelper.logger;
        if (statusCode != 200 && statusCode != 204) {
            if (statusCode == 304) {

                statusCode = 304;
            } else {
                AppMeasurementProvider.verifyLogger(servLogger);
                servLogger.warning.logWithPair(statusCode, throwable, "Network Request for Deferred Deep Link failed. response, exception");
                return;
            }
        }

        if (throwable == null) {
            SessionSettings sessionSettings = measurementHelper.sessionSettings;
            AppMeasurementProvider.verifyComponent(sessionSettings);
            sessionSettings.deepLinkRetrieved.set(true);
            // deepLinkRetrieved is set before the body is examined, so an empty or unparsable body
            // still counts as retrieved.
            if (responseBody != null && responseBody.length != 0) {
                String body = new String(responseBody);

                try {
                    JSONObject jsonObj = new JSONObject(body);
                    String editor = jsonObj.optString("deeplink", "");
                    if (!TextUtils.isEmpty(editor)) {
                        String gclid = jsonObj.optString("gclid", "");
                        String gbraid = jsonObj.optString("gbraid", "");
                        String adSource = jsonObj.optString("gad_source", "");
                        double timestamp = jsonObj.optDouble("timestamp", 0.0D);
                        Bundle eventParams = new Bundle();
                        MeasurementHolder testReceiverHolder = measurementHelper.measurementHolder;
                        AppMeasurementProvider.verifyComponent(testReceiverHolder);
                        AppMeasurementProvider testHelper = (AppMeasurementProvider) testReceiverHolder.provider;
                        if (!TextUtils.isEmpty(editor)) {
                            Context context = testHelper.context;
                            // Flags 0 list the activities that accept ACTION_VIEW of the link; an
                            // empty list means it cannot be opened here and falls through to the
                            // validation warning.
                            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(editor)), 0);
                            if (resolveInfos != null && !resolveInfos.isEmpty()) {
                                if (!TextUtils.isEmpty(gbraid)) {
                                    eventParams.putString("gbraid", gbraid);
                                }

                                if (!TextUtils.isEmpty(adSource)) {
                                    eventParams.putString("gad_source", adSource);
                                }

                                // gbraid and gad_source are added only when non-empty, while gclid
                                // is always put, possibly as an empty string.
                                eventParams.putString("gclid", gclid);
                                eventParams.putString("_cis", "ddp");
                                measurementHelper.eventLogger.logEventNow("auto", "_cmp", eventParams);
                                if (TextUtils.isEmpty(editor)) {
                                    return;
                                }

                                try {
                                    // commit() writes synchronously and returns false on failure;
                                    // in that case, and when writing throws, no broadcast is sent.
                                    SharedPreferences.Editor prefsEditor = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0).edit();
                                    prefsEditor.putString("deeplink", editor);
                                    // The double timestamp is stored as its raw long bits, so a
                                    // reader has to apply Double.longBitsToDouble to get it back.
                                    prefsEditor.putLong("timestamp", Double.doubleToRawLongBits(timestamp));
                                    if (!prefsEditor.commit()) {
                                        return;
                                    }
                                } catch (RuntimeException persistError) {
                                    ServiceLogger holderLogger = ((AppMeasurementProvider) testReceiverHolder.provider).logger;
                                    AppMeasurementProvider.verifyLogger(holderLogger);
                                    holderLogger.error.logWith("Failed to persist Deferred Deep Link. exception", persistError);
                                    return;
                                }

                                Intent deepLinkIntent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
                                Context broadcastContext = testHelper.context;
                                // Before API 34 a plain broadcast is sent; from 34 on it goes
                                // through BroadcastHelper with BroadcastOptions prepared by
                                // BroadcastHelper.configure.
                                if (Build.VERSION.SDK_INT < 34) {
                                    broadcastContext.sendBroadcast(deepLinkIntent);
                                    return;
                                }
                                BroadcastHelper.sendBroadcast(broadcastContext, deepLinkIntent, BroadcastHelper.configure(BroadcastOptions.makeBasic()).toBundle());
                                return;
                            }
                        }

                        AppMeasurementProvider.verifyLogger(servLogger);
                        servLogger.warning.logWithTriple("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, editor);
                    } else {
                        AppMeasurementProvider.verifyLogger(servLogger);
                        servLogger.debug.log("Deferred Deep Link is empty.");
                    }
                } catch (JSONException parseError) {
                    // JSON errors are logged and swallowed; nothing is persisted or broadcast.
                    AppMeasurementProvider.verifyLogger(servLogger);
                    servLogger.error.logWith("Failed to parse the Deferred Deep Link response. exception", parseError);
                }
            } else {
                AppMeasurementProvider.verifyLogger(servLogger);
                servLogger.debug.log("Deferred Deep Link response empty.");
            }
        } else {
            AppMeasurementProvider.verifyLogger(servLogger);
            servLogger.warning.logWithPair(statusCode, throwable, "Network Request for Deferred Deep Link failed. response, exception");
        }

    }

    /**
     * Forwards every argument unchanged to the stored ResponseHandler.
     */
    @Override
    public void onResponse(String str, int responseCode, Throwable throwable, byte[] responseBody, Map map) {
        ((ResponseHandler)this.target).handleResponse(str, responseCode, throwable, responseBody, map);
    }

    /**
     * Returns the detection's own array reference, so changes by the caller also show up in
     * computeBounds.
     */
    @Override
    public Point[] getPoints() {
        return ((DetectionResult)this.target).points;
    }

    public void noOp() {
    }

    /**
     * Splits part1 with the SwitchDelegate's splitter configuration into an unmodifiable list of
     * strings; getClass() makes a null input fail with NullPointerException before anything else
     * runs.
     */
    public List split(CharSequence part1) {
        part1.getClass();
        SplitterConfig config = (SplitterConfig) ((SwitchDelegate) this.target).splitterConfig;
        SplitIterator iterator = new SplitIterator(this, part1, config);
        ArrayList parts = new ArrayList();

        while (iterator.hasNext()) {
            parts.add((String) iterator.next());
        }

        return Collections.unmodifiableList(parts);
    }

    /**
     * Recomputes the selection for the new value and offset, then shows a cursor handle when the
     * result is collapsed and selection handles otherwise.
     */
    public void updateSelection(EditorValue part1, long part2, boolean part3, AdjustmentStrategy part4) {
        SelectionController controller = (SelectionController) this.target;
        controller.setHandleState(SelectionChecker.isCollapsed(SelectionController.computeSelection(controller, part1, part2, part3, false, part4, false)) ? HandleMode.Cursor : HandleMode.Selection);
    }

    /**
     * Type 19 reads rows through the ProviderMapLoader's resolver; every other type reads through
     * an unstable ContentProviderClient from ConfigLoaderArgs. Both map column 0 to column 1 and
     * return an empty map when nothing can be read.
     */
    public Object loadInBackground() {
        int retVal = this.type;
        switch (retVal) {
            case 19: {
                ProviderMapLoader mapLoader = (ProviderMapLoader) this.target;
                // A null cursor or zero rows give an empty map; the finally closes the cursor on
                // every exit once it was obtained.
                Cursor cursor = mapLoader.resolver.query(mapLoader.uri, ProviderMapLoader.PROJECTION, null, null, null);
                if (cursor == null) {
                    return Collections.EMPTY_MAP;
                }
                try {
                    int loop = cursor.getCount();
                    if (loop == 0) {
                        return Collections.EMPTY_MAP;
                    }

                    Map entries;
                    // Up to 256 rows go into an ArrayMap2; larger results use a HashMap sized to
                    // the row count with load factor 1.0, so it holds every row without resizing.
                    if (loop <= 256) {
                        entries = new ArrayMap2(loop);
                    } else {
                        entries = new HashMap(loop, 1.0F);
                    }

                    // A repeated key keeps the value from its last row.
                    while (cursor.moveToNext()) {
                        entries.put(cursor.getString(0), cursor.getString(1));
                    }
                    return entries;
                } finally {
                    cursor.close();
                }
            }
            default: {
                ConfigLoaderArgs loadInputs = (ConfigLoaderArgs) this.target;
                ContentResolver resolver = loadInputs.resolver;
                Uri uri = loadInputs.uri;
                String logTag = "ConfigurationContentLdr";
                // With an unstable client, a provider that dies surfaces as RemoteException or an
                // incomplete read instead of taking this process down; the finally releases the
                // client on every path.
                ContentProviderClient cpClient = resolver.acquireUnstableContentProviderClient(uri);
                if (cpClient == null) {
                    Log.w(logTag, "Unable to acquire ContentProviderClient, using default values");
                    return Collections.EMPTY_MAP;
                }

                try (Cursor cursor = cpClient.query(uri, ConfigLoaderArgs.PROJECTION, null, null, null)) {
                    if (cursor == null) {
                        Log.w(logTag, "ContentProvider query returned null cursor, using default values");
                        return Collections.EMPTY_MAP;
                    }

                    int size = cursor.getCount();
                    if (size == 0) {
                        return Collections.EMPTY_MAP;
                    }

                    Map readEntries;
                    if (size <= 256) {
                        readEntries = new ArrayMap2(size);
                    } else {
                        readEntries = new HashMap(size, 1.0F);
                    }

                    while (cursor.moveToNext()) {
                        readEntries.put(cursor.getString(0), cursor.getString(1));
                    }

                    // A cursor not past its last row means moveToNext stopped early, so the
                    // partial map is discarded for an empty one.
                    if (!cursor.isAfterLast()) {
                        Log.w(logTag, "Cursor read incomplete (ContentProvider dead?), using default values");
                        return Collections.EMPTY_MAP;
                    }
                    return readEntries;
                } catch (RemoteException ex) {
                    Log.w(logTag, "ContentProvider query failed, using default values", ex);
                    return Collections.EMPTY_MAP;
                } finally {
                    cpClient.release();
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult part1) {
        ((ConnectionListener)this.target).onConnectionFailed(part1);
    }

    /**
     * Passes the clicked item to the window callback with feature id 0 and returns whether it was
     * handled.
     */
    public boolean onMenuItemClick(MenuItem part1) {
        return ((MenuCallback)this.target).windowCallback.onMenuItemSelected(0, part1);
    }

    /**
     * When the last session has timed out, sets startNewSession; if the process is in the
     * foreground a session starts at once, otherwise the flag stays set and the next updateSession
     * starts it.
     */
    public void checkSessionTimeout() {
        ActivityTracker tracker = (ActivityTracker) this.target;
        tracker.checkOnWorkerThread();
        AppMeasurementProvider measurementProvider = (AppMeasurementProvider) tracker.provider;
        SessionSettings settings = measurementProvider.sessionSettings;
        AppMeasurementProvider.verifyComponent(settings);
        measurementProvider.clock.getClass();
        if (settings.isSessionTimedOut(System.currentTimeMillis())) {
            SessionSettings currentSettings = measurementProvider.sessionSettings;
            AppMeasurementProvider.verifyComponent(currentSettings);
            currentSettings.startNewSession.set(true);
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            // 100 is IMPORTANCE_FOREGROUND.
            if (processInfo.importance == 100) {
                ServiceLogger logger = measurementProvider.logger;
                AppMeasurementProvider.verifyLogger(logger);
                logger.verbose.log("Detected application was in foreground");
                this.startSession(System.currentTimeMillis());
            }
        }

    }

    /**
     * Writes field i as wire type 2: tag, UTF-8 length varint, then the bytes.
     */
    public void writeString(int i, String value) {
        try {
            ByteBuffer buffer = (ByteBuffer) this.target;
            this.writeTag(i, 2);
            try {
                // A UTF-16 char takes at most 3 UTF-8 bytes and a surrogate pair 4 for its 2
                // chars, so the byte count lies between value.length() and three times it; when
                // both bounds need the same varint size, the reserved prefix fits exactly. Ten
                // chars need 1 byte for both 10 and 30, so this path runs; fifty chars need 1 for
                // 50 but 2 for 150, so the length is measured instead.
                int maxUtf32Length = computeUInt32Size(value.length());
                // When the length prefix size is known up front, encode in place and back-fill it.
                if (maxUtf32Length == computeUInt32Size(value.length() * 3)) {
                    int startPosition = buffer.position();
                    // The reserved prefix must fit before the position is moved past it.
                    if (buffer.remaining() < maxUtf32Length) {
                        throw new zzft(startPosition + maxUtf32Length, buffer.limit());
                    }
                    buffer.position(startPosition + maxUtf32Length);
                    encodeUtf8(value, buffer);
                    int endOfVariableLengthHeader = buffer.position();
                    buffer.position(startPosition);
                    // The byte count is how far encodeUtf8 advanced past the reserved prefix;
                    // writing it at startPosition fills exactly maxUtf32Length bytes.
                    this.writeUInt32NoTag(endOfVariableLengthHeader - startPosition - maxUtf32Length);
                    buffer.position(endOfVariableLengthHeader);
                    return;
                }

                // Other strings are measured with encodedUtf8Length first, a second pass over the
                // chars.
                this.writeUInt32NoTag(encodedUtf8Length(value));
                encodeUtf8(value, buffer);
                return;
            } catch (BufferOverflowException overflowError) {
                // Overflow from encodeUtf8 is reported as zzft with the position reached and the
                // limit, like the other writers.
                zzft outOfSpace = new zzft(buffer.position(), buffer.limit());
                outOfSpace.initCause(overflowError);
                throw outOfSpace;
            }
        } catch (Throwable thr) {
            // Rethrows zzft and any other failure unchanged, letting a checked exception leave a
            // method that declares none.
            throw sneakyThrow(thr);
        }
    }

    /**
     * The second argument is the field number for the tag and is then reused to hold the array
     * length. The tag and length are written before the space check, so a too-small buffer throws
     * with those bytes already in it.
     */
    public void writeByteArray(byte[] arr, int ofs) throws zzft {
        this.writeTag(ofs, 2);
        this.writeUInt32NoTag(arr.length);
        ofs = arr.length;
        ByteBuffer buffer = (ByteBuffer)this.target;
        if (buffer.remaining() >= ofs) {
            buffer.put(arr, 0, ofs);
        } else {
            throw new zzft(buffer.position(), buffer.limit());
        }
    }

    /**
     * Creates a spring with 0, the initial value and 28, and passes signum(initial) times the
     * target's magnitude, plus the target, to AnimationRunner with the stored AnimationContext.
     * Target -5 with initial 2 gives 5; an initial of 0 gives 0. The coroutine suspend marker is
     * returned as is so the caller suspends.
     */
    @Override
    public Object animateDelta(AnimationTarget animatable, Float targetValue, Float initialValue, AnimationConfig part1, ContinuationHandle part2) {
        float targetFloat = targetValue.floatValue();
        float initialFloat = initialValue.floatValue();
        SpringConfig localSpring = SpringFactory.create(0.0F, initialFloat, 28);
        float abs = Math.abs(targetFloat);
        Object localObject = AnimationRunner.animate(animatable, Math.signum(initialFloat) * abs, targetFloat, localSpring, (AnimationContext) this.target, part1, part2);
        if (localObject == SuspendMarker.COROUTINE_SUSPENDED) {
            return localObject;
        } else {
            return (AnimationResult) localObject;
        }
    }

    /**
     * Every varint and tag byte goes through here; an exhausted buffer throws zzft carrying
     * position and limit.
     */
    public void writeRawByte(int out) throws zzft {
        byte buff = (byte)out;
        ByteBuffer buffer = (ByteBuffer)this.target;
        if (buffer.hasRemaining()) {
            buffer.put(buff);
        } else {
            throw new zzft(buffer.position(), buffer.limit());
        }
    }

    /**
     * For type 18, renders "1" followed by one code per ConsentType in declaration order, using
     * UNSET's code for a type never set. Other types use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 18: {
                StringBuilder sb = new StringBuilder("1");
                for (ConsentType consentType : ConsentType.values()) {
                    ConsentSource source = (ConsentSource) ((EnumMap) target).get(consentType);
                    if (source == null) {
                        source = ConsentSource.UNSET;
                    }
                    sb.append(source.code());
                }
                return sb.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Same layout as writeUInt64NoTag; -128 masks everything above the low 7 bits, and the
     * unsigned shift makes a negative int take 5 bytes.
     */
    public void writeUInt32NoTag(int value) throws zzft {
        while (true) {
            if ((value & -128) == 0) {
                writeRawByte(value);
                return;
            }
            writeRawByte((value & 127) | 128);
            value >>>= 7;
        }
    }

    /**
     * Field 2 with wire type 2 gives (2 << 3) | 2 = 18, a single byte.
     */
    public void writeTag(int fieldNumber, int wireType) throws zzft {
        writeUInt32NoTag((fieldNumber << 3) | wireType);
    }

    /**
     * Records activity at timestampMillis: a timed-out session sets startNewSession and resets the
     * session manager, lastActivityTime is updated on every call, and a pending startNewSession,
     * set here or by checkSessionTimeout, starts a session whose id derives from this timestamp.
     */
    public void updateSession(long timestampMillis) {
        ActivityTracker tracker = (ActivityTracker) this.target;
        tracker.checkOnWorkerThread();
        tracker.checkInitialized();
        AppMeasurementProvider measurementProvider = (AppMeasurementProvider) tracker.provider;
        SessionSettings settings = measurementProvider.sessionSettings;
        AppMeasurementProvider.verifyComponent(settings);
        if (settings.isSessionTimedOut(timestampMillis)) {
            AppMeasurementProvider.verifyComponent(settings);
            settings.startNewSession.set(true);
            measurementProvider.sessionManager().resetSession();
        }
        AppMeasurementProvider.verifyComponent(settings);
        settings.lastActivityTime.set(timestampMillis);
        if (settings.startNewSession.get()) {
            startSession(timestampMillis);
        }
    }

    /**
     * Maps priority numbers to a source: -30 TCF, -20 and 0 API, -10 MANIFEST, 30 INITIALIZATION;
     * any other number records UNSET, replacing a previous entry.
     */
    public void setSourceFromPriority(ConsentType consentType, int priority) {
        ConsentSource source = ConsentSource.UNSET;
        if (priority == -30) {
            source = ConsentSource.TCF;
        } else if (priority == -20) {
            source = ConsentSource.API;
        } else if (priority == -10) {
            source = ConsentSource.MANIFEST;
        } else if (priority == 0) {
            source = ConsentSource.API;
        } else if (priority == 30) {
            source = ConsentSource.INITIALIZATION;
        }
        ((EnumMap) target).put(consentType, source);
    }

    /**
     * Type 16 for the binder call in accept; only the request is kept, not the client.
     */
    public ProtoWriterLibrary(ApiClient client, ParcelableRequest request) {
        type = 16;
        this.target = request;
    }

    /**
     * Type 21 writer: the buffer covers bytes[0, length) from position 0, so writes fail with zzft
     * once length bytes are used. Little-endian order matters only for multi-byte puts, which
     * these writers do not make.
     */
    public ProtoWriterLibrary(byte[] bytes, int length) {
        this.type = 21;
        this.target = ByteBuffer.wrap(bytes, 0, length);
        ((ByteBuffer) this.target).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * type and target are set before the listener is registered, so they are already in place when
     * the listener receives this.
     */
    public ProtoWriterLibrary(TaskSource source, TaskCallback callback) {
        type = 22;
        this.target = callback;
        TaskListener listener = new TaskListener(1, this);
        ((ListenableTask) source.task).addListener(listener);
    }

    /**
     * Copies the entries into a fresh EnumMap, so later setSource calls do not change the caller's
     * map and vice versa.
     */
    public ProtoWriterLibrary(EnumMap storage) {
        type = 18;
        EnumMap copy = new EnumMap<>(ConsentType.class);
        target = copy;
        copy.putAll(storage);
    }

    /**
     * Type 11 starts its counter at 0; idSource is not stored.
     */
    public ProtoWriterLibrary(IdSource idSource) {
        type = 11;
        this.target = new AtomicInteger(0);
    }

    /**
     * From API 30 the ViewCompatApi30 wrapper is used, with its view field also set explicitly;
     * older versions get ViewCompatLegacy.
     */
    public ProtoWriterLibrary(View view) {
        type = 1;
        if (Build.VERSION.SDK_INT >= 30) {
            ViewCompatApi30 compat = new ViewCompatApi30(view);
            compat.view = view;
            this.target = compat;
        } else {
            this.target = new ViewCompatLegacy(view);
        }
    }

    /**
     * Wraps the stored AppComponentHolder in a FlowStep of kind 22, a ScopedProvider and a
     * FlowWrapper, building a new chain on each call.
     */
    @Override
    public Object asFlow() {
        AppComponentHolder holder = (AppComponentHolder) this.target;
        FlowStep step = new FlowStep(22, holder);
        ScopedProvider provider = new ScopedProvider(step);
        return new FlowWrapper(provider);
    }

    /**
     * General constructor for the remaining kinds; nothing checks that payload matches what the
     * methods for that type cast it to.
     */
    public ProtoWriterLibrary(int type, Object payload) {
        this.type = type;
        this.target = payload;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call in writeString, T is inferred as RuntimeException, so no throws clause is
        // required; at run time the cast is erased and the original Throwable is thrown as is.
        throw (T) thrown;
    }
}
