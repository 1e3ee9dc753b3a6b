/*
 * One class with three roles, each chosen by its constructor. With a CompoundButton or
 * TintCheckedTextView it applies tint lists and modes to the button or check mark drawable and
 * loads them from XML. With a CameraController it controls the torch. With a LocalKey it holds the
 * given value. The same fields mean different things per role. For the torch, hasTintList means a
 * flash unit exists, hasTintMode means the camera is active, torchState is a MutableLiveState of 0
 * or 1, and tintMode holds the pending completer. Each method casts view and fields for its own
 * role, so it must be called only on an instance built for that role.
 */
package unnamed;


import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.camera.core.CameraControl;

public final class TintableButtonController {
    // tint mode for the button helpers, pending completer for the torch helper
    public Object tintMode;

    /**
     * For the button roles, this says whether a tint list is set. For the torch, it says whether a
     * flash unit was found in the constructor. For the LocalKey role, it comes from the argument.
     */
    public boolean hasTintList;
    // tint list for the button helpers, torch state for the torch helper
    public Object torchState;
    public final Object view;
    /**
     * For the button roles, this says whether a tint mode is set. For the torch, enableTorch
     * treats false as the camera being inactive and refuses to switch.
     */
    public boolean hasTintMode;
    /**
     * For the torch, this holds the last requested on/off state. The LocalKey constructor sets it
     * to true.
     */
    public boolean torchEnabled;

    /**
     * The torch state starts at 0, meaning off. A TorchStateListener holding this controller is
     * registered on the camera controller.
     */
    public TintableButtonController(final CameraController view, final CameraInfoSource source) {
        this.view = view;
        this.hasTintList = FlashAvailability.isAvailable(new CaseCallable(5, source));
        this.torchState = new MutableLiveState(Integer.valueOf(0));
        view.addListener(new TorchStateListener(this));
    }

    /**
     * Does nothing without a button drawable or without any tint flag. mutate() keeps the tint
     * from leaking into other users of the same drawable. The view's current drawable state is
     * reapplied so that a stateful tint shows the right colour at once.
     */
    public void applyButtonTint() {
        final CompoundButton view = (CompoundButton) this.view;
        Drawable buttonDrawable = view.getButtonDrawable();
        if (buttonDrawable != null) {
            if (this.hasTintList || this.hasTintMode) {
                Drawable drawable = buttonDrawable.mutate();
                if (this.hasTintList) {
                    drawable.setTintList((ColorStateList) this.torchState);
                }
                if (this.hasTintMode) {
                    drawable.setTintMode((PorterDuff.Mode) this.tintMode);
                }
                if (drawable.isStateful()) {
                    drawable.setState(view.getDrawableState());
                }
                view.setButtonDrawable(drawable);
            }
        }
    }

    /**
     * Same steps as applyButtonTint, but applied to the check mark of a TintCheckedTextView.
     */
    public void applyCheckMarkTint() {
        final TintCheckedTextView view = (TintCheckedTextView) this.view;
        Drawable checkMarkDrawable = view.getCheckMarkDrawable();
        if (checkMarkDrawable != null) {
            if (this.hasTintList || this.hasTintMode) {
                Drawable drawable = checkMarkDrawable.mutate();
                if (this.hasTintList) {
                    drawable.setTintList((ColorStateList) this.torchState);
                }
                if (this.hasTintMode) {
                    drawable.setTintMode((PorterDuff.Mode) this.tintMode);
                }
                if (drawable.isStateful()) {
                    drawable.setState(view.getDrawableState());
                }
                view.setCheckMarkDrawable(drawable);
            }
        }
    }

    /**
     * With no flash unit, only the completer fails and the state is unchanged. With a flash unit
     * but an inactive camera, the state is reset to 0 and the completer is cancelled. Otherwise
     * the torch is switched, 1 or 0 is published, and the new completer becomes the pending one.
     */
    public void enableTorch(SessionCompleter newCompleter, final boolean torchEnabled) {
        final MutableLiveState torchState = (MutableLiveState) this.torchState;
        if (!this.hasTintList) {
            if (newCompleter != null) {
                newCompleter.setException(new IllegalStateException("No flash unit"));
                return;
            }
        }
        else {
            if (!this.hasTintMode) {
                final Integer value = 0;
                // Publishes the value with setValue when already on the main thread, and with
                // postValue otherwise.
                if (ThreadChecks.isMainThread()) {
                    torchState.setValue(value);
                }
                else {
                    torchState.postValue(value);
                }
                if (newCompleter != null) {
                    newCompleter.setException(new CameraControl.OperationCanceledException("Camera is not active."));
                }
                return;
            }
            this.torchEnabled = torchEnabled;
            ((CameraController) this.view).setTorch(torchEnabled);
            Integer value2;
            if (torchEnabled) {
                value2 = 1;
            }
            else {
                value2 = 0;
            }
            if (ThreadChecks.isMainThread()) {
                torchState.setValue(value2);
            }
            else {
                torchState.postValue(value2);
            }
            // The earlier pending completer is failed before the new one takes its place, so at
            // most one completer is pending. A null newCompleter leaves none pending.
            final SessionCompleter previous = (SessionCompleter) this.tintMode;
            if (previous != null) {
                previous.setException(new CameraControl.OperationCanceledException("There is a new enableTorch being set"));
            }
            this.tintMode = newCompleter;
        }
    }

    /**
     * Returns null when hasTintList is set. Otherwise it returns tintMode. A null tintMode is
     * reported to Diagnostics and sent to Failures.fail, and null is returned if fail comes back.
     */
    public Object getValue() {
        Object tintMode;
        if (this.hasTintList) {
            tintMode = null;
        }
        else {
            tintMode = this.tintMode;
            if (tintMode == null) {
                Diagnostics.report("Unexpected form of a provided value");
                Failures.fail();
                return null;
            }
        }
        return tintMode;
    }

    /**
     * Reads four attributes from StyleableAttrs.compoundButton. Index 1 is the preferred button
     * drawable, index 0 is the fallback drawable, index 2 is the tint list and index 3 is the tint
     * mode. The attribute data is saved on the view before anything is read, and the styled
     * attributes are recycled in finally, even if a setter throws.
     */
    public void loadAttributes(final AttributeSet set, final int defStyleAttr) {
        final CompoundButton view = (CompoundButton) this.view;
        final Context context = view.getContext();
        final int[] attrs = StyleableAttrs.compoundButton;
        final StyledAttributes styled = StyledAttributes.obtain(context, set, attrs, defStyleAttr);
        final TypedArray typedArray = (TypedArray) styled.wrapped;
        TransitionNames.saveAttributeData(view, view.getContext(), attrs, set, (TypedArray) styled.wrapped, defStyleAttr);
        try {
            // A successful load of the index 1 drawable breaks out of this block and skips the
            // fallback. A missing attribute, a zero id or a NotFoundException falls through to
            // index 0.
            buttonSet: {
                if (typedArray.hasValue(1)) {
                    final int resourceId = typedArray.getResourceId(1, 0);
                    if (resourceId != 0) {
                        try {
                            view.setButtonDrawable(ContextCompat.getDrawable(view.getContext(), resourceId));
                            break buttonSet;
                        } catch (Resources.NotFoundException ignored) {
                            // fall back to the plain button attribute below
                        }
                    }
                }
                if (typedArray.hasValue(0)) {
                    final int resourceId = typedArray.getResourceId(0, 0);
                    if (resourceId != 0) {
                        view.setButtonDrawable(ContextCompat.getDrawable(view.getContext(), resourceId));
                    }
                }
            }
            if (typedArray.hasValue(2)) {
                view.setButtonTintList(styled.getColorStateList(2));
            }
            if (typedArray.hasValue(3)) {
                // Tint mode -1 means the attribute had no value. TintModes.parse is given null as
                // the fallback.
                view.setButtonTintMode(TintModes.parse(typedArray.getInt(3, -1), null));
            }
        } finally {
            styled.recycle();
        }
    }

    /**
     * For a plain text view, all tint state starts cleared, so the apply methods do nothing until
     * a flag is set.
     */
    public TintableButtonController(final TextView view) {
        this.torchState = null;
        this.tintMode = null;
        this.hasTintList = false;
        this.hasTintMode = false;
        this.view = view;
    }

    /**
     * Stores the LocalKey, the value, the two flags and the mutation policy as given, and sets
     * torchEnabled to true.
     */
    public TintableButtonController(final LocalKey view, final Object tintMode, final boolean hasTintList, final MutationPolicy torchState, final boolean hasTintMode) {
        this.view = view;
        this.hasTintList = hasTintList;
        this.torchState = torchState;
        this.hasTintMode = hasTintMode;
        this.tintMode = tintMode;
        this.torchEnabled = true;
    }
}
