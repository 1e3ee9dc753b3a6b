package com.dordanor.LoadingScreen;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.BaseActivity;
import com.dordanor.Content.Album;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;
import java.text.NumberFormat;

/**
 * The loading screen is a generic screen to show while some prolonged process
 * makes the user wait. It can be given a callback to execute once the back button
 * is pressed and a {@link Promise} to cancel once back button is pressed.
 */
public class LoadingController extends Controller {
    private Label mLabel;

    /**
     * Shown until setText is called; it is also kept for createView if setText comes before the
     * view exists.
     */
    private CharSequence mLastTitle = StringsLocalizer.Localize("Processing...");

    private BackListener mBackListener;

    private boolean mBackDisabled = false;

    private Promise mPromise;

    /**
     * Bound to the looper of the thread that builds the controller; progress updates are posted
     * here, so the label is only touched on that thread.
     */
    private Handler mHandler = new Handler();

    private ProgressListener mProgressListener = new ProgressListener();

    public LoadingController(BaseActivity activity) {
        super(activity);

        setStatusBarColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        setKeepScreenOn(true);
        setScreenOverlay(true);
    }

    /**
     * No loading screen is pushed when the album needs no fixing; an already successful promise is
     * returned.
     */
    public static Promise<Album> fixAlbum(Album album, ControllerStack controllerStack, boolean negative, boolean justOne, boolean cancellable) {
        if(!album.getNeedsFixing()) {
            return Promise.successPromise(album);
        }

        return fixAlbum(album.getFile(), controllerStack, negative, justOne, cancellable);
    }

    /**
     * Pushes a loading screen, fixes the album asynchronously and pops the screen on success or
     * error. Only when cancellable can back cancel the work, which sets the listener's flag
     * reported through shouldCancel.
     */
    public static Promise<Album> fixAlbum(File albumDir, ControllerStack controllerStack, boolean negative, boolean justOne, boolean cancellable) {
        final BaseActivity activity =
            (BaseActivity)controllerStack.getContainerView().getContext();
        final LoadingController controller = new LoadingController(activity);
        controllerStack.push(controller, ControllerStack.fadeTransition());
        final ProgressListener progressListener = controller.getProgressListener();
        Promise<Album> p = new Promise<Album>(17) {
            @Override
            protected Album execute() {
                Album.fixAlbum(activity, albumDir, negative, justOne, progressListener);
                return Album.parseDirectory(albumDir);
            }
        }
        .runAsync()
        .onError(new Promise.ErrorCallback<Album>() {
            @Override
            public void onError(Throwable error) {
                Log.e("LoadingController", String.valueOf(error.getLocalizedMessage()));
                error.printStackTrace();
                controllerStack.pop();
            }
        })
        .onSuccess(new Promise.SuccessCallback<Album>() {
            @Override
            public void onSuccess(Album result) {
                controllerStack.pop();
            }
        })
        .onCanceled(new Promise.Callback<Album>() {
            @Override
            public void run() {
                progressListener.cancel();
            }
        });

        if(cancellable) {
            controller.setPromise(p);
        }

        return p;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    protected View createView() {
        BaseActivity activity = getActivity();

        ViewGroup parent = activity.getControllerStack().getContainerView();
        View view =
            activity.getLayoutInflater().inflate(R.layout.loading_controller, parent, false);
        view.setBackgroundColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        // A clickable root keeps touches from reaching the controller underneath, which stays
        // visible because isOpaque is false.
        view.setClickable(true);

        mLabel = (Label) view.findViewById(R.id.label);
        mLabel.setText(mLastTitle);
        view.findViewById(R.id.container).setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        return view;
    }

    @Override
    public boolean onBack() {
        // While disabled, back is consumed and nothing else happens.
        if(mBackDisabled) return true;

        if(mPromise != null) {
            // Cleared after cancelling so a second back press does not cancel again.
            mPromise.cancel();
            mPromise = null;
        }

        boolean processed = super.onBack();
        if(!processed && (mBackListener != null)) {
            mBackListener.onBack();
        }

        return processed;
    }

    @Override
    public void willAppear() {
        super.willAppear();

        ControllerStack stack = getControllerStack();
        // Copies toolbar visibility and navigation bar color from the controller below; the stack
        // must hold at least two controllers.
        Controller previous = stack.getController(-2);
        boolean prevHasToolbar = previous.getToolbarVisible();
        setToolbarVisible(prevHasToolbar);

        int prevColor = previous.getNavigationBarColor();
        setNavigationBarColor(prevColor);
    }

    /**
     * Call it to set the callback that is called whenever the back button is pressed.
     * @param listener The callback to call.
     */
    public void setBackListener(BackListener listener) {
        mBackListener = listener;
    }

    /**
     * Call it to set the promise which should be canceled if the back button is
     * pressed.
     * @param p The promise to cancel.
     */
    public void setPromise(Promise p) {
        mPromise = p;
    }

    /**
     * Changes the label of the loading screen.
     * @param s New text.
     */
    public void setText(CharSequence s) {
        mLastTitle = s;
        if(mLabel != null) {
            mLabel.setText(mLastTitle);
        }
    }

    /**
     * Gets the promise which must be canceled when back button is pressed.
     */
    public Promise getPromise() {
        return mPromise;
    }

    /**
     * Gets the back listener to be called when back button is pressed.
     */
    public BackListener getBackListener() {
        return mBackListener;
    }

    /**
     * Returns whether the back button is disabled.
     */
    public boolean isBackDisabled() {
        return mBackDisabled;
    }

    /**
     * Can be called to set whether back button is disabled or not.
     * @param b Whether to disable back button.
     */
    public void setBackDisabled(boolean b) {
        mBackDisabled = b;
    }

    /**
     * Gets the progress listener for album fixing, which updates
     * the text based on the current progress.
     */
    public ProgressListener getProgressListener() {
        return mProgressListener;
    }

    /**
     * The back listener defines a method that is called whenever the back button
     * is pressed.
     */
    public interface BackListener {
        /**
         * This method is called whenever the back button is pressed on the
         * loading controller.
         */
        void onBack();
    }

    /**
     * Progress listener which updates the text of the label on the loading screen
     * with the current stage and percentage.
     */
    private class ProgressListener implements Album.ProgressListener {
        private volatile boolean mCancelled;

        private NumberFormat mNumberFormat = NumberFormat.getNumberInstance();

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void onProgress(final Album.ProgressListener.ProgressStage stage, final float prec) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String text;
                    switch (stage) {
                        case DETECTION:
                            text = StringsLocalizer.Localize("Detecting");
                            text += " %s%%...";
                            break;
                        case CROPPING:
                            text = StringsLocalizer.Localize("Cropping");
                            text += " %s%%...";
                            break;
                        case SAVING:
                            text = StringsLocalizer.Localize("Saving");
                            text += " %s%%...";
                            break;
                        default:
                            text = "";
                    }

                    // prec is a fraction truncated to an integer percent; 0.427 gives "Detecting
                    // 42%...", and "%%" prints a single '%'. Unknown stages blank the label.
                    setText(String.format(text, mNumberFormat.format((int)(100 * prec))));
                }
            });
        }

        @Override
        public boolean shouldCancel() {
            return mCancelled;
        }
    }
}
