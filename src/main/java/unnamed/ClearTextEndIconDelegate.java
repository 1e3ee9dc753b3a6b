/*
 * Drives a clear-text end icon on an attached EditText, showing it only while the field or the
 * icon has focus and the text is non-empty. setUp builds two animations that must exist before
 * animateEndIcon runs: a show set that pairs a 0.8-to-1 emphasized animator with a 0-to-1 linear
 * one, and a 1-to-0 linear hide animator. refreshEndIcon and onVisibilityChanged both feed
 * animateEndIcon, but refreshEndIcon acts only when there is no suffix text and
 * onVisibilityChanged only when there is. One focus listener serves both the icon and the
 * EditText.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.EditText;

import com.dordanor.colorize.R;

public final class ClearTextEndIconDelegate extends EndIconDelegate
{
	public EditText editText;
	public AnimatorSet animatorSet;
	public ValueAnimator hideAnimator;
	public final int shortDuration;
	public final int longDuration;
	public final TimeInterpolator linearInterpolator;
	public final TimeInterpolator emphasizedInterpolator;
	public final ClickHandlerLibrary clickListener = new ClickHandlerLibrary(7, this);
	public final FocusChangeListener focusListener = new FocusChangeListener(0, this);
	
	public ClearTextEndIconDelegate(final EndIconHost host)
	{
		super(host);
		this.shortDuration = MotionUtils.resolveDuration(host.getContext(), R.attr.motionDurationShort3, 100);
		// Reads the same theme attribute as shortDuration; only the last argument passed to
		// MotionUtils differs, 150 instead of 100.
		this.longDuration = MotionUtils.resolveDuration(host.getContext(), R.attr.motionDurationShort3, 150);
		this.linearInterpolator = MotionUtils.resolveInterpolator(host.getContext(), R.attr.motionEasingLinearInterpolator, MotionConstants.LINEAR_INTERPOLATOR);
		this.emphasizedInterpolator = MotionUtils.resolveInterpolator(host.getContext(), R.attr.motionEasingEmphasizedInterpolator, MotionConstants.EMPHASIZED_INTERPOLATOR);
	}
	
	@Override
	public final void refreshEndIcon()
	{
		if (endLayout.suffixText != null)
		{
			return;
		}
		this.animateEndIcon(this.shouldShowEndIcon());
	}
	
	@Override
	public final int getContentDescriptionResId()
	{
		return R.string.clear_text_end_icon_content_description;
	}
	
	@Override
	public final int getIconDrawableResId()
	{
		return R.drawable.mtrl_ic_cancel;
	}
	
	@Override
	public final View.OnFocusChangeListener getEndIconFocusChangeListener()
	{
		return (View.OnFocusChangeListener)this.focusListener;
	}
	
	@Override
	public final View.OnClickListener getEndIconClickListener()
	{
		return (View.OnClickListener)this.clickListener;
	}
	
	@Override
	public final View.OnFocusChangeListener getEditTextFocusChangeListener()
	{
		// Returns the same listener as getEndIconFocusChangeListener, so focus changes on the icon
		// and on the EditText reach one handler.
		return (View.OnFocusChangeListener)this.focusListener;
	}
	
	@Override
	public final void onEditTextAttached(final EditText editText)
	{
		this.editText = editText;
		// Sets the initial visibility directly, without animating, from the newly stored EditText.
		this.textInputLayout.setEndIconVisible(this.shouldShowEndIcon());
	}
	
	@Override
	public final void onVisibilityChanged(final boolean visible)
	{
		if (endLayout.suffixText == null)
		{
			return;
		}
		this.animateEndIcon(visible);
	}
	
	@Override
	public final void setUp()
	{
		ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[] { 0.8f, 1.0f });
		ofFloat.setInterpolator(this.emphasizedInterpolator);
		ofFloat.setDuration((long)this.longDuration);
		ofFloat.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FadeOrScaleListener(this, 1));
		ValueAnimator ofFloat2 = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
		final TimeInterpolator linearInterpolator = this.linearInterpolator;
		ofFloat2.setInterpolator(linearInterpolator);
		ofFloat2.setDuration((long)this.shortDuration);
		ofFloat2.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FadeOrScaleListener(this, 0));
		(this.animatorSet = new AnimatorSet()).playTogether(new Animator[] { ofFloat, (Animator)ofFloat2 });
		this.animatorSet.addListener((Animator.AnimatorListener)new IconAnimatorListener(this, 0));
		ValueAnimator hideAnimator = ValueAnimator.ofFloat(new float[] { 1.0f, 0.0f });
		hideAnimator.setInterpolator(linearInterpolator);
		hideAnimator.setDuration((long)this.shortDuration);
		hideAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new FadeOrScaleListener(this, 0));
		this.hideAnimator = hideAnimator;
		this.hideAnimator.addListener((Animator.AnimatorListener)new IconAnimatorListener(this, 1));
	}
	
	@Override
	public final void postIconUpdate()
	{
		final EditText editText = this.editText;
		if (editText != null)
		{
			// Does nothing until onEditTextAttached has stored a field; the task runs later on the
			// view's message queue.
			editText.post((Runnable)new DelayedTask(7, this));
		}
	}
	
	public final void animateEndIcon(final boolean show)
	{
		// Already in the target state: jump to the end of the animation
		final boolean b2 = (boolean)(this.endLayout.isEndIconVisible() == show);
		// A show request is ignored while the show set is already running, so the set is not
		// restarted; the opposite animator is cancelled first so the two never work on the icon at
		// the same time.
		if (show && !this.animatorSet.isRunning())
		{
			this.hideAnimator.cancel();
			this.animatorSet.start();
			if (b2)
			{
				this.animatorSet.end();
			}
		}
		else if (!show)
		{
			this.animatorSet.cancel();
			this.hideAnimator.start();
			if (b2)
			{
				this.hideAnimator.end();
			}
		}
	}
	
	public final boolean shouldShowEndIcon()
	{
		final EditText editText = this.editText;
		// False when no EditText is attached, when neither view has focus, or when the text is
		// empty.
		if (editText != null && (editText.hasFocus() || endIconView.hasFocus()) && this.editText.getText().length() > 0)
		{
			return true;
		}
		return false;
	}
}
