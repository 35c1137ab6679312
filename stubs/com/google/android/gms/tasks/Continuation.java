package com.google.android.gms.tasks;

/** Stand-in for Google Play services' Continuation: what runs when a task completes. */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
