/*
 * Shows modal popups and short messages over the current screen by pushing a non-opaque
 * PopupMessageController onto the activity's ControllerStack. The static factories assign the
 * fields that createView reads (texts, icon, listeners, a ready-made memo or one of the mode
 * flags) and then push the controller with MyTransition. createView wraps a panel in a
 * transparent, clickable root frame, sizes and places the panel according to the mode, and builds
 * the memo description from the texts when no memo was supplied. MyTransition finds the panel by
 * its "Panel" tag to slide and fade it while fading the root's background. Closing pops the stack
 * and finishes mHidePromise when the auto-disappearing variant has set one.
 */
package com.dordanor.Views;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dordanor.BaseActivity;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.base.R;

import com.dordanor.UIUtils;

public class PopupMessageController extends Controller 
{
	/**
	 * Mode flag set by showFromBottom, which makes createView build a full-width panel anchored to
	 * the bottom.
	 */
	boolean mShowFromBottom;
	/**
	 * Run after the popup is closed when the memo reports the OK tag; it only matters if mOkText
	 * is non-null, because otherwise no OK button is generated.
	 */
	View.OnClickListener mOkListener;
	View.OnClickListener mCancelListener;
	/**
	 * Optional link, inserted as an extra "Link" key on the main text element of the generated
	 * memo.
	 */
	String mLink;
	
	public PopupMessageController(BaseActivity context) {
    	super(context);
    	// Toolbar visibility is copied from the controller currently on top, so the popup must be
    	// constructed before it is pushed, while the controller it covers is still the top one.
    	setStatusBarColor(StyleGuide.COLOR.POPUP_BACKGROUND);
		setScreenOverlay(true);
    	setToolbarVisible(context.getControllerStack().getTopController().getToolbarVisible());
	}

	@Override
	public boolean isOpaque() {
		// Reports the popup as non-opaque, matching its root frame, whose background is
		// transparent or the translucent popup color.
		return false;
	}
	
	@Override
	protected View createView() 
	{
		Context appContext = getActivity().getApplicationContext();
        final float Density = appContext.getResources().getDisplayMetrics().density;
        // The navigation height becomes the root's bottom padding, so bottom-anchored panels end
        // above that area instead of under it.
        final int navWidth=getWindowLayout().getNavigationHeight();
        
        FrameLayout rootFrame = new FrameLayout(appContext);
        rootFrame.setPadding(0, 0, 0, navWidth);
        rootFrame.setBackgroundColor(0x00000000);
        // A clickable root consumes touches, so taps outside the panel do not reach views
        // underneath; with mTouchToClose they close the popup instead.
        rootFrame.setClickable(true);
        LinearLayout panel;
        // Four layouts: a tip bubble with an arrow, a bottom sheet, a full-screen panel, or (the
        // default) a centered rounded card.
        if(mFullScreenPopup||mShowFromBottom||mShowAsTip)
        {
        	if(mShowAsTip)
        	{
        		panel= new LayoutWithRounded(getActivity(), true);
    	        panel.setGravity(Gravity.CENTER);

    	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	        lp.gravity=Gravity.BOTTOM;
    	        // Each side gets 15% of the screen width; on a 1080 px wide screen that is 162 px
    	        // per side, leaving at most 756 px for the bubble.
    	        float f=appContext.getResources().getDisplayMetrics().widthPixels*0.15f;
    	        // The caller's bottom padding leaves room below the bubble, where
    	        // LayoutWithRounded draws the arrow.
    	        panel.setPadding((int)f, 0, (int)f, mTipBottomPadding);
    	        panel.setLayoutParams(lp);
        	        
        		// The rounded shape and arrow are drawn by LayoutWithRounded itself, so no view
        		// background is wanted.
        		panel.setBackground(null);
        	}
        	else
        	{	
            	if(mShowFromBottom)
            	{
        	        panel= new LinearLayout(getActivity());
        	        panel.setGravity(Gravity.CENTER);

        	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        	        lp.gravity=Gravity.BOTTOM;
        	        panel.setLayoutParams(lp);
    	        	panel.setBackgroundResource(R.drawable.action_grid_bg);
            	}
            	else
            	{
    	        	panel= new LinearLayout(getActivity());
    	        	FrameLayout.LayoutParams lp                    = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	            lp.gravity                                     = Gravity.CENTER;
    	
    	            panel.setLayoutParams(lp);
    	            panel.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
            	}
	        }
        }
        else
        {
	        panel= new LayoutWithRounded(getActivity(), false);
	        panel.setGravity(Gravity.CENTER);

	        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        lp.gravity=Gravity.CENTER;
	        // 15 dp on each side; at density 3.0 that is 45 px.
	        int hpadding=(int)(15*Density);
	        panel.setPadding(hpadding, 0, hpadding, 0);
	        // On tablets, or for small messages, this wider padding replaces the 15 dp; on a 1200
	        // px wide tablet a small message gets 420 px per side, leaving 360 px.
	        if(UIUtils.isTablet(getActivity())||mMakeSmall)
	        {
	        	float padf=0.25f;
	        	if(mMakeSmall && UIUtils.isTablet(getActivity()))
	        		padf=0.35f;
	        	
	        	padf=appContext.getResources().getDisplayMetrics().widthPixels*padf;
	        	panel.setPadding((int)padf, 0, (int)padf, 0);
	        }
	        panel.setLayoutParams(lp);
	        panel.setBackground(null);
        }
        
        rootFrame.addView(panel);
        // MyTransition looks the panel up by this tag; without it the whole root would be
        // animated.
        panel.setTag("Panel");
        
        // Pops the top controller, assumed to be this popup, and once that pop completes finishes
        // mHidePromise, so a caller of showAutoDisappearingMessage is also notified when the popup
        // is closed by touch or a button.
        final View.OnClickListener closer=new View.OnClickListener() 
		{
			@Override
			public void onClick(View ignore) 
			{
				getControllerStack().pop().onCompletion(new Promise.Callback() {
					
					@Override
					public void run()
					{
						if(mHidePromise!=null)
						{
							mHidePromise.finish(null);
						}
						
					}
				});
			}
		};
		
		// Only the plain-text variants reach here without a memo; showFromBottom, showAsTip and
		// show(activity, memo) supply their own, which is used unchanged.
		if(mMemo==null)
		{
			// The OK block ends with a comma so it can be spliced into the item array before the
			// trailing spacing; it is emptied whenever mOkText is null, whatever the listener.
			String newStr=String.format("{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"OK\" },", mOkText);
			if(mOkListener==null && mOkText==null)
				newStr="";
			if(mOkText==null)
				newStr="";
			
			String linkStr=mLink!=null ? ", \"Link\" : \""+mLink+"\"" : "";
			
			String captionStr="";
			// The caption is concatenated into the template before the format call at the next
			// step, so any percent sign in it is doubled to come out literally instead of being
			// read as a format specifier.
			if(mCaption!=null&&mCaption.length()>0)
				captionStr=String.format("{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h5\" },", NataliTaliMemo.safeString(mCaption)).replace("%", "%%");
			
			// Placeholders in order: icon name, main text, link fragment, OK block, cancel text;
			// the cancel text is always emitted as an "f"-styled text item tagged CANCEL.
			String memoStr="{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" },{ \"Type\" : \"Icon\", \"Icon\" : \"%s\", \"Color\" : \"POPUP_ICON\"  },"+captionStr+"{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\" %s },{ \"Type\" : \"SmallSpace\" }, %s{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" }, { \"Type\" : \"BigSpace\" } ] }";
			
			memoStr=String.format(memoStr, mIconName, NataliTaliMemo.safeString(mText), linkStr, newStr, NataliTaliMemo.safeString(mCancelText));
			
			// Any action first closes the popup and then runs the listener matching the tag; tags
			// other than OK and CANCEL only close it.
			mMemo=new NataliTaliMemo(getActivity(), memoStr, new NataliTaliMemo.OnActionListener() 
			{
				@Override
				public void onAction(String callback) {
					closer.onClick(null);
					if(callback.equalsIgnoreCase("OK"))
					if(mOkListener!=null)
						mOkListener.onClick(null);
					
					if(callback.equalsIgnoreCase("CANCEL")&& mCancelListener!=null)
						mCancelListener.onClick(null);
				}
			});
		}
		// The memo becomes the panel's only child and gets no background, so the panel's rounded
		// or colored background shows through.
		panel.addView(mMemo);
		mMemo.setBackground(null);
		
		if(mTouchToClose)
			rootFrame.setOnClickListener(closer);
		
		// Starts the panel one screen height below its place; MyTransition.animateIn slides it
		// back to 0 while fading it in.
		panel.setTranslationY(getActivity().getResources().getDisplayMetrics().heightPixels);
		return rootFrame;
	}
	
	/**
	 * Panel that paints its own rounded background inside its padding, plus an optional downward
	 * arrow, so the padding acts as a transparent margin around the visible card.
	 */
	public static class LayoutWithRounded extends LinearLayout
	{
		Paint mPaint;
		boolean mDrawArrow;
		LayoutWithRounded(Context context, boolean showArrow) {
			super(context);
			mDrawArrow=showArrow;
			mPaint=new Paint();
			mPaint.setColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
		}
		@Override
		protected void dispatchDraw(Canvas canvas)
		{
			float Density = getContext().getResources().getDisplayMetrics().density;
			// Corner radius of 10 dp, e.g. 30 px at density 3.0.
			float rij=10*Density;
			float l=getPaddingLeft(),t=getPaddingTop();
			
			float r=getWidth()-getPaddingRight();
			float b=getHeight()-getPaddingBottom();
			
			canvas.drawRoundRect(l, t, r, b, (int)rij,(int)rij, mPaint);
		
			if(mDrawArrow)
			{
				// small triangle pointing down below the bubble
				Path path = new Path();
				// The arrow is 20 dp wide and 0.66 times that (about 13 dp) tall, with its base on
				// the bottom padding edge so it points into the bottom padding.
				float size=20*Density;
				float x = getWidth()/2, y = getHeight() - getPaddingBottom();
				path.moveTo(x-size/2, y);
				path.lineTo(x+size/2, y);
				path.lineTo(x, y+ 0.66f*size);
				path.close();
				canvas.drawPath(path, mPaint);
			}
			
			// Children are drawn last so the memo appears on top of the rounded shape and arrow.
			super.dispatchDraw(canvas);
		};
	}
	
	@Override
	public boolean onBack() 
	{
		// Returns true only after disableBack has been called, and false otherwise.
		if(mDisableBack)
			return true;
		
		return false;
	}
	
	public void disableBack()
	{
		mDisableBack=true;
	}
	
	/**
	 * Fields below are filled by the static factories before push and read in createView and the
	 * close path.
	 */
	String mText;
	/**
	 * Set only by showAutoDisappearingMessage; finished by either the timed pop or the closer,
	 * whichever path runs.
	 */
	Promise mHidePromise;
	/**
	 * Tapping outside the panel closes the popup unless a caller turns this off; mMakeSmall widens
	 * the side padding of the centered card.
	 */
	boolean mTouchToClose=true, mFullScreenPopup, mMakeSmall;
	boolean mDisableBack;
	String mIconName;
	String mCancelText;
	String mOkText;
	boolean mShowAsTip;
	int mTipBottomPadding;
	NataliTaliMemo mMemo;
	String mCaption;
	
	/**
	 * Slides and fades the tagged panel while animating the root background between transparent
	 * and POPUP_BACKGROUND.
	 */
	private static class MyTransition extends ControllerStack.Transition {
        @Override 
        public void animateIn(final View fromView, final View toView, final ControllerStack.TransitionCallbacks transCallbacks) {
    		
            // Falls back to animating the whole view when no view tagged "Panel" is found.
            View p=toView.findViewWithTag("Panel");
            if(p==null)
            	p=toView;
            
            p.setAlpha(0);
            
            // Completion is reported only when the 300 ms panel animation ends; the 250 ms
            // background fade finishes before it.
            p.animate().translationY(0).alpha(1)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        transCallbacks.onComplete();
                    }
                }).setInterpolator(new DecelerateInterpolator()).setDuration(300);
            
           // ofArgb interpolates each color channel separately, so the fade from fully transparent
           // to the popup color has no color jumps.
           ObjectAnimator bgAnim=ObjectAnimator.ofArgb(toView,"backgroundColor",new int[]{0,StyleGuide.COLOR.POPUP_BACKGROUND});
           bgAnim.setDuration(250);
           bgAnim.start();
        }

        @Override 
        public void animateOut(final View fromView, final View toView, final ControllerStack.TransitionCallbacks transCallbacks) {

            View p = toView.findViewWithTag("Panel");
            if(p==null)
            	p=toView;
            
            ObjectAnimator bgAnim=ObjectAnimator.ofArgb(toView,"backgroundColor",new int[]{StyleGuide.COLOR.POPUP_BACKGROUND,0});
            bgAnim.setDuration(250);
            bgAnim.start();
            
            // Slides the panel down by fromView's height while fading it out, with an accelerating
            // curve that mirrors the entry.
            p.animate().translationY(fromView.getHeight()).alpha(0)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        transCallbacks.onComplete();
                    }
                }).setInterpolator(new AccelerateInterpolator()).setDuration(300);
        }
    }
	
	public static PopupMessageController show(final BaseActivity activity, String iconName, String title, String text, String okText, String canceltext, View.OnClickListener ok) 
	{
		// Same as the fuller overload with no cancel listener and no link.
		return show(activity, iconName, title, text, okText, canceltext,ok,null);
	}
	
	public static PopupMessageController show(final BaseActivity activity, String iconName, String title, String text, String okText, String canceltext, View.OnClickListener ok, View.OnClickListener cancel) 
	{
		return show(activity, iconName, title, text, okText, canceltext,ok,cancel,null);
	}
	
	public static PopupMessageController show(final BaseActivity activity, final String iconName, final String caption, final String text, final String okText, final String canceltext, final View.OnClickListener ok, final View.OnClickListener cancel, String link) 
	{
		// All fields are assigned before the push; if the push throws, the exception is logged and
		// the controller is still returned.
		final PopupMessageController controller = new PopupMessageController(activity);
        controller.mIconName=iconName;
        controller.mCaption=caption;
        controller.mText=text;
        controller.mOkText=okText;
        controller.mCancelText=canceltext;
        controller.mOkListener=ok;
        controller.mCancelListener=cancel;
        controller.mLink=link;
        
        try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
        return controller;
	}
	
	/**
	 * Receives the text of the field tagged EDITOR when the OK action fires.
	 */
	public interface OnTextPopupListener
	{
		void onAccept(String result); 
	}
	
	public static void showFullScreen(final BaseActivity activity, Controller controller) 
	{
        try {
			// Pushes an arbitrary controller with the stack's own fade-slide-bottom transition
			// instead of MyTransition.
			activity.getControllerStack().push(controller, activity.getControllerStack().fadeSlideBottomTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
	}
	
	public static void showFromBottom(final BaseActivity activity, NataliTaliMemo memo) 
	{
		final PopupMessageController controller = new PopupMessageController(activity);
		controller.mMemo=memo;
		// The supplied memo is used as-is, inside a full-width panel anchored to the bottom.
		controller.mShowFromBottom=true;
        try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
	}
	
	public static void showAsTip(final BaseActivity activity, NataliTaliMemo memo, int bottompadding) 
	{
		final PopupMessageController controller = new PopupMessageController(activity);
		controller.mMemo=memo;
		controller.mShowAsTip=true;
		// The padding becomes the bubble panel's bottom padding, which is where the arrow is
		// drawn.
		controller.mTipBottomPadding=bottompadding;
        try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
	}
	
	public static  void showErrorMessage(String errStr)
	{
		// Null or empty input falls back to a fixed message, which then goes through localization
		// like any other.
		if(errStr==null||errStr.length()<=0)
			errStr="Unknown Error";
		
		final BaseActivity activity=BaseActivity.getCurrentActivity();
		final String message=errStr;
		// The dialog is built on the UI thread, so this can be called from any thread that has a
		// current activity.
		activity.runOnUiThread(new Runnable()
			{
			    @Override
			    public void run()
			    {
			       
			        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			        builder.setMessage(StringsLocalizer.Localize(message));
			        builder.setCancelable(true)
			               .setPositiveButton(StringsLocalizer.localize("OK"), new DialogInterface.OnClickListener()
			               {
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								dialog.dismiss();
							}
			              });
			        AlertDialog alert = builder.create();
			        alert.show();
			    }
			});
	}	
	
	public static void presentMessageBoxWithTextFieldAndIcon(final BaseActivity activity, String iconName, String caption, String message, String value, String placeholder, String okTxt, String cancelText, final OnTextPopupListener afterBlock) 
	{
		// Without cancel text, the cancel link is replaced by a plain BigSpace so the bottom
		// spacing stays the same.
		String cancelMemo="{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" },";
        if(cancelText==null)cancelMemo="{ \"Type\" : \"BigSpace\" },";
        else
        	cancelMemo=String.format(cancelMemo, cancelText);
        
        String okMemo="{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"OK\" },";
        // Without OK text, no OK button is generated.
        if(okTxt==null)okMemo="";
        else okMemo=String.format(okMemo, okTxt);
        
        final String memoparams="{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"Icon\" : \"%s\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h5\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Align\" : \"CENTER\", \"Placeholder\" : \"%s\", \"Text\" : \"%s\", \"Tag\" : \"EDITOR\", \"ImeOption\" : \"IME_ACTION_NONE\"},%s  %s { \"Type\" : \"BigSpace\" } ] }";
		final PopupMessageController controller = new PopupMessageController(activity);
		// Placeholders in order: icon, caption, message, placeholder, value, OK block, cancel
		// block. Caption, message, placeholder and value go through safeString here.
		controller.mMemo=new NataliTaliMemo(activity, String.format(memoparams, iconName,NataliTaliMemo.safeString(caption),NataliTaliMemo.safeString(message),NataliTaliMemo.safeString(placeholder),NataliTaliMemo.safeString(value),okMemo,cancelMemo), new NataliTaliMemo.OnActionListener() 
		{
			@Override
			public void onAction(String callback) {
				// The keyboard is hidden on every action, as the text field may have it open.
				final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		        if (imm != null) 
		        {       
		          //hide the keyboard
				  IBinder windowToken = activity.getWindowLayout().getWindowToken();
				  imm.hideSoftInputFromWindow(windowToken, 0);
		        }

				// OK hands the field's text to afterBlock but leaves the popup on the stack; every
				// other action pops it.
				if(callback.equalsIgnoreCase("OK"))
				{
					afterBlock.onAccept(controller.mMemo.getTextFromTextField("EDITOR"));
				}
				else
					activity.getControllerStack().pop();
			}
		});
		try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
	}
	
	public static Promise showAutoDisappearingMessage(final BaseActivity activity, String icon, String message)
	{
		// Defaults: no lifecycle listener, and touching outside closes the message.
		return showAutoDisappearingMessage(activity, icon, message, null);
	}
	
	public static Promise showAutoDisappearingMessage(final BaseActivity activity, String icon, String message, Controller.LifecycleListener listener)
	{
		return showAutoDisappearingMessage(activity, icon, message, listener,true);
	}
	
	public static Promise showAutoDisappearingMessage(final BaseActivity activity, String icon, String message, Controller.LifecycleListener listener, boolean touchToCLose)
	{
		final PopupMessageController controller = new PopupMessageController(activity);
		String memo;
        // With an icon, the memo shows the icon above the message and gets extra bottom spacing;
        // without one it has the text between two big spaces.
        if(icon!=null)
        	memo=String.format("{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" },{ \"Type\" : \"Icon\", \"Icon\" : \"%s\", \"Color\" : \"POPUP_ICON\"},{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"Item\", \"Color\" : \"Title\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"SmallSpace\" } ] }", icon, NataliTaliMemo.safeString(message));
        else
        	memo=String.format("{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"Item\", \"Color\" : \"Title\"},{ \"Type\" : \"BigSpace\" } ] }", NataliTaliMemo.safeString(message));
    	
		// No action listener is passed, since these messages have no buttons and close by touch or
		// timer.
		controller.mMemo=new NataliTaliMemo(activity, memo, null);
        controller.mMakeSmall=true;
		controller.mTouchToClose=touchToCLose;
		
        try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
        // The listener is attached after the push attempt, so it is added even if the push failed.
        if(listener!=null)
        	controller.addLifecycleListener(listener);
        
        // After 3000 ms the popup is popped only if it is still the top controller, so an already
        // closed popup, or one covered by another controller, is not popped again.
        controller.mHidePromise=Promise.runLater(3000, new Runnable() {
		
			@Override
			public void run() {
				if(activity.getControllerStack().getTopController()==controller)
					activity.getControllerStack().pop();
			}
		});
        
        return controller.mHidePromise;
	}
	
    public static PopupMessageController show(final BaseActivity activity, NataliTaliMemo memo) 
    {
        // Shows a caller-built memo inside the default centered rounded card.
        PopupMessageController controller = new PopupMessageController(activity);
        controller.mMemo=memo;
        try {
			activity.getControllerStack().push(controller, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
        return controller;
    }	
    
    /**
     * For callers that build and configure an instance themselves; pushes it with MyTransition and
     * returns it for chaining.
     */
    public PopupMessageController show()
    {
        try {
			getActivity().getControllerStack().push(this, new MyTransition());
		} catch (Exception e) {
			Log.d("omer",e.toString());
			e.printStackTrace();
		}
        
        return this;
    }	

    public interface onPopupDisappeared 
	{
		void onPopupDisappeared();
	}
	
}
