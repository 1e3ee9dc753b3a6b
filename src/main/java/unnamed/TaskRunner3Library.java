/*
 * A Runnable that runs one of many small deferred actions on a single payload, chosen by a fixed
 * taskId and cast to the type that case expects. The actions include refreshing, dismissing or
 * executing the payload, persisting a string queue to SharedPreferences, starting a looping
 * seek-bar animation, settling a side sheet, and releasing surfaces and cached values. Others
 * batch soft-keyboard actions, load place names from an asset, flush marked pending values to a
 * change listener, scan visible view text, and complete service or upload callbacks. Both fields
 * are final, so an instance repeats the same action on every run, and ids without a case, such as
 * 6, 7 and 18, land in the default branch.
 */
package unnamed;

// Kinds of the app's TaskRunner3 that nothing constructs (library code R8 had merged into it: material
// side sheet, text input, compose text input and snapshot state, intercom, firebase messaging, media
// surfaces; and the app kinds 4, 8, 12, 15, 21 that no caller creates). TaskRunner3 keeps kinds 6, 7 and 18;
// these use classes that exist nowhere in the tree, so this file is left out of the build.

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.dordanor.SingleShot.BackPhotoReceiver;
import com.dordanor.SingleShot.SharpyRunnable;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.colorize.R;
import io.intercom.android.sdk.blocks.views.VideoPreviewView;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import org.json.JSONArray;
import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;

final class TaskRunner3Library implements Runnable {
    /**
     * Chooses the switch case; it is fixed at construction.
     */
    public final int taskId;
    /**
     * Its runtime type must match what the chosen case casts to, or run throws ClassCastException.
     */
    public final Object payload;

    TaskRunner3Library(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int i = taskId;

        Object obj = payload;
        switch (i) {
            case 0: {
                Refreshable dismissable1 = (Refreshable) obj;
                dismissable1.refresh();
                break;
            }
            case 1: {
                Dismissable dismissable3 = (Dismissable) obj;
                Dismissable.dismiss(dismissable3);
                break;
            }
            case 2: {
                Executable dismissable2 = (Executable) obj;
                dismissable2.execute();
                break;
            }
                
            case 3: {
                ActionDispatcher queue = (ActionDispatcher) obj;
                // Holding the deque's lock keeps it unchanged while it is iterated and written.
                // Every item is followed by the separator, the last one included: items "a" and
                // "b" with separator "," store "a,". An empty deque stores an empty string, and
                // commit writes synchronously on this thread.
                synchronized ((ArrayDeque) queue.pending) {
                    SharedPreferences.Editor editor = ((SharedPreferences) queue.source).edit();
                    String key = (String) queue.extra;
                    StringBuilder builder = new StringBuilder();
                    for (String item : (ArrayDeque<String>) queue.pending) {
                        builder.append(item);
                        builder.append((String) queue.separator);
                    }
                    editor.putString(key, builder.toString()).commit();
                }
                break;
            }
                
            case 4: {
                ImageCompareView compareView = (ImageCompareView) obj;
                // Visibility 0 is View.VISIBLE.
                compareView.image2.setVisibility(0);
                compareView.seekBar.setVisibility(0);
                // The seek bar's progress is animated from 0 to the seekBarMax integer resource
                // over 3000 ms.
                PropertyValuesHolder ofInt = PropertyValuesHolder.ofInt("progress", 0, compareView.getContext().getResources().getInteger(R.integer.seekBarMax));
                ObjectAnimator duration = ObjectAnimator.ofPropertyValuesHolder((Object) compareView.seekBar, ofInt).setDuration(3000L);
                // Repeat mode 2 is reverse and repeat count -1 is infinite, so the bar sweeps back
                // and forth until the animator is cancelled.
                duration.setRepeatMode(2);
                duration.setRepeatCount(-1);
                duration.start();
                break;
            }
            case 5: {
                SheetAnimator settleRunnable = (SheetAnimator) obj;
                // The flag is cleared before anything else; the else branch below may schedule
                // again.
                settleRunnable.scheduled = false;
                SideSheetBehavior behavior = (SideSheetBehavior) settleRunnable.sheet;
                DragHelper dragHelper = behavior.i;
                // With no drag helper, or one that is not running, the offset is applied only when
                // behavior.h equals 2. While the helper still runs, the same lastOffset is passed
                // to scheduleSettle again.
                if (dragHelper == null || !dragHelper.isRunning()) {
                    if (behavior.h == 2) {
                        behavior.x(settleRunnable.lastOffset);
                    }
                } else {
                    settleRunnable.scheduleSettle(settleRunnable.lastOffset);
                }
                break;
            }
            case 8: {
                SinglePhotoActivity photoActivity = ((ActivityHolder) obj).activity;
                // isInteractive is set for every app. The remaining steps run only for the
                // colorize app, and skipNextSave is set after saveEdits(true), so it cannot affect
                // that call.
                photoActivity.isInteractive = true;
                if (photoActivity.isColorizeApp) {
                    photoActivity.hasUnsavedFaces = true;
                    photoActivity.saveEdits(true);
                    photoActivity.skipNextSave = true;
                    photoActivity.colorizeController.process(photoActivity.currentQuad, null, null, false);
                    break;
                } else {
                    break;
                }
            }
            case 9: {
                SurfaceState surfaceState = (SurfaceState) obj;
                Surface surface = surfaceState.surface;
                // Listeners are notified only when a surface existed, and before it is released.
                // The texture is released before the surface, and both fields are then nulled, so
                // a second run does nothing.
                if (surface != null) {
                    for (SurfaceListener listener : (CopyOnWriteArrayList<SurfaceListener>) surfaceState.listeners) {
                        listener.activity.broadcastCurrentIndex(null);
                    }
                }
                SurfaceTexture texture = surfaceState.texture;
                if (texture != null) {
                    texture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                surfaceState.texture = null;
                surfaceState.surface = null;
                break;
            }
            case 10: {
                Holder2 holder = (Holder2) obj;
                AbstractMap values = (ValueMap) holder.target;
                // A null map releases nothing; otherwise each value is released, but the map
                // itself is left unchanged.
                if (values != null) {
                    for (ItemValue item : (Collection<ItemValue>) values.values()) {
                        item.release();
                    }
                    break;
                } else {
                    break;
                }
            }
            case 11: {
                UploadCallback uploadCallback = (UploadCallback) obj;
                uploadCallback.complete();
                break;
            }
            case 12: {
                WebPanel webPanel = (WebPanel) obj;
                // Only a panel that is not yet loaded is changed: the web view becomes visible (0)
                // and the loading view gone (8). A null binding makes the Kotlin helper throw for
                // mBinding, so the throw null after it is never reached.
                if (!webPanel.loaded) {
                    SyncStore binding = webPanel.binding;
                    if (binding != null) {
                        ((WebView) ((LayoutViews) binding.views).webView).setVisibility(0);
                        // The binding is read again rather than reused, and the null check repeats
                        // for this second read.
                        SyncStore currentBinding = webPanel.binding;
                        if (currentBinding != null) {
                            ((LinearLayout) ((LayoutViews) currentBinding.views).loadingView).setVisibility(8);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                } else {
                    break;
                }
            }
            case 13: {
                TextInputLayout inputLayout = (TextInputLayout) obj;
                inputLayout.e.requestLayout();
                break;
            }
            case 14: {
                InputConnectionHolder holder = (InputConnectionHolder) obj;
                Holder2 handler = holder.handler;
                // The pending runnable is cleared at the start of the run.
                holder.pendingRunnable = null;
                ObjectList events = holder.pendingActions;
                View view = holder.view;
                // If this view is not focused and the focused view elsewhere is a text editor, the
                // queued actions are dropped without being applied.
                if (!view.isFocused()) {
                    View focused = view.getRootView().findFocus();
                    if (focused != null && focused.onCheckIsTextEditor()) {
                        events.clear();
                        return;
                    }
                }
                Object[] elements = events.elements;
                int size = events.size;
                Boolean bobj = null;
                Boolean isInput = null;
                // The queue is folded into two results. isInput keeps the last start or stop, and
                // bobj keeps the final show state. Show and hide change bobj only while the last
                // input action is not StopInput. For example, [StartInput, HideKeyboard] gives
                // isInput TRUE and bobj FALSE.
                for (int index = 0; index < size; index++) {
                    SoftInputAction action = (SoftInputAction) elements[index];
                    switch (action) {
                        case StartInput:
                            bobj = Boolean.TRUE;
                            isInput = bobj;
                            break;
                        case StopInput:
                            bobj = Boolean.FALSE;
                            isInput = bobj;
                            break;
                        case ShowKeyboard:
                        case HideKeyboard:
                            if (!Intrinsics.areEqual(isInput, Boolean.FALSE)) {
                                bobj = (action == SoftInputAction.ShowKeyboard);
                            }
                            break;
                        default:
                            ThrowHelpers.unreachable();
                            return;
                    }
                }
                // The queue is emptied before any handler is called.
                events.clear();
                // When input starts, it is restarted before the show or hide call; when it stops,
                // it is restarted after it. So [StopInput, ShowKeyboard] calls onHide first and
                // then restarts input.
                if (Intrinsics.areEqual(isInput, Boolean.TRUE)) {
                    ((InputMethodManager) ((LazyValue) handler.inputMethodManager).getValue()).restartInput((View) handler.view);
                }
                if (bobj != null) {
                    if (bobj) {
                        ((LegacyViewHolder) ((ControllerRef) handler.target).target).onShow();
                    } else {
                        ((LegacyViewHolder) ((ControllerRef) handler.target).target).onHide();
                    }
                }
                if (Intrinsics.areEqual(isInput, Boolean.FALSE)) {
                    ((InputMethodManager) ((LazyValue) handler.inputMethodManager).getValue()).restartInput((View) handler.view);
                }
                break;
            }
            case 15: {
                PlaceFinder placeFinder = (PlaceFinder) obj;
                // The asset is read through the application instance, and each array element is
                // processed as a string.
                String source = AssetUtils.readAsset(BaseApplication.instance, "places.json");
                try {
                    JSONArray jSONArray = new JSONArray(source);
                    for (int i7 = 0; i7 < jSONArray.length(); i7++) {
                        String input = jSONArray.getString(i7);
                        Matcher matcher = PlaceFinder.pattern.matcher(input);
                        StringBuffer sb = new StringBuffer(input.length());
                        // replace each matched hex code with the character it encodes
                        while (matcher.find()) {
                            String group = matcher.group(1);
                            matcher.appendReplacement(sb, Character.toString((char) Integer.parseInt(group, 16)));
                        }
                        // appendTail copies the text after the last match, so an input with no
                        // matches passes through unchanged.
                        matcher.appendTail(sb);
                        // Decoded text is trimmed and all double quotes are removed, so a padded,
                        // quoted place name becomes the bare name. Blank results are skipped.
                        String sb2 = sb.toString().trim().replace("\"", "");
                        if (!sb2.isEmpty()) {
                            placeFinder.places.add(sb2);
                        }
                    }
                } catch (JSONException e) {
                    // A JSON failure logs and stops the loop; places added before it stay in the
                    // list.
                    Log.w("dana", "findPlace: load json from asset failed");
                }
                break;
            }
            case 16: {
                PendingUpdate pendingUpdate = (PendingUpdate) obj;
                boolean marked;
                Object ref;
                // The mark and the value are read, and the mark cleared, under one lock on the
                // reference. So each marked value is handed on once, and an unmarked run does
                // nothing.
                synchronized ((AtomicMarkableReference) pendingUpdate.pending) {
                    AtomicMarkableReference pending = (AtomicMarkableReference) pendingUpdate.pending;
                    marked = pending.isMarked();
                    ref = pending.getReference();
                    pending.set(ref, false);
                }
                if (marked) {
                    ((ChangeListener) pendingUpdate.target).onChanged((String) pendingUpdate.key, (String) ref);
                    break;
                } else {
                    break;
                }                
            }
            case 17: {
                MapUpdate update = (MapUpdate) obj;
                boolean changed;
                Map snapshot = null;
                ((AtomicReference) update.pendingRef).set(null);
                synchronized (update) {
                    AtomicMarkableReference state = (AtomicMarkableReference) update.state;
                    changed = state.isMarked();
                    if (changed) {
                        MapState mapState = (MapState) state.getReference();
                        synchronized (mapState) {
                            // The copy is taken under the map's own lock and wrapped unmodifiable,
                            // so the listener sees a snapshot that later map changes cannot alter.
                            snapshot = Collections.unmodifiableMap(new HashMap(mapState.map));
                        }
                        // The mark is cleared while the same MapState reference is kept.
                        state.set((MapState) state.getReference(), false);
                    }
                }
                if (changed) {
                    PendingUpdate owner = (PendingUpdate) update.owner;
                    ((ChangeListener) owner.target).onMapChanged((String) owner.key, snapshot, update.origin);
                    break;
                } else {
                    break;
                }
            }
            case 19: {
                VideoPreviewView.a((VideoPreviewView) obj);
                break;
            }
                
            case 20: {
                ViewScanner viewScanner = (ViewScanner) obj;
                // The scan is skipped entirely while ViewScanner is in the ignored set.
                if (!CrashReporter.ignoredClasses.contains(ViewScanner.class)) {
                    try {
                        View rootView = ViewUtils.rootViewOf((Activity) viewScanner.activityRef.get());
                        Activity activity = (Activity) viewScanner.activityRef.get();
                        // The activity reference is read twice, and a null from either read means
                        // no scan.
                        if (!(rootView == null || activity == null)) {
                            ArrayList arrayList = ViewTraversal.collectViews(rootView);
                            for (Object item : arrayList) {
                                View child = (View) item;
                                if (!ViewVisibility.isHidden(child)) {
                                    String text = ViewTraversal.getText(child);
                                    // Only visible views with 1 to 300 characters of text are
                                    // recorded: a 300-character label is kept, while a
                                    // 301-character one or an empty one is skipped.
                                    if (text.length() > 0 && text.length() <= 300) {
                                        String localClassName = activity.getLocalClassName();
                                        ScreenRegistry.record(child, rootView, localClassName);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } catch (Throwable th) {
                        // Exceptions are caught by the first catch and ignored, so only
                        // non-Exception throwables are reported.
                        CrashReporter.report(th, ViewScanner.class);
                    }
                }
                break;
            }
            case 21: {
                OtherWebPanel otherWebPanel = (OtherWebPanel) obj;
                // This case follows the same load-once pattern as case 12, applied to the other
                // panel type.
                if (!otherWebPanel.loaded) {
                    ViewBindings binding = otherWebPanel.binding;
                    if (binding != null) {
                        ((WebView) ((LayoutViews) binding.views).webView).setVisibility(0);
                        ViewBindings currentBinding = otherWebPanel.binding;
                        if (currentBinding != null) {
                            ((LinearLayout) ((LayoutViews) currentBinding.views).loadingView).setVisibility(8);
                            break;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                        throw null;
                    }
                } else {
                    break;
                }
            }
            case 22: {
                ServiceTimeout firebaseInstanceIdInternalReceiver = (ServiceTimeout) obj;
                // The log names the intent's action, and then the completer receives a null
                // result.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + firebaseInstanceIdInternalReceiver.intent.getAction() + " finishing.");
                firebaseInstanceIdInternalReceiver.completer.trySetResult(null);
                break;
            }
            default:
                LayoutViews views = (LayoutViews) obj;
                ((TaskExecutor) views.webView).execute(new SwitchDelegate(26, views));
                break;
        }
    }
}
