/*
 * Reads a guide's JSON file from a folder and turns one type's page list into GuideItems.
 * readGuideJson loads the whole file as UTF-8 text and parses it. Its result goes to
 * parseGuideItems, which looks up the array under the type's number as a string key and appends
 * one item per object entry.
 */
package util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import guide.GuideItem;

/**
 * Reads the downloaded guide pages: a JSON file in the guide folder whose key is the permission
 * type, each entry {"image": file name in the folder, "text": caption}.
 */
public class GuideReader {
    private static final GuideReader instance = new GuideReader();

    public static GuideReader getInstance() {
        return instance;
    }

    /** Null when the file is missing or not JSON. */
    public JSONObject readGuideJson(File dir, String dataFileName, int type) {
        File file = new File(dir, dataFileName);
        // Also null for a directory or a path that does not exist.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The whole file is read into one array sized from its int-cast length, so this suits
            // small files.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the stream ends early, only the bytes actually read are decoded.
                if (n < 0) break;
                read += n;
            }
            // Any read or parse error lands in the catch and gives null, as does a top level that
            // is not a JSON object.
            return new JSONObject(new String(data, 0, read, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void parseGuideItems(JSONObject root, List<GuideItem> items, File dir, String dataFileName, int type) {
        if (root == null) {
            return;
        }
        // Type 2 reads the array under the key "2"; a missing key or a value that is not an array
        // adds nothing.
        JSONArray pages = root.optJSONArray(String.valueOf(type));
        if (pages == null) {
            return;
        }
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page != null) {
                // Entries that are not objects are skipped, and a missing image or text becomes an
                // empty string. items is appended to, never cleared, so calling twice repeats the
                // pages.
                items.add(new GuideItem(new File(dir, page.optString("image")), page.optString("text")));
            }
        }
    }
}
