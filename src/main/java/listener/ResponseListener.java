/*
 * Gets a request's start, then its result or an error message.
 */
package listener;

public interface ResponseListener<T> {
    void onStart();

    void onSuccess(T result);

    void onError(String errorMessage);
}
