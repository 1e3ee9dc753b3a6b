/*
 * Switch whose toggle can be vetoed: toggle() only goes ahead when no PreToggleListener is set or
 * the listener's canToggle() returns true.
 */
package com.dordanor.Views;

import android.content.Context;
import android.util.AttributeSet;

import widgets.BaseSwitch;

public class DordanorSwitch extends BaseSwitch {
    private PreToggleListener preToggleListener;

    public interface PreToggleListener {
        /**
         * Return false to leave the switch state unchanged.
         */
        boolean canToggle();
    }

    public void setPreToggleListener(PreToggleListener preToggleListener) {
        this.preToggleListener = preToggleListener;
    }

    public DordanorSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        if (preToggleListener == null || preToggleListener.canToggle()) {
            super.toggle();
        }
    }
}
