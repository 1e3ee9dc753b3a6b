package unnamed;

import android.widget.SeekBar;

import com.dordanor.Views.ImageCompareView;

/**
 * The compare view's seekbar: its progress is how much of image2 covers image1.
 */
public final class CompareSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ImageCompareView view;

    public CompareSeekBarListener(ImageCompareView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (view.image2Clip != null && seekBar.getMax() > 0) {
            // ClipDrawable levels run from 0 (nothing shown) to 10000 (all of it).
            view.image2Clip.setLevel((int) (10000L * progress / seekBar.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
