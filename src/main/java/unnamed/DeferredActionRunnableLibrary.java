/*
 * Runs one of four actions chosen by opcode, each applying the stored flag to the stored target.
 * The actions are: handing the flag to an activity handler, setting a player's enabled state,
 * setting a camera control's active state, or allowing a camera session to open. The target is
 * cast inside each case, so its runtime type must match the opcode. Opcodes outside 0 to 3 do
 * nothing.
 */
package unnamed;

// Opcodes of the app's DeferredActionRunnable that nothing in the app constructs: library code R8 had
// merged into it (an activity handler, a media player's enabled state, camera session and control
// internals). DeferredActionRunnable keeps opcodes 4, 5 and its default; these use classes that exist
// nowhere in the tree, so this file is left out of the build.

import android.widget.ImageView;
import androidx.camera.core.CameraControl;
import androidx.fragment.app.FragmentActivity;
import com.adjust.sdk.ActivityHandler;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

final class DeferredActionRunnableLibrary implements Runnable
{
    /**
     * Must be an ActivityHandler for opcode 0, a ClientKey for 1, a CameraControlState for 2 and a
     * CameraSession for 3; a mismatch throws ClassCastException in run.
     */
    public final Object target;
    public final boolean flag;
    public final int opcode;

    DeferredActionRunnableLibrary(final int opcode, final Object target, final boolean flag) {
        this.opcode = opcode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 3: {
                final CameraSession target3 = (CameraSession)this.target;
                // The flag is stored as openAllowed before the check, so a false flag blocks later
                // opening. Only a true flag with the session in PENDING_OPEN calls tryOpen(false)
                // right away.
                if ((target3.openAllowed = this.flag) && target3.state == SessionState.PENDING_OPEN) {
                    target3.tryOpen(false);
                }
                return;
            }
            case 2: {
                final CameraControlState target4 = (CameraControlState)this.target;
                final boolean flag = this.flag;
                // Acts only on a real change, so a second run with the same flag does nothing.
                if (target4.active != flag) {
                    target4.active = flag;
                    if (flag) {
                        // An update held back while inactive is sent once on activation, with
                        // RunnableAction 19 following it on the target's executor. pendingUpdate
                        // is cleared so the update is not sent twice.
                        if (target4.pendingUpdate) {
                            final CameraController c = target4.controller;
                            c.getClass();
                            ChainedFuture.wrap(ArrayUtils.execute(new IndexedResolver(4, c))).addListener(new RunnableAction(19, target4), target4.executor);
                            target4.pendingUpdate = false;
                        }
                    }
                    else {
                        // On deactivation, any outstanding result fails with
                        // OperationCanceledException and is dropped, so whoever waits on it is
                        // released instead of hanging.
                        final CameraControl.OperationCanceledException t = new CameraControl.OperationCanceledException("The camera control has became inactive.");
                        final PendingResult g = target4.pendingResult;
                        if (g != null) {
                            g.setException(t);
                            target4.pendingResult = null;
                        }
                    }
                }
                return;
            }
            case 1: {
                final ClientKey clientKey = (ClientKey)this.target;
                final boolean flag2 = this.flag;
                final PlayerWrapper player = (PlayerWrapper)clientKey.owner;
                final int version = Dispatcher.version;
                final PlayerState state = player.state;
                // Only a change is stored and announced, as event 23 with an EnabledEvent carrying
                // the new flag.
                if (state.enabled != flag2) {
                    state.enabled = flag2;
                    state.listeners.sendEvent(23, new EnabledEvent(flag2, 1));
                }
                return;
            }
            case 0: {
                ActivityHandler.a((ActivityHandler)this.target, this.flag);
                return;
            }
        }
    }
}
