/*
 * Runs InheritorsDialog steps chosen by n. In kind 0, the target dialog gets its confirm button
 * text with {PRICE} replaced by the PendingProduct's price. In kind 1, the dialog's scroll view
 * moves until the argument view, with its margins, sits at the bottom of the visible area. Neither
 * kind ever scrolls upward. Each kind throws when the dialog's binding is not yet set.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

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
					if (binding != null) {
						binding.confirmButton.setActivationText(Collections.singletonMap("{PRICE}", purchaseDetails.getPrice()));
						return;
					}
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				} 
				case 1: {
					final InheritorsDialog inheritorsDialog = (InheritorsDialog)this.target;
					final View view = (View)this.argument;
					final InheritorsBinding binding2 = inheritorsDialog.binding;
					if (binding2 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					// offset starts at the scroll view's top padding and, after the walk below,
					// holds the view's top within the scrolled content.
					int offset = binding2.scrollView.getPaddingTop();
					if (view == null) {
						throw null;
					}
					// Sum the offsets of the view up to the dialog's root layout.
					View ancestor = view;
					// Adds each ancestor's top until the scroll view is reached. The view must be
					// inside the scroll view, otherwise a null parent throws.
					while (true) {
						final InheritorsBinding binding3 = inheritorsDialog.binding;
						if (binding3 == null) {
							break;
						}
						if (ancestor.equals(binding3.scrollView)) {
							break;
						}
						offset += ancestor.getTop();
						final View parent = (View)ancestor.getParent();
						if (parent == null) {
							throw null;
						}
						ancestor = parent;
					}
					final InheritorsBinding binding4 = inheritorsDialog.binding;
					if (binding4 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					// bottomAlignedY is the scroll position that would put the view's top at the
					// bottom edge, less the bottom padding.
					final int bottomAlignedY = binding4.scrollView.getPaddingBottom() - inheritorsDialog.binding.scrollView.getHeight() + offset;
					// Adds the view's height and vertical margins. With paddingTop 16, view top
					// 400, height 300, paddingBottom 16, view height 48 and margins 8 + 8, the
					// result is 16 - 300 + 416 = 132, then 132 + 48 + 16 = 196.
					final int targetY = view.getHeight() + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin : 0) + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin : 0) + bottomAlignedY;
					final InheritorsBinding binding5 = inheritorsDialog.binding;
					if (binding5 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					final ScrollView scrollView = binding5.scrollView;
					// Keeps the current scrollY when it is already past targetY, so a scrollY of
					// 250 stays 250; the value is never below 0.
					scrollView.smoothScrollTo(0, Math.max(0, Math.max(targetY, scrollView.getScrollY())));
					return;
				}
			}
	}
}
