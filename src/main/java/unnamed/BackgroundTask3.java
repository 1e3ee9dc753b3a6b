/*
 * Runnable that does one of several jobs, picked by kind: a Myers diff of two lists run over a
 * stack of subranges (kind 0), downloading an image and posting a scaled copy to a Handler (kinds
 * 1 and 2), applying a loaded thumbnail to SinglePhotoActivity (kind 3), forwarding a response to
 * its callback (kind 4), or finishing a wakeful service start (any other kind). Each constructor
 * fixes kind and fills the three untyped slots payload, target and extra. run casts those slots
 * according to kind, so a slot holding the wrong type fails with ClassCastException when run
 * executes.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.SingleShot.ThumbnailLoaderTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BackgroundTask3 implements Runnable {
    /**
     * Selects the branch in run; any value other than 0 to 4 goes to the service-completion
     * branch.
     */
    public final int kind;
    /**
     * Old list for kind 0, URL string for kinds 1 and 2, decoded Bitmap for kind 3, ResponseHolder
     * for kind 4 and ServiceHolder otherwise.
     */
    public final Object payload;
    /**
     * Side in pixels for kind 1, target width for kind 2, photo index for kind 3, first argument
     * of onResponse for kind 4 and service start id otherwise; the diff branch does not read it.
     */
    public final int number;
    /**
     * New list for kind 0, Handler for kinds 1 and 2, source File for kind 3, failure Exception
     * for kind 4 and ServiceLogger otherwise.
     */
    public final Object target;
    /**
     * TaskRunner for kind 0, the ImageView or View that receives the bitmap for kinds 1 and 2,
     * ThumbnailLoaderTask for kind 3, response bytes for kind 4 and the Intent to complete
     * otherwise.
     */
    public final Object extra;

    @Override
    public final void run() {
        int kind = this.kind;
        int number = this.number;
        Object extra = this.extra;
        Object target = this.target;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                {
                    // Myers diff of the two lists; the result is handed back through the runner's executor.
                    TaggedHolder holder = new TaggedHolder(12, this);
                    // Every item comparison goes through holder.areContentsTheSame(x, y), with x
                    // an index into the old list and y an index into the new one.
                    int oldSize = ((List) payload).size();
                    int newSize = ((List) target).size();
                    ArrayList operations = new ArrayList<>();
                    ArrayList pending = new ArrayList<>();
                    // pending is a stack of ranges still to be split, and it starts with one range
                    // that spans both lists whole.
                    DiffRange initial = new DiffRange();
                    initial.oldStart = 0;
                    initial.oldEnd = oldSize;
                    initial.newStart = 0;
                    initial.newEnd = newSize;
                    pending.add(initial);
                    // forward and reverse hold the furthest x reached on each diagonal k, stored
                    // at k + offset. The size is always odd, so offset is its middle: sizes 3 and
                    // 4 give (3 + 4 + 1) / 2 * 2 + 1 = 9 and offset 4, which covers k from -4 to
                    // 4.
                    int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
                    int[] forward = new int[arraySize];
                    int offset = arraySize / 2;
                    int[] reverse = new int[arraySize];
                    // Ranges that yield no snake are kept here and reused as new ranges instead of
                    // allocating fresh ones.
                    ArrayList pool = new ArrayList<>();
                    while (!pending.isEmpty()) {
                        // Taking ranges from the end makes the traversal depth first.
                        DiffRange range = (DiffRange) pending.remove(pending.size() - 1);
                        DiffSnake snake;
                        search:
                        {
                            // If either side is empty there is nothing to match, and control falls
                            // through to snake = null below.
                            if (range.oldSize() >= 1 && range.newSize() >= 1) {
                                int oldLength = range.oldSize();
                                // The forward and reverse searches each cover up to half the edit
                                // distance, so d runs up to half the combined size rounded up;
                                // sizes 3 and 4 give 4.
                                int maxD = (range.newSize() + oldLength + 1) / 2;
                                int oldStart = range.oldStart;
                                int index = 1 + offset;
                                // Seeding slot k = 1 lets round d = 0, where k equals lowK, read
                                // forward[1 + offset] and start at oldStart with no special case;
                                // reverse starts at oldEnd in the same way.
                                forward[index] = oldStart;
                                reverse[index] = range.oldEnd;
                                for (int d = 0; d < maxD; d++) {
                                    int odd;
                                    // The forward pass can only meet the reverse pass when the
                                    // size difference is odd; the even case is checked in the
                                    // reverse pass below.
                                    if (Math.abs(range.oldSize() - range.newSize()) % 2 == 1) {
                                        odd = 1;
                                    } else {
                                        odd = 0;
                                    }
                                    int delta = range.oldSize() - range.newSize();
                                    int lowK = -d;
                                    int k = lowK;
                                    while (true) {
                                        if (k > d) {
                                            snake = null;
                                            break;
                                        }
                                        int prevX;
                                        int x;
                                        // Step right from diagonal k - 1 (x + 1) when k is the top
                                        // diagonal d, or when k - 1 has got at least as far as k +
                                        // 1; otherwise step down from k + 1, keeping x. At k = -d
                                        // only k + 1 exists, so that diagonal always steps down.
                                        if (k != lowK && (k == d || forward[k + 1 + offset] <= forward[k - 1 + offset])) {
                                            prevX = forward[k - 1 + offset];
                                            x = prevX + 1;
                                        } else {
                                            prevX = forward[k + 1 + offset];
                                            x = prevX;
                                        }
                                        int newStart = range.newStart;
                                        // y follows from x and the diagonal; for example oldStart
                                        // 0, newStart 0, x 2 and k 1 give y 1.
                                        int y = x - range.oldStart + newStart - k;
                                        int startY;
                                        // After a downward step, the snake really begins one row
                                        // higher, at the row it stepped from.
                                        if (d != 0 && x == prevX) {
                                            startY = y - 1;
                                        } else {
                                            startY = y;
                                        }
                                        // Extend along the diagonal while the items match.
                                        for (; x < range.oldEnd && y < range.newEnd && holder.areContentsTheSame(x, y); x++, y++) {
                                        }
                                        forward[k + offset] = x;
                                        if (odd != 0) {
                                            int mirrorK = delta - k;
                                            // The reverse pass has only finished round d - 1, so
                                            // only its diagonals -(d - 1) to d - 1 hold values.
                                            // Reaching at least as far as its x on the mirrored
                                            // diagonal delta - k means the two paths overlap, and
                                            // this is the middle snake.
                                            if (mirrorK >= lowK + 1 && mirrorK <= d - 1 && reverse[mirrorK + offset] <= x) {
                                                snake = new DiffSnake();
                                                snake.startX = prevX;
                                                snake.startY = startY;
                                                snake.endX = x;
                                                snake.endY = y;
                                                snake.reverse = false;
                                                break;
                                            }
                                        }
                                        k += 2;
                                    }
                                    if (snake != null) {
                                        break search;
                                    }
                                    // Mirror of the forward pass, working back from the end
                                    // corner; overlap can only happen here when the size
                                    // difference is even.
                                    int parity = (range.oldSize() - range.newSize()) % 2 == 0 ? 1 : 0;
                                    int delta2 = range.oldSize() - range.newSize();
                                    int k2 = lowK;
                                    while (true) {
                                        if (k2 > d) {
                                            snake = null;
                                            break;
                                        }
                                        int prevRev;
                                        int x2;
                                        if (k2 != lowK && (k2 == d || reverse[k2 + 1 + offset] >= reverse[k2 - 1 + offset])) {
                                            prevRev = reverse[k2 - 1 + offset];
                                            x2 = prevRev - 1;
                                        } else {
                                            prevRev = reverse[k2 + 1 + offset];
                                            x2 = prevRev;
                                        }
                                        // Reverse diagonals count from the end corner; for example
                                        // oldEnd 3, newEnd 4, x2 3 and k2 0 give y2 4.
                                        int y2 = range.newEnd - (range.oldEnd - x2 - k2);
                                        int endY = d != 0 && x2 == prevRev ? y2 + 1 : y2;
                                        // Walk back along the diagonal while the items just before
                                        // the point match.
                                        for (; x2 > range.oldStart && y2 > range.newStart && holder.areContentsTheSame(x2 - 1, y2 - 1); x2--, y2--) {
                                        }
                                        reverse[k2 + offset] = x2;
                                        if (parity != 0) {
                                            int mirrorK2 = delta2 - k2;
                                            // The forward pass has already finished round d, so
                                            // its diagonals -d to d are all valid here.
                                            if (mirrorK2 >= lowK && mirrorK2 <= d && forward[mirrorK2 + offset] >= x2) {
                                                snake = new DiffSnake();
                                                snake.startX = x2;
                                                snake.startY = y2;
                                                snake.endX = prevRev;
                                                snake.endY = endY;
                                                snake.reverse = true;
                                                break;
                                            }
                                        }
                                        k2 += 2;
                                    }
                                    if (snake != null) {
                                        break search;
                                    }
                                }
                            }
                            // Reached when a side is empty or no round found an overlap; the range
                            // is then recycled into pool.
                            snake = null;
                        }
                        if (snake != null) {
                            // Only a snake with a diagonal part records a match.
                            if (snake.diagonalSize() > 0) {
                                int endY = snake.endY;
                                int startY = snake.startY;
                                int dy = endY - startY;
                                int endX = snake.endX;
                                int startX = snake.startX;
                                int dx = endX - startX;
                                // When dx equals dy the whole snake is diagonal. Otherwise it
                                // holds one extra step that is not a match. A reverse snake has
                                // that step at its end, so the match starts at start. A forward
                                // snake has it first, so a downward step (dy > dx) moves the start
                                // one row down and a rightward step moves it one column right. For
                                // example, a forward snake from (2, 1) to (4, 4) has dx 2 and dy
                                // 3, so its match starts at (2, 2).
                                operations.add(dy != dx
                                        ? snake.reverse ? new DiffOperation(startX, startY, snake.diagonalSize()) : dy > dx ? new DiffOperation(startX, ++startY, snake.diagonalSize()) : new DiffOperation(++startX, startY, snake.diagonalSize())
                                        : new DiffOperation(startX, startY, dx));
                            }
                            // The part before the snake becomes a new range and the part after it
                            // reuses range. Both go on the stack with the later part on top, so
                            // the later part is split first.
                            DiffRange next;
                            if (pool.isEmpty()) {
                                next = new DiffRange();
                            } else {
                                next = (DiffRange) pool.remove(pool.size() - 1);
                            }
                            next.oldStart = range.oldStart;
                            next.newStart = range.newStart;
                            next.oldEnd = snake.startX;
                            next.newEnd = snake.startY;
                            pending.add(next);
                            range.oldEnd = range.oldEnd;
                            range.newEnd = range.newEnd;
                            range.oldStart = snake.endX;
                            range.newStart = snake.endY;
                            pending.add(range);
                        } else {
                            pool.add(range);
                        }
                    }
                    // Matches arrive in stack order rather than list order, so they are sorted
                    // before being wrapped in the result.
                    Collections.sort(operations, DiffOrdering.COMPARATOR);
                    MyersDiff diff = new MyersDiff(holder, operations, forward, reverse);
                    ((TaskRunner) extra).hook.execute(new DelayedTask3(2, this, diff, false));
                    return;
                }
            // Fetches the URL on the calling thread, scales the image to number by number and
            // circle-crops it, then posts the result to target so the ImageView is set on the
            // Handler's thread. Any exception while fetching, decoding or scaling is only logged,
            // and nothing is posted.
            case 1:
                try (InputStream stream = new URL((String) payload).openStream()) {
                    Bitmap bitmap = FormLayout.circleCrop(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(stream), number, number, true));
                    ((Handler) target).post(new DelayedTask3(12, (ImageView) extra, bitmap));
                } catch (Exception exception) {
                    Log.e("Error", String.valueOf(exception.getMessage()));
                    exception.printStackTrace();
                }
                return;
            case 2:
                try (InputStream stream = new URL((String) payload).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // The height keeps the aspect ratio: width 300 for a 1200 by 800 image gives
                    // 300 * (800 / 1200) = 200.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, number, (int) ((float) number * ((float) bitmap.getHeight() / bitmap.getWidth())), true);
                    ((Handler) target).post(new DispatchTask(14, (View) extra, scaled));
                } catch (Exception exception) {
                    Log.e("Error", String.valueOf(exception.getMessage()));
                    exception.printStackTrace();
                }
                return;
            case 3:
                {
                    ThumbnailLoaderTask loader = (ThumbnailLoaderTask) extra;
                    SinglePhotoActivity activity = loader.activity;
                    // The result is applied only if number still matches currentIndex and the
                    // activity is neither closing nor editing; thumbnailLoading is cleared on
                    // every path.
                    if (number == activity.currentIndex && !activity.isClosing && !activity.isEditing) {
                        // With unsaved faces the bitmap is dropped and sharpyState is set to 2.
                        if (activity.hasUnsavedFaces) {
                            activity.sharpyState = 2;
                            SinglePhotoActivity.thumbnailLoading = false;
                        } else {
                            Bitmap bitmap = (Bitmap) payload;
                            if (bitmap != null) {
                                activity.replaceBitmap(bitmap);
                            }
                            // A file whose name contains _thumb2.jpg sets sharpyState to 1; any
                            // other name sets it to 2.
                            if (((File) target).getName().contains("_thumb2.jpg")) {
                                activity.sharpyState = 1;
                            } else {
                                activity.sharpyState = 2;
                            }
                            SinglePhotoActivity.thumbnailLoading = false;
                        }
                    } else {
                        SinglePhotoActivity.thumbnailLoading = false;
                    }
                    return;
                }
            case 4:
                {
                    // Passes number, the exception and the bytes on to the holder's callback
                    // unchanged.
                    ResponseHolder responseHolder = (ResponseHolder) payload;
                    Exception exception = (Exception) target;
                    byte[] bytes = (byte[]) extra;
                    ((ResponseCallback) responseHolder.callback).onResponse(number, exception, bytes);
                    return;
                }
            default:
                {
                    ServiceHolder holder = (ServiceHolder) payload;
                    ServiceLogger logger = (ServiceLogger) target;
                    Intent intent = (Intent) extra;
                    Service service = (Service) holder.service;
                    WakefulServiceHelper helper = (WakefulServiceHelper) service;
                    // Logging and completing the wakeful intent happen only when finishStartId
                    // returns true for this start id.
                    if (helper.finishStartId(number)) {
                        logger.statusLog.logValue("Local AppMeasurementService processed last upload request. StartId", number);
                        ServiceLogger serviceLogger = AppMeasurementProvider.obtain(service, null, null).logger;
                        AppMeasurementProvider.checkReady(serviceLogger);
                        serviceLogger.statusLog.logMessage("Completed wakeful intent.");
                        helper.completeIntent(intent);
                    }
                    return;
                }
        }
    }

    /**
     * General form; the first parameter is number and the second is kind.
     */
    public BackgroundTask3(int number, int kind, Object payload, Object target, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.number = number;
        this.target = target;
        this.extra = extra;
    }
    /**
     * Builds a kind 4 task that delivers a response to the holder's callback.
     */
    public BackgroundTask3(ResponseHolder holder, int number, Exception failure, byte[] bytes, Map map) {
        kind = 4;
        payload = holder;
        this.number = number;
        target = failure;
        extra = bytes;
    }

    /**
     * Builds a diff task: operations becomes payload, which run reads as the old list, and pool
     * becomes target, which run reads as the new list.
     */
    public BackgroundTask3(TaskRunner taskRunner, List operations, List pool, int number) {
        kind = 0;
        extra = taskRunner;
        payload = operations;
        target = pool;
        this.number = number;
    }

    /**
     * Builds a thumbnail task for photo index number.
     */
    public BackgroundTask3(ThumbnailLoaderTask loader, int number, Bitmap bitmap, File file) {
        kind = 3;
        this.number = number;
        payload = bitmap;
        target = file;
        extra = loader;
    }
}
