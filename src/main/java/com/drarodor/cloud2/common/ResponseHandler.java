package com.drarodor.cloud2.common;

/**
 * Receives backend answers on the main thread.
 */
public class ResponseHandler {

    public interface RequestCallback {
        /**
         * response is the answer's JSON text, or null when the backend could not be reached.
         * requestId is the id the request was sent with.
         */
        void onResponse(String response, int requestId);
    }
}
