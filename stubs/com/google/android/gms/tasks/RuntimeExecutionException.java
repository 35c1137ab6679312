package com.google.android.gms.tasks;

/** Stand-in for Google Play services' RuntimeExecutionException: getResult on a task that failed. */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
