// Stand-in for the task API's OnFailureListener: told the failure of a task that failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
