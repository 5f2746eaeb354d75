/*
 * Streams a URL into a ".part" file next to savePath on a pool thread, then renames that file to
 * savePath once the body has been read. Downloads are accepted only after start() has been called.
 * Each new download first cancels any unfinished DownloadTask, resets the view's fields, and then
 * launches a new one. The task reports progress as (total, done) byte pairs to the view on the
 * main thread. It returns "" on success or an error message, and onPostExecute turns that into a
 * toast plus onDownloadComplete or onDownloadError.
 */
package com.drarodor.cloud2.view.fileReader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Downloads a file over HTTP into a part file beside savePath, showing its name, size, progress
 * and speed in the view, and renames it to savePath when it is complete. A cancelled or failed
 * download leaves no file.
 */
public class FileReaderDownloadController implements FileReaderController {
    /**
     * Used for both the connect timeout and the read timeout. If the server goes quiet for 15 s at
     * either stage, the result is an IOException, which comes back as "下载失败：" followed by its
     * message.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private final Context context;
    private final FileReaderView view;
    /**
     * Only start sets this, and nothing here clears it. Until it is true, download refuses with a
     * toast and onDownloadError.
     */
    private boolean started;
    /**
     * The unfinished task, or null. onPostExecute and cancelDownload both null it, so a later
     * cancelDownload does nothing for a task that is done or absent.
     */
    private DownloadTask task;

    public FileReaderDownloadController(Context context, FileReaderView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void download(String url, String savePath, String name, Map<String, String> headers) {
        if (!started) {
            // fail both toasts and calls view.onDownloadError, so the view hears about a refusal
            // the same way it hears about a failed download.
            fail("下载尚未准备好，请稍后再试");
            return;
        }
        // An earlier unfinished task is cancelled, which also calls view.onDownloadCancel, before
        // the view is reset. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
        // only the newest task can report completion.
        cancelDownload();
        view.setFileName(name);
        // Clears size, speed and progress so numbers from an earlier download do not show before
        // the first chunk arrives.
        view.setFileSize("");
        view.setProcess("0%");
        view.setSpeed("");
        view.getProgressBar().setProgress(0);
        view.showDownloadView();
        task = new DownloadTask(url, new File(savePath), headers);
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancelDownload() {
        // cancel(true) interrupts the worker thread, and the read loop also stops at its next
        // isCancelled check. A task that has already finished is left alone, and the view is not
        // told about it.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            task = null;
            view.onDownloadCancel();
        }
    }

    private void fail(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        view.onDownloadError(message);
    }

    /**
     * Uses binary units with one decimal place: 500 gives "500B", 1536 gives "1.5KB", 3145728
     * gives "3.0MB". The locale fixes '.' as the decimal mark.
     */
    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.CHINA, "%.1fMB", bytes / (1024.0 * 1024));
    }

    /**
     * Progress values are (total, done) pairs. The String result is "" for success or a message
     * for the user.
     */
    private class DownloadTask extends AsyncTask<Void, Long, String> {
        private final String url;
        private final File target;
        private final File part;
        private final Map<String, String> headers;
        /**
         * Captured when the task is constructed on the caller's thread, so the reported speed is
         * an average that includes connection time.
         */
        private final long startMillis = SystemClock.elapsedRealtime();

        DownloadTask(String url, File target, Map<String, String> headers) {
            this.url = url;
            this.target = target;
            // For example, "/sdcard/r.pdf" is written as "/sdcard/r.pdf.part" until the rename.
            this.part = new File(target.getPath() + ".part");
            this.headers = headers;
        }

        /**
         * Gives "" when the whole file is in the part file, else what went wrong.
         */
        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // Headers may be null, in which case only the default request properties are sent.
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                // getResponseCode sends the request. Any code other than 200, such as 206 or 404,
                // ends the task with a message that contains the code.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "下载失败（" + connection.getResponseCode() + "）";
                }
                // HttpURLConnection gives -1 when the length is unknown. onProgressUpdate treats
                // any total of zero or less as unknown.
                long total = connection.getContentLength();
                long done = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] chunk = new byte[8192];
                    int read;
                    // Cancellation is checked before each read, so a cancel stops the loop after
                    // the current chunk of up to 8192 bytes. The "" returned afterwards is then
                    // passed to onCancelled, not to onPostExecute.
                    while (!isCancelled() && (read = in.read(chunk)) != -1) {
                        out.write(chunk, 0, read);
                        done += read;
                        // Called once per chunk from the worker thread. AsyncTask delivers the
                        // values to onProgressUpdate on the main thread.
                        publishProgress(total, done);
                    }
                }
                return "";
            } catch (IOException e) {
                return "下载失败：" + e.getMessage();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            long total = values[0];
            long done = values[1];
            // For example, total 2000000 and done 500000 give 25. When the total is unknown, the
            // bar stays at 0%.
            int percent = total > 0 ? (int) (done * 100 / total) : 0;
            // Clamped to at least 1 ms so the speed division below never divides by zero.
            long millis = Math.max(1, SystemClock.elapsedRealtime() - startMillis);
            // When the total is unknown, the size field shows the bytes received so far.
            view.setFileSize(formatSize(total > 0 ? total : done));
            view.setProcess(percent + "%");
            // Average rate since the start: 500000 bytes after 2000 ms gives 250000 B/s, which
            // formats as "244.1KB/s".
            view.setSpeed(formatSize(done * 1000 / millis) + "/s");
            view.getProgressBar().setProgress(percent);
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared first, so a cancelDownload that follows finds nothing to cancel.
            task = null;
            view.hideDownloadView();
            // The rename is tried only after a clean read. If renameTo returns false, the download
            // counts as failed and the user sees "报告保存失败".
            if (error.isEmpty() && part.renameTo(target)) {
                Toast.makeText(context, "报告已保存至" + target.getPath(), Toast.LENGTH_SHORT).show();
                view.onDownloadComplete();
            } else {
                // The part file is removed on both a download error and a failed rename before the
                // failure is reported.
                part.delete();
                fail(error.isEmpty() ? "报告保存失败" : error);
            }
        }

        @Override
        protected void onCancelled(String result) {
            // Runs instead of onPostExecute after a cancel. The view has already been told through
            // onDownloadCancel, so only the part file is removed here.
            part.delete();
        }
    }
}
