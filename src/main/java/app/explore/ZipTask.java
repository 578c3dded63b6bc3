package app.explore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks a zip file into a folder on its own thread and reports through a ZipListener. */
public class ZipTask extends Thread {
    private final String zipPath;
    private final String targetDir;
    private final ZipListener listener;

    public ZipTask(String zipPath, String targetDir, ZipListener listener) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onStart();
        try (ZipFile zip = new ZipFile(zipPath)) {
            File root = new File(targetDir).getCanonicalFile();
            int total = Math.max(1, zip.size());
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (!out.equals(root) && !out.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                listener.onProgress(++done * 100 / total);
            }
        } catch (Exception e) {
            listener.onError(e);
            return;
        }
        listener.onFinish();
    }
}
