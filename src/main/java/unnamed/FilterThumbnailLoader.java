/*
 * Runs on a worker thread and hands its results to the UI through handler. It picks the photo's
 * own thumbnail or falls back to thumbPath, polls until that file exists, decodes it once and
 * makes one recoloured copy per entry of picker.adjusters. Only the posted runnable touches views:
 * it builds one cell per preview in row, wires each cell to picker.callback, then swaps
 * loadingLabel for scrollView in picker. names is read at the same indices as the adjusters, so it
 * needs at least as many entries.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;

/**
 * Off the UI thread: waits for the photo's thumbnail, makes one preview of it per preset of the
 * picker, and posts the row of previews (with the preset names) to the picker's handler. The
 * loading label gives way to the scroll view once the previews are there.
 */
public final class FilterThumbnailLoader implements Runnable {
    public final FilterPickerView picker;
    public final String thumbPath;
    public final TextView loadingLabel;
    public final HorizontalScrollView scrollView;
    public final float density;
    public final Handler handler;
    public final QuadRecord quad;
    public final LinearLayout row;
    public final String[] names;

    public FilterThumbnailLoader(FilterPickerView picker, String thumbPath, TextView loadingLabel, HorizontalScrollView scrollView, float density, Handler handler, QuadRecord quad, LinearLayout row, String[] names) {
        this.picker = picker;
        this.thumbPath = thumbPath;
        this.loadingLabel = loadingLabel;
        this.scrollView = scrollView;
        this.density = density;
        this.handler = handler;
        this.quad = quad;
        this.row = row;
        this.names = names;
    }

    @Override
    public final void run() {
        // The photo's own thumbnail, else the shot's one.
        String path = quad.getThumbPath();
        if (!new File(path).exists()) {
            path = thumbPath;
        }
        // Polls at most 100 times, 100 ms apart, so it waits about 10 seconds; an interrupt ends
        // the task with nothing posted and the loading label left up.
        for (int tries = 0; !new File(path).exists() && tries < 100; tries++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return;
            }
        }
        Bitmap thumb = BitmapFactory.decodeFile(path);
        // A file that never appeared or cannot be decoded also ends here, leaving the loading
        // label in place.
        if (thumb == null) {
            return;
        }
        final Bitmap[] previews = new Bitmap[picker.adjusters.length];
        for (int i = 0; i < previews.length; i++) {
            // Each preview is its own mutable ARGB_8888 copy, so applyAdjuster can recolour it in
            // place without touching thumb or the other previews.
            previews[i] = thumb.copy(Bitmap.Config.ARGB_8888, true);
            // Preset 0 is the original.
            if (i > 0) {
                SinglePhotoActivity.applyAdjuster(picker.adjusters[i], previews[i]);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Previews are 70 dp squares, e.g. 210 px at density 3.
                int size = (int) (70.0F * density);
                for (int i = 0; i < previews.length; i++) {
                    LinearLayout cell = new LinearLayout(picker.getContext());
                    cell.setOrientation(LinearLayout.VERTICAL);
                    cell.setGravity(Gravity.CENTER_HORIZONTAL);
                    ImageView image = new ImageView(picker.getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setImageBitmap(previews[i]);
                    cell.addView(image, new LinearLayout.LayoutParams(size, size));
                    TextView label = new TextView(picker.getContext());
                    label.setText(StringsLocalizer.localize(names[i]));
                    label.setGravity(Gravity.CENTER);
                    // The picker's background is dark.
                    label.setTextColor(android.graphics.Color.WHITE);
                    cell.addView(label);
                    // Cell 0 hands null to the callback, just as preview 0 was made with no
                    // adjuster.
                    final ColorAdjuster adjuster = i == 0 ? null : picker.adjusters[i];
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            picker.callback.onResult(adjuster);
                        }
                    });
                    // Zero width with weight 1 splits the row's width equally among the cells.
                    row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                }
                // The swap happens only while the label is still attached, so scrollView is added
                // to the picker just once.
                if (loadingLabel.getParent() != null) {
                    picker.removeView(loadingLabel);
                    picker.addView(scrollView);
                }
            }
        });
    }
}
