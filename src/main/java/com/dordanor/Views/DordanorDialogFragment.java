package com.dordanor.Views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dordanor.base.R;

/**
 * Dialog fragment that applies popup window animations, can swallow back presses, and ignores show
 * requests when the manager is destroyed or a fragment with the same tag already exists.
 */
public class DordanorDialogFragment extends DialogFragment {
	
	private int mAnimations = R.style.PopupDialogAnimation;
	private boolean isBackDisabled = false;
	
	private Runnable mOnPreDismissListener;
	private OnDismissListener mOnDismissListener;
	
	
	@Override
	public void dismiss() {
		// The pre-dismiss runnable runs once and is cleared before the re-post, so the posted
		// dismiss() takes the else branch. A view must exist when this listener is set.
		if (mOnPreDismissListener != null) {
			mOnPreDismissListener.run();
			mOnPreDismissListener = null;
			
			// The real dismissal waits one message-queue turn, so whatever the runnable started
			// gets a chance to run first.
			getView().post(new Runnable() {
				@Override
				public void run() {
					DordanorDialogFragment.this.dismiss();
				}
			});
		} else {
			super.dismiss();
		}
	}
	
	protected boolean hasFrame() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (getDialog() != null) {
			// The window exists by now, so overrideAnimations() only takes effect if called before
			// this point.
			getDialog().getWindow().setWindowAnimations(mAnimations);
		}
	}
	
	/**
	 * Returning true consumes the back press. Subclasses may override this instead of using
	 * setBackDisabled().
	 */
	protected boolean onBack() {
		return isBackDisabled;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!hasFrame()) {
			setStyle(STYLE_NO_FRAME, R.style.PopupTheme_NoFrame);
		} else {
			setStyle(STYLE_NORMAL, R.style.PopupTheme);
		}
	}
	
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		return new Dialog(requireContext(), getTheme()) {
			@Override
			public void onBackPressed() {
				if (!onBack()) {
					super.onBackPressed();
				}
			}
		};
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if (getDialog() != null) {
			// From stop onward the window uses only the exit animation instead of mAnimations.
			getDialog().getWindow().setWindowAnimations(R.style.PopupDialogAnimationExitOnly);
		}

		// Before Android 9 the dialog is dismissed when the fragment stops
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			// The state-loss variant is needed because state is already saved by onStop on these
			// versions, and a plain dismiss() would throw.
			dismissAllowingStateLoss();
		}
	}
	
	public void overrideAnimations(int animations) {
		mAnimations = animations;
	}
	
	public void setBackDisabled(boolean disabled) {
		isBackDisabled = disabled;
	}

	/**
	 * Sets a listener to be invoked when the dialog is dismissed.
	 *
	 * @param onDismissListener The {@link OnDismissListener} to use.
	 */
	public void setOnDismissListener(@Nullable OnDismissListener onDismissListener) {
		mOnDismissListener = onDismissListener;
	}
	
	/**
	 * The runnable fires on the next dismiss only and must be set again for later ones.
	 */
	public void setOnPreDismissListener(Runnable onDismissListener) {
		mOnPreDismissListener = onDismissListener;
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		// Make sure the activity is not being destroyed
		if (manager.isDestroyed()) {
			return;
		}

		// make sure that this exact dialog (the same tag) wasn't already added
		if (manager.findFragmentByTag(tag) != null) {
			Log.w("DordanorDialogFragment", "Fragment added twice! (" + tag + ")");
			return;
		}
		
		super.show(manager, tag);
	}
		
	@Override
	public void showNow(FragmentManager manager, String tag) {
		// Make sure the activity is not being destroyed
		if (manager.isDestroyed()) {
			return;
		}

		// make sure that this exact dialog (the same tag) wasn't already added
		if (manager.findFragmentByTag(tag) != null) {
			Log.w("DordanorDialogFragment", "Fragment added twice! (" + tag + ")");
			return;
		}
		
		super.showNow(manager, tag);
	}
}
