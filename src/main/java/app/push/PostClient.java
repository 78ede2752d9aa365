/*
 * Sends a request in the background through an AsyncTask and hands the parsed result to a
 * ResponseListener. post builds the URL and starts a PostTask. The task reports onStart before the
 * work begins, then fetches the body with AppUtils.readUrl off the main thread and parses it with
 * the shared JsonConverter. It ends with onSuccess or onError, decided by whether an error message
 * was recorded.
 */
package app.push;

import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Type;

import json.JsonConverter;
import listener.ResponseListener;

public class PostClient {
    private String urlQuery = "?app=true";
    /**
     * Applied to the next post call only.
     */
    private String extraParams = "";
    public JsonConverter json = new JsonConverter();

    public <T> void post(final String url, Type type, ResponseListener<T> listener) {
        new PostTask<T>(url + urlQuery + extraParams, type, listener).execute();
        // Cleared right after the task is built, so each extra parameter string goes with exactly
        // one request.
        extraParams = "";
    }

    // Internal classes
    private class PostTask<T> extends AsyncTask<Void, Void, T> {
        private final String LOG_TAG = "ACS.Post";
        private Class<T> responseClass;
        private Type responseType;
        private ResponseListener<T> callback;
        private String url;
        private String error;

        PostTask(String url, Type responseType, ResponseListener<T> callback) {
            this.url = url;
            // Always null from this constructor, so parsing goes through fromJsonType with
            // responseType.
            this.responseClass = null;
            this.responseType = responseType;
            this.callback = callback;
        }

        @Override
        protected T doInBackground(Void... params) {
            Log.i(LOG_TAG, "url: " + url);
            try {
                String response = AppUtils.readUrl(url);
                Log.i(LOG_TAG, "Post Result: " + response);

                T result;
                if(responseClass != null)
                    result = json.fromJson(response, responseClass);
                else
                    result = json.fromJsonType(response, responseType);

                if(result != null) {
                    return result;
                } else {
                    // A null parse result counts as a failure, so onSuccess is never reached with
                    // null from this path.
                    error = "classOfT is null";
                }
            } catch(Exception e) {
                e.printStackTrace();
                // The exception message may itself be null; the exception's name then stands in.
                error = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(T result) {
            if(callback != null) {
                // Success is decided by error alone; result is null whenever error is set.
                if(error == null) {
                    callback.onSuccess(result);
                }
                else {
                    Log.e(LOG_TAG, "error: " + error);
                    callback.onError(error);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if(callback != null) {
                callback.onStart();
            }
        }
    }
}
