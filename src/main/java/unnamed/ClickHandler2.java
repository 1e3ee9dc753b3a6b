/*
 * Handles clicks in the inheritors dialog, with the action chosen by the type fixed at
 * construction. Type 0 closes the dialog. Type 1 either submits the inheritors or starts a
 * purchase. Any other value reveals up to two extra person rows. All the state it reads and
 * changes lives on the dialog passed in, so that dialog's binding and billing fields must already
 * be set when a click arrives.
 */
package unnamed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;


public final class ClickHandler2 implements View.OnClickListener {
	/**
	 * Selects the branch in onClick. Only 0 and 1 have their own actions; every other value means
	 * add a person row.
	 */
	public final int type;
	public final InheritorsDialog fragment;

	public ClickHandler2(InheritorsDialog dialog, int type) {
		this.type = type;
		this.fragment = dialog;
	}

	@Override
	public final void onClick(View v) {
		InheritorsDialog fragment = this.fragment;
		switch (this.type) {
			case 0: {
				fragment.dismissAnimated();
				return;
			}
			case 1: {

				// If either purchase event is already enabled, the purchase counts as done and the
				// inheritors are submitted directly, without starting billing.
				if (CloudUploader.isEventEnabled("ACCOUNT_INHERITORS_PURCHASED")
						|| CloudUploader.isEventEnabled("SUBSCRIBE_VIP_PURCHASE_DONE")) {
					fragment.submitInheritors();
				} else if (fragment.priceProvider != null) {
					PendingProduct product = fragment.priceProvider;
					BillingProxy billing = fragment.billing;
					// An unset billing proxy raises Kotlin's uninitialized-property exception; the
					// throw null after it is never reached, because the call before it always
					// throws.
					if (billing == null) {
						Intrinsics.throwUninitializedPropertyAccessException("mBillingProxy");
						throw null;
					}
					billing.launchBillingFlow(fragment.requireActivity(), product, fragment);
				}
				return;
			}
			default: {
				// Reveal the first hidden person row; once both are shown, hide the add label.
				InheritorsBinding binding = fragment.binding;
				if (binding == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				// Rows are revealed in order, person2 first, and the click returns right after
				// showing it, so each click reveals at most one row.
				if (binding.person2.root.getVisibility() == View.GONE) {
					InheritorsBinding binding2 = fragment.binding;
					if (binding2 != null) {
						binding2.person2.root.setVisibility(View.VISIBLE);
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				}
				InheritorsBinding binding3 = fragment.binding;
				if (binding3 == null) {
					Intrinsics.throwUninitializedPropertyAccessException("binding");
					throw null;
				}
				// Example: with person2 visible and person3 gone, a click shows person3 and hides
				// the add label, since no hidden row remains. Once both rows are visible, further
				// clicks change nothing.
				if (binding3.person3.root.getVisibility() == View.GONE) {
					InheritorsBinding binding4 = fragment.binding;
					if (binding4 == null) {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
					binding4.person3.root.setVisibility(View.VISIBLE);
					InheritorsBinding binding5 = fragment.binding;
					if (binding5 != null) {
						binding5.addAnotherPerson.setVisibility(View.GONE);
						return;
					} else {
						Intrinsics.throwUninitializedPropertyAccessException("binding");
						throw null;
					}
				}
				return;
			}
		}
	}
}
