/*
 * A full-screen AbsoluteLayout that holds a window's content and draws its own status-bar and
 * navigation-bar backgrounds, a toolbar and a floating action button that starts hidden. The
 * constructor adds these four fixed children. onSizeChanged places them from the activity's bar
 * sizes and stretches every other child to the full layout, while onViewAdded gives each newly
 * added child the current size. Bar colours and toolbar visibility change either instantly or
 * animated. Each animator is stored in the child's ChildInfo under "backgroundColor" or
 * "transform", so a new animation cancels the one it replaces and an instant change cancels a
 * running one.
 */
package com.dordanor.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;

import unnamed.ChildInfo;

import com.dordanor.UIUtils;

public class WindowLayout extends AbsoluteLayout
{
	/**
	 * Both ids are generated once, when the class is initialised, so every instance shares them.
	 */
	public static final int ID_WINDOW_LAYOUT = generateViewId();
	public static final int ID_TOOLBAR = generateViewId();
	
	private View mStatusBackground;
	private View mNavigationBackground;
	private Toolbar mToolbar;
    private DrawableView mFloatingActionButton;
	
	/**
	 * When true, onInterceptTouchEvent claims every event, so no child receives touches.
	 */
	private boolean mTouchesDisabled = false;
	
	public WindowLayout(Context context)
	{
		this(context, null);
	}
	
	public WindowLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public WindowLayout(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs, defStyle, 0);
	}
	
	public WindowLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
	{
		super(context, attrs, defStyle, defStyleRes);

		setId(ID_WINDOW_LAYOUT);
		
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setWillNotDraw(true);
		setBackground(null);

		// status bar background
		mStatusBackground = new View(context);
		mStatusBackground.setWillNotDraw(true);
		mStatusBackground.setBackgroundColor(-16777216);
		// The bar backgrounds sit 2dp above dialog elevation so they cover dialog-level content;
		// getOverlayZ derives its value from this Z.
		mStatusBackground.setZ(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.DIALOG + 2f, context));
		mStatusBackground.setOutlineProvider(null); // we don't want elevation shadow here
		addView(mStatusBackground);

				
		// navigation bar background
		mNavigationBackground = new View(context);
		mNavigationBackground.setWillNotDraw(true);
		mNavigationBackground.setBackgroundColor(-16777216);
		// Uses the same Z as the status background, so both bars stack identically against other
		// children.
		mNavigationBackground.setZ(mStatusBackground.getZ());
		
		mNavigationBackground.setOutlineProvider(null); // we don't want elevation shadow here
		addView(mNavigationBackground);
		
		
		// toolbar
		mToolbar = new Toolbar(context);
		mToolbar.setId(ID_TOOLBAR);
		mToolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
		addView(mToolbar);

        //Floating Action Button
        mFloatingActionButton = new DrawableView(getContext());
        mFloatingActionButton.setVisibility(View.GONE);
        mFloatingActionButton.setElevation(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.FLOATING_ACTION, context));
        mFloatingActionButton.setBackgroundColor(Color.BLUE);
        mFloatingActionButton.setOutlineProvider(new ViewOutlineProvider()
        {
            @Override
            public void getOutline(View view, Outline outline)
            {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        addView(mFloatingActionButton);
	}
	
	/**
	 * The distance the toolbar moves up when hidden is the larger of the nav bar height and the
	 * toolbar height (56dp plus the status bar). For example, at density 3 with a 72px status bar
	 * and a 144px nav bar, this is max(144, 168 + 72) = 240.
	 */
	private float getBarsTranslationMaxY()
	{
		Context context = getContext();
		return Math.max(UIUtils.getNavBarHeight((Activity)context),
				UIUtils.dpToPxi(56f, context) + UIUtils.getStatusBarHeight());
	}
	
	public boolean isTouchesDisabled()
	{
		return mTouchesDisabled;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// this view (and its children) takes control of bars appearance
		Window window = UIUtils.getWindowForView(WindowLayout.this);
		
		// Called on every attach, so the bar appearance is reapplied whenever the layout joins a
		// window.
		UIUtils.setBarsAppearance(window, 4);
		
		// Colour 0 is fully transparent, so the system bar does not paint over
		// mNavigationBackground.
		window.setNavigationBarColor(0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// If touches are disabled, the event is intercepted without asking the superclass.
		return mTouchesDisabled || super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
	{
		Activity activity = (Activity)getContext();
		
		// topMargin sets the height of the status background and is added to the toolbar's height
		// and top padding, so toolbar content starts below the status bar.
		int topMargin = UIUtils.getWindowTopMargin(activity);
		int bottomMargin = UIUtils.getNavBarHeight(activity);

        //Status Bar
		setFrame(mStatusBackground, 0, 0, width, topMargin);

        //Nav Bar
		setFrame(mNavigationBackground, 0, height - bottomMargin, width, height);

        //Toolbar
		setFrame(mToolbar, 0, 0, width, topMargin + UIUtils.dpToPxi(56f, activity));
		mToolbar.setDefaultPadding(false);
		// The extra top padding is added after setDefaultPadding(false) and builds on the padding
		// that call leaves.
		mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop() + topMargin, mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());

        //Floating button
        int screenBottom = height - UIUtils.getNavBarHeight(activity);
        int fabSize = UIUtils.dpToPxi(56f, getContext());
        int fabBottomRightShift = UIUtils.dpToPxi(16f, getContext());
        setFrame(mFloatingActionButton,
                width - fabSize - fabBottomRightShift,
                screenBottom - fabSize - fabBottomRightShift,
                width - fabBottomRightShift, screenBottom - fabBottomRightShift);

        //All other children fill the whole layout
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if(child != mStatusBackground &&
                child != mNavigationBackground &&
                child != mToolbar &&
                child != mFloatingActionButton)
			{
				setFrame(child, 0, 0, width, height);
			}
		}
		
		// The superclass is called only after every frame is set.
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
	
	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);

		// Before the first layout these are 0, so children added early, including the four fixed
		// views, get an empty frame until onSizeChanged places them.
		int width = getWidth();
		int height = getHeight();
		
		setFrame(child, 0, 0, width, height);
	}
	
	public DrawableView getFloatingActionButton()
    {
        return mFloatingActionButton;
    }

    public int getNavigationColor()
    {
        return UIUtils.getBackgroundColor(mNavigationBackground);
    }

    public int getNavigationHeight()
	{
		return mNavigationBackground.getHeight();
	}

	/**
	 * One unit below the bar backgrounds, so an overlay at this Z stays under the bars.
	 */
	public float getOverlayZ()
	{
		return mStatusBackground.getZ() - 1f;
	}

	public int getStatusBarColor()
	{
		return UIUtils.getBackgroundColor(mStatusBackground);
	}
	
	public int getStatusBarHeight()
	{
		return mStatusBackground.getHeight();
	}
	
	public Toolbar getToolbar()
	{
		return mToolbar;
	}
	
	public boolean getToolbarVisible()
	{
		// Only an exact 0 counts as visible, so a toolbar partway through an animation reports
		// false.
		return mToolbar.getTranslationY() == 0;
	}

    /**
     * The animated path replaces any running colour animator. The instant path first cancels a
     * running one, so it cannot later overwrite the colour set here.
     */
    private void setBackgroundColorForView(View view, int color, boolean animate)
	{
		if(animate)
		{
			backgroundColorAnimation(view, color).start();
		}
		else
		{
			ObjectAnimator anim = getBackgroundColorAnimation(view);
			if(anim != null)
			{
				anim.cancel();
			}
			
			view.setBackgroundColor(color);
		}
	}

    public void setNavigationColor(int color, boolean animate)
	{
		setBackgroundColorForView(mNavigationBackground, color, animate);
	}

    public void setStatusBarColor(int color, boolean animate)
	{
		setBackgroundColorForView(mStatusBackground, color, animate);
	}
	
	public void setToolbarVisible(boolean visible, boolean animate)
	{
		// Showing moves the toolbar to the end of the child list, so it draws above children added
		// later.
		float ty = visible ? 0 : -getBarsTranslationMaxY();
		if(visible)
		{
			bringChildToFront(mToolbar);
		}
		
		if(animate)
		{
			// Besides translationY, the animation returns translationX to 0 and scale and alpha to
			// 1.
			transformAnimation(mToolbar, 0, ty, 1, 1, 1).start();
		}
		else
		{
			ObjectAnimator anim = getTransformAnimation(mToolbar);
			if(anim != null)
			{
				anim.cancel();
			}
			
			mToolbar.setTranslationY(ty);
		}
	}
	
	public void setTouchesDisabled(boolean disabled)
	{
		mTouchesDisabled = disabled;
	}

	/**
	 * A not yet started animation of the child's background to the colour; it replaces the child's
	 * running one.
	 */
	private ObjectAnimator backgroundColorAnimation(View child, int color)
	{
		// The animation starts from the current background colour, so a replacement continues
		// smoothly from the middle of a running animation.
		ObjectAnimator animator = ObjectAnimator.ofArgb(child, "backgroundColor", UIUtils.getBackgroundColor(child), color);
		putAnimator(child, "backgroundColor", animator);
		return animator;
	}

	private ObjectAnimator getBackgroundColorAnimation(View child)
	{
		return getAnimator(child, "backgroundColor");
	}

	/**
	 * A not yet started animation of the child's translation, scale and alpha; it replaces the
	 * child's running one.
	 */
	private ObjectAnimator transformAnimation(View child, int translationX, float translationY, int scaleX, int scaleY, int alpha)
	{
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(child,
				PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX),
				PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY),
				PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY),
				PropertyValuesHolder.ofFloat(View.ALPHA, alpha));
		putAnimator(child, "transform", animator);
		return animator;
	}

	private ObjectAnimator getTransformAnimation(View child)
	{
		return getAnimator(child, "transform");
	}

	private void putAnimator(View child, String key, ObjectAnimator animator)
	{
		// If the child has no ChildInfo, the animator is not stored, and getAnimator will later
		// return null for it.
		ChildInfo info = getChildInfo(child);
		if (info != null)
		{
			// put returns the animator previously stored under the key, which is cancelled so two
			// animations never drive the same property.
			Animator running = info.animators.put(key, animator);
			if (running != null)
			{
				running.cancel();
			}
		}
	}

	private ObjectAnimator getAnimator(View child, String key)
	{
		ChildInfo info = getChildInfo(child);
		return info != null ? (ObjectAnimator) info.animators.get(key) : null;
	}
}
