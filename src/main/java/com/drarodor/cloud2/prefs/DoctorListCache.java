package com.drarodor.cloud2.prefs;

import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The doctors of the last expert search, kept as {"docList": [...]} in the file searchDoc.dat
 * under the app's cache path, so that the list is shown again when its screen comes back.
 */
public class DoctorListCache {
    private static final String FILE_NAME = "searchDoc.dat";

    /**
     * The app's cache folder, ending with a separator.
     */
    public static String getCachePath() {
        return RCApplication.getContext().getCacheDir().getPath() + File.separator;
    }

    /**
     * Keeps the "list" of a search answer's data as the cached docList.
     */
    public static void saveDoctorList(JSONObject data) {
        JSONObject cache = new JSONObject();
        try {
            cache.put("docList", JsonUtils.getJSONArray(data, "list"));
        } catch (JSONException e) {
            LogUtils.e(e.getMessage());
        }
        writeFile(getCachePath() + FILE_NAME, cache.toString());
    }

    /**
     * The cached search result, or null when none is kept.
     */
    public static JSONObject getDoctorList() {
        File file = new File(getCachePath() + FILE_NAME);
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            return null;
        }
        return JsonUtils.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    /**
     * Writes text to the file at path; null leaves the file empty.
     */
    public static void writeFile(String path, String text) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (text != null) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }
}
