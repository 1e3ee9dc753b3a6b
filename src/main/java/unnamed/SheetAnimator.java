/*
 * Posts a stored action on a Material bottom or side sheet's view for the next animation frame, at
 * most once while scheduled stays true. Each constructor sets mode, and mode decides how sheet and
 * runnable are cast: 0 for bottom sheets, 1 for side sheets, 2 for an empty instance, 3 for
 * copies.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SheetAnimator {
    public int mode;
    public Object sheet;
    public Object runnable;
    public boolean scheduled;
    public int lastOffset;

    public SheetAnimator(SheetAnimator sheetAnimator, ModuleVersion[] moduleVersionArray, boolean bl, int n) {
        this.mode = 3;
        this.sheet = sheetAnimator;
        this.mode = 3;
        this.runnable = moduleVersionArray;
        // A copy counts as scheduled only when an array was given and bl is true.
        this.scheduled = moduleVersionArray != null && bl;
        this.lastOffset = n;
    }

    public SheetAnimator copy() {
        ParameterCheck.require("execute parameter required", (ExecuteParams) this.runnable != null);
        return new SheetAnimator(this, (ModuleVersion[]) this.sheet, this.scheduled, this.lastOffset);
    }

    /**
     * Does nothing if the behavior's reference or its referent is null, so n is then dropped.
     * Otherwise n is stored on every call, but the action is posted only when not yet scheduled.
     * Any mode other than 0 takes the side-sheet branch.
     */
    public void scheduleSettle(int n) {
        switch (this.mode) {
            case 0: {
                BottomSheetBehavior behavior = (BottomSheetBehavior) this.sheet;
                Reference reference = behavior.W;
                if (reference != null && reference.get() != null) {
                    this.lastOffset = n;
                    if (!this.scheduled) {
                        ((View) behavior.W.get()).postOnAnimation((PostedAction) this.runnable);
                        this.scheduled = true;
                    }
                }
                return;
            }
            default: {
                SideSheetBehavior behavior = (SideSheetBehavior) this.sheet;
                Reference reference = behavior.p;
                if (reference != null && reference.get() != null) {
                    this.lastOffset = n;
                    if (!this.scheduled) {
                        ((View) behavior.p.get()).postOnAnimation((DeferredAction) this.runnable);
                        this.scheduled = true;
                    }
                }
                return;
            }
        }
    }

    public SheetAnimator() {
        this.mode = 2;
    }

    public SheetAnimator(SideSheetBehavior sideSheetBehavior) {
        this.mode = 1;
        this.sheet = sideSheetBehavior;
        this.runnable = new DeferredAction(5, this);
    }

    public SheetAnimator(BottomSheetBehavior bottomSheetBehavior) {
        this.mode = 0;
        this.sheet = bottomSheetBehavior;
        // The posted action is built around this instance.
        this.runnable = new PostedAction(8, this);
    }
}
