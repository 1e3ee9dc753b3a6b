/*
 * Shows a dark, horizontally scrolling strip of seven preview thumbnails, each showing the quad's
 * shot thumbnail through a different ColorAdjuster preset, and reports taps to a Listener. The
 * constructor builds the presets, then either adds the scroll view at once or shows a loading
 * label while the uploader downloads the thumbnail file. A background thread waits for that file,
 * renders every preset, and posts the creation of each thumbnail cell to a Handler on the
 * constructing thread, so views are touched only there. The download callback and the polling
 * thread share the volatile failure flag, which ends polling when the download fails.
 */
package com.dordanor.SingleShot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;

public class FiltersPreviewsView extends FrameLayout
{
	/**
	 * Number of presets; the titles array and the preset setup in init assume exactly seven
	 * entries, so these must change together.
	 */
	static int THUMBS_COUNT = 7;
	/**
	 * AutoLevel strength shared by the three auto-level presets (indexes 1, 5 and 6).
	 */
	static double MAX_AUTO_LEVEL = 0.7;

	/**
	 * locked is true for cells that showed a lock icon; see needLock where cells are built.
	 */
	public interface Listener { void onNewFilter(ColorAdjuster filter, boolean locked); };

	/**
	 * Frame drawn over a tapped thumbnail; one is made per cell and every one is kept in
	 * mSelectors.
	 */
	private class SelectionView extends View
	{
		Paint mInnerPaint, mOuterPaint;
		float mScreenDensity;

		SelectionView(Context c)
		{
			super(c);
			mScreenDensity = c.getResources().getDisplayMetrics().density;

			mInnerPaint = new Paint();
			mInnerPaint.setColor(0xFF000000);
			// Strokes are centred on the view edge, so half of each falls outside and is clipped:
			// at density 2 the 20px black stroke leaves a 10px band inside, with a 2px white line
			// from the 4px stroke on top.
			mInnerPaint.setStrokeWidth(10 * mScreenDensity);
			mInnerPaint.setStyle(Paint.Style.STROKE);

			mOuterPaint = new Paint();
			mOuterPaint.setColor(0xFFFFFFFF);
			mOuterPaint.setStrokeWidth(2 * mScreenDensity);
			mOuterPaint.setStyle(Paint.Style.STROKE);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mInnerPaint);
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mOuterPaint);
		}
	}
	
	/**
	 * Set by the download callback on another thread and read by the polling thread, hence
	 * volatile; once true the poller returns without building any thumbnails.
	 */
	volatile boolean mShotDownloadFailed;
	Thread mThread;
	ColorAdjuster[] mFilters; 
	/**
	 * Selection frames in the order their cells were built; the click handler walks this list to
	 * show only one.
	 */
	ArrayList<View> mSelectors;
	boolean mIsNegative;

	public FiltersPreviewsView(Context context, final AnnotatedQuad quad, final boolean applyLocks, boolean negative, final CloudUploader uploader, final Listener listener)
	{
		super(context);
		init(null, 0, quad, applyLocks, negative, uploader, listener);
	}

	AnnotatedQuad mQuad;
	Listener mListener;

	/**
	 * Creates a no-argument Handler, so it must run on a thread that has a Looper; all posted UI
	 * work then runs on that thread.
	 */
	private void init(AttributeSet attrs, int defStyle, final AnnotatedQuad quad, final boolean applyLocks, boolean negative, final CloudUploader uploader, final Listener listener)
	{
		super.setClickable(true);
		mQuad = quad;
		mListener = listener;
		mSelectors = new ArrayList<>();

		mIsNegative = negative;
		
		final float screenDensity = getResources().getDisplayMetrics().density;

		final HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
		// The strip is a fixed 110dp tall and fills the parent's width.
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(110 * screenDensity));
		scrollView.setLayoutParams(frameLayoutParams);
		
		final LinearLayout layout = new LinearLayout(getContext());
		// Seven 70dp thumbnails plus six 10dp gaps and 10dp of side padding need at least 560dp,
		// inside this fixed 600dp row.
		layout.setLayoutParams(new LinearLayout.LayoutParams((int)(600 * screenDensity), ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		mFilters = new ColorAdjuster[THUMBS_COUNT];
		for (int i = 0; i < THUMBS_COUNT; i++)
		{
			mFilters[i] = new ColorAdjuster();
			// Every preset, including "Original", gets the quad's colour deviation as its AutoTint
			// input.
			mFilters[i].AutoTint = mQuad.getColorDeviation();
		}

        //0 - No changes.
        //1 - Auto level with auto tint.
        //2 - Curves.
        //3 - WB cool.
        //4 - WB warm.
        //5 - Auto level without tint.
        //6 - Auto level, saturation 0 (B&W).

        mFilters[1].AutoLevel = MAX_AUTO_LEVEL;
        // Tint strength comes from a dimension resource; preset 5 sets it to 0 to get auto level
        // without tint.
        mFilters[1].AutoTintLevel = ResourcesCompat.getFloat(Application.get().getContext().getResources(), R.dimen.defaultAutoTintLevel);

        // Five control points with fixed ends and a fixed midpoint; the lower point is pulled down
        // (0.215→0.143) and the upper raised (0.738→0.825), which darkens shadows and brightens
        // highlights.
        mFilters[2].CurvesControlPoints_2.setSize(5);
        mFilters[2].CurvesControlPoints_2.get(0).x = 0.0;
        mFilters[2].CurvesControlPoints_2.get(0).y = 0.0;
        mFilters[2].CurvesControlPoints_2.get(1).x = 0.215;
        mFilters[2].CurvesControlPoints_2.get(1).y = 0.143;
        mFilters[2].CurvesControlPoints_2.get(2).x = 0.5;
        mFilters[2].CurvesControlPoints_2.get(2).y = 0.5;
        mFilters[2].CurvesControlPoints_2.get(3).x = 0.738;
        mFilters[2].CurvesControlPoints_2.get(3).y = 0.825;
        mFilters[2].CurvesControlPoints_2.get(4).x = 1.0;
        mFilters[2].CurvesControlPoints_2.get(4).y = 1.0;

        mFilters[3].WhiteBalance = -0.25;
        mFilters[4].WhiteBalance = 0.25;
		mFilters[5].AutoLevel = MAX_AUTO_LEVEL;
		mFilters[5].AutoTintLevel = 0;
		mFilters[6].AutoLevel = MAX_AUTO_LEVEL;
		// Saturation 0 removes colour, giving the black-and-white preset.
		mFilters[6].Saturation = 0;

        String[] titles = {"Original", "Restore", "Dynamic", "Cool", "Warm", "Contrast", "B & W"};

		// Bound to the constructing thread's Looper; both the download callback and the render
		// thread post view changes through it.
		final Handler mainThread = new Handler();
		final String shotThumbFile = mQuad.getShotThumbFile();
		// With the thumbnail already on disk the scroll view is shown at once; the render thread
		// still fills it in.
		if (!new File(shotThumbFile).exists())
		{
			final TextView loadingLabel = new TextView(getContext());
			loadingLabel.setText(StyleGuide.formatString(StringsLocalizer.Localize("Loading..."), Color.WHITE));
			loadingLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			loadingLabel.setGravity(Gravity.CENTER);
			addView(loadingLabel);

			// The callback may arrive off the UI thread, so the success path posts the view swap
			// instead of doing it directly.
			uploader.downloadFile(shotThumbFile, null, false, new CloudUploader.FileDownloadCallback()
			{
				@Override
				public void afterDownload(String filePath, boolean success)
				{
					if (success)
					{
						mainThread.post(new Runnable()
						{
							@Override
							public void run()
							{
								removeView(loadingLabel);
								addView(scrollView);
							}
						});
					}
					else
					{
						// Nothing is posted on failure, so the loading label stays and the render
						// thread stops at its next check.
						mShotDownloadFailed = true;
					}
				}
			});
		}
		else
		{
			addView(scrollView);
		}
		
		mThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
		    	// Polls every 100ms until the download creates the file; interruptions are ignored
		    	// and polling carries on.
		    	while (!new File(shotThumbFile).exists())
		    	{
		    		try
		    		{
						Thread.sleep(100);
					}
		    		catch(Exception e)
		    		{
		    		}

		    		// Checked after each sleep, so the thread ends within about 100ms of a failed
		    		// download.
		    		if (mShotDownloadFailed) return;
		    	}

				// Each thumbnail is shown in a 70dp square; at density 2 that is 140px.
				int needSz = (int)(70 * screenDensity);
				// Decoded once and reused for all seven presets.
				Bitmap originalBitmap = BitmapFactory.decodeFile(shotThumbFile);
				for (int i = 0; i < THUMBS_COUNT; i++)
				{
					// Rendered on this background thread with the quad's rotation, a 100dp size
					// argument and the negative flag, then center-cropped into the 70dp view.
					final Bitmap croppedBitmap = mQuad.cropFromBitmap(originalBitmap, 0, mFilters[i], mQuad.getIntRotation(), (int)(100 * screenDensity), 0, mIsNegative);
					
					final int index = i;
					// Posts are queued in loop order, so cells are appended to the row in preset
					// order.
					mainThread.post(new Runnable()
					{
						@Override
						public void run()
						{
							LinearLayout single = new LinearLayout(getContext());
							single.setOrientation(LinearLayout.VERTICAL);
							// The first two presets (Original and Restore) are never locked; the
							// rest are locked only when applyLocks is set.
							final boolean needLock =  applyLocks && index >= 2;

							FrameLayout f = new FrameLayout(getContext());
							final ImageView imageView = new ImageView(getContext());
							imageView.setClickable(true);
							// The tag holds the preset object from mFilters, which the click
							// handler passes to the listener.
							imageView.setTag(mFilters[index]);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageView.setImageBitmap(croppedBitmap);
							imageView.setClipToOutline(true);
							imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(needSz, needSz));
							f.addView(imageView);

							if (needLock)
							{
								// The lock icon is 75% of the thumbnail side (about 52dp), pinned
								// to the top-right corner.
								int smallSize = (int)(needSz * 0.75);
								final ImageView lockImage = new ImageView(getContext());
								lockImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

								FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(smallSize, smallSize, Gravity.TOP | Gravity.RIGHT);
								lockImage.setLayoutParams(fl);
								// Shift is 4 raw pixels, not scaled by density.
								lockImage.setTranslationX(4);
								lockImage.setImageDrawable(IconFactory.getIconDrawable("action/lock_small"));
								f.addView(lockImage);
							}
							
							final SelectionView selectorView = new SelectionView(getContext());
							selectorView.setLayoutParams(new FrameLayout.LayoutParams(needSz, needSz, Gravity.TOP | Gravity.RIGHT));
							f.addView(selectorView);
							
							mSelectors.add(selectorView);
							// Frames start hidden, so no cell looks selected until the first tap.
							selectorView.setVisibility(View.INVISIBLE);
							
							final boolean locked = needLock;
							imageView.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Shows only the tapped cell's frame and hides all others.
									for (View selector : mSelectors)
										selector.setVisibility(selector == selectorView ? View.VISIBLE : View.INVISIBLE);
									
									if (mListener != null)
										mListener.onNewFilter((ColorAdjuster)v.getTag(), locked);
								}
							});
							
							single.addView(f);
							
							layout.addView(single);
							
							TextView label = new TextView(getContext());
							label.setPadding(0, (int)(5 * screenDensity), 0, 0);
							label.setText(StyleGuide.formatString(titles[index], "s", Color.WHITE));
							label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
							label.setGravity(Gravity.CENTER);
							single.addView(label);
							
							// Spacers go between cells only, never after the last one.
							if (index < THUMBS_COUNT - 1)
							{
								Space spaceView = new Space(getContext());
								spaceView.setLayoutParams(new LinearLayout.LayoutParams((int)(10 * screenDensity), ViewGroup.LayoutParams.MATCH_PARENT));
								layout.addView(spaceView);
							}
						}
					});
									
				}
			}
		});
		mThread.start();

		final int finalPadding = (int)(5 * screenDensity);
		// Top padding is 10dp; the other sides are 5dp.
		layout.setPadding(finalPadding, (int)(10 * screenDensity), finalPadding, finalPadding);

		scrollView.addView(layout);
		setBackgroundColor(StyleGuide.COLOR.BACKGROUND_DARK);
	}
}
