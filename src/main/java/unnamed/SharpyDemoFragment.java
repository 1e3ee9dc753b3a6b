/*
 * Demo screen that shows a sample photo with a pulsing shutter button and, once started, runs
 * queued animations over each face in it. onCreateView binds the layout by hand, loads the photo
 * and records the scale between face coordinates and the loaded bitmap. startSharpyAnimation then
 * builds an overlay with face placeholders, a compare view and a spinner, and queues zoom, compare
 * and reset animations per face. getFaceRectInImageView needs photoView and facesScale from
 * onCreateView. onResume shows tip 1 once, and showOnboardingTip builds tip cards from bundled
 * JSON.
 */
package unnamed;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Property;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Views.ArrowView;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharpyDemoFragment extends DemoFragmentBase {

	/**
	 * Filled in onCreateView; when the animation starts, each of these views is passed to a
	 * consumer.
	 */
	public final ArrayList tappableViews = new ArrayList(2);
	public SharpyDemoBinding views;
	/**
	 * Photo view's drawing rect in root-layout coordinates, set when the animation starts; half
	 * its width sizes the spinner, the compare view and the zoomed faces.
	 */
	public Rect demoBounds;
	public AnimationQueue animatorQueue;
	public boolean animationStarted = false;
	public CircularProgressIndicator spinner;
	public ImageCompareView compareView;
	public FrameLayout overlayLayout;
	/**
	 * Maps each face's bounds to its placeholder, so the second pass in startSharpyAnimation finds
	 * the view the first pass created.
	 */
	public HashMap faceViews;
	public ImageView photoView;
	public ImageView shutterLogo;
	/**
	 * Factor from face coordinates to loaded-bitmap pixels; 1 skips the rescale step in
	 * getFaceRectInImageView.
	 */
	public float facesScale = 1.0f;
	/**
	 * Non-null once a tip card has been added; onResume checks it to avoid adding another.
	 */
	public FormLayout tipView;

	public SharpyDemoFragment(ColorizeMainActivity cma, Runnable onDemoFinish) {
		super(cma, onDemoFinish);
	}

	/**
	 * Scales face bounds into bitmap pixels, then maps them through the photo view's image matrix
	 * into view coordinates. For example, bounds (10, 20, 30, 40) with facesScale 2 become (20,
	 * 40, 60, 80) before the matrix applies the view's fit scale and offset.
	 */
	public final RectF getFaceRectInImageView(DemoFace info) {
		RectF imageRect = new RectF(info.bounds);
		if (this.facesScale != 1.0f) {
			AppUtils.logDebug("MORGAN", "DemoSharpyFragment.getFaceRectInImageView: mFacesScale = " + this.facesScale, null);
			float scale = this.facesScale;
			imageRect.top *= scale;
			imageRect.bottom *= scale;
			imageRect.left *= scale;
			imageRect.right *= scale;
		}
		Matrix m = this.photoView.getImageMatrix();
		AppUtils.logDebug("MORGAN", "DemoSharpyFragment.getFaceRectInImageView: imageMatrix Scale-X " + MatrixScratch.getMatrixScale(m), null);
		RectF viewRect = new RectF();
		m.mapRect(viewRect, imageRect);
		return viewRect;
	}

	/**
	 * First method to trigger when starting the animation chain. This first stage
	 * hides the skip label and the other tappable items.
	 */
	public final void startSharpyAnimation() {
		// Later calls return at once, so the overlay views and animators are built only once.
		if (this.animationStarted) {
			return;
		}
		this.views.skip.setVisibility(View.GONE);
		this.animationStarted = true;
		EventLogger.logEvent("SHARPY_FANCY_ANIMATION_SHOWN");
		// The consumer visits every view gathered into tappableViews during onCreateView.
		this.tappableViews.forEach(new ViewConsumer(0, this));

		ProcessModeMapper assets = DemoAssets.Companion;
		AlgoUtils.PROCESS_MODE cmaMode = this.activity.processMode;
		List<DemoFace> faces = assets.toFilterMode(cmaMode).getSharpyDemoFaces();
		Rect rect = new Rect();
		this.photoView.getDrawingRect(rect);
		// Converted from photo-view to root-layout coordinates, the same space the face rects are
		// translated into below.
		this.demoBounds = AppUtils.translateRectBetweenViews(rect, this.photoView, (ConstraintLayout) this.views.root);
		// A fresh queue for this run; this method only appends animators to it, in face order.
		this.animatorQueue = new AnimationQueue(0, false);

		// Carve out layer for the overlay
		Context ctx = this.requireContext();
		this.overlayLayout = new FrameLayout(ctx);
		// Starts fully transparent; the fade at the end of this method brings it to full opacity.
		this.overlayLayout.setAlpha(0f);

		// Set up CompareView
		this.compareView = new ImageCompareView(this.requireContext());
		this.compareView.setSeekbarThumb(ContextCompat.getDrawable(this.requireContext(), R.drawable.sharpy_slider));
		this.compareView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		UiUtils.applyRoundedClip(this.compareView);
		this.faceViews = new HashMap();
		// Integer half width: a demo area 801 pixels wide gives 400.
		int diameter = this.demoBounds.width() / 2;

		// Circular progress indicator with its indeterminate and determinate drawables
		CircularProgressIndicator spinner = new CircularProgressIndicator(this.requireContext());
		this.spinner = spinner;

		spinner.setIndeterminate(false);
		this.spinner.setIndicatorColor(StyleGuide.COLOR.SHARPY);
		this.spinner.setIndicatorSize(diameter);
		int trackThickness = (int) this.getResources().getDimension(R.dimen.sharpy_progress_stroke_width);
		this.spinner.setTrackThickness(trackThickness);
		this.spinner.setMax(1000);
		((FrameLayout) this.views.overlay).removeAllViews();
		((FrameLayout) this.views.overlay).addView(this.overlayLayout);
		this.views.overlay.setVisibility(View.VISIBLE);

		FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(diameter, diameter);
		// The compare view and the spinner share these params, so both sit centred and overlap.
		centerParams.gravity = Gravity.CENTER;
		((FrameLayout) this.views.overlay).addView(this.compareView, centerParams);
		this.compareView.setVisibility(View.GONE);
		((FrameLayout) this.views.overlay).addView(this.spinner, centerParams);
		this.spinner.setVisibility(View.GONE);
		// Given the overlay layer, so whatever it adds there fades in with that layer.
		SharpyUtils.showStars(this.requireContext(), this.overlayLayout, this.demoBounds);

		// Place a circular placeholder view over every face
		for (DemoFace faceInfo : faces) {
			RectF imageRect = this.getFaceRectInImageView(faceInfo);
			Rect iv = new Rect();
			imageRect.round(iv);
			Rect translated = AppUtils.translateRectBetweenViews(iv, this.photoView, (ConstraintLayout) this.views.root);
			Rect faceRect = new Rect(translated);
			RectUtils.makeSquare(faceRect);
			ImageView faceView = new ImageView(this.requireContext());
			faceView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			UiUtils.applyRoundedClip(faceView);
			faceView.setBackgroundResource(R.drawable.sharpy_circle);
			int width = faceRect.width();
			int height = faceRect.height();
			FrameLayout.LayoutParams facePlaceholderLayoutParams = new FrameLayout.LayoutParams(width, height);
			facePlaceholderLayoutParams.leftMargin = faceRect.left;
			facePlaceholderLayoutParams.topMargin = faceRect.top;

			// RectF keys compare by value, so two faces with identical bounds share one entry and
			// the later placeholder replaces the earlier one in the map.
			this.faceViews.put(faceInfo.bounds, faceView);
			((FrameLayout) this.views.overlay).addView(faceView, facePlaceholderLayoutParams);
		}

		// The second pass recomputes the same rect per face and queues three animators for it:
		// zoom to the overlay centre, compare slide, and reset.
		for (DemoFace faceInfo : faces) {
			RectF faceBounds = faceInfo.bounds;
			RectF imageRect = this.getFaceRectInImageView(faceInfo);
			Rect iv = new Rect();
			imageRect.round(iv);
			Rect translated = AppUtils.translateRectBetweenViews(iv, this.photoView, (ConstraintLayout) this.views.root);
			Rect faceRect = new Rect(translated);
			RectUtils.makeSquare(faceRect);
			ImageView faceView = (ImageView) this.faceViews.get(faceBounds);
			// A missing placeholder stops queuing for this and every later face and also skips the
			// fade-in at the end, leaving the overlay transparent.
			if (faceView == null) {
				Log.e("DemoSharpyFragment", "sharpyFace: Can't find faceView");
				return;
			}
			// Moves the view's centre onto the overlay centre. For an overlay 1000 by 800 and a
			// face rect at left 100, top 200, 100 wide: tx = (1000 - 100) / 2 - 100 = 350 and ty =
			// (800 - 100) / 2 - 200 = 150.
			float tx = (this.views.overlay.getWidth() - faceRect.width()) / 2.0f - faceRect.left;
			float ty = (this.views.overlay.getHeight() - faceRect.height()) / 2.0f - faceRect.top;
			// Makes the face as wide as the compare view; with a demo width of 800, 400 / 100
			// gives a scale of 4.
			float scale = (float) (this.demoBounds.width() / 2) / faceRect.width();
			Property<View, Float> viewScaleX = View.SCALE_X;
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(viewScaleX, scale);
			PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat("translationX", tx);
			Property<View, Float> viewScaleY = View.SCALE_Y;
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(viewScaleY, scale);
			PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat("translationY", ty);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(faceView,
					pvhScaleX, pvhTranslateX, pvhScaleY, pvhTranslateY);
			animator.setDuration(1000L);
			animator.setStartDelay(700L);
			animator.setInterpolator(new OvershootInterpolator());

			// Scale to demo bounds, then showcase the compare animation
			animator.addListener(new AnimationListener(this, faceView, faceInfo, 0));
			this.animatorQueue.enqueue(animator);

			Drawable sharpened = faceInfo.sharpened;
			ImageCompareView compare = this.compareView;
			// These resets of the shared compare view run while each face is queued, before any
			// animator plays.
			compare.image2.setVisibility(View.INVISIBLE);
			Drawable clip = compare.image2Clip;
			if (clip != null) {
				clip.setLevel(0);
			}
			ObjectAnimator slideAnimator = this.compareView.getFiniteAnimation();
			slideAnimator.setStartDelay(2000L);
			slideAnimator.addListener(new AnimationListener(this, faceView, sharpened, 1));
			this.animatorQueue.enqueue(slideAnimator);
			// Returns the placeholder to scale 1 and zero translation, so it ends where the first
			// pass placed it.
			ObjectAnimator resetAnimator = ObjectAnimator.ofPropertyValuesHolder(faceView,
					PropertyValuesHolder.ofFloat(viewScaleX, 1f), PropertyValuesHolder.ofFloat("translationX", 0f),
					PropertyValuesHolder.ofFloat(viewScaleY, 1f), PropertyValuesHolder.ofFloat("translationY", 0f));
			resetAnimator.setDuration(600L);
			this.animatorQueue.enqueue(resetAnimator);
		}
		// The overlay fades in over 1 s, and the end action runs only once the fade completes.
		this.overlayLayout.animate().alpha(1.0f).setDuration(1000L)
				.withEndAction(new ViewActionRunnable(this, 3)).start();
	}

	/**
	 * Builds a tip card from entry idx of the bundled tips array and adds it to the root layout.
	 * Nothing is shown when the fragment is detached, has no context, the file is missing, or the
	 * JSON lookup fails, which includes an idx outside the array.
	 */
	public final void showOnboardingTip(int idx) {
		if (!this.isDetached()) {
			Context context = this.getContext();
			if (context != null) {
				String stringJson = AssetUtils.loadJson(context, "onboarding_texts.json");
				JSONObject jsonObj;
				if (stringJson != null) {
					try {
						jsonObj = new JSONObject(stringJson).getJSONArray("tips").getJSONObject(idx);
					} catch (JSONException e) {
						jsonObj = null;
					}
				} else {
					jsonObj = null;
				}

				if (jsonObj != null) {
					String body = AssetUtils.extractText(jsonObj);
					// Tip 2 gets replacement body text only while the activity is in onboarding
					// and onboarding is not being skipped.
					if (idx == 2 && !OnBoardFragment.shouldSkipOnboarding() && this.activity.inOnboarding) {
						body = Strings.localize("Now that you’re up to speed, choose your plan to make the most of your Dordanor experience.");
					}

					// The overlay template is filled with the tip's icon, title, body and button
					// text; absent keys fall back to optString's default.
					String overlayJson = AssetUtils.loadJson(context, "memos/onboard_overlay.json",
							jsonObj.optString("Icon"),
							jsonObj.optString("Title"), body,
							jsonObj.optString("Button"));
					this.tipView = new FormLayout(context, overlayJson, new TipAction(idx, 1, this));
					int margin = (int) this.getResources().getDimension(R.dimen.default_margin);
					this.tipView.setPadding(margin, 0, margin, 0);
					this.tipView.setBackgroundColor(this.getResources().getColor(R.color.popup_background_onboard, null));
					this.tipView.setOnClickListener(new ClickListener(1));
					((ConstraintLayout) this.views.root).addView(this.tipView);
					this.requireActivity().getWindow()
							.setStatusBarColor(this.getResources().getColor(R.color.popup_background_onboard, null));
					if (idx == 2) {
						EventLogger.logEvent("ONBOARD_DEMO_STAGE_3");
					}
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Binds the layout by hand: required children are looked up in turn, and id is updated
		// before each lookup so a failure can report the first missing view by resource name.
		View rootView = inflater.inflate(R.layout.fragment_demo_sharpy, container, false);
		int id = R.id.arrow;
		ArrowView arrowView = (ArrowView) ViewBindings.findChildViewById(rootView, R.id.arrow);
		if (arrowView != null) {
			id = R.id.back;
			ImageView backView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.back);
			if (backView != null) {
				id = R.id.buttonPanel;
				ImageView buttonPanelView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.buttonPanel);
				if (buttonPanelView != null) {
					id = R.id.hint;
					LocalizedTextView hintView = (LocalizedTextView) ViewBindings.findChildViewById(rootView, R.id.hint);
					if (hintView != null) {
						id = R.id.hint_bg;
						ImageView hintBgView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.hint_bg);
						if (hintBgView != null) {
							id = R.id.image;
							ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.image);
							if (imageView != null) {
								ConstraintLayout rootLayout = (ConstraintLayout) rootView;
								id = R.id.sharpy_overlay;
								FrameLayout overlayView = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.sharpy_overlay);
								if (overlayView != null) {
									id = R.id.shutter;
									ImageView shutterView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.shutter);
									if (shutterView != null) {
										id = R.id.shutter_logo;
										ImageView shutterLogoView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.shutter_logo);
										if (shutterLogoView != null) {
											Label skipLabel = (Label) ViewBindings.findChildViewById(rootView, R.id.skip);
											if (skipLabel != null) {
												TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.title);
												if (titleView != null) {
													SharpyDemoBinding binding = new SharpyDemoBinding(0);
													binding.root = rootLayout;
													binding.arrow = arrowView;
													binding.back = backView;
													binding.buttonPanel = buttonPanelView;
													binding.hint = hintView;
													binding.hintBg = hintBgView;
													binding.image = imageView;
													binding.overlay = overlayView;
													binding.shutter = shutterView;
													binding.shutterLogo = shutterLogoView;
													binding.skip = skipLabel;
													binding.title = titleView;
													this.views = binding;
													// Shows step number 2 followed by the localized
													// word, for example 2 - Enhancing before
													// localization.
													titleView.setText(String.format(Locale.getDefault(), "%d - %s",
															Integer.valueOf(2), Strings.localize("Enhancing")));
													ViewGroup.MarginLayoutParams titleParams = (ConstraintLayout.LayoutParams) this.views.title
															.getLayoutParams();
													// A top margin equal to the status bar height keeps
													// the title below the bar.
													titleParams.topMargin = UiUtils.getStatusBarHeight();
													this.views.title.setLayoutParams(titleParams);
													// In onboarding the skip label is styled white and
													// gets a click handler; otherwise the back button
													// gets the handler and is made visible instead.
													if (this.activity.inOnboarding) {
														((Label) this.views.skip).setText(StyledTextFormatter.formatText(Color.WHITE, Strings.localizeLabel("Skip"), "regular"));
														((Label) this.views.skip).setColor(Color.WHITE);
														this.views.skip.setOnClickListener(new ClickDispatcher(this, 0));
													} else {
														this.views.back.setOnClickListener(new ClickDispatcher(this, 1));
														this.views.back.setVisibility(View.VISIBLE);
													}

													this.tappableViews.add(this.views.hint);
													// The pulsing, clickable view is the layout's
													// shutter view, held in the field named shutterLogo;
													// the layout's shutter_logo view is added to the
													// tappable list separately.
													this.shutterLogo = (ImageView) this.views.shutter;
													PropertyValuesHolder pulseX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f);
													PropertyValuesHolder pulseY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f);
													ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(this.shutterLogo,
															pulseY, pulseX);
													// Endless pulse of the shutter button
													pulse.setRepeatCount(ValueAnimator.INFINITE);
													// The scale goes 1.0 → 1.1 → 1.0, each leg taking 800 ms.
													pulse.setRepeatMode(ValueAnimator.REVERSE);
													pulse.setDuration(800L);
													pulse.start();

													this.shutterLogo.setOnClickListener(new ClickDispatcher(this, 2));
													this.tappableViews.add(this.shutterLogo);
													this.tappableViews.add(this.views.shutterLogo);
													this.tappableViews.add(this.views.arrow);
													View panel = this.views.buttonPanel;
													panel.setOnClickListener(new ClickDispatcher(this, 3));
													// Posted to the panel's message queue, so the task
													// runs after this method has returned.
													panel.post(new SharpyDemoArrowTask(18, this, panel));
													this.tappableViews.add(panel);
													this.tappableViews.add(this.views.hintBg);
													this.views.overlay.setOnTouchListener(new TouchInterceptor(0));
													this.photoView = (ImageView) this.views.image;

													// Create sharpy bitmap
													ProcessModeMapper assets = DemoAssets.Companion;
													AlgoUtils.PROCESS_MODE cmaMode = this.activity.processMode;
													String sharpyPhoto = assets.toFilterMode(cmaMode).getSharpyPhoto();
													Bitmap bitmap = AssetUtils.loadBitmap(inflater.getContext(), sharpyPhoto, null);
													// Inverse of the thumbnail scale: a thumb scale of
													// 0.5 gives facesScale 2, which
													// getFaceRectInImageView applies to every face rect.
													this.facesScale = 1.0f / Algo.getThumbScale(bitmap);
													AppUtils.logDebug("MORGAN",
															"DemoSharpyFragment.onCreateView: Bitmap width "
															+ bitmap.getWidth() + " faces scale = " + this.facesScale, null);
													this.photoView.setImageBitmap(bitmap);
													return this.views.root;
												}
												id = R.id.title;
											} else {
												id = R.id.skip;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Reached only after a failed lookup; the message names the resource id held at that
		// point.
		ThrowHelpers.error("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
		return null;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Tip 1 is shown only while no tip view exists, so resuming after a tip was added does not
		// stack another card.
		if (this.tipView == null) {
			this.showOnboardingTip(1);
		}

		// When the skip label is not visible, an action is posted on the main thread after 5 s.
		if (this.views.skip.getVisibility() != View.VISIBLE) {
			new Handler(Looper.getMainLooper()).postDelayed(new ViewActionRunnable(this, 0), 5000L);
		}

		this.requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
		this.requireActivity().getWindow().setNavigationBarColor(Color.BLACK);
	}
}
