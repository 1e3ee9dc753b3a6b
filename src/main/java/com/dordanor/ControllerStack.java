/*
 * Keeps a stack of controllers whose views share one container layout, and moves between them with
 * pluggable transitions. Pushing or replacing goes through addController, which adds the new view,
 * runs the before hooks and starts the in-transition. Once that transition completes, a posted
 * runnable removes the old view, runs the after hooks and finishes the returned Promise. Popping
 * runs the same steps in mirror order through the out-transition. Registered navigation observers
 * get the same before and after push and pop hooks as the controllers. The backing ProtectedStack
 * throws whenever a removal leaves it empty, and removeNControllers and replaceAll both stop at
 * one entry.
 */
package com.dordanor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import unnamed.EventLogger;
import com.dordanor.Utilities.Promise;
import com.dordanor.Views.AbsoluteLayout;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ControllerStack {
    /**
     * Entries run from the bottom (index 0) to the top. The ProtectedStack subclass makes any
     * removal that empties it throw, so the removal helpers keep at least one entry.
     */
    private final Stack<Entry> mControllersStack = new ProtectedStack<>();
    private final AbsoluteLayout mContainerView;
    /**
     * Observers notified around every push and pop. Because this is a HashSet, adding the same
     * observer twice registers it once, and notification order is unspecified.
     */
    private final Set<NavigationObserver> mNavigationObservers = new HashSet<NavigationObserver>();
    /**
     * Holds the controller being popped while pop sets up its transition; pop resets it to null
     * before returning, on every branch.
     */
    private Controller mPopingController;

    public ControllerStack(AbsoluteLayout containerView) {
        mContainerView = containerView;
    }

    /**
     * Shared body of push, replace and replaceN. With replace true, the previous top leaves the
     * stack once the transition ends; with b false, no animation runs and the end work is only
     * posted to the handler. The new entry is pushed before any old one is removed, so during the
     * animation both entries are in the stack and it never becomes empty.
     */
    private Promise<Controller> addController(final Controller controller, final Transition transition,
                                              final boolean replace, final boolean b) {
        View controllerView = controller.getView();
        if (controllerView != null) {
            // Only a view not yet in the container gets full-size layout params and is added; a
            // view already there keeps its own params.
            if (controllerView.getParent() != mContainerView) {
                controllerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mContainerView.addView(controllerView);
            }
            // Raises the new view above the previous one so the in-transition draws it on top.
            mContainerView.bringChildToFront(controllerView);
        }

        controller.setControllerStack(this);

        // Read before the push, so this is the controller being covered; it is the same controller
        // as previous.controller below.
        final Controller prevController = this.getTopController();

        final Entry entry = new Entry(controller, transition);

        Entry previous = null;
        if (mControllersStack.size() > 0) {
            previous = mControllersStack.peek();
        }

        // For a replace, the previous top gets its beforePop hooks now, but it leaves the stack
        // only in runOnTransEnd.
        if (replace && previous != null) {
            previous.controller.beforePop();
            for (NavigationObserver observer : mNavigationObservers) {
                observer.beforePop(previous.controller, controller, transition);
            }
        }
        controller.beforePush();
        for (NavigationObserver observer : mNavigationObservers) {
            // Observers get null as the "from" controller when the stack was empty.
            observer.beforePush(previous != null ? previous.controller : null, controller, transition);
        }
        mControllersStack.push(entry);

        controller.willAppear();
        if (prevController != null) {
            prevController.willDisappear();
        }

        final Entry prevEntry = previous;
        final Entry prevEntryRefOnTransEnd = prevEntry;

        final View prevView = prevController != null ? prevController.getView() : null;

        // The incoming controller ignores input until runOnTransEnd re-enables it.
        controller.setInteractionDisabled(true);
        // Finished explicitly by runOnTransEnd through promise.finish(controller) once the
        // transition and after hooks are done.
        final Promise<Controller> promise = new Promise<Controller>() {
            @Override
            protected Controller execute() {
                return null;
            }
        };

        // Completion work, run from a handler post after the transition. It fires the disappear
        // and appear hooks, re-enables input, detaches the covered view, drops a replaced entry,
        // then runs the after hooks and finishes the promise.
        final Runnable runOnTransEnd = new Runnable() {

            @Override
            public void run() {
                if (prevController != null) {
                    prevController.didDisappear();
                }
                controller.didAppear();

                controller.setInteractionDisabled(false);

                // An overlay controller leaves the covered view attached so it stays visible
                // underneath; otherwise the covered view leaves the container.
                if (prevView != null && !controller.isScreenOverlay()) {
                    mContainerView.removeView(prevView);
                }

                if (replace && prevEntryRefOnTransEnd != null) {
                    // removeLastEntry searches from the top, which is now the new entry, and
                    // removes the replaced one by identity.
                    removeLastEntry(prevEntryRefOnTransEnd);
                    prevEntryRefOnTransEnd.controller.afterPop();
                    for (NavigationObserver observer : mNavigationObservers) {
                        observer.afterPop(prevEntryRefOnTransEnd.controller, controller, transition);
                    }
                }
                controller.afterPush();
                for (NavigationObserver observer : mNavigationObservers) {
                    observer.afterPush(prevEntryRefOnTransEnd != null ? prevEntryRefOnTransEnd.controller : null, controller,
                            transition);
                }
                promise.finish(controller);
            }
        };

        // new Handler() binds to the calling thread's Looper, so push and replace need a thread
        // that has one. Both paths run runOnTransEnd asynchronously, never inside this call.
        if (b) {
            entry.transition.animateIn(prevView, controllerView, new TransitionCallbacks() {
                @Override
                public void onComplete() {
                    // Posting moves the end work to a later looper pass instead of running it
                    // inside the animator's listener.
                    new Handler().post(runOnTransEnd);
                }
            });
        } else {
            new Handler().post(runOnTransEnd);
        }

        return promise;
    }

    /**
     * Each call builds a fresh alpha animator (0 to 1, 300 ms, decelerating) whose target
     * ValueTransition sets later. This is the only built-in transition here that allows
     * setStartDelay.
     */
    public static ValueTransition fadeTransition() {
        final ValueAnimator animator = ObjectAnimator.ofFloat(null, "alpha", 0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());

        return new ValueTransition(animator) {
            @Override
            public void animateIn(final View prevView, final View newView, TransitionCallbacks callbacks) {
                // Zeroes alpha before the animator starts so the new view doesn't show at full
                // opacity before the first frame.
                newView.setAlpha(0);
                super.animateIn(prevView, newView, callbacks);
            }

            @Override
            public void animateOut(View prevView, View newView, TransitionCallbacks callbacks) {
                // Reverses the animator on the leaving view, which pop passes as newView, fading
                // it from 1 to 0.
                super.animateOut(prevView, newView, callbacks);
            }

            @Override
            public boolean supportsStartDelay() {
                return true;
            }
        };
    }

    /**
     * Removes the top-most entry that is the same object as entry; if none matches, the stack is
     * unchanged.
     */
    private void removeLastEntry(Entry entry) {
        for (int i = mControllersStack.size() - 1; i >= 0; i--) {
            if (mControllersStack.get(i) == entry) {
                mControllersStack.remove(i);
                break;
            }
        }

    }

    /**
     * Horizontal slide sized by the width of prevView's parent, so prevView must be non-null and
     * attached. With a parent width of 1080, the new view moves from 1080 to 0 while the old one
     * moves from 0 to -1080.
     */
    public static Transition wizardScreenTransition() {
        return new Transition() {

            @Override
            public void animateIn(final View prevView, final View newView, final TransitionCallbacks callbacks) {
                float width = ((View)prevView.getParent()).getWidth();
                ObjectAnimator translateIn = ObjectAnimator.ofFloat(newView, "translationX", width, 0);
                ObjectAnimator translateOut = ObjectAnimator.ofFloat(prevView, "translationX", 0, -width);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateIn, translateOut);
                set.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both end and cancel report completion, so the stack's end-of-transition
                        // work still runs when the animation is cut short.
                        callbacks.onComplete();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callbacks.onComplete();
                    }
                });
                set.start();
            }

            // Reverse of animateIn. In a pop, prevView is the revealed view sliding back from
            // -width to 0, and newView is the leaving view sliding out to +width.
            @Override
            public void animateOut(final View prevView, final View newView, final TransitionCallbacks callbacks) {
                int width = ((View)prevView.getParent()).getWidth();
                ObjectAnimator translateIn = ObjectAnimator.ofFloat(prevView, "translationX", -width, 0);
                ObjectAnimator translateOut = ObjectAnimator.ofFloat(newView, "translationX", 0, width);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateIn, translateOut);
                set.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onComplete();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callbacks.onComplete();
                    }
                });
                set.start();
            }
        };
    }

    /**
     * Null observers are ignored.
     */
    public void addNavigationObserver(NavigationObserver observer) {
        if (observer == null) {
            return;
        }
        mNavigationObservers.add(observer);
    }

    /**
     * Compares controllers by identity, scanning from bottom to top.
     */
    public boolean contains(Controller controller) {
        for (Entry entry : mControllersStack) {
            if (entry.controller == controller) {
                return true;
            }
        }
        return false;
    }

    /**
     * An instance method rather than static because the slide distance reads mContainerView's
     * height. With a height of 800 and SLIDE_FACTOR 0.1, the view moves 80 px. Only newView is
     * animated; prevView is left untouched.
     */
    public Transition fadeSlideBottomTransition() {
        return new Transition() {
            private static final long DURATION = 250;
            private static final float SLIDE_FACTOR = 0.1f;

            @Override
            public void animateIn(final View prevView, final View newView, final TransitionCallbacks callbacks) {
                ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(newView, "alpha", 0, 1);
                // The fade starts 20 ms after the slide, and alpha is zeroed first so the view
                // stays hidden during that delay.
                alphaAnimation.setStartDelay(20);
                newView.setAlpha(0);

                ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(newView, "translationY",
                        mContainerView.getHeight() * SLIDE_FACTOR, 0);

                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new DecelerateInterpolator());
                set.setDuration(DURATION);
                set.playTogether(alphaAnimation, slideAnimation);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onComplete();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callbacks.onComplete();
                    }
                });
                set.start();
            }

            @Override
            public void animateOut(final View prevView, final View newView, final TransitionCallbacks callbacks) {
                // Fades from the view's current alpha, so an out-transition started mid-fade
                // doesn't jump back to 1 first.
                final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(newView, "alpha", newView.getAlpha(), 0);
                alphaAnimation.setStartDelay(20);

                ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(newView, "translationY", 0,
                        mContainerView.getHeight() * SLIDE_FACTOR);

                AnimatorSet set = new AnimatorSet();
                set.setInterpolator(new DecelerateInterpolator());
                set.setDuration(DURATION);
                set.playTogether(alphaAnimation, slideAnimation);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        callbacks.onComplete();
                        // After the callback, the leaving view's alpha and offset are restored
                        // later through Promise.runLater, so it is back in its normal state if
                        // shown again.
                        Promise.runLater(new Runnable() {
                            @Override
                            public void run() {
                                newView.setAlpha(1);
                                newView.setTranslationY(0);
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        callbacks.onComplete();
                        Promise.runLater(new Runnable() {
                            @Override
                            public void run() {
                                newView.setAlpha(1);
                                newView.setTranslationY(0);
                            }
                        });
                    }
                });
                set.start();
            }
        };
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }

    /**
     * A negative n counts from the top: with 4 entries, -1 gives index 3 and -4 gives index 0. The
     * cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller uses the
     * result.
     */
    public <T extends Controller> T getController(final int n) {
        final int n2 = (n < 0) ? (n + mControllersStack.size()) : n;
        return (T) mControllersStack.get(n2).controller;
    }

    public Controller getPopingController() {
        return mPopingController;
    }

    public Controller getTopController() {
        if (mControllersStack.size() > 0) {
            return mControllersStack.peek().controller;
        }
        return null;
    }

    /**
     * Searches from the top and returns the highest index holding the controller. When nothing
     * matches, the loop ends with i at -1, and that is returned.
     */
    public int indexOf(Controller controller) {
        int i;
        for (i = mControllersStack.size() - 1; i >= 0; --i) {
            if (mControllersStack.get(i).controller == controller) {
                return i;
            }
        }
        return i;
    }

    /**
     * Places the controller at index without showing it. Only the beforePush hooks run, with the
     * entry below index as "from" (null at 0); the view is not added, and no appear or afterPush
     * hooks fire. Throws if the controller is already in the stack.
     */
    public void insert(int index, Controller controller, Transition transition) {
        if (contains(controller)) {
            throw new RuntimeException("Attempting to insert an existing controller");
        }
        final Entry entry = new Entry(controller, transition);

        Entry previousEntry = index == 0 ? null : mControllersStack.get(index - 1);

        controller.setControllerStack(this);

        controller.beforePush();
        for (NavigationObserver observer : mNavigationObservers) {
            observer.beforePush(previousEntry != null ? previousEntry.controller : null, controller, transition);
        }
        mControllersStack.insertElementAt(entry, index);
    }

    public Promise pop() {
        return pop(null);
    }

    /**
     * Animated pop of the top entry. It needs at least two entries; otherwise it returns a failure
     * promise and leaves the stack alone. A null transition falls back to the one the entry was
     * pushed with.
     */
    public Promise pop(Transition transition) {

        final Controller currentController = getTopController();

        if (mControllersStack.size() > 1) {

            final Promise promise = Promise.dummyPromise();

            currentController.beforePop();
            // The entry leaves the stack before the animation, so getTopController and contains
            // already see the new top during the transition.
            final Entry currentEntry = mControllersStack.pop();
            mPopingController = currentEntry.controller;
            final View currentView = currentEntry.controller.getView();

            if (transition == null) {
                transition = currentEntry.transition;
            }
            if (currentView != null) {

                final Entry newTopEntry = !mControllersStack.empty() ? mControllersStack.peek() : null;

                for (NavigationObserver observer : mNavigationObservers) {
                    observer.beforePop(currentEntry.controller, newTopEntry != null ? newTopEntry.controller : null, transition);
                }

                View newTopView = null;
                if (newTopEntry != null) {
                    newTopView = newTopEntry.controller.getView();
                    // A view that addController's non-overlay path detached is re-added here, then
                    // the leaving view is raised so it animates above it.
                    if (newTopView.getParent() == null) {
                        mContainerView.addView(newTopView);
                        mContainerView.bringChildToFront(currentView);
                    }
                    newTopEntry.controller.willAppear();
                }

                currentEntry.controller.willDisappear();

                currentController.setInteractionDisabled(true);
                final Transition finalTransition = transition;
                // Argument order matters: the revealed view goes first and the leaving view
                // second.
                transition.animateOut(newTopView, currentView, new TransitionCallbacks() {
                    @Override
                    public void onComplete() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                currentController.setInteractionDisabled(false);

                                // The leaving controller keeps its link to this stack only if it
                                // is still in it, for example when it was pushed again during the
                                // animation.
                                currentEntry.controller.setControllerStack(contains(currentEntry.controller) ? ControllerStack.this
                                        : null);
                                currentEntry.controller.didDisappear();
                                getTopController().didAppear();
                                // A leaving view with no parent at this point is only logged;
                                // otherwise it is removed from whichever parent holds it.
                                if ((ViewGroup)currentView.getParent() == null) {
                                    EventLogger.logDebug("Null parent after animateOut: " + currentEntry.controller.getName());
                                } else {
                                    ((ViewGroup)currentView.getParent()).removeView(currentView);
                                }
                                currentEntry.controller.afterPop();
                                for (NavigationObserver observer : mNavigationObservers) {
                                    observer.afterPop(currentEntry.controller, newTopEntry != null ? newTopEntry.controller : null,
                                            finalTransition);
                                }
                                promise.finish(null);
                            }

                        });
                    }
                });
            } else {
                // A controller without a view skips the animation, and the end work is posted to
                // the handler instead. peek is safe here because size was above 1 before the pop.
                final Entry newTopEntry = mControllersStack.peek();
                for (NavigationObserver observer : mNavigationObservers) {
                    observer.beforePop(currentEntry.controller, newTopEntry.controller, transition);
                }
                View newTopView = newTopEntry.controller.getView();
                if (newTopView != null && newTopView.getParent() == null) {
                    mContainerView.addView(newTopView);
                }
                newTopEntry.controller.willAppear();
                currentEntry.controller.willDisappear();
                final Transition finalTransition = transition;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        currentEntry.controller.setControllerStack(contains(currentEntry.controller) ? ControllerStack.this
                                : null);
                        currentEntry.controller.didDisappear();
                        getTopController().didAppear();
                        currentEntry.controller.afterPop();
                        for (NavigationObserver observer : mNavigationObservers) {
                            observer.afterPop(currentEntry.controller, newTopEntry.controller, finalTransition);
                        }
                        promise.finish(null);
                    }
                });
            }
            // Runs right after the transition starts, so mPopingController is null again before
            // the posted completion work runs.
            mPopingController = null;
            return promise;
        } else {
            mPopingController = null;
            return Promise.failurePromise(null);
        }

    }

    public Promise popN(int n) {
        return popN(n, null);
    }

    /**
     * Pops n controllers: removeNControllers drops the top n-1 without animation, then pop
     * animates the next one off. With 5 entries and n = 3, indexes 4 and 3 go at once and index 2
     * animates out, leaving two. n of 0 or less fails without touching the stack.
     */
    public Promise popN(int n, Transition transition) {
        if (n <= 0) {
            return Promise.failurePromise(null);
        }

        removeNControllers(n - 1);
        return pop(transition);
    }

    public Promise popTo(int n) {
        return popTo(n, null);
    }

    /**
     * Pops until index n is the top. With 5 entries and n = 1, steps is 2: remove(size() - 2)
     * silently drops index 3 and then index 2, and pop animates index 4 off, leaving index 1 on
     * top. When n is already the top, it succeeds with no change.
     */
    public Promise popTo(int n, Transition transition) {
        if (n < 0) {
            return Promise.failurePromise(null);
        }

        int steps = this.size() - n - 2;
        if (n == this.size() - 1) {
            return Promise.successPromise(getTopController());
        }

        for (int i = steps; i > 0; i--) {
            remove(this.size() - 2);
        }

        return pop(transition);
    }

    public Promise popTo(Controller controller) {
        return popTo(controller, null);
    }

    /**
     * Fails when the controller isn't in the stack, since indexOf then returns -1.
     */
    public Promise popTo(Controller controller, Transition transition) {
        int index = indexOf(controller);
        if (index > -1) {
            return popTo(index, transition);
        }
        return Promise.failurePromise(null);
    }

    /**
     * Animated push; the returned promise finishes with controller once the transition and
     * after-push hooks have run.
     */
    public Promise<Controller> push(Controller controller, Transition transition) {
        return addController(controller, transition, false, true);
    }

    public Promise<Controller> push(Controller controller, Transition transition, boolean b) {
        return addController(controller, transition, false, b);
    }

    /**
     * Removing the top goes through the animated pop; any other position is removed at once, with
     * its view detached and the pop hooks run. Observers here get the removed controller as both
     * "from" and "to", with a null transition.
     */
    public void remove(int position) {
        if (position == size() - 1) {
            pop(null);
        } else {
            Entry entry = mControllersStack.remove(position);
            Controller controller = entry.controller;

            controller.beforePop();
            for (NavigationObserver observer : mNavigationObservers) {
                observer.beforePop(entry.controller, controller, null);
            }
            controller.setControllerStack(null);

            mContainerView.removeView(controller.getView());

            for (NavigationObserver observer : mNavigationObservers) {
                observer.afterPop(entry.controller, controller, null);
            }
            controller.afterPop();

        }
    }

    /**
     * Ignores controllers not in the stack.
     */
    public void remove(Controller controller) {
        if (!contains(controller)) {
            return;
        }
        remove(indexOf(controller));

    }

    /**
     * Pops up to n entries from the top without animation, stopping when one is left: with 3
     * entries and n = 5, only two are removed. Each one gets the full pop and disappear hook
     * sequence and has its view detached. The newly exposed top gets no willAppear or didAppear
     * here. Zero or negative n does nothing.
     */
    public void removeNControllers(int n) {

        for (int i = 0; i < n && mControllersStack.size() > 1; i++) {

            Entry entry = mControllersStack.pop();
            Controller nextController;

            if (!mControllersStack.empty()) {
                nextController = mControllersStack.peek().controller;
            } else {
                nextController = null;
            }

            entry.controller.beforePop();
            for (NavigationObserver observer : mNavigationObservers) {
                observer.beforePop(entry.controller, nextController, null);
            }

            entry.controller.willDisappear();

            // contains is false here unless the controller also sits lower in the stack, so it is
            // normally unlinked.
            entry.controller.setControllerStack(contains(entry.controller) ? this : null);

            entry.controller.didDisappear();

            mContainerView.removeView(entry.controller.getView());

            for (NavigationObserver observer : mNavigationObservers) {
                observer.afterPop(entry.controller, nextController, null);
            }
            entry.controller.afterPop();
        }
    }

    public void removeNavigationObserver(NavigationObserver observer) {
        if (observer == null) {
            return;
        }
        mNavigationObservers.remove(observer);
    }

    /**
     * Like push, but the current top is removed from the stack once the transition ends.
     */
    public Promise<Controller> replace(Controller controller, Transition transition) {
        return addController(controller, transition, true, true);
    }

    public Promise<Controller> replace(Controller controller, Transition transition, boolean b) {
        return addController(controller, transition, true, b);
    }

    /**
     * Makes controller the only entry. It is pushed with the transition, and when that promise
     * completes, every entry below it is removed from the bottom up without animation. result
     * finishes with controller only after that cleanup.
     */
    public Promise<Controller> replaceAll(final Controller controller, final Transition transition) {
        final ControllerStack self = this;
        Promise<Controller> promise = this.push(controller, transition);

        final Promise<Controller> result = Promise.dummyPromise();

        promise.onCompletion(new Promise.Callback<Controller>() {

            @Override
            public void run() {
                // The new root is on top now, so all the old controllers
                // can be removed

                Controller dismissedController = null;

                while (mControllersStack.size() > 1) {
                    Entry entry = mControllersStack.remove(0);
                    entry.controller.beforePop();
                    for (NavigationObserver observer : mNavigationObservers) {
                        // Observers get the previously removed controller as "to" (null for the
                        // first), not the new root.
                        observer.beforePop(entry.controller, dismissedController, null);
                    }
                    entry.controller.willDisappear();
                    entry.controller.setControllerStack(contains(entry.controller) ? self : null);
                    entry.controller.didDisappear();

                    mContainerView.removeView(entry.controller.getView());

                    for (NavigationObserver observer : mNavigationObservers) {
                        observer.afterPop(entry.controller, dismissedController, null);
                    }
                    entry.controller.afterPop();
                    dismissedController = entry.controller;
                }

                result.finish(controller);
            }
        });

        return result;
    }

    public Promise<Controller> replaceN(int n, Controller controller, Transition transition) {
        return replaceN(n, controller, transition, false);
    }

    /**
     * Clamps n into 0..size, silently drops the top n-1 entries, then replaces the next one
     * through addController. With 4 entries and n = 2, one entry is dropped and the new top is
     * replaced, leaving 3. An n of 0 or 1 drops none and still replaces the top.
     */
    public Promise<Controller> replaceN(int n, Controller controller, Transition transition, boolean b) {
        n = Math.max(0, Math.min(n, mControllersStack.size()));
        removeNControllers(n - 1);

        return addController(controller, transition, true, b);
    }

    /**
     * Removes entries from index left up to right (exclusive) without animation, then places
     * controller at left. Each pass removes at left because later entries shift down: with left 1,
     * right 3 and 5 entries, the old indexes 1 and 2 go and 3 entries remain. If left then equals
     * the size, the controller is pushed with animation. Otherwise it is inserted hidden and a
     * success promise returns at once.
     */
    public Promise<Controller> replaceRange(int left, int right, Controller controller, Transition transition) {

        int size = mControllersStack.size();

        for (int i = left; i < right && i < size; i++) {
            Entry entry = mControllersStack.remove(left);
            Controller dismissedController = entry.controller;

            dismissedController.beforePop();
            for (NavigationObserver observer : mNavigationObservers) {
                observer.beforePop(entry.controller, dismissedController, null);
            }

            dismissedController.setControllerStack(null);

            mContainerView.removeView(dismissedController.getView());

            for (NavigationObserver observer : mNavigationObservers) {
                observer.afterPop(entry.controller, dismissedController, null);
            }
            dismissedController.afterPop();
        }

        if (left == mControllersStack.size()) {
            return push(controller, transition);
        } else {
            insert(left, controller, transition);
            return Promise.successPromise(controller);
        }
    }

    public int size() {
        return mControllersStack.size();
    }

    /**
     * Pairs a controller with the transition it was pushed with, which pop reuses when none is
     * given. A null transition becomes a plain Transition, which completes immediately without
     * animating.
     */
    private final static class Entry {
        public Transition transition;
        public Controller controller;

        public Entry(Controller controller, Transition transition) {
            this.controller = controller;
            if (transition == null) {
                transition = new Transition();
            }
            this.transition = transition;
        }

    }

    /**
     * Runs preconfigured in and out animators. It never sets their targets, so they must already
     * point at their views, and a null animator completes at once.
     */
    public static class AnimatorTransition extends Transition {
        private Animator mInAnimator;
        private Animator mOutAnimator;

        protected Animator.AnimatorListener listenerForCallbacks(final TransitionCallbacks callbacks) {
            return new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Detaching the listener lets the same animator run again without calling an
                    // earlier transition's callbacks.
                    animation.removeListener(this);
                    callbacks.onComplete();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animation.removeListener(this);
                    callbacks.onComplete();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }

        public AnimatorTransition(Animator inAnimator, Animator outAnimator) {
            super();
            mInAnimator = inAnimator;
            mOutAnimator = outAnimator;
        }

        @Override
        public void animateIn(View prevView, View newView, TransitionCallbacks callbacks) {
            if (mInAnimator != null) {
                mInAnimator.addListener(listenerForCallbacks(callbacks));
                mInAnimator.start();
            } else {
                super.animateIn(prevView, newView, callbacks);
            }
        }

        @Override
        public void animateOut(View prevView, View newView, TransitionCallbacks callbacks) {
            if (mOutAnimator != null) {
                mOutAnimator.addListener(listenerForCallbacks(callbacks));
                mOutAnimator.start();
            } else {
                super.animateOut(prevView, newView, callbacks);
            }
        }
    }

    /**
     * Empty implementation so an observer can override only the hooks it needs.
     */
    public static class SimpleNavigationObserve implements NavigationObserver {

        @Override
        public void beforePush(Controller from, Controller to, Transition transition) {
        }

        @Override
        public void afterPush(Controller from, Controller to, Transition transition) {
        }

        @Override
        public void beforePop(Controller from, Controller to, Transition transition) {
        }

        @Override
        public void afterPop(Controller from, Controller to, Transition transition) {
        }
    }

    /**
     * In push and pop, "from" is the previous top (null if none) and "to" is the new top. For a
     * pop, that means the leaving controller and the revealed one.
     */
    public interface NavigationObserver {
        void beforePush(Controller from, Controller to, Transition transition);

        void afterPush(Controller from, Controller to, Transition transition);

        void beforePop(Controller from, Controller to, Transition transition);

        void afterPop(Controller from, Controller to, Transition transition);
    }

    /**
     * Base transition that reports completion synchronously. The stack's completion work waits for
     * onComplete, so an override that never calls it leaves the controller with input disabled and
     * the promise unfinished.
     */
    public static class Transition {
        public void animateIn(View prevView, View newView, TransitionCallbacks callbacks) {
            callbacks.onComplete();
        }

        public void animateOut(View prevView, View newView, TransitionCallbacks callbacks) {
            callbacks.onComplete();
        }
    }

    /**
     * Drives a single ValueAnimator that is retargeted at newView on every run: animateIn plays it
     * forward and animateOut plays it in reverse.
     */
    public static class ValueTransition extends Transition {
        private ValueAnimator mAnimator;

        protected Animator.AnimatorListener listenerForCallbacks(final TransitionCallbacks callbacks) {
            return new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Self-removal keeps later runs of the shared animator from calling this run's
                    // callbacks.
                    mAnimator.removeListener(this);
                    callbacks.onComplete();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimator.removeListener(this);
                    callbacks.onComplete();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }

        public ValueTransition(ValueAnimator animator) {
            mAnimator = animator;
        }

        @Override
        public void animateIn(View prevView, View newView, TransitionCallbacks callbacks) {
            mAnimator.addListener(listenerForCallbacks(callbacks));
            mAnimator.setTarget(newView);
            mAnimator.start();
        }

        @Override
        public void animateOut(View prevView, View newView, TransitionCallbacks callbacks) {
            mAnimator.addListener(listenerForCallbacks(callbacks));
            mAnimator.setTarget(newView);
            mAnimator.reverse();
        }

        /**
         * Subclasses return true to allow setStartDelay; fadeTransition does.
         */
        public boolean supportsStartDelay() {
            return false;
        }

        public ValueAnimator getAnimator() {
            return mAnimator;
        }

        public void setAnimator(ValueAnimator animator) {
            mAnimator = animator;
        }

        public ValueTransition setDuration(long duration) {
            mAnimator.setDuration(duration);
            return this;
        }

        /**
         * Throws for transitions whose supportsStartDelay is false, naming the concrete class;
         * otherwise returns this for chaining.
         */
        public ValueTransition setStartDelay(long delay) {
            if (!supportsStartDelay()) {
                throw new RuntimeException(String.format("This %s instance doesn't support start delay",
                        getClass().getSimpleName()));
            }
            mAnimator.setStartDelay(delay);

            return this;
        }
    }

    /**
     * Signals the stack that a transition finished; the stack then posts its completion work.
     */
    public interface TransitionCallbacks {
        void onComplete();
    }

    /**
     * Stack whose pop and removal overrides throw RuntimeException whenever the stack ends up
     * empty. The removal has already happened when the exception is thrown. Most overrides run the
     * check while holding the stack's lock. clear always throws, because size is zero after
     * super.clear().
     */
    private final static class ProtectedStack<T> extends Stack<T> {
        @Override
        public void clear() {
            super.clear();
            if (size() <= 0) {
                throw new RuntimeException("Empty controller stack");
            }
        }

        @Override
        public T pop() {
            T ret;
            synchronized (this) {
                ret = super.pop();
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }

            return ret;
        }

        @Override
        public T remove(int index) {
            T ret;
            synchronized (this) {
                ret = super.remove(index);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }

            return ret;
        }

        @Override
        public boolean remove(Object object) {
            boolean ret = super.remove(object);
            if (size() <= 0) {
                throw new RuntimeException("Empty controller stack");
            }

            return ret;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            boolean ret;
            synchronized (this) {
                ret = super.removeAll(collection);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }

            return ret;
        }

        @Override
        public void removeAllElements() {
            synchronized (this) {
                super.removeAllElements();
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
        }

        @Override
        public boolean removeElement(Object object) {
            boolean ret;
            synchronized (this) {
                ret = super.removeElement(object);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
            return ret;
        }

        @Override
        public void removeElementAt(int index) {
            synchronized (this) {
                super.removeElementAt(index);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
        }

        @Override
        public boolean removeIf(Predicate<? super T> filter) {
            boolean ret;
            synchronized (this) {
                ret = super.removeIf(filter);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
            return ret;
        }

        @Override
        protected void removeRange(int fromIndex, int toIndex) {
            synchronized (this) {
                super.removeRange(fromIndex, toIndex);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
        }

        @Override
        public void replaceAll(UnaryOperator<T> operator) {
            synchronized (this) {
                super.replaceAll(operator);
                if (size() <= 0) {
                    throw new RuntimeException("Empty controller stack");
                }
            }
        }
    }
}
