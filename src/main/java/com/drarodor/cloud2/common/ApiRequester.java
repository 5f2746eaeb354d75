/*
 * Posts JSON to the backend from AsyncTasks on the shared thread pool and returns the response
 * text, or null on any I/O failure, through a RequestCallback. The requester remembers its
 * unfinished tasks so that cancel can stop them all. Each task removes itself from that list when
 * it finishes. A cancelled AsyncTask never reaches onPostExecute, so its callback is not called.
 */
package com.drarodor.cloud2.common;

import android.os.AsyncTask;

import com.drarodor.cloud2.medcard.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a function code with its JSON parameters to the hospital backend. The request runs off
 * the main thread; the answer reaches the callback on the main thread with the request's id. A
 * cancelled request delivers nothing.
 */
public class ApiRequester {
    /**
     * Used for both connecting and reading, so a silent server can hold a request for about 30
     * seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    /**
     * Touched from request, cancel and onPostExecute; onPostExecute runs on the main thread.
     */
    private final List<AsyncTask<Void, Void, String>> running = new ArrayList<AsyncTask<Void, Void, String>>();

    /**
     * POSTs jsonParams to ServerConfig.getServiceUrl() + functionCode, with the token in the
     * "token" header.
     */
    public void request(final String functionCode, final String jsonParams, final String token,
                        final ResponseHandler.RequestCallback callback, final int requestId) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // The function code is appended to the base URL as it is, with no separator added.
                return post(ServerConfig.getServiceUrl() + functionCode, jsonParams, token);
            }

            @Override
            protected void onPostExecute(String response) {
                // Removed before the callback runs, so a cancel() made from the callback does not
                // touch this finished task.
                running.remove(this);
                if (callback != null) {
                    callback.onResponse(response, requestId);
                }
            }
        };
        running.add(task);
        // The thread pool lets requests run side by side instead of waiting on the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels every request of this requester that has not answered yet.
     */
    public void cancel() {
        for (AsyncTask<Void, Void, String> task : running) {
            // true interrupts a request that is still blocked on the network.
            task.cancel(true);
        }
        running.clear();
    }

    private static String post(String url, String body, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Without a token the header is left out entirely, not sent empty.
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            OutputStream out = connection.getOutputStream();
            // A null body is sent as an empty body.
            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            out.close();
            // For an HTTP error status this throws IOException, so such answers also end as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("ApiRequester", url + ": " + e);
            // Null is the only failure signal the callback receives.
            return null;
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
