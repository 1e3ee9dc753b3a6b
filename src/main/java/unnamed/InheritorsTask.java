package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dordanor.ui.ActionButton;

import java.util.Collections;
import java.util.Map;

/**
 * The InheritorsDialog steps that TaskRunnable3 held (kinds 0 and 1, moved here unchanged when
 * TaskRunnable3 stayed out of the build): kind 0 puts the add-on's price on the confirm button
 * (target the dialog, argument the PendingProduct), kind 1 scrolls a focused field into view
 * (argument the field).
 */
public final class InheritorsTask implements Runnable {
	public final int n;
	public final Object target;
	public final Object argument;

	public InheritorsTask(final int n, final Object target, final Object argument) {
		this.n = n;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
			switch (this.n) {
				case 0: {
					final InheritorsDialog inheritorsDialog = (InheritorsDialog)this.target;
					final PendingProduct purchaseDetails = (PendingProduct)this.argument;
					final InheritorsBinding binding = inheritorsDialog.binding;
					// A null binding throws through PropertyChecks; otherwise the {PRICE}
					// placeholder is filled with the price.
					if (binding != null) {
						((ActionButton)binding.confirmButton).setActivationText((Map)Collections.singletonMap("{PRICE}", purchaseDetails.getPrice()));
						return;
					}
					Objects2.throwUninitialized("binding");
					throw null;
				} 
				case 1: {
					final InheritorsDialog inheritorsDialog = (InheritorsDialog)this.target;
					final View view = (View)this.argument;
					final InheritorsBinding binding2 = inheritorsDialog.binding;
					if (binding2 == null) {
						Objects2.throwUninitialized("binding");
						throw null;
					}
					// Offset starts at the top padding and gains each ancestor's top until the
					// root. A view not under the root hits a null parent and throws.
					int n = ((ScrollView)binding2.scrollView).getPaddingTop();
					if (view == null) {
						throw null;
					}
					// Sum the offsets of the view up to the dialog's root layout.
					View view2 = view;
					while (true) {
						final InheritorsBinding binding3 = inheritorsDialog.binding;
						if (binding3 == null) {
							break;
						}
						if (view2.equals(binding3.scrollView)) {
							break;
						}
						n += view2.getTop();
						final View view3 = (View)view2.getParent();
						if (view3 == null) {
							throw null;
						}
						view2 = view3;
					}
					final InheritorsBinding binding4 = inheritorsDialog.binding;
					if (binding4 == null) {
						Objects2.throwUninitialized("binding");
						throw null;
					}
					// Scroll position that puts the view's top at the viewport bottom. With offset
					// 900, bottom padding 20 and height 600, this is 320.
					final int n2 = ((ScrollView)binding4.scrollView).getPaddingBottom() - ((ScrollView)inheritorsDialog.binding.scrollView).getHeight() + n;
					// Adds the view height and vertical margins so the whole view fits. With
					// height 100 and margins 10 and 10, 320 becomes 440.
					final int n3 = view.getHeight() + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin : 0) + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin : 0) + n2;
					final InheritorsBinding binding5 = inheritorsDialog.binding;
					if (binding5 == null) {
						Objects2.throwUninitialized("binding");
						throw null;
					}
					final ScrollView scrollView = (ScrollView)binding5.scrollView;
					// Never scrolls above zero or upward from the current position.
					scrollView.smoothScrollTo(0, Math.max(0, Math.max(n3, scrollView.getScrollY())));
					return;
				}
			}
	}
}
