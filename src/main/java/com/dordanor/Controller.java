/*
 * A base screen controller that a ControllerStack holds, tied to one BaseActivity whose window and
 * shared WindowLayout it drives. The stack runs the transition hooks: willAppear pushes this
 * controller's stored chrome (status and navigation colors, toolbar, fullscreen, keep-screen-on,
 * overlay z) onto the window. didAppear then starts the permission request and notifies listeners,
 * and didDisappear hides the view once an opaque controller covers it. Setters always store their
 * value but touch the window only while this controller is on top; otherwise the value waits for
 * the next willAppear. Permission state is kept in two flags so that a request or a denial dialog
 * is never started twice.
 */
package com.dordanor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.EventLogger;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.UIUtils;
import com.dordanor.Views.WindowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses change behaviour by overriding the defaults below: createView, isOpaque, onBack,
 * requiredPermissions and showPermissionDeniedDialog.
 */
public class Controller implements PermissionsRequester
{
    /**
     * The activity is fixed for the controller's lifetime; the stack is attached later through
     * setControllerStack.
     */
    public Controller(BaseActivity activity)
    {
        mActivity = activity;
    }

    /**
     * The default builds no view, so getView returns null and the visibility, z and scroll steps
     * do nothing.
     */
    protected View createView()
    {
        return null;
    }

    /**
     * Clearing mIsReappearing here makes isReappearing false until the next didDisappear, so the
     * next willAppear is not treated as a return to this screen.
     */
    public void didAppear()
    {
        mIsTransitioning = false;
        mIsReappearing = false;
        EventLogger.logDebug("DidAppear: " + getName());

        // The request is skipped while one is pending or the denial dialog is showing, so the
        // system prompt is not stacked.
        if(!mRequestingPermissions && !mShowingDeniedPermissionsAlert) {
            requestPermissionsIfNeeded();
        }

        // Same trimming as getName, for example "SettingsController" gives "Settings".
        String name = getClass().getSimpleName();

        // Remove 'Controller' from end of name
        String suffix = "Controller";
        if (name.endsWith(suffix)) {
            name = name.substring(0, name.length() - suffix.length());
        }

        EventLogger.logDebug("StartScreen: " + name);

        for(LifecycleListener listener : mLifecycleListeners) listener.onDidAppear(this);

        // Collection is delayed 500 ms so it runs after the transition has settled rather than
        // during it.
        Promise.runLater(500, new Runnable() {
            @Override
            public void run()
            {
                Application.gc();
            }
        });
    }

    /**
     * Marks the controller as reappearing and hides its view only when another, opaque controller
     * is now on top.
     */
    public void didDisappear()
    {
        mIsTransitioning = false;
        EventLogger.logDebug("DidDisappear: " + getName());

        View view = getView();
        ControllerStack stack = getControllerStack();
        if(view != null && stack != null) {
            Controller top = stack.getTopController();
            // A transparent top controller leaves this view showing underneath, so it stays
            // visible.
            if(top != this && top.isOpaque()) {
                view.setVisibility(View.GONE);
            }
        }

        mIsReappearing = true;

        for(LifecycleListener listener : mLifecycleListeners) listener.onDidDisappear(this);
    }

    /**
     * The unchecked cast is only checked at the call site, so asking for the wrong activity type
     * throws ClassCastException there.
     */
    public <T extends BaseActivity> T getActivity()
    {
        //noinspection unchecked
        return (T) mActivity;
    }

    public <T extends Controller> T getController()
    {
        //noinspection unchecked
        return (T) this;
    }

    public ControllerStack getControllerStack()
    {
        return mControllerStack;
    }

    public boolean getDrawsStatusBar()
    {
        return mDrawsStatusBar;
    }

    private boolean mDrawsStatusBar = true;

    public boolean getLightStatusBar()
    {
        return mLightStatusBar;
    }

    /**
     * A name without the suffix comes back unchanged, for example "Home" stays "Home".
     */
    public String getName() 
    {
    	String name = getClass().getSimpleName();
        String suffix = "Controller";
        return name.endsWith(suffix) ? name.substring(0, name.length() - suffix.length()) : name;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Needs the stack to be set; returns null for the root (index 0) or any index below 1.
     */
    public <T extends Controller> T getPreviousController()
    {
        ControllerStack stack = getControllerStack();
        int index = stack.indexOf(this);

        Controller result = null;
        if(index > 0) result = stack.getController(index - 1);

        //noinspection unchecked
        return (T) result;
	}

    public int getStatusBarColor() {
        return mStatusBarColor;
    }

    public boolean getToolbarVisible()
    {
        return mToolbarVisible;
    }

    /**
     * The view is built once on first use and cached; setView can replace it.
     */
    public View getView()
    {
        if(mView == null) mView = createView();
        return mView;
    }

    /**
     * The layout belongs to the activity and is shared by every controller, which is why setters
     * only apply to it from the top controller.
     */
    public WindowLayout getWindowLayout() {
        BaseActivity activity = mActivity;
        return activity.getWindowLayout();
    }
    
    public boolean isFullScreen()
    {
    	return mFullScreen;
    }

    public boolean isKeepScreenOn() {
        return mKeepScreenOn;
    }

    public boolean isOpaque()
    {
        return true;
    }

    public boolean isReappearing()
    {
        return mIsReappearing && isTopController();
    }

    public boolean isRootController()
    {
        ControllerStack stack = getControllerStack();
        return stack != null && stack.getController(0) == this;
    }

    public boolean isScreenOverlay()
    {
        return mScreenOverlay;
    }

    public boolean isTopController()
    {
        ControllerStack stack = getControllerStack();
        return stack != null && stack.getTopController() == this;
    }

    public boolean isTransitioning()
    {
        return mIsTransitioning;
    }
    
    /**
     * Walks down from the top. With stack [A, B], A is visible only if B is not opaque, and the
     * top controller is always visible.
     */
    public boolean isVisible()
    {
        ControllerStack stack = getControllerStack();
        if(stack == null) return false;
    	
        for(int z = stack.size() - 1; z >= 0; z--)
        {
            Controller controller = stack.getController(z);
            if(controller == this) return true;
            if(controller.isOpaque()) return false;
        }
        
    	return false;
    }

    public boolean onBack() {
        return false;
    }

    /**
     * A denial reported on a later, non-initial check is not logged and shows no dialog.
     */
    @Override
    public void onDeniedPermissions(boolean isInitial) {
        mRequestingPermissions = false;

        if (isInitial) {
            EventLogger.logDebug(getClass().getName() + ": Permissions denied");

            // Dismissing the dialog asks again, so the prompt repeats until permission is granted
            // unless a subclass turns the dialog off.
            if (showPermissionDeniedDialog()) {
                mShowingDeniedPermissionsAlert = true;
                new AlertDialog.Builder(getActivity())
                        .setMessage(StringsLocalizer.Localize("Dordanor won't work on your device without this permission.\nPlease consider granting the permission this time."))
                        .setPositiveButton(StringsLocalizer.Localize("OK"), null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mShowingDeniedPermissionsAlert = false;
                                requestPermissionsIfNeeded();
                            }
                        })
                        .show();
            }
        }
    }

    public void onDestroy() { }

    protected void onFloatingActionClicked() { }

    @Override
    public void onGrantedPermissions(boolean isInitial) {
        mRequestingPermissions = false;

        if (isInitial) EventLogger.logDebug(getClass().getName() + ": Permissions granted");
    }

    public void onPause() { }

    public void onResume() { }

    /**
     * The flag is set before the request so that a didAppear arriving in the meantime does not
     * request again; onGrantedPermissions or onDeniedPermissions clears it.
     */
    public void onStart() {
        if (!mRequestingPermissions && !mShowingDeniedPermissionsAlert) {
            mRequestingPermissions = true;
            requestPermissionsIfNeeded();
        }
    }

    public void onStop() { }

    /**
     * Goes through the activity's back handling, and does so only while attached to a stack.
     */
    public void performBack() 
    {
        if(getControllerStack() != null) {
            getActivity().onBackPressed();
        }
    }

    protected void requestPermissionsIfNeeded() {
        getActivity().requestPermissionsIfNeeded(this);
    }

    @Override
    public String[] requiredPermissions() {
        return null;
    }

    /**
     * The breadth-first search returns the shallowest RecyclerView or ScrollView in this view's
     * tree; the result is false when none exists.
     */
    public boolean scrollToTop()
    {
        View positionView = UIUtils.BFS(getView(), new UIUtils.BFSCondition() {
            @Override
            public boolean matches(View view) {
                return view instanceof RecyclerView || view instanceof ScrollView;
            }
        });

        if(positionView != null) {
            if(positionView instanceof RecyclerView) {
                ((RecyclerView) positionView).smoothScrollToPosition(0);
            } else if(positionView instanceof ScrollView) {
                ((ScrollView) positionView).smoothScrollTo(0, 0);
            } else {
                positionView.scrollTo(0, 0);
            }

            return true;
        }

        return false;
    }
    
    /**
     * Package-private, so only code in this package attaches the controller to a stack.
     */
    void setControllerStack(ControllerStack controllerStack)
    {
    	mControllerStack = controllerStack;
    }

    public void setDrawsStatusBar(boolean drawsStatusBar)
    {
        mDrawsStatusBar = drawsStatusBar;
    }

    /**
     * Also sets the navigation color to 0, which is fully transparent as an Android color int.
     */
    public void setFullScreen(boolean value)
    {
        mFullScreen = value;
        setNavigationBarColor(0);
    }

    /**
     * Blocks back handling and touches together; pass false to restore both.
     */
    public void setInteractionDisabled(boolean disabled) {
        getActivity().setBackDisabled(disabled);
        getWindowLayout().setTouchesDisabled(disabled);
    }

    /**
     * setFlags with the flag as mask sets or clears just FLAG_KEEP_SCREEN_ON and leaves the other
     * window flags alone.
     */
    public void setKeepScreenOn(boolean value) {
        mKeepScreenOn = value;
        if(isTopController()) {
            getActivity().getWindow().setFlags(mKeepScreenOn ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Only a real change is applied, and only while on top; otherwise willAppear applies it.
     */
    public void setLightStatusBar(boolean value) {
        if (mLightStatusBar != value) {
            mLightStatusBar = value;
            if (isTopController()) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(mLightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }
        }
    }

    public void setNavigationBarColor(int color) {
        setNavigationBarColor(color, false);
    }

    public void setNavigationBarColor(int color, boolean animate) {
        mNavigationBarColor = color;
        if(isTopController()) getWindowLayout().setNavigationColor(mNavigationBarColor, animate);
    }

    public void setScreenOverlay(boolean value)
    {
        mScreenOverlay = value;
    }

    /**
     * Unlike the two-argument overload, this also picks the light or dark status bar style from
     * the color.
     */
    public void setStatusBarColor(int color) {
        setStatusBarColor(color, false);

        setLightStatusBar(StyleGuide.COLOR.isLightStatusColor(color));
    }

    public void setStatusBarColor(int color, boolean animate) {
        mStatusBarColor = color;

        if (isTopController() && getDrawsStatusBar()) {
            getWindowLayout().setStatusBarColor(mStatusBarColor, animate);
        }
    }

    public void setToolbarVisible(boolean visible) 
    {
        setToolbarVisible(visible, false);
    }

    /**
     * The layout is updated only when the value changes and this controller is on top.
     */
    public void setToolbarVisible(boolean visible, boolean animate)
    {
        if(mToolbarVisible != visible) {
            mToolbarVisible = visible;
            
            if(isTopController()) getWindowLayout().setToolbarVisible(mToolbarVisible, animate);
        }
    }

    public void setView(View view)
    {
    	mView = view;
    }

    protected boolean showPermissionDeniedDialog() {
        return true;
    }

    /**
     * Applies every stored window setting, so values set while hidden take effect here.
     */
    public void willAppear()
    {
        mIsTransitioning = true;
        EventLogger.logDebug("WillAppear: " + getName());

        View view = getView();
        if(view != null) view.setVisibility(View.VISIBLE);

        BaseActivity activity = getActivity();

        WindowLayout layout = getWindowLayout();
        Window window = activity.getWindow();

        // From Android R the content draws behind the system bars; applyDefaultViewPadding gives
        // room for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false);
        }

        window.setFlags(mFullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On first showing the root, for example at launch, changes are applied without animation;
        // a returning root and every other controller animate.
        boolean disableAnimations = isRootController() && !isReappearing();

        if (getDrawsStatusBar()) {
            // Fullscreen uses color 0, which is transparent.
            int statusColor = mFullScreen ? 0 : getStatusBarColor();

            // Before Android M the light status bar flag does not exist, so a black bar keeps the
            // light icons readable instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (mLightStatusBar) statusColor = Color.BLACK;
            } else {
                window.getDecorView().setSystemUiVisibility(mLightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
            }

            layout.setStatusBarColor(statusColor, !disableAnimations);
        }

        layout.setNavigationColor(getNavigationBarColor(), !disableAnimations);
        layout.setToolbarVisible(mToolbarVisible, !disableAnimations);

        // set screen on
        activity.getWindow().setFlags(mKeepScreenOn ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (view != null) {
            // Overlay screens are raised to the layout's overlay z so they draw above the others;
            // the rest use 0.
            view.setZ(mScreenOverlay ? layout.getOverlayZ() : 0);
        }

        for (LifecycleListener listener : mLifecycleListeners) listener.onWillAppear(this);
    }

    /**
     * Only sets the transition flag and notifies listeners; the view is hidden later in
     * didDisappear.
     */
    public void willDisappear()
    {
        mIsTransitioning = true;
        EventLogger.logDebug("WillDisappear: " + getName());

        for(LifecycleListener listener : mLifecycleListeners) listener.onWillDisappear(this);
    }
    
    private final BaseActivity mActivity;

    private ControllerStack mControllerStack;
    private boolean mToolbarVisible = false;
    private int mNavigationBarColor = Color.BLACK;
    private int mStatusBarColor = Color.BLACK;
    private boolean mFullScreen = false;
    private boolean mKeepScreenOn = false;
    private boolean mIsTransitioning;
    private boolean mIsReappearing = false;
    private boolean mLightStatusBar = false;
    private View mView;
    private boolean mScreenOverlay;

    private boolean mRequestingPermissions = false;
    private boolean mShowingDeniedPermissionsAlert = false;

    /**
     * Null and duplicate listeners are ignored, so each listener is called once per event, in the
     * order it was added.
     */
    private List<LifecycleListener> mLifecycleListeners = new ArrayList<LifecycleListener>();
    public void addLifecycleListener(LifecycleListener listener) { if (listener == null) return; if (!mLifecycleListeners.contains(listener)) mLifecycleListeners.add(listener); }
    public void afterPop() { for (LifecycleListener listener : mLifecycleListeners) listener.onAfterPop(this); }
    public void afterPush() { for (LifecycleListener listener : mLifecycleListeners) listener.onAfterPush(this); }
    public void beforePop() { for (LifecycleListener listener : mLifecycleListeners) listener.onBeforePop(this); }
    public void beforePush() { for (LifecycleListener listener : mLifecycleListeners) listener.onBeforePush(this); }
    public void removeLifecycleListener(LifecycleListener listener) { mLifecycleListeners.remove(listener); }

    /**
     * A no-op adapter, so a listener can override only the events it needs.
     */
    public static class SimpleLifecycleListener implements LifecycleListener {
        @Override public void onAfterPop(Controller controller) { }
        @Override public void onAfterPush(Controller controller) { }
        @Override public void onBeforePop(Controller controller) { }
        @Override public void onBeforePush(Controller controller) {}
        @Override public void onDidAppear(Controller controller) {}
        @Override public void onDidDisappear(Controller controller) {}
        @Override public void onWillAppear(Controller controller) {}
        @Override public void onWillDisappear(Controller controller) {}
    }

    public interface LifecycleListener {
        public void onAfterPop(Controller controller);
        public void onAfterPush(Controller controller);
        public void onBeforePop(Controller controller);
        public void onBeforePush(Controller controller);
        public void onDidAppear(Controller controller);
        public void onDidDisappear(Controller controller);
        public void onWillAppear(Controller controller);
        public void onWillDisappear(Controller controller);
    }

    /**
     * Subclasses return true to allow default popups.
     */
    public boolean allowDefaultPopups() {
        return false;
    }

    /**
     * Replaces any existing padding: left and right become 0, the top is the status bar height and
     * the bottom is the navigation height.
     */
    public void applyDefaultViewPadding(View view) {
        WindowLayout windowLayout = getWindowLayout();
    
        int bottomPadding = windowLayout.getNavigationHeight();
        view.setPadding(0, windowLayout.getStatusBarHeight(), 0, bottomPadding);
    }
}
