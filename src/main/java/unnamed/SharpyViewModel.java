package unnamed;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.CompletableFuture;

/**
 * State of a face enhancement run of the single photo screen: state (IdleState until a run
 * starts), the enhanced photo once done, a future completed with it when the reveal animation
 * ends, and the progress (-1 while unknown).
 */
public final class SharpyViewModel extends ViewModel {
    public final MutableLiveData state = new MutableLiveData(IdleState.INSTANCE);
    public Bitmap result;
    public CompletableFuture future = new CompletableFuture();
    public float progress = -1.0F;
}
