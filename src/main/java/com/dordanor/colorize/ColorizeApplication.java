package com.dordanor.colorize;

import java.util.LinkedList;

import unnamed.CoreApplication;
import unnamed.Prefs;

public class ColorizeApplication extends CoreApplication {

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
}
