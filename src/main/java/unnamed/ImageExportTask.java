/*
 * Background task with two jobs chosen by the constructor. In mode 0 it processes an album from a
 * file with the given dialog state, then deletes that file and returns the result of the delete.
 * In mode 1 it saves a record's shot image to the gallery, fetching it from cloud storage when it
 * is not on disk, and can render it as a card with a caption built from the record's metadata. The
 * record's metadata file is saved too, and the call returns whether every attempted save
 * succeeded.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.Serializable;

public final class ImageExportTask extends Downloader {
    /**
     * Selects the branch in call(): 0 for the album job, 1 for the gallery save; input and extra
     * hold that job's objects and are cast back there.
     */
    public final int mode;
    public final Serializable input;
    public final Object extra;

    public ImageExportTask(File file, DialogState state) {
        super(17);
        this.mode = 0;
        this.input = file;
        this.extra = state;
    }

    public ImageExportTask(PhotoSaver photoSaver, QuadRecord quadRecord) {
        super(0);
        this.mode = 1;
        this.input = quadRecord;
        this.extra = photoSaver;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                File file = (File) this.input;
                AlbumProcessor.processAlbum(file, (DialogState) this.extra);
                // The file is deleted only after processAlbum returns, and the delete's result
                // becomes the task result.
                return FileDeleter.delete(file);

            default:
                PhotoSaver photoSaver = (PhotoSaver) this.extra;
                QuadRecord quadRecord = (QuadRecord) this.input;
                String shotPath = quadRecord.getShotPath();
                boolean exists = FileUtils.pathExists(shotPath);
                // Read before any download; when the feature is locked, the shot is decoded and
                // saved as a bitmap instead of being passed on as a file.
                boolean isFeatureLocked = AccountView.isFeatureLocked(Feature.SAVE_FULL_RES);
                if (!exists) {
                    // Blocks this thread until the cloud copy is fetched; if that fails, nothing
                    // is saved and false is returned.
                    exists = CloudUploader.instance.downloadBlocking(shotPath);
                }
                boolean saved = false;
                if (exists) {
                    File shotFile = new File(quadRecord.getShotPath());
                    // The caption card is made only when the saver has pendingFinish set and the
                    // record's info has details.
                    boolean withMeta = photoSaver.pendingFinish && PhotoSaver.hasDetails(quadRecord.getInfo());
                    if (isFeatureLocked || withMeta) {
                        Bitmap bitmap = TurboJpeg.decodeFile(shotFile);
                        String name = new File(quadRecord.getShotPath()).getName();
                        if (withMeta) {
                            NSDictionary info = quadRecord.getInfo();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Every ".jpg" in the name is replaced, so shot.jpg becomes
                            // shot_with_meta.jpg; a name without ".jpg" is kept as is.
                            String metaName = name.replace(".jpg", "_with_meta.jpg");
                            // Sizes scale with the shorter side: for a 2000x1500 image the text
                            // size is 1500 / 20 = 75.
                            float textSize = Math.min(width, height) / 20.0f;
                            String date = Formatter.formatDate(MetadataUtils.getInt(info, "Year"), MetadataUtils.getInt(info, "Month"), MetadataUtils.getInt(info, "Day"), false);
                            // The date is formatted first but dropped when the info has no Year
                            // key.
                            if (!info.containsKey("Year")) {
                                date = null;
                            }
                            String text = info.containsKey("Title") ? info.get("Title").toString() : "";
                            // Title length, taken before the date, place and friends are appended;
                            // it bounds the title color span below and is 0 when there is no
                            // title.
                            int length = text.length();
                            if (date != null) {
                                if (text.length() > 0) {
                                    text = StringUtils.concat(text, "\n", date);
                                } else {
                                    text = date;
                                }
                            }
                            String place = null;
                            if (info.containsKey("Place")) {
                                NSDictionary placeInfo = (NSDictionary) info.get("Place");
                                String placeName = placeInfo.containsKey("name") ? placeInfo.get("name").toString() : null;
                                // A description, when present, replaces the name.
                                if (placeInfo.containsKey("description")) {
                                    placeName = placeInfo.get("description").toString();
                                }
                                place = placeName;
                            }
                            // The place joins the date line with a middle dot, as in Title,
                            // newline, Date・Place; without a date it gets its own line after the
                            // title, or stands alone.
                            if (place != null) {
                                if (date != null) {
                                    text = StringUtils.concat(text, "\u30fb", place);
                                } else if (text.length() > 0) {
                                    text = StringUtils.concat(text, "\n", place);
                                } else {
                                    text = place;
                                }
                            }
                            String friends = null;
                            if (info.containsKey("Friends")) {
                                NSArray friendList = (NSArray) info.get("Friends");
                                if (friendList.count() > 0) {
                                    // Friends read as the localized With plus their names joined
                                    // by commas, such as With A, B, C; an empty list adds nothing.
                                    String friendsText = Strings.localized("With") + " " + ((String) ((NSDictionary) friendList.objectAtIndex(0)).get("name").toJavaObject());
                                    for (int i = 1; i < friendList.count(); i++) {
                                        friendsText = StringUtils.concat(friendsText, ", ", (String) ((NSDictionary) friendList.objectAtIndex(i)).get("name").toJavaObject());
                                    }
                                    friends = friendsText;
                                }
                            }
                            if (friends != null) {
                                if (!text.isEmpty()) {
                                    text = StringUtils.concat(text, "\n", friends);
                                } else {
                                    text = friends;
                                }
                            }
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(StyleGuide.COLOR.TITLE), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            if (friends != null) {
                                // Friends are always last in the text, so their span covers the
                                // final friends.length() characters, drawn at 0.75 of the text
                                // size.
                                spannableStringBuilder.setSpan(new AbsoluteSizeSpan((int) (textSize * 0.75d)), spannableStringBuilder.length() - friends.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            // margin is about 1.5% of the shorter side and padding three times
                            // that: for 2000x1500 they are 22.5 and 67.5, so the card is
                            // (int)(2000 + 45) = 2045 wide and the text wraps at (int)(2045 - 135)
                            // = 1910.
                            double margin = Math.min(width, height) * 0.014999999664723873d;
                            double padding = 3.0d * margin;
                            int outWidth = (int) (width + (margin * 2.0d));
                            TextPaint textPaint = new TextPaint();
                            textPaint.setTextSize(textSize);
                            textPaint.setColor(StyleGuide.COLOR.TEXT_BODY);
                            textPaint.setTypeface(AppFonts.regular);
                            StaticLayout layout = StaticLayout.Builder.obtain(spannableStringBuilder, 0, spannableStringBuilder.length(), textPaint, (int) (outWidth - (2.0d * padding))).setAlignment(Layout.Alignment.ALIGN_NORMAL).setIncludePad(false).setLineSpacing(5.0f, 1.0f).build();
                            // Height stacks three paddings, the image, the top margin and the
                            // text: for a height of 1500 that is 202.5 + 1500 + 22.5 = 1725 plus
                            // the laid-out text height.
                            int outHeight = (int) (padding * 3.0d + height + margin + layout.getHeight());
                            Bitmap output = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(output);
                            // DST_OVER paints white behind existing pixels, so the new
                            // transparent bitmap gets a white background.
                            canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
                            // The image keeps its size and sits at (margin, margin) after int
                            // truncation, spanning 22 to 2022 across in the example.
                            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect((int) margin, (int) margin, (int) (margin + width), (int) (margin + height)), new Paint());
                            // The icon is drawn only when isUnlocked() returns false.
                            if (!CloudUploader.isUnlocked()) {
                                Drawable icon = ContextCompat.getDrawable((FragmentActivity) photoSaver.host, R.drawable.narration_app_icon);
                                if (icon != null) {
                                    // The icon is 1.25 times padding high, with its width taken
                                    // from its intrinsic aspect ratio; it sits at the bottom inset
                                    // by margin, inset by padding on the right, or on the left for
                                    // right-to-left layouts.
                                    double iconHeight = 1.25d * padding;
                                    double intrinsicWidth = ((icon.getIntrinsicWidth() * iconHeight) / icon.getIntrinsicHeight());
                                    if (StyledTextFormatter.isRtl()) {
                                        icon.setBounds((int) padding, (int) ((output.getHeight() - margin) - iconHeight), (int) (intrinsicWidth + padding), (int) (output.getHeight() - margin));
                                    } else {
                                        icon.setBounds((int) ((output.getWidth() - padding) - intrinsicWidth), (int) ((output.getHeight() - margin) - iconHeight), (int) (output.getWidth() - padding), (int) (output.getHeight() - margin));
                                    }
                                    icon.draw(canvas);
                                }
                            }
                            // Moves the origin below the image so the text layout draws from
                            // (padding, padding + margin + height).
                            canvas.translate((int) padding, (int) (padding + margin + height));
                            layout.draw(canvas);
                            saved = PhotoUtils.saveBitmapToGallery(output, metaName);
                            // The card is recycled once saved; the decoded bitmap is recycled
                            // after either branch.
                            output.recycle();
                        } else {
                            // Reached only in the locked case: the decoded bitmap is saved under
                            // the original name.
                            saved = PhotoUtils.saveBitmapToGallery(bitmap, name);
                        }
                        bitmap.recycle();
                    } else {
                        // Neither locked nor captioned: the shot file itself goes to the gallery
                        // save.
                        saved = PhotoUtils.saveFileToGallery(shotFile);
                    }
                    File metadataFile = MetadataUtils.getMetadataFile(quadRecord);
                    // A metadata file, local or in cloud storage, is saved too. Both saves
                    // must succeed for saved to stay true.
                    if (metadataFile.exists() || CloudUploader.instance.downloadBlocking(metadataFile.getAbsolutePath())) {
                        // The metadata save runs before && checks saved, so it is tried even when
                        // the image save failed.
                        saved = PhotoUtils.saveFileToGallery(metadataFile) && saved;
                    }
                }
                // Boxed Boolean; false when the shot could not be found or downloaded.
                return saved;
        }
    }
}
