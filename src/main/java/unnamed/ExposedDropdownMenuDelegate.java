/*
 * Drives a TextInputLayout end icon that opens and closes the popup of an AutoCompleteTextView.
 * setUp must run first, because it builds the fade animators and fetches the AccessibilityManager
 * that afterEditTextChanged, onEditTextAttached, onAccessibilityEvent and setExpanded dereference.
 * expanded is the single open/closed flag: toggleDropdown flips it through setExpanded and shows
 * or dismisses the popup to match, and isIconActivated reports it. pendingTouch and lastTouchTime
 * let a toggle within 300 ms of an accessibility-triggered toggle be swallowed instead of undoing
 * it.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.dordanor.colorize.R;

public final class ExposedDropdownMenuDelegate extends EndIconDelegate {
    public final ClickHandler iconClickListener = new ClickHandler(13, this);
    public final FocusChangeListener focusChangeListener = new FocusChangeListener(2, this);
    public final TouchStateListener touchStateListener = new TouchStateListener(1, this);
    public final int showDuration;
    public final int hideDuration;
    public final TimeInterpolator interpolator;
    public ValueAnimator fadeInAnimator;
    public ValueAnimator fadeOutAnimator;
    public AccessibilityManager accessibilityManager;
    public boolean expanded;
    /**
     * While set and recent, the next toggleDropdown clears it instead of toggling.
     */
    public boolean pendingTouch;
    public boolean suppressNextTouch;
    public AutoCompleteTextView editText;
    /**
     * Starts at Long.MAX_VALUE so that the elapsed time in toggleDropdown comes out negative, and
     * is treated as stale, until a real time is stored.
     */
    public long lastTouchTime;

    public ExposedDropdownMenuDelegate(EndIconHost host) {
        super(host);
        this.lastTouchTime = Long.MAX_VALUE;
        // Both durations read the same theme attribute, falling back to 67 ms for showing and 50
        // ms for hiding.
        this.showDuration = MotionUtils.resolveDuration(host.getContext(), R.attr.motionDurationShort3, 67);
        this.hideDuration = MotionUtils.resolveDuration(host.getContext(), R.attr.motionDurationShort3, 50);
        this.interpolator = MotionUtils.resolveInterpolator(host.getContext(), R.attr.motionEasingLinearInterpolator, MotionConstants.LINEAR_INTERPOLATOR);
    }

    @Override
    public final void afterEditTextChanged() {
        // With touch exploration on, an editable field's popup is dismissed unless the end icon
        // has focus.
        if (accessibilityManager.isTouchExplorationEnabled() && editText.getInputType() != 0 && !endIconView.hasFocus()) {
            editText.dismissDropDown();
        }
        editText.post(new DelayedTask(27, this));
    }

    @Override
    public final int getContentDescriptionRes() {
        return R.string.exposed_dropdown_menu_content_description;
    }

    @Override
    public final int getIconDrawableRes() {
        return R.drawable.mtrl_dropdown_arrow;
    }

    @Override
    public final View.OnFocusChangeListener getFocusChangeListener() {
        return focusChangeListener;
    }

    @Override
    public final View.OnClickListener getIconClickListener() {
        return iconClickListener;
    }

    @Override
    public final AccessibilityManager.TouchExplorationStateChangeListener getTouchExplorationListener() {
        return touchStateListener;
    }

    @Override
    public final boolean isModeSupported(int n) {
        // Every end-icon mode except 0 is accepted.
        return n != 0;
    }

    @Override
    public final boolean isIconActivated() {
        return expanded;
    }

    @Override
    public final void onEditTextAttached(EditText editText) {
        if (editText instanceof AutoCompleteTextView) {
            this.editText = (AutoCompleteTextView) editText;
            this.editText.setOnTouchListener(new DropdownTouchListener(this));
            this.editText.setOnDismissListener(new DropdownDismissListener(this));
            this.editText.setThreshold(0);
            TextInputLayout layout = this.textInputLayout;
            layout.setErrorIconDrawable(null);
            // A non-editable field under touch exploration hides the end icon from accessibility,
            // since 2 is IMPORTANT_FOR_ACCESSIBILITY_NO.
            if (editText.getInputType() == 0 && this.accessibilityManager.isTouchExplorationEnabled()) {
                this.endIconView.setImportantForAccessibility(2);
            }
            layout.setEndIconVisible(true);
            return;
        }
        // Any other EditText type is rejected here.
        TextInputLogger.fail("EditText needs to be an AutoCompleteTextView if an Exposed Dropdown Menu is being used.");
    }

    @Override
    public final void onInitializeNodeInfo(NodeInfoCompat nodeInfoCompat) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfoCompat.info;
        // Input type 0 means the field is not editable, so it is announced as a Spinner.
        if (editText.getInputType() == 0) {
            nodeInfoCompat.setClassName(Spinner.class.getName());
        }
        if (accessibilityNodeInfo.isShowingHintText()) {
            accessibilityNodeInfo.setHintText(null);
        }
    }

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        if (!accessibilityManager.isEnabled()) {
            return;
        }
        if (editText.getInputType() != 0) {
            return;
        }
        // Event type 32768 is accessibility focus and 8 is view focus; type 1, checked next, is a
        // click.
        boolean showing = accessibilityEvent.getEventType() != 32768 && accessibilityEvent.getEventType() != 8 ? false : true;
        // A focus event while expanded but with no popup showing also toggles, which sets expanded
        // back to false.
        boolean show = showing && expanded && !editText.isPopupShowing();
        if (accessibilityEvent.getEventType() == 1 || show) {
            toggleDropdown();
            pendingTouch = true;
            lastTouchTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void setUp() {
        // Fade-in and fade-out share the interpolator and the update listener; only fade-out gets
        // an end listener.
        ValueAnimator fadeIn = ValueAnimator.ofFloat(0.0f, 1.0f);
        TimeInterpolator interp = interpolator;
        fadeIn.setInterpolator(interp);
        fadeIn.setDuration(showDuration);
        fadeIn.addUpdateListener(new FadeUpdateListener(3, this));
        fadeInAnimator = fadeIn;
        ValueAnimator fadeOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOut.setInterpolator(interp);
        fadeOut.setDuration(hideDuration);
        fadeOut.addUpdateListener(new FadeUpdateListener(3, this));
        fadeOutAnimator = fadeOut;
        fadeOut.addListener(new AnimatorEndListener(5, this));
        accessibilityManager = (AccessibilityManager) context.getSystemService("accessibility");
    }

    @Override
    public final void tearDown() {
        // Listeners are removed only if an AutoCompleteTextView was attached.
        View editText = this.editText;
        if (editText != null) {
            editText.setOnTouchListener(null);
            this.editText.setOnDismissListener(null);
        }
    }

    public final void setExpanded(boolean expected) {
        // Nothing happens when the state is unchanged; otherwise both directions cancel fade-in
        // and start fade-out.
        if (expanded != expected) {
            expanded = expected;
            fadeInAnimator.cancel();
            fadeOutAnimator.start();
        }
    }

    public final void toggleDropdown() {
        if (editText == null) {
            return;
        }
        // A touch stored at 1000 ms and a toggle at 1200 ms give 200, so pendingTouch survives and
        // this call only clears it. A toggle at 1400 ms gives a 400 ms gap, which resets
        // pendingTouch, and the dropdown toggles.
        long elapsed = SystemClock.uptimeMillis() - lastTouchTime;
        if (elapsed < 0L || elapsed > 300L) {
            pendingTouch = false;
        }
        if (!pendingTouch) {
            setExpanded(!expanded);
            if (expanded) {
                editText.requestFocus();
                editText.showDropDown();
                return;
            }
            editText.dismissDropDown();
            return;
        }
        pendingTouch = false;
    }
}
