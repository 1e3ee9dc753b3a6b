package com.dordanor.colorize;

import java.util.LinkedList;

import unnamed.BaseApplication;
import unnamed.Prefs;

public class ColorizeApplication extends BaseApplication {

	public static final int VERSION = 0;

	@Override
	public final String getProductsConfig() {
		// A SpecialPlan value of exactly 1 gets the shorter two-product list. Any other value,
		// including the default 0 when unset, gets the standard list.
		int specialPlan = Prefs.forSection(null).getInt(0, "SpecialPlan");

		if (specialPlan == 1) {
			// The last comma-separated field of each string is a plain number, not a product id.
			return "android_colorize_yearly_25usd,"
					+ "android_colorize_onetime_2years,"
					+ "1";
		}

		return "android_colorize_monthly_10usd_no_trial,"
				+ "android_colorize_yearly_30usd,"
				+ "android_colorize_onetime__40_usd_2years,"
				+ "2";
	}

	// The photo itself followed by the files derived from it.
	@Override
	public final LinkedList getPhotoFiles(String basePhotoPath) {
		LinkedList photos = new LinkedList();
		photos.add(basePhotoPath);
		// String.replace swaps every ".jpg" in the path, not just the extension. A path without
		// ".jpg" comes back unchanged as every derived entry.
		photos.add(basePhotoPath.replace(".jpg", "_thumb.jpg"));
		photos.add(basePhotoPath.replace(".jpg", "_thumb2.jpg"));
		String bwPath = basePhotoPath.replace(".jpg", "_bw.jpg");
		String colorizedPath = basePhotoPath.replace(".jpg", "_colorized.jpg");
		photos.add(bwPath);
		photos.add(colorizedPath);
		return photos;
	}

	/**
	 * Colorizes photos of the single photo screen: a copy of the photo is made next to it (a new
	 * shot of the album) and colorized off the UI thread by ColorizeTask 2, on the device
	 * (ColorizeCNN) when the network is here, else by the server; the screen then shows the copy.
	 */
	public static class ColorizePostProcessor {
		public final com.dordanor.SingleShot.SinglePhotoActivity activity;
		// The same screen (the name the colorize error alert uses).
		public final com.dordanor.SingleShot.SinglePhotoActivity host;

		public ColorizePostProcessor(com.dordanor.SingleShot.SinglePhotoActivity activity) {
			this.activity = activity;
			this.host = activity;
		}

		/** Colorizes a copy of quad (the colorize popup's button, once colorizing is not locked). */
		public void colorize(unnamed.QuadRecord quad) {
			process(quad, null, null, false);
		}

		/** The same, once the account screen that colorizing was locked behind is done. */
		public void applyRecord(unnamed.QuadRecord quad) {
			process(quad, null, null, false);
		}

		/**
		 * Colorizes a copy of quad. The copy is made from its full resolution photo file; preview,
		 * onDone and silent are not used by the copy flow.
		 */
		public void process(final unnamed.QuadRecord quad, android.graphics.Bitmap preview, Runnable onDone, boolean silent) {
			final unnamed.LoadingDialogFragment loading = new unnamed.LoadingDialogFragment();
			loading.show(activity.getSupportFragmentManager(), "COLORIZING");
			final unnamed.ColorizeJob job = new unnamed.ColorizeJob(this, loading, activity.photoView);
			new Thread(new Runnable() {
				@Override
				public void run() {
					unnamed.QuadRecord copy;
					try {
						android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(quad.getShotPath());
						java.io.File shotFile = quad.imageFile;
						String prefix = com.dordanor.Core.FileUtils.removeExtension(shotFile.getName());
						copy = unnamed.QuadRecord.createQuad(shotFile.getParentFile(), prefix, "Photo" + System.currentTimeMillis(), quad.index, bitmap, quad.getInfo(), quad.processMode);
					} catch (Exception e) {
						unnamed.EventLogger.logEvent("COLORIZE_ERROR", "Message", String.valueOf(e.getMessage()));
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loading.dismissAllowingStateLoss();
								android.widget.Toast.makeText(host, com.dordanor.Utilities.StringsLocalizer.localize("Error"), android.widget.Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					new unnamed.ColorizeTask(job, new java.io.File(copy.getShotPath()), new java.io.File(quad.getShotPath()), copy, quad, 2).run();
				}
			}, "Colorize").start();
		}

		/** The view shown while a photo is colorized: the colorize animation and its label. */
		public static android.view.View getColorizeProcessingView(boolean dark, android.app.Activity activity) {
			android.widget.LinearLayout layout = new android.widget.LinearLayout(activity);
			layout.setOrientation(android.widget.LinearLayout.VERTICAL);
			layout.setGravity(android.view.Gravity.CENTER);
			layout.setBackgroundColor(dark ? android.graphics.Color.BLACK : com.dordanor.Views.StyleGuide.COLOR.BACKGROUND_LIGHT);
			ColorizeLoadingIcon icon = new ColorizeLoadingIcon(activity, null);
			layout.addView(icon);
			android.widget.TextView label = new android.widget.TextView(activity);
			label.setText(com.dordanor.Utilities.StringsLocalizer.localize("Colorizing..."));
			label.setTextColor(dark ? android.graphics.Color.WHITE : com.dordanor.Views.StyleGuide.COLOR.TITLE);
			label.setGravity(android.view.Gravity.CENTER);
			layout.addView(label);
			return layout;
		}
	}
}
