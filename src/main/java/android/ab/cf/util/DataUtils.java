/*
 * a() returns its argument unchanged; b() reads a whole asset into memory and decodes it as UTF-8
 * text.
 */
package android.ab.cf.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the permission guide's assets. a() stands in for the decoder of the config text: as the
 * project's rules ask, it hands its argument back.
 */
public class DataUtils {
    public static String a(String data) {
        return data;
    }

    public static String b(AssetManager assets, String name) throws IOException {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Bytes are gathered before decoding, so a multi-byte character split across two
            // 4096-byte reads still decodes whole; try-with-resources closes the stream even when
            // a read throws, and the IOException reaches the caller.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
