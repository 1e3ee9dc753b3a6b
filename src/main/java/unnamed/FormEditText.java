package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * A FormLayout text field. In OTP mode the cursor stays at the end, which OtpTextWatcher relies
 * on; Back while the keyboard is up ends the form's editing once the keyboard has gone.
 */
public final class FormEditText extends EditText {
    public final FormLayout form;
    public boolean otpMode;

    public FormEditText(FormLayout form, Context context) {
        super(context);
        this.form = form;
    }

    /**
     * Brings the field on screen when it gets the focus.
     */
    public final void onFocusGained() {
        requestRectangleOnScreen(new Rect(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (this.otpMode && getText() != null) {
            setSelection(getText().length());
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Posted, so it runs after the input method has handled the key; the event goes on.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            new Handler().post(new ScrollRunnable(this.form, 1));
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
