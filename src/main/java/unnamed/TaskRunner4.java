package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.media3.exoplayer.ExoPlaybackException;

import com.dd.plist.NSDictionary;
import com.google.android.material.button.MaterialButton;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.NexusWrapper;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

// Multi-mode runnable; payload target depends on mode:
// 0:PlayerMessage  1:ValueDispatch  2:FontMetadataLoader  3:y(androidx.fragment)  4:GenAiConsentFragment
// 5:ColorizeMainActivity  6:ClickAction  7:HelpSupportFragment  8:RequestDispatcher  9:InheritorsDialog
// 10:Intercom  11:MagicMotionVideoFragment  12:MaterialButton  13:e(timepicker)
// 14:TargetRef(QuadSyncService) 15:OnBoardFragment 16:NexusWrapper 17:LoadingDialogFragment
// 18:BurstView 19:BillingProxy 20:BillingErrorListener 21:DeferredAction
// 22:MessagePopupFragment 23:EmailPromptDialog 24:EditText 25:TargetRef(PlaceSearchFragment)
// 26:RefreshScheduler 27:OverlayView 28:StateUpdater other:ResumeTracker
public final class TaskRunner4 implements Runnable {
    public final int mode;
    public final Object sink;

    public TaskRunner4(PlayerInternal ignored, PlayerMessage sink) {
        this.mode = 0;
        this.sink = sink;
    }

    public TaskRunner4(int mode, Object sink) {
        this.mode = mode;
        this.sink = sink;
    }

    // Builds the emoji metadata from the fetched font and reports the result to the loader's callback.
    private final void loadFontMetadata() {
        FontMetadataLoader loader = (FontMetadataLoader) this.sink;
        synchronized (loader.lock) {
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontFetchResult font = loader.retrieveFontInfo();
            int resultCode = font.resultCode;
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataStore repo;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontFetchResult[] fonts = new FontFetchResult[]{font};
                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"));
                Typeface typeface;
                try {
                    typeface = TypefaceFactory.IMPL.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                MappedByteBuffer buffer = FontFiles.mmap(loader.context, font.uri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    repo = new MetadataStore(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(repo);
                }
            }
            loader.cleanUp();
        } catch (Throwable error) {
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
            loader.cleanUp();
        }
    }

    @Override
    public final void run() {
        final int i = 0;
        switch (this.mode) {
            case 0:
                PlayerMessage playerMessage = (PlayerMessage) this.sink;
                try {
                    if (false) {
                        throw (ExoPlaybackException) null;
                    }
                    synchronized (playerMessage) {
                    }
                    try {
                        playerMessage.target.handleMessage(playerMessage.type, playerMessage.payload);
                    } finally {
                        playerMessage.markAsProcessed(true);
                    }
                } catch (ExoPlaybackException e) {
                    Logger4.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    ErrorReporter.report(e);
                }
                return;
            case 1:
                ValueDispatch dispatch = (ValueDispatch) this.sink;
                dispatch.observer.onChanged(ValueMapper.map(dispatch.value));
                return;
            case 2:
                loadFontMetadata();
                return;
            case 3:
                Iterator pending = ((androidx.fragment.app.y) this.sink).o.iterator();
                if (pending.hasNext()) {
                    throw JsonBuilder.unexpectedElement(pending);
                }
                return;
            case 4:
                GenAiConsentFragment genAiConsentFragment = (GenAiConsentFragment) this.sink;
                final int height = ((LinearLayout) genAiConsentFragment.binding.buttonsContainer).getHeight();
                View contentView = (LinearLayout) genAiConsentFragment.binding.contentLayout;
                LinearLayout another = (LinearLayout) genAiConsentFragment.binding.contentLayout;
                int paddingLeft = another.getPaddingLeft();
                LinearLayout another2 = (LinearLayout) genAiConsentFragment.binding.contentLayout;
                int paddingTop = another2.getPaddingTop();
                LinearLayout another3 = (LinearLayout) genAiConsentFragment.binding.contentLayout;
                contentView.setPadding(paddingLeft, paddingTop, another3.getPaddingRight(), height);
                genAiConsentFragment.updateButtonsEnabled(!((ScrollView) genAiConsentFragment.binding.scrollView).canScrollVertically(1));
                return;
            case 5:
                final ColorizeMainActivity activity = (ColorizeMainActivity) this.sink;
                File[] fList = Prefs.instance.listAlbums(false);
                final ArrayList quads = new ArrayList<>();
                try {
                    NSDictionary fileRecord = new NSDictionary();
                    for (int i3 = 0; i3 < fList.length; i3++) {
                        File[] fFiles = fList[i3].listFiles();
                        if (fFiles != null) {
                            for (File f : fFiles) {
                                if (f.getName().endsWith("_quads.txt") && !f.getName().contains("potential")) {
                                    fileRecord.put(f.getName(), f.getAbsolutePath());
                                }
                            }
                        }
                    }
                    String[] keys = fileRecord.allKeys();
                    Arrays.sort(keys);
                    for (int i4 = keys.length - 1; i4 >= 0; i4--) {
                        QuadRecord.readQuads(new File(fileRecord.get(keys[i4]).toString()), quads);
                        if (quads.size() > 100) {
                            break;
                        }
                    }
                } catch (Exception e2) {
                }
                activity.runOnUiThread(new QuadsReadyTask(activity, quads));
                return;
            case 6:
                ((AlbumAdapter) ((ClickAction) this.sink).target).clickLocked = false;
                return;
            case 7:
                HelpSupportFragment helpSupportFragment = (HelpSupportFragment) this.sink;
                EventLogger.logEvent("SIDE_MENU_DELETE_ACCOUNT");
                if (helpSupportFragment.getActivity() != null) {
                    PromptUtils.sendSupportEmail(helpSupportFragment.getActivity(), true);
                }
                PopupFragment.dismissPopupByTag(helpSupportFragment.getChildFragmentManager(), "DELETE_REQUEST");
                return;
            case 8:
                RequestDispatcher dispatcher = (RequestDispatcher) this.sink;
                synchronized (dispatcher.lock) {
                    dispatcher.pendingTask = null;
                    QueuedRequest queued = dispatcher.queuedRequest;
                    if (queued != null) {
                        dispatcher.queuedRequest = null;
                        dispatcher.submit(queued);
                    }
                }
                return;
            case 9:
                InheritorsDialog inheritorsDialog = (InheritorsDialog) this.sink;
                BillingProxy billingProxy = inheritorsDialog.mBillingProxy;
                if (billingProxy == null) {
                    Objects2.throwUninitialized("mBillingProxy");
                    throw null;
                }
                PendingProduct priceData = billingProxy.findProduct("android_lite_inheritors");
                inheritorsDialog.priceProvider = priceData;
                if (inheritorsDialog.isAdded()) {
                    if (priceData == null) {
                        final Activity activity2 = inheritorsDialog.requireActivity();
                        PopupCallbacks callbacks = new PopupCallbacks();
                        if (activity2 != null) {
                            activity2.runOnUiThread(new PopupTask(activity2,
                                    "Something went wrong, please try again later.", callbacks, null, 9));
                            return;
                        }
                        return;
                    }
                    InheritorsBinding inheritorsBinding = inheritorsDialog.binding;
                    if (inheritorsBinding == null) {
                        Objects2.throwUninitialized("binding");
                        throw null;
                    }
                    ((ActionButton) inheritorsBinding.purchaseButton).post(new TaskRunnable3(i, inheritorsDialog, priceData));
                    return;
                }
                return;
            case 10:
                Intercom.a((Intercom) this.sink);
                return;
            case 11:
                VideoViewBinding videoViewBinding = ((MagicMotionVideoFragment) this.sink).binding;
                LocalizedTextView fullTextView = (LocalizedTextView) videoViewBinding.fullTextView;
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fullTextView.getWidth(), 1073741824);
                Iterator<String> it = ((List<String>) MagicMotionVideoFragment.loadingMessages).iterator();
                int maxH = 0;
                while (it.hasNext()) {
                    fullTextView.setFormattedText(it.next());
                    fullTextView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, 0));
                    maxH = Math.max(maxH, fullTextView.getMeasuredHeight());
                }
                fullTextView.setMinHeight(maxH);
                return;
            case 12:
                MaterialButton.a((MaterialButton) this.sink);
                return;
            case 13:
                TimePickerPresenter presenter = ((com.google.android.material.timepicker.e) this.sink).x0;
                if (presenter instanceof com.google.android.material.timepicker.h) {
                    ((com.google.android.material.timepicker.h) presenter).d();
                    return;
                }
                return;
            case 14:
                TargetRef targetRef = (TargetRef) this.sink;
                try {
                    QuadSyncService.updateSyncStatus((QuadSyncService) targetRef.target);
                    return;
                } catch (Exception e3) {
                    return;
                }
            case 15:
                OnBoardFragment onBoardFragment = (OnBoardFragment) this.sink;
                int next = onBoardFragment.viewPager.getCurrentItem() + 1;
                if (BaseApplication.instance.getResources().getBoolean(R.bool.isColorize) && next == 1) {
                    next = onBoardFragment.benefitsPageIndex;
                }
                if (next == onBoardFragment.stage2PageIndex && OnboardingDemoFragment.demoShown) {
                    next++;
                }
                if (OnBoardFragment.shouldSkipBenefits() && next == onBoardFragment.benefitsPageIndex) {
                    next++;
                }
                if (next == onBoardFragment.pageCount) {
                    Log.w("ONBOARDING", "NewOnBoardFragment.next -> close");
                    onBoardFragment.viewModel.close();
                    return;
                }
                onBoardFragment.viewPager.moveToPage(next);
                OnBoardFragment.trackPage(next);
                return;
            case 16:
                NexusWrapper.b((NexusWrapper) this.sink);
                return;
            case 17:
                ((LoadingDialogFragment) this.sink).dismissLoading();
                return;
            case 18:
                BurstView burstView = (BurstView) this.sink;
                float density = burstView.getResources().getDisplayMetrics().density;
                List list = ListUtils.toList(SharpyUtils.colorByLevel.values());
                ArrayList particles = new ArrayList(burstView.particleCount);
                for (int i5 = 0; i5 < burstView.particleCount; i5++) {
                    double angle = ((6.283185307179586d * i5) / ((double) burstView.particleCount)) + ((Math.random() - 0.5d) * 0.25d);
                    float dx = burstView.radius * ((float) Math.cos(angle));
                    float dy = burstView.radius * ((float) Math.sin(angle));
                    float velocityX = (float) Math.cos(angle);
                    float velocityY = (float) Math.sin(angle);
                    float size = (((float) (Math.random() * 10.0d)) + 5.0f) * density;
                    float decaySpeed = (((float) (Math.random() * 2.0d)) + 2.0f) * density;
                    Object object = list.get(i5 % list.size());
                    particles.add(new Particle(dx, dy, velocityX, velocityY, size, decaySpeed, ((Number) object).intValue()));
                }
                burstView.particles = particles;
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(1500L);
                animator.setInterpolator(new DecelerateInterpolator(1.5f));
                animator.addUpdateListener(new FadeUpdateListener(5, burstView));
                animator.addListener(new AnimatorEndListener(11, burstView));
                animator.start();
                return;
            case 19:
                ((BillingProxy) this.sink).startConnection();
                return;
            case 20:
                ((BillingErrorListener) this.sink).notifyError();
                return;
            case 21:
                DeferredAction.execute((DeferredAction) this.sink);
                return;
            case 22:
                PopupFragment.MessagePopupFragment messagePopupFragment = (PopupFragment.MessagePopupFragment) this.sink;
                if (messagePopupFragment.isAdded() && !messagePopupFragment.requireActivity().isFinishing()) {
                    messagePopupFragment.showMessage();
                    return;
                }
                return;
            case 23:
                ((EmailPromptDialog) this.sink).onConfirm.invoke();
                ((EmailPromptDialog) this.sink).close();
                return;
            case 24:
                ((EditText) this.sink).selectAll();
                return;
            case 25:
                LoadingDialogFragment.showLoading(((PlaceSearchFragment) ((TargetRef) this.sink).target).getParentFragmentManager());
                return;
            case 26:
                ((RefreshScheduler) this.sink).refresh();
                return;
            case 27:
                ((OverlayView) this.sink).invalidate();
                return;
            case 28:
                ((StateUpdater) this.sink).update();
                return;
            default:
                ResumeTracker resumeTracker = (ResumeTracker) this.sink;
                LifecycleStateRegistry lifecycleRegistry = resumeTracker.registry;
                if (resumeTracker.resumedCount == 0) {
                    resumeTracker.firstResume = true;
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                if (resumeTracker.startedCount == 0 && resumeTracker.firstResume) {
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP);
                    resumeTracker.firstStart = true;
                    return;
                }
                return;
        }
    }
}
