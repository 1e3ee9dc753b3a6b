package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Type 14: focuses the view (the single photo's title) and shows the keyboard for it. Moved
 * unchanged from the merged dispatcher RunnableTask, whose other types are other screens' and
 * libraries'.
 */
public final class ShowKeyboardTask implements Runnable {
	public final int type;
	public final Object target;

	public ShowKeyboardTask(int type, Object owner) {
		this.type = type;
		this.target = owner;
	}

	@Override
	public final void run() {
		switch (this.type) {
			case 14: {
				View view = (View) this.target;
				view.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(view, 0);
				return;
			}
		}
	}
}
