/*
 * Saves a list of annotated quads into public photo storage, downloading any photo whose extracted
 * file is not present locally. saveQuads first asks for write-storage permission and then calls
 * saveQuadsWithPermissions. That method may first show a one-time popup that asks whether to add
 * details and then calls itself again. Each quad is then saved in its own async Promise. The
 * Promises are joined behind a loader that stays up for at least one second. When details are
 * chosen, a photo is redrawn on a larger white canvas with a caption and a logo under it.
 */
package com.dordanor.Album;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.PermissionsRequester;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.PhotoUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuadsSaver {

	/**
	 * Set to true by the AlwaysSaveWithMeta preference or the popup's ADDMETA button; nothing in
	 * this class clears it, so it lasts for the life of the saver.
	 */
	boolean mSaveWithMetadata;
	FragmentActivity mContext;
	/**
	 * Makes sure the popup appears at most once per saver, which also stops the popup callback's
	 * call back into saveQuadsWithPermissions from showing it again.
	 */
	boolean mAddMetadataPopupAlreadyShown;
	/**
	 * Volatile because each quad's Promise may write it while the completion callbacks read it.
	 */
	volatile boolean mSaveFailed;

    public QuadsSaver(FragmentActivity context) {
        this.mContext = context;
    }

	/** check whether user should see metadata-adding popup:
     *  1) it hasn't been shown yet by this saver
     *  2) saving with metadata isn't already set as default in settings
     *  3) metadata is in selected photos
     *
     * @param quads selected quads
     * @return true if popup should be shown
     */
    private boolean needToShowAddMetadataPopup(List<AnnotatedQuad> quads){

        if (mAddMetadataPopupAlreadyShown) return false;

        UserPrefs prefs = Library.getDefaultUserPrefs();
        // Side effect: a stored preference switches metadata saving on here, with no popup shown.
        if (prefs.getInt("AlwaysSaveWithMeta", 0) == 1) {
            mSaveWithMetadata = true;
            return false;
        }

        // check if metadata is in selected photos
        for (AnnotatedQuad quad : quads) {
            // One quad with details is enough to ask; quads without any of the four keys never
            // trigger the popup.
            if (quadHasMetadata(quad.getMetadata())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Title, Year, Place and Friends count as details; a null dictionary or one holding only
     * other keys returns false.
     */
    private boolean quadHasMetadata(NSDictionary metadata) {
        if (metadata == null) return false;

        return metadata.containsKey("Title")
            || metadata.containsKey("Year")
            || metadata.containsKey("Place")
            || metadata.containsKey("Friends");
    }

    /**
     * Runs inside each quad's Promise, so the blocking download below happens there. It returns
     * false if the file is missing and cannot be downloaded, and no save is tried in that case.
     */
    private boolean saveQuad(AnnotatedQuad quad) {

        String extractedPath = quad.getExtractedPath();
        boolean hasFullQualityCopy = FileUtils.pathExists(extractedPath);

        // The full-res flag is true only when the SAVE_FULL_RES lock does not apply. It is passed
        // on as the fullRes argument.
        boolean canDownloadFullRes = !AccountView.checkLocks(AccountView.LockType.SAVE_FULL_RES, mContext);
        boolean readyToSave = hasFullQualityCopy;

        if (!hasFullQualityCopy) {
            boolean downloaded = CloudUploader.getInstance().downloadFileSync(extractedPath, null, false);
            readyToSave = downloaded;
        }

        if (readyToSave) {
            return saveQuadToPublicStorage(quad, canDownloadFullRes);
        }

        return false;
    }

	/**
	 * The message is a JSON layout read by NataliTaliMemo. Each button's Tag comes back to
	 * onAction, which picks the branch.
	 */
	private void showAddMetadataPopup(final List<AnnotatedQuad> quads) {
		// In read-only mode the hint about changing this later in Settings is left out of the
		// layout.
		String offlinePart = Application.get().isReadOnly() ?
			   "" :
			   "{ \"Type\" : \"MidSpace\" }, " +
			   "{ \"Type\" : \"Text\", \"Text\" : \"You can always change it later in Settings\" }, ";

		String message = "{ \"Scroll\" : [ " +
				"{ \"Type\" : \"BigSpace\" }, " +
				"{ \"Type\" : \"Icon\", \"Icon\" : \"main/save\" }," +
				"{ \"Type\" : \"MidSpace\" }," +
				"{ \"Type\" : \"Text\", \"Text\" : \"How photos with details should be saved?\", \"Style\" : \"h3\" }," +
				"{ \"Type\" : \"MidSpace\" }," +
				"{ \"Type\" : \"ButtonsTable\", \"ExtraSideMargins\" : \"YES\", \"BorderColor\" : \"SEPARATOR\", \"Vertical\" : \"YES\", \"Buttons\" : [" +
				"{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save with added details\", \"Icon\" : \"item/metadata\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"ADDMETA\" }," +
				"{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save without details\", \"Icon\" : \"item/no_metadata\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"NOMETA\" }" +
				" ] }," +
				offlinePart +
				"{ \"Type\" : \"BigSpace\" } ] }";
		final Handler handler = new Handler();
		// Set before the popup is shown, so when a button calls saveQuadsWithPermissions again,
		// needToShowAddMetadataPopup returns false and saving goes ahead.
		mAddMetadataPopupAlreadyShown = true;
		final NataliTaliMemo memo = new NataliTaliMemo(
				mContext,
				message,
				new NataliTaliMemo.OnActionListener() {
					@Override
					public void onAction(String tag) {
						PopupMessageDialogFragment.dismiss(mContext.getSupportFragmentManager(), "ADDMETADATA");
						// NOMETA leaves mSaveWithMetadata as it is. Any other tag only dismisses
						// the popup and saves nothing.
						if (tag.equalsIgnoreCase("ADDMETA")) {
							EventLogger.logEvent("SHARE_SAVEMETA_ON");
							mSaveWithMetadata = true;
							saveQuadsWithPermissions(quads);
						}
						if (tag.equalsIgnoreCase("NOMETA")) {
							EventLogger.logEvent("SHARE_SAVEMETA_OFF");
							saveQuadsWithPermissions(quads);
						}
					}
				}
		);

		PopupMessageDialogFragment.showWithMemo(mContext.getSupportFragmentManager(), memo, "ADDMETADATA");
		EventLogger.logEvent("SHARE_SAVEMETA_POPUP");
	}

    /**
     * Shows a cancellable "Saving..." loader for the given Promise. After it finishes, a "Saved"
     * message appears unless any quad failed.
     */
    private void showSaveLoaderForPromise(final Promise promise) {

        final LoadingFragment loader = new LoadingFragment();
        final long startTime = System.currentTimeMillis();
        final String loadingText = StringsLocalizer.Localize("Saving...");
        final String finishTitle = StringsLocalizer.Localize("Saved");

        loader.setText(loadingText);

        loader.setBackDisabled(false);

		loader.setBackListener(new LoadingFragment.BackListener() {
			@Override
			public void onBack() {
				promise.cancel();
			}
		});

        // Showing a dialog after the state is saved would throw, so the loader is skipped in that
        // case. The completion logic still runs.
        if (!mContext.getSupportFragmentManager().isStateSaved()) {
            loader.show(mContext.getSupportFragmentManager(), "SAVING");
        }

        promise.onCompletion(new Promise.Callback<Boolean>() {
            @Override
            public void run() {

                // loader should be shown at least 1 second
                long timeSinceStarting = System.currentTimeMillis() - startTime;

                // A Handler made with no arguments posts to the looper of the thread that runs
                // this callback.
                final Handler handler = new Handler();

                Runnable dismissLoader = new Runnable() {
                    @Override
                    public void run() {

                        if (loader.isAdded()) {
                            loader.dismissAllowingStateLoss();
                        }

                        // mSaveFailed is read here, after all quads are done, so a single failed
                        // quad suppresses both the message and the broadcast.
                        if (finishTitle != null && !mSaveFailed) {

                            // Waits 300 ms after the loader is dismissed before the
                            // auto-disappearing message is shown.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    final Promise<Object> disappearing = PopupMessageDialogFragment.showAutoDisappearingMessage(mContext, "main/done", finishTitle);
                                    if (disappearing != null) {
                                        disappearing.onSuccess(new Promise.SuccessCallback<Object>() {
                                            @Override
                                            public void onSuccess(Object var) {
                                                // The export broadcast is sent only once the "Saved"
                                                // message reports success, and not if it could not
                                                // be shown.
                                                LocalBroadcastManager.getInstance(mContext).sendBroadcast (new Intent("CloudUploader.SUCCESSFUL_EXPORT"));
                                            }
                                        });
                                    }
                                }
                            }, 300);
                        }
                    }
                };

                // Example: if the save finished after 400 ms, dismissal is posted 600 ms later, so
                // the loader stays up for a full second.
                if (timeSinceStarting >= 1000) {

                    dismissLoader.run();
                }
                else {
                    new Handler().postDelayed(dismissLoader, 1000-timeSinceStarting);
                }
            }
        });
    }

	/**
	 * Draws the photo with a padded white border on a canvas that is taller than the photo. Below
	 * the photo it lays out a caption built from title, date, place and friends, and puts a logo
	 * in the bottom corner. It saves the result under a new name and frees the canvas bitmap.
	 */
	boolean savePhotoWithMetadata(Bitmap image, String fileName, NSDictionary metadata) {
		
		String caption = null;
		String details = null;
		String subDetails = null;

		int width = image.getWidth();
		int height = image.getHeight();
		// Every ".jpg" in the name is replaced, e.g. "a.jpg" becomes "a_with_meta.jpg". A name
		// without ".jpg" stays unchanged.
		String outputFile = fileName.replace(".jpg", "_with_meta.jpg");

		// All sizes scale with the shorter side. For 1000x800, the caption is 40, sub-details 30,
		// spacing 20, padding about 12, space about 36 and the logo about 45 high.
		float captionSize = Math.min(width, height)/20f;
		float subDetailsSize = captionSize*0.75f;
		float letterSpacing = captionSize*0.5f;
		double textPadding = Math.min(width, height) * (double) 0.015f;
		double spaceSize = textPadding * 3.0;
		double logoHeight = spaceSize*1.25;

		double logoWidth;

		String date = Formatter.formatDate(metadata);
		if (!metadata.containsKey("Year")) {
			date = null; // no date is shown without a year
		}

		// titles
		if (metadata.containsKey("Title")) {
			caption = metadata.get("Title").toString();
		} else {
			caption = "";
		}

		// Taken before the date is appended, so the TITLE-coloured span below covers only the
		// title's characters.
		int captionLength = caption.length();

		if (date != null) {
			if (caption.length() > 0) {
				caption = String.format("%s\n%s", caption, date);
			} else {
				caption = date;
			}
		}

		// place
		if (metadata.containsKey("Place")) {
			NSDictionary place = (NSDictionary)metadata.get("Place");

			if (place.containsKey("name")) {
				details = place.get("name").toString();
			}
			// When both keys exist, description overwrites name.
			if (place.containsKey("description")) {
				details = place.get("description").toString();
			}
		}

		if (details != null) {
			if (date != null) {
				// With a date, the place joins the date's line, e.g. "Trip\nD・P". Without one it
				// goes on a new line, e.g. "Trip\nP".
				caption = String.format("%s・%s", caption, details);
			} else {
				if (caption.length() > 0) {
					caption = String.format("%s\n%s", caption, details);
				} else {
					caption = details;
				}
			}
		}

		// friends
		if (metadata.containsKey("Friends")) {
			NSArray friends = (NSArray)metadata.get("Friends");
			if (friends.count() > 0) {
				String friendPrepend = StringsLocalizer.localize("With");
				// Each friend entry must be a dictionary with a string "name". Two friends A and B
				// give "With A, B".
				subDetails = friendPrepend +" "+ (String)((NSDictionary)friends.objectAtIndex(0)).get("name").toJavaObject();
				int i = 1;
				while (i < friends.count()) {
					subDetails = String.format("%s, %s", subDetails, (String)((NSDictionary)friends.objectAtIndex(i)).get("name").toJavaObject());
					i++;
				}
			}
		}

		if (subDetails != null) {
			if (caption.length() > 0) {
				caption = String.format("%s\n%s", caption, subDetails);
			} else {
				caption = subDetails;
			}
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(caption);
		spannable.setSpan(new StyleGuide.CustomTypefaceSpan(StyleGuide.TYPEFACE.DEFAULT, 0f, StyleGuide.COLOR.TEXT_BODY, captionSize, letterSpacing), 0, caption.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// Spans are set in order: body colour over the whole text, title colour over the title,
		// then the smaller size over the trailing friends line.
		spannable.setSpan(new StyleGuide.CustomTypefaceSpan(StyleGuide.TYPEFACE.DEFAULT, 0f, StyleGuide.COLOR.TITLE, captionSize, letterSpacing), 0, captionLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		if (subDetails != null) {
			spannable.setSpan(new StyleGuide.CustomTypefaceSpan(StyleGuide.TYPEFACE.DEFAULT, 0f, StyleGuide.COLOR.TEXT_BODY, subDetailsSize, letterSpacing), spannable.length() - subDetails.length(), spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		int requiredTextHeight;
		int requiredTextWidth = (int)(width + textPadding*2);
		TextPaint textPaint = new TextPaint();
		// Text wraps at the canvas width minus a space on each side, i.e. width + 2·padding −
		// 2·space.
		StaticLayout mTextLayout = new StaticLayout(spannable, textPaint, (int)(requiredTextWidth - 2*spaceSize), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		requiredTextHeight = mTextLayout.getHeight();

		int canvasWidth = (int)(width + textPadding*2);
		// Height is the photo plus top padding, the text height, one more padding and three
		// spaces. This leaves room between the photo and the text and below the text for the logo.
		int canvasHeight = (int)(3*spaceSize + height + textPadding + requiredTextHeight);

		Bitmap bitmapWithCaption = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithCaption);

		// DST_OVER paints white only behind what is already there, so it fills the new bitmap's
		// transparent pixels.
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);

		Rect mSrc = new Rect(0, 0, width, height);
		Rect mDst = new Rect((int)textPadding, (int)textPadding, (int)(textPadding + width), (int)(textPadding + height));
		canvas.drawBitmap(image, mSrc, mDst, new Paint());

		// logo
		Drawable icon = mContext.getDrawable(com.dordanor.base.R.drawable.dordanor_logo_grey);
		// Keeps the logo's own aspect ratio at the computed height. It sits on the left for RTL
		// languages and on the right otherwise, with its bottom one padding above the canvas edge.
		logoWidth = icon.getIntrinsicWidth()*logoHeight/icon.getIntrinsicHeight();
		if (StyleGuide.isRTLLanguage()) {
			icon.setBounds((int)spaceSize, (int)(canvasHeight - textPadding - logoHeight), (int)(spaceSize+logoWidth), (int)(canvasHeight - textPadding));
		} else {
			icon.setBounds((int)(canvasWidth - spaceSize - logoWidth), (int)(canvasHeight - textPadding - logoHeight), (int)(canvasWidth - spaceSize), (int)(canvasHeight - textPadding));
		}
		icon.draw(canvas);

		// caption
		canvas.translate((int)(spaceSize), (int)(spaceSize+textPadding+height));
		mTextLayout.draw(canvas);

		boolean success = PhotoUtils.saveBitmapToExternalStorage(bitmapWithCaption, outputFile);
		bitmapWithCaption.recycle();

		return success;
	}

	/**
	 * The extracted file must exist by now. In saveQuad, a missing file that fails to download
	 * never reaches this method.
	 */
	public boolean saveQuadToPublicStorage(AnnotatedQuad quad, boolean fullRes) {
		if (quad == null) return false;

		File quadFile = new File(quad.getExtractedPath());

		boolean savePhotoWithMeta = false;
		if (mSaveWithMetadata) {
			savePhotoWithMeta = quadHasMetadata(quad.getMetadata());
		}

		// Only here is the file saved as it is. A non-full-res save, or any save with details,
		// decodes the JPEG and writes a bitmap.
		if (fullRes && !savePhotoWithMeta) {
			return PhotoUtils.saveImageToExternalStorage(quadFile);
		}

		Bitmap image = TurboJpeg.decodeFile(quadFile);

		File file = new File(quad.getExtractedPath());
		String fileName = file.getName();
		boolean success;

		if (savePhotoWithMeta) {
			success = savePhotoWithMetadata(image, fileName, quad.getMetadata());
		} else {
			success = PhotoUtils.saveBitmapToExternalStorage(image, fileName);
		}

		image.recycle();

		return success;
	}

    /**
     * If permission is denied, the permission dialog is shown and nothing is saved.
     */
    public void saveQuads(final List<AnnotatedQuad> quads){

		PermissionsRequester.requestPermissionOutsideActivity(mContext, new PermissionsRequester() {
			@Override
			public String[] requiredPermissions() {
				return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
			}

			@Override
			public void onGrantedPermissions(boolean deniedWithDontShowAgain) {
				saveQuadsWithPermissions(quads);
			}

			@Override
			public void onDeniedPermissions(boolean deniedWithDontShowAgain) {
				UIUtils.showPermissionDialog(mContext, true);
			}
		});
	}

	public void saveQuadsWithPermissions(final List<AnnotatedQuad> quads) {
		// Returns at once and leaves saving to the popup's button callback.
		if (needToShowAddMetadataPopup(quads)) {
			showAddMetadataPopup(quads);
			return;
		}

		// Reset before the Promises start, so a failure from an earlier batch does not count
		// against this one.
		mSaveFailed = false;
		final ArrayList<Promise> promises = new ArrayList<>();

		for (final AnnotatedQuad quad : quads) {

			promises.add(new Promise<Boolean>() {
				@Override
				protected Boolean execute() {
					boolean saved = saveQuad(quad);
					// Any quad that fails marks the whole batch as failed, while the others still
					// save.
					if (!saved) mSaveFailed = true;
					return saved;
				}

			}.runAsync());
		}

		Promise<Boolean> promise = Promise.join(promises);

		showSaveLoaderForPromise(promise.onSuccess(new Promise.SuccessCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean arg) {

				// SaveCount and the event count only batches in which every quad saved.
				if (mSaveFailed) return;
				Library.getDefaultUserPrefs().increment("SaveCount", 1);
				EventLogger.logEvent("SHARE_CAMERA_ROLL", quads.size());
			}
		}));
	}
}
