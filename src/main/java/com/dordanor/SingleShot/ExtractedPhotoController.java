/*
 * Shows a full-screen viewer for an album's extracted photos, opened at a chosen photo and closing
 * back toward a rectangle on the calling screen. The static show method configures the controller
 * and pushes it on the activity's controller stack with a custom transition. On entry, the inner
 * transition waits for the view's blow animation. On exit, it either shrinks the current photo
 * back toward its origin, or recrops every photo behind a loading screen before asking the
 * listener to reload the album. Screenshots are blocked from the moment the screen appears until
 * it starts to disappear.
 */
package com.dordanor.SingleShot;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.LoadingScreen.LoadingController;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.Utils;

import java.util.List;

public class ExtractedPhotoController extends Controller {
    /**
     * Callbacks for the opening screen. onBack receives the photo index shown when closing, plus a
     * copy of the origin rectangle that is then used as the shrink target. onReloadAlbum runs
     * after all photos were recropped.
     */
    public interface BackListener {
        void onBack(int photoIndex, RectF origin);

        void onReloadAlbum();
    }

    private Album mAlbum;
    private int mStartIndex = 0;
    /**
     * Where the opening photo sits on the calling screen. show copies the caller's values into
     * this instance, while setVisualOrigin replaces the reference itself.
     */
    private RectF mVisualOrigin = new RectF();

    private BackListener mBackListener;

    public ExtractedPhotoController(BaseActivity activity, Album album) {
        super(activity);
        mAlbum = album;
        // Half-transparent black status bar (alpha 0x7f) over the photos, with a fully transparent
        // navigation bar.
        setStatusBarColor(Color.argb(0x7f, 0x00, 0x00, 0x00));
        setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Order matters here. The start index and origin must be in place before setPhotos, which
     * passes both to the view. The back listener must be set before getTransition, because the
     * transition captures the listener when it is created.
     */
    public static ExtractedPhotoController show(BaseActivity activity, Album album, List<AnnotatedQuad> photos, int index, RectF visualOrigin, BackListener backListener) {
        ExtractedPhotoController eps = new ExtractedPhotoController(activity, album);
        eps.setStartIndex(index);
        eps.getVisualOrigin().set(visualOrigin);
        eps.setPhotos(photos);
        eps.setBackListener(backListener);
        activity.getControllerStack().push(eps, eps.getTransition());
        return eps;
    }

    private MyTransition getTransition() {
        return new MyTransition(mBackListener);
    }

    @Override
    public void afterPop() {
        // Once popped, after the base handling, the view releases its photos through recycleAll.
        super.afterPop();
        Log.d("omer", "pop ExtractedPhotoController");
        ((ExtractedPhotoView) getView()).recycleAll();
    }

    @Override
    protected View createView() {
        return Application.get().createExtractedPhotoView(getActivity(), this);
    }

    @Override
    public void didAppear() {
        super.didAppear();
        Utils.disableScreenshots(getActivity(), true);
    }

    @Override
    public boolean onBack() {
        // Back handling is delegated entirely to the view, and whatever it reports is returned
        // unchanged.
        if (((ExtractedPhotoView) getView()).onBack())
            return true;
        return false;
    }

    @Override
    public void willDisappear() {
        super.willDisappear();
        Utils.disableScreenshots(getActivity(), false);
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    public void setVisualOrigin(RectF origin) {
        mVisualOrigin = origin;
    }

    public void setPhotos(List<AnnotatedQuad> photos) {
        String info = "";
        // The date range line is built only when the album has a positive start year; otherwise
        // the view gets an empty info string.
        if (mAlbum.fromYear() > 0) {
            info = Formatter.formatDateRange(mAlbum.metadata());
        }
        ((ExtractedPhotoView) getView()).setPhotos(photos, mStartIndex, mVisualOrigin, info);
    }

    public Album getAlbum() {
        return mAlbum;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public RectF getVisualOrigin() {
        return mVisualOrigin;
    }

    public void setBackListener(BackListener backListener) {
        mBackListener = backListener;
    }

    private class MyTransition extends ControllerStack.Transition {
        private BackListener mBackListener;

        private MyTransition(BackListener backListener) {
            mBackListener = backListener;
        }

        /**
         * Entry completes only when the view fires its blow animation listener, so the stack waits
         * for that animation instead of running one of its own.
         */
        @Override
        public void animateIn(View oldView, View newView, final ControllerStack.TransitionCallbacks callbacks) {
            ((ExtractedPhotoView) newView).setBlowAnimListener(new Runnable() {
                @Override
                public void run() {
                    callbacks.onComplete();
                }
            });
        }

        @Override
        public void animateOut(View oldView, final View newView, final ControllerStack.TransitionCallbacks callbacks) {
            // In this method the incoming view argument is the one cast to the photo viewer, and
            // its needToReloadAlbum flag picks the exit path.
            final ExtractedPhotoView epv = (ExtractedPhotoView) newView;
            // Example of the fade: a 1600-pixel-tall view slides down 400 pixels (a quarter of its
            // height) while fading to zero opacity over 150 ms.
            if (epv.needToReloadAlbum()) {
                // Photos changed while this screen was open - recrop all the photos in the background
                // behind a loading screen, then ask the listener to reload the album
                newView.animate()
                        .translationY(newView.getHeight() / 4)
                        .alpha(0)
                        .setDuration(150)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The exit transition is reported complete first. Then a
                                // full-screen loading controller with back disabled covers the
                                // recrop, so back cannot dismiss it.
                                callbacks.onComplete();
                                LoadingController lc = new LoadingController(getActivity());
                                lc.setFullScreen(true);
                                lc.setBackDisabled(true);
                                getControllerStack().push(lc, ControllerStack.fadeTransition());
                                final ControllerStack stack = getControllerStack();
                                // The Handler is created inside the end action, which runs on the
                                // UI thread, so the worker's post comes back to the main thread.
                                // The stack is captured beforehand for use in that callback.
                                final Handler mainThread = new Handler();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ExtractedPhotoView) newView).recropAllPhotos();
                                        // Back on the main thread, the listener reloads the album
                                        // first, and only then is the loading screen popped.
                                        mainThread.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mBackListener != null)
                                                    mBackListener.onReloadAlbum();
                                                stack.pop();
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
            } else {
                // Normal animation
                ((ExtractedPhotoView) newView).setBlowAnimListener(new Runnable() {
                    @Override
                    public void run() {
                        callbacks.onComplete();
                    }
                });
                // A fresh copy of the origin goes to the listener, so whatever it writes into the
                // rectangle becomes the shrink target without changing mVisualOrigin. Completion
                // again waits on the blow animation listener.
                RectF rect = new RectF(mVisualOrigin);
                if (mBackListener != null)
                    mBackListener.onBack(((ExtractedPhotoView) getView()).getPhotoIndex(), rect);
                ((ExtractedPhotoView) getView()).performShrinkAnim(rect);
            }
        }
    }

    @Override
    public String[] requiredPermissions() {
        // An empty array, so this screen asks for no permissions.
        return new String[0];
    }
}
