/*
 * Stand-in for Google Play services' Task: there is no Google service here. The real Task is
 * abstract and asynchronous; this one is already complete and holds either a result or an
 * exception (the sign-in stand-in, GoogleSignIn, makes it).
 */
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Returns the result, or throws the held exception (the code asks for ApiException, the
     * only kind the sign-in stand-in holds).
     */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            throw exceptionType.cast(exception);
        }
        return result;
    }
}
