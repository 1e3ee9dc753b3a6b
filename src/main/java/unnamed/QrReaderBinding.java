package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dordanor.ui.ActionButton;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * The views of the QR reader layout (qr_reader): laptop and phone pictures of the tutorial, its OK
 * button, the camera preview, the explanation and the toolbar.
 */
public final class QrReaderBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView laptop;
    public final ActionButton okBtn;
    public final ImageView phone;
    public final PreviewView preview;
    public final TextView title;
    public final MaterialToolbar toolbar;
    public final ConstraintLayout tutorial;

    public QrReaderBinding(ConstraintLayout rootView, ImageView laptop, ActionButton okBtn, ImageView phone, PreviewView preview, TextView title, MaterialToolbar toolbar, ConstraintLayout tutorial) {
        this.rootView = rootView;
        this.laptop = laptop;
        this.okBtn = okBtn;
        this.phone = phone;
        this.preview = preview;
        this.title = title;
        this.toolbar = toolbar;
        this.tutorial = tutorial;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
