// Stand-in for the task API's OnCanceledListener: told when a task is cancelled (the stand-ins' tasks never are).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
