/*
 * Static file and storage helpers: recursive deletion, background copies, gzip and plain-text
 * reads and writes, creation of cache directories, a storage-permission check, and adding an image
 * to the media gallery. Most paths are resolved against the context returned by
 * MyFileProvider.getDeviceProtectedContext. The async helpers start a new Thread on each call, and
 * they neither return a result nor report when the work is done. I/O failures are printed rather
 * than thrown, so callers get false, an empty string or a partial result.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

public class FileUtils {

    /**
     * Decoded once, when the class is loaded.
     */
    public static final String testFlag = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4SaQllA3IbdhpkEXI=","testflag");

    /**
     * 非阻塞式清理缓存（异步线程中执行）
     * @param context 上下文
     */
    public static void clearCacheAsync(final Context context) {
        // Each call starts its own thread, so clearCacheAsync returns before any deletion has
        // happened.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context appContext = context.getApplicationContext();
                if (appContext != null) {
                    // Both are subdirectories with the same decoded name. When there is no
                    // external cache they resolve to the same path, and the exists check on the
                    // second one then finds nothing left to delete.
                    File cacheDir = FileUtils.getInternalCacheDir(appContext);
                    File cacheDir2 = FileUtils.getExternalCacheDirOrInternal(appContext);
                    if (cacheDir != null && cacheDir.exists()) {
                        // deletePath removes the directory itself as well as its contents; the
                        // getOrCreate methods create it again when it is next needed.
                        deletePath(cacheDir.getAbsolutePath());
                    }
                    if (cacheDir2 != null && cacheDir2.exists()) {
                        deletePath(cacheDir2.getAbsolutePath());
                    }
                }
            }
        }).start();
    }

    /**
     * 非阻塞式复制文件
     * @param oldFile 源文件
     * @param newFile 目标文件
     */
    public static void copyFileAsync(final File oldFile, final File newFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                OutputStream os = null;
                try {
                    // A missing source or a null target ends the copy silently, with no file
                    // created.
                    if (oldFile == null || !oldFile.exists()) return;
                    if (newFile == null) return;
                    File parent = newFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        boolean success = parent.mkdirs();
                        // mkdirs can return false when another thread created the directory at the
                        // same moment, so exists is checked again before giving up.
                        if (!success && !parent.exists()) return;
                    }
                    byte[] buffer = new byte[8 * 1024];
                    is = new FileInputStream(oldFile);
                    // FileOutputStream truncates an existing target, so a failure partway through
                    // leaves a shortened file.
                    os = new FileOutputStream(newFile);
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try { is.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                    if (os != null) {
                        try { os.close(); } catch (IOException e) { e.printStackTrace(); }
                    }
                }
            }
        }).start();
    }

    /**
     * Copies the log files that a feedback mail attaches to where FeedbackMailer copies them
     * (external cache on API 29+, the external log path before), when storage may be written.
     */
    public static void copyFiles(Context context) {
        context = MyFileProvider.getDeviceProtectedContext(context);
        // listFiles returns null when the log directory is missing or is not a directory; that
        // case returns before the permission check.
        File[] logs = new File(FileLogger.getCacheLogDir(context)).listFiles();
        if (logs == null || !hasStoragePermission(context)) {
            return;
        }
        // On API 29 and above the copies go to the app's external cache; below that they go to
        // FileLogger's external log path.
        File target = Build.VERSION.SDK_INT >= 29 ? context.getExternalCacheDir() : new File(FileLogger.getExternalLogPath());
        for (File log : logs) {
            if (log.isFile()) {
                // Every log gets its own copy thread, so copyFiles returns while the copies are
                // still running, possibly in parallel.
                copyFileAsync(log, new File(target, log.getName()));
            }
        }
    }

    /**
     * 递归删除目录
     * @param dir 目录路径
     * @return 成功返回 true
     */
    public static boolean deleteDirectory(String dir) {
        // A trailing separator is added, for example "/a/b" becomes "/a/b/"; File normalizes it
        // away again.
        if (!dir.endsWith(File.separator)) dir += File.separator;
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) return false;

        boolean flag = true;
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // Only the latest result is kept. The first failure stops the loop, so
                    // children already deleted stay deleted and the rest remain.
                    flag = deleteFile(file.getAbsolutePath());
                } else {
                    flag = deleteDirectory(file.getAbsolutePath());
                }
                if (!flag) break;
            }
        }
        if (!flag) return false;

        try {
            // File.delete removes only an empty directory, which is why all children must be gone
            // first.
            return dirFile.exists() && dirFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件
     * @param path 文件路径
     * @return 成功返回 true
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            // Returns false for a directory or a missing path, so deletePath sends directories to
            // deleteDirectory instead.
            return file.isFile() && file.exists() && file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件或目录
     * @param path 文件或目录路径
     * @return 成功返回 true
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        // A path that does not exist counts as failure, not as already deleted.
        if (!file.exists()) return false;
        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * 获取内部缓存目录
     * @param context 上下文
     * @return 缓存目录
     */
    public static File getInternalCacheDir(Context context) {
        Context directBootContext = MyFileProvider.getDeviceProtectedContext(context);
        // The cache subdirectory lives under the device-protected context's cache, with a decoded
        // name appended. getOrCreateInternalCacheDir creates it.
        String cachePath = directBootContext.getCacheDir().getAbsolutePath()
                + TextDecoder.decode("XGYRZRZiCGMFLw==","testflag");
        return new File(cachePath);
    }

    /**
     * 获取外部缓存目录（如果可用）或内部缓存目录
     * @param context 上下文
     * @return 缓存目录
     */
    public static File getExternalCacheDirOrInternal(Context context) {
        Context directBootContext = MyFileProvider.getDeviceProtectedContext(context);
        // getExternalCacheDir returns null when shared storage is unavailable. Both branches
        // append the same decoded name as getInternalCacheDir.
        File externalCacheDir = directBootContext.getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists()) {
            return new File(externalCacheDir.getAbsolutePath() + TextDecoder.decode("XGYRZRZiCGMFLw==","testflag"));
        }
        return new File(directBootContext.getCacheDir().getAbsolutePath() + TextDecoder.decode("XGYRZRZiCGMFLw==","testflag"));
    }

    /**
     * 检查外部存储是否可用：Android Q 及以上存在外部缓存目录时直接返回 true，否则检查权限
     * @param context 上下文
     * @return 可用返回 true
     */
    public static boolean hasStoragePermission(final Context context) {
        // On Android Q and above, an available external cache dir counts as enough, and the
        // permission is not checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getExternalCacheDir() != null) {
            return true;
        }
        // -100 is not PERMISSION_GRANTED (0), so when no check runs, the method returns false.
        int permission = -100;
        if (context != null) {
            permission = ContextCompat.checkSelfPermission(
                    context,
                    TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH1dgSQtFK0U9VDZSOkE_XydUPVIoR0U=","testflag"));
        }
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 创建内部缓存目录（不考虑权限）
     * @param context 上下文
     * @return 缓存目录
     */
    public static File getOrCreateInternalCacheDir(Context context) {
        File cacheDir = getInternalCacheDir(context);
        if (!cacheDir.exists()) {
            // The mkdirs result is ignored and retried once. The returned File may still not
            // exist, so callers must handle a missing directory.
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 创建外部缓存目录（或内部替代）
     * @param context 上下文
     * @return 缓存目录
     */
    public static File getOrCreateExternalCacheDir(Context context) {
        File cacheDir = getExternalCacheDirOrInternal(context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取缓存目录路径，不存在则创建（内部或外部）
     * @param context 上下文
     * @return 目录路径
     */
    public static String getCacheDirPath(final Context context) {
        Context directBootContext = MyFileProvider.getDeviceProtectedContext(context);
        boolean hasPermission = ContextCompat.checkSelfPermission(
                directBootContext,
                TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH1dgSQtFK0U9VDZSOkE_XydUPVIoR0U=","testflag"))
                == PackageManager.PERMISSION_GRANTED;
        boolean androidQ = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
        File cacheDir;
        // The legacy shared-storage folder is used only below Q, when the permission is granted
        // and the storage state equals a decoded string; every other case uses a subfolder of the
        // device-protected cache.
        if (!androidQ && hasPermission && android.os.Environment.getExternalStorageState().equals(TextDecoder.decode("Hm8BbgZlZA==","testflag"))) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory() + TextDecoder.decode("XFMAZQJUG2ENawJySWkCYQBlQi8=","testflag"));
        } else {
            cacheDir = new File(directBootContext.getCacheDir().getAbsolutePath() + TextDecoder.decode("XGkZYRVlGi8=","testflag"));
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * 获取外部缓存目录下的路径（不可用时使用内部缓存），不存在则创建
     * @param context 上下文
     * @return 目录路径
     */
    public static String getExternalCacheDirPath(final Context context) {
        // Unlike getCacheDirPath, this uses the given context as it is, without converting it to
        // device-protected storage.
        File externalCacheDir = context.getExternalCacheDir();
        File cacheDir;
        if (externalCacheDir != null && externalCacheDir.exists()) {
            cacheDir = new File(externalCacheDir.getAbsolutePath() + TextDecoder.decode("XGkZYRVlGi8=","testflag"));
        } else {
            cacheDir = new File(context.getCacheDir().getAbsolutePath() + TextDecoder.decode("XGkZYRVlGi8=","testflag"));
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.isDirectory()) cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * 将图片添加到相册
     * @param context 上下文
     * @param imagePath 图片路径
     */
    public static void addImageToGallery(final Context context, final File imagePath) {
        Cursor cursor = null;
        try {
            // Queries MediaStore for rows matching a decoded selection with the file name as its
            // only argument; the image is inserted only when no row is found.
            cursor = MediaStore.Images.Media.query(
                    context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{ TextDecoder.decode("LGQVdGE=","testflag") },
                    TextDecoder.decode("LGQdcwJsCHkxbgZtAz0_","testflag"),
                    new String[]{ imagePath.getName() },
                    null);
            if (cursor == null || !cursor.moveToFirst()) {
                // insertImage decodes the whole file into a Bitmap and stores a copy titled with
                // the file name.
                MediaStore.Images.Media.insertImage(
                        context.getContentResolver(),
                        BitmapFactory.decodeFile(imagePath.getAbsolutePath()),
                        imagePath.getName(),
                        null);
                // After inserting, a broadcast with a decoded action and the file URI is sent, and
                // MediaScannerConnection is also asked to scan the path.
                Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLhJFMEkkXyBDNU49RSZfIUMoTjFGLkxF","testflag"));
                intent.setData(Uri.fromFile(imagePath));
                context.sendBroadcast(intent);
                MediaScannerConnection.scanFile(
                        context,
                        new String[]{ imagePath.getAbsolutePath() },
                        null, null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 读取文本文件，返回全部内容字符串
     * @param path 文件路径
     * @return 文本内容
     */
    public static String readTextFile(String path) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new FileReader(new File(path));
            BufferedReader br = new BufferedReader(reader);
            reader = br;
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips "\n", "\r" and "\r\n", and each line gets "\n" back. For
                // example, "a\r\nb" becomes "a\nb\n".
                sb.append(line).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) {}
            }
        }
        // On any failure the text read so far is returned; a missing file gives "".
        return sb.toString();
    }

    /**
     * 读取 gzip 压缩文件，返回文本内容
     * @param path 文件路径
     * @return 文本内容
     */
    public static String readGzipFile(String path) {
        StringBuilder sb = new StringBuilder();
        // Each wrapper is pushed as soon as it is created, so finally closes them in reverse
        // order, including those opened before a constructor threw.
        Stack<Closeable> stack = new Stack<>();
        try {
            InputStream in = new FileInputStream(path);
            stack.push(in);
            // The GZIPInputStream constructor reads the gzip header, so a file that is not gzip
            // fails here and the method returns "".
            GZIPInputStream gzIn = new GZIPInputStream(in);
            stack.push(gzIn);
            // No charset is given, so the platform default is used, which is UTF-8 on Android.
            InputStreamReader reader = new InputStreamReader(gzIn);
            stack.push(reader);
            BufferedReader br = new BufferedReader(reader);
            stack.push(br);
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, unlike in readTextFile; for example, "a\nb"
                // becomes "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            while (!stack.empty()) {
                Closeable closeable = stack.pop();
                try {
                    if (closeable instanceof Reader) {
                        ((Reader) closeable).close();
                    } else if (closeable instanceof InputStream) {
                        ((InputStream) closeable).close();
                    }
                } catch (IOException ignored) {}
            }
        }
        return sb.toString();
    }

    /**
     * 写入 gzip 压缩文件
     * @param path 文件路径
     * @param content 文本内容
     */
    public static void writeGzipFile(String path, String content) {
        Stack<Closeable> stack = new Stack<>();
        try {
            // Creates or truncates the file at path before anything is written.
            FileOutputStream fos = new FileOutputStream(path);
            stack.push(fos);
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            stack.push(gos);
            OutputStreamWriter osw = new OutputStreamWriter(gos);
            stack.push(osw);
            BufferedWriter bw = new BufferedWriter(osw);
            stack.push(bw);
            bw.write(content);
            // flush moves the text into the gzip stream, but the gzip trailer is written only when
            // the streams are closed in finally.
            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            while (!stack.empty()) {
                Closeable closeable = stack.pop();
                try {
                    if (closeable instanceof Writer) {
                        ((Writer) closeable).close();
                    } else if (closeable instanceof OutputStream) {
                        ((OutputStream) closeable).close();
                    }
                } catch (IOException ignored) {}
            }
        }
    }

}
