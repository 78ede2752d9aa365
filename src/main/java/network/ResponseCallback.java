package network;

import listener.ResponseListener;

/**
 * A ResponseListener for callers that only need the outcome of a request.
 */
public abstract class ResponseCallback<T> implements ResponseListener<T> {
    /**
     * This does nothing, so subclasses implement only onSuccess and onError.
     */
    @Override
    public void onStart() {
    }
}
