/*
 * Handles a click by the action kind fixed at construction: target and argument are cast to the
 * types that kind expects. Kind 10 hides the QR menu view and points the dialog's image analysis
 * at a new analyzer, starting it on first use. Kind 3 runs a holder's listener and then calls the
 * dialog host, kind 4 drops a colorize photo, kind 7 selects a colour swatch, kind 8 reports a
 * closed product window, and kind 5 downloads the before and after images behind a loading dialog.
 */
package unnamed;

// Click actions that the app's ActionClickListener2 held but nothing constructs any more (kinds
// 3 dialog host, 4 colorize banner, 5 before/after, 7 swatch, 8 magic motion products): their
// classes exist nowhere in the tree; and kind 10, the QR reader's OK button in its first form, which
// inlines CameraX internals (ImageAnalysisUseCase, AnalyzerHolder, ExecutorFactory) that exist nowhere
// in the tree: ActionClickListener2 holds kind 10, written for the built QrReaderDialog and the
// camera stand-in. So this file is left out of the build.

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.Label;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;

import org.json.JSONException;

public final class ActionClickListener2Library implements View.OnClickListener {
    public final Object argument;
    public final Object target;
    /**
     * Chooses the switch branch in onClick; what target and argument hold depends on it.
     */
    public final int action;

    @Override
    public final void onClick(View v) {
        // An action value with no case falls out of the switch and does nothing.
        switch (this.action) {
            case 10:
                QrReaderDialog qrDialog = (QrReaderDialog) this.target;
                FlowStep menuItem = (FlowStep) this.argument;
                int i3 = QrReaderDialog.MEMO_VIEW_ID;
                EventLogger.logEvent("QR_OK_TAPPED");
                ((ConstraintLayout) menuItem.view).setVisibility(8);
                ImageAnalysisUseCase imageAnalysisUseCase = qrDialog.analysisUseCase;
                Executor executor2 = ExecutorFactory.create(BaseApplication.instance);
                // The use case's lock is taken before the holder's, so the analyzer, its executor
                // and the owner all change within one locked section.
                synchronized (imageAnalysisUseCase.lock) {
                    AnalyzerHolder analyzerHolder = imageAnalysisUseCase.analyzer;
                    AnalyzerTask analyzerTask = new AnalyzerTask(29, qrDialog);
                    synchronized (analyzerHolder.lock) {
                        analyzerHolder.analyzer = analyzerTask;
                        analyzerHolder.executor = executor2;
                    }
                    // Activate the use case only on the first subscription
                    if (imageAnalysisUseCase.owner == null) {
                        imageAnalysisUseCase.state = UseCaseState.ACTIVE;
                        imageAnalysisUseCase.start();
                    }
                    // Owner is set after the check, so a second tap only swaps in a new analyzer
                    // and executor without calling start again.
                    imageAnalysisUseCase.owner = qrDialog;
                }
                return;
            case 3:
                ClickHolder holder4 = (ClickHolder) this.target;
                androidx.fragment.app.i dialogFragment = (DialogFragmentHost) this.argument;
                // The holder's own listener runs before the host's E(false, false) call.
                holder4.listener.onClick(v);
                Dialog dialog = dialogFragment.k0;
                if (dialog instanceof ConfigDialog) {
                    // The value is read but not used
                    boolean enabled = ((ConfigDialog) dialog).getConfig().enabled;
                }
                dialogFragment.E(false, false);
                return;
            case 4:
                ColorizeBanner banner = (ColorizeBanner) this.target;
                PhotoItem photo = (PhotoItem) this.argument;
                EventLogger.logEvent("COLORIZE_DISMISS");
                List dismissedPhotos = Collections.singletonList(photo);
                // The directory is read but not used
                File cacheDir = ColorizeCache.directory;
                // The single dismissed photo is passed as a one-element list.
                PhotoDeleter.deleteAll(dismissedPhotos);
                ColorizeCache.setPending(null);
                ColorizeListener colorizeListener = banner.listener;
                if (colorizeListener != null) {
                    // Only done when the banner has a listener; a null listener skips it.
                    colorizeListener.setActive(false);
                }
                return;
            case 7:
                SwatchAdapter swatchAdapter = (SwatchAdapter) this.target;
                View swatch = (View) this.argument;
                SwatchState state3 = swatchAdapter.state;
                View previouslySelectedView = state3.selectedView;
                // Clearing the previous swatch first keeps at most one swatch selected; with none
                // yet, only the tapped one is marked.
                if (previouslySelectedView != null) {
                    previouslySelectedView.setSelected(false);
                }
                state3.selectedView = swatch;
                swatch.setSelected(true);
                SwatchCallback callback = state3.callback;
                if (callback != null) {
                    // The tapped view's tag is expected to be a ColorAdjuster, and a
                    // ClassCastException follows if it is something else.
                    ColorAdjuster tag = (ColorAdjuster) v.getTag();
                    SinglePhotoActivity activity5 = callback.activity;
                    // The value is read but not used
                    int lightColor = SinglePhotoActivity.backgroundLightColor;
                    // The adjustment runs on a new thread through DispatchTask kind 17 rather than
                    // on the click thread.
                    new Thread(new DispatchTask(17, activity5, tag, false)).start();
                    return;
                }
                return;
            case 8:
                FragmentHolder holder5 = (FragmentHolder) this.target;
                PendingProduct pendingProduct = (PendingProduct) this.argument;
                MagicMotionSharedViewModel viewModel = holder5.getViewModel();
                // The event carries only the product's sku.
                String sku = pendingProduct.details.sku;
                viewModel.events.dispatch(new ProductWindowDismissedEvent(sku));
                return;
            case 5:
                BeforeAfterFragment holder6 = (BeforeAfterFragment) this.target;
                Size size = (Size) this.argument;
                holder6.prepareTexts();
                androidx.fragment.app.t activity = holder6.requireActivity();
                androidx.fragment.app.y fragmentManager4 = activity.getSupportFragmentManager();
                // prepareTexts is called before beforeText and afterText are read; they become the
                // two URLs, before first.
                List<String> urls2 = Arrays.asList(new String[]{holder6.beforeText, holder6.afterText});
                Handler handler2 = new Handler(Looper.getMainLooper());
                // The loading dialog is shown before the download starts; the callback gets the
                // main-thread handler, the same fragment manager, the output name and the
                // "BEFOREAFTER" tag.
                LoadingDialogs.showLoading(fragmentManager4);
                FileUploader.instance.downloadAll(urls2, new ColorizedDownloadCallback(activity, urls2, size, "colorized_by_example.png", handler2, fragmentManager4, "BEFOREAFTER"));
                return;
        }
    }

    /**
     * Builds a kind 7 swatch click: the adapter as target and the swatch view as argument.
     */
    public ActionClickListener2Library(SwatchAdapter swatchAdapter, View view, boolean z) {
        this.action = 7;
        this.target = swatchAdapter;
        this.argument = view;
    }

    /**
     * General form for every other kind; the caller must pass objects matching the casts of that
     * kind's branch.
     */
    public ActionClickListener2Library(int action, Object obj, Object obj2) {
        this.action = action;
        this.target = obj;
        this.argument = obj2;
    }
}
