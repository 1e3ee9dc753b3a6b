package unnamed;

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
				View view2 = (View) this.target;
				view2.requestFocus();
				InputMethodManager inputMethodManager2 = (InputMethodManager) view2.getContext().getSystemService("input_method");
				inputMethodManager2.showSoftInput(view2, 0);
				return;
			}
		}
	}
}
