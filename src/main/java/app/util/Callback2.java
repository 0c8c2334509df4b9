package app.util;

/**
 * Receives the result of an asynchronous call.
 */
public interface Callback2<T> {

    void onResult(T result);

}
