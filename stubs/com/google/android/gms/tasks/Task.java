// Stand-in for Play Services' Task (not served here): a task that has already completed, with a
// result when it succeeded and none when it failed.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Calls the listener at once, on the caller's thread.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return result != null;
    }

    public TResult getResult() {
        return result;
    }
}
