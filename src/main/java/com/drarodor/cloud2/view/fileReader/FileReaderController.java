package com.drarodor.cloud2.view.fileReader;

import java.util.Map;

/**
 * Fetches a file for a FileReaderView to keep on the device.
 */
public interface FileReaderController {

    /**
     * Makes the controller ready; downloads asked for before are refused.
     */
    void start();

    /**
     * Downloads url to savePath, shown under name; headers (may be null) go with the request.
     */
    void download(String url, String savePath, String name, Map<String, String> headers);

    void cancelDownload();
}
