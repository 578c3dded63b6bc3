/*
 * Gathers memory and storage figures and decides whether the device is low on memory. isLowMemory
 * first compares available memory with an MB threshold. Only if memory is at or below that
 * threshold does it compare the available share of total memory with a percentage threshold. Total
 * memory is read from a keyed line in a system file and scaled by its unit suffix. That value and
 * both thresholds are kept in static fields after the first read, and diagnostic messages go to
 * ErrorReporter.
 */
package app.telemetry;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.ads.AdUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Memory and storage checks. The low-memory decision uses an absolute threshold in MB and a percentage
 * threshold, both supplied by AdUtils and cached on first use.
 */
public class StorageMonitor {

    /**
     * Lazily created singleton; the cached values below are static, so they are shared however the
     * class is reached.
     */
    private static StorageMonitor instance;
    /**
     * -1 marks a threshold that has not been fetched yet.
     */
    private static int percentThreshold = -1;
    private static int mbThreshold = -1;
    /**
     * -1 until getTotalMemory runs. Afterwards, 0 means the value could not be read or parsed, and
     * that 0 is cached too.
     */
    private static long cachedTotalMemory = -1;

    private StorageMonitor(){}

    public static synchronized StorageMonitor getInstance() {
        if (instance == null) {
            instance = new StorageMonitor();
        }
        return instance;
    }

    private int loadPercentThreshold(Context context){
        // The first call fetches the value from AdUtils and logs it; later calls return the cached
        // value, so later changes in AdUtils are not seen.
        if(percentThreshold == -1){
            percentThreshold = AdUtils.getMemoryPercentThreshold(context);
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("H28DXx9lBG8ceThwA3IMZQl0Og==", "testflag")+percentThreshold);
        }
        return percentThreshold;
    }

    private int loadMbThreshold(Context context){
        if(mbThreshold == -1){
            mbThreshold = AdUtils.getMemoryMbThreshold(context);
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("H28DXx9lBG8ceThwA3IMZQl0Og==", "testflag")+mbThreshold);
        }
        return mbThreshold;
    }

    public long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    long parseSizeValue(String text, String pattern, int scale) {
        // Keeps the text before the first match of the unit pattern, trims it and multiplies by
        // scale. For example, "2048 U" split on "U" with scale 1024 gives 2097152. A non-numeric
        // prefix throws NumberFormatException, which getTotalMemory catches.
        long val = Long.parseLong(text.split(pattern)[0].trim());
        return val * scale;
    }

    public String readProperty(Context context, File from, String key) {
        BufferedReader br = null;
        String line, property = null;
        // A missing file returns null without being opened.
        if(!from.exists()) return property;
        try {
            br = new BufferedReader(new FileReader(from), 1024);
            while ((line = br.readLine()) != null) {
                // Each line is split at most once, so the value part keeps any later separators;
                // the first line whose name equals key wins.
                String[] parts = Pattern.compile(TextDecoder.decode("L3NeOi5zKg==", "testflag")).split(line, 2);
                if (parts.length > 1 && parts[0].equals(key)) {
                    property = parts[1];
                    break;
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logException(context, e);
        }finally {
            if(br!=null) {
                try {
                    br.close();
                } catch (IOException e) {
                    ErrorReporter.getInstance().logException(context, e);
                }
            }
        }
        return property;
    }

    public float getFreeSpaceMb(String path) {
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            // Free blocks times block size, divided down to megabytes. For example, 1000 blocks of
            // 4096 bytes give 4096000, then / 1024 = 4000, then / 1024 = about 3.9 MB.
            float freeSpace = statFs.getFreeBlocks() * blockSize / 1024L / 1024.0F;
            if(freeSpace > 0f) {
                return freeSpace;
            }
        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e) {
            e.printStackTrace();
        }
        // A failure, or zero free space, reports 100 MB instead of an error.
        return 100f;
    }

    public synchronized long getTotalMemory(Context context) {
        if(cachedTotalMemory == -1) {
            long totalMemory = 0;

            File infoFile = new File(TextDecoder.decode("XHAGbxEvBGUDaQlmbw==", "testflag"));
            String memoryStat = readProperty(context, infoFile, TextDecoder.decode("PmUZVB10CGw=", "testflag"));

            if (!TextUtils.isEmpty(memoryStat)) {
                // Upper-casing makes the suffix checks below ignore case.
                String value = memoryStat.toUpperCase(Locale.US);
                try {

                    // Suffixes are checked in order with multipliers 1024, 1048576 and 1073741824,
                    // so the result is in bytes. A value with none of these suffixes leaves
                    // totalMemory at 0.
                    if (value.endsWith(TextDecoder.decode("OEI=", "testflag"))) {
                        totalMemory = parseSizeValue(value, TextDecoder.decode("OEI=", "testflag"), 1024);
                    } else if (value.endsWith(TextDecoder.decode("PkI=", "testflag"))) {
                        totalMemory = parseSizeValue(value, TextDecoder.decode("PkI=", "testflag"), 1048576);
                    } else if (value.endsWith(TextDecoder.decode("NEI=", "testflag"))) {
                        totalMemory = parseSizeValue(value, TextDecoder.decode("NEI=", "testflag"), 1073741824);
                    }
                } catch (NumberFormatException e) {
                    ErrorReporter.getInstance().logException(context, e);
                }
            }
            // The result is cached even when it is 0, so a failed read is not retried.
            cachedTotalMemory = totalMemory;
        }
        return cachedTotalMemory;
    }

    public boolean isLowMemory(Context context){

        try{
            long available = getAvailableMemory(context);
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("FXIRZVJtDG0Bch46", "testflag")+(available / 1024f / 1024f));
            // More available memory than the MB threshold means not low, without reading total
            // memory; a 200 MB threshold, for example, compares against 209715200 bytes.
            if(available > loadMbThreshold(context) * 1024 * 1024){
                return false;
            }
            long totalMemory = getTotalMemory(context);
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("B28AYR4gBGUDbxV5Og==", "testflag")+(totalMemory / 1024f / 1024f));
            // Unknown total memory counts as not low, which also avoids dividing by zero.
            if(totalMemory == 0){
                return false;
            }

            // Example: 150 MB available out of 2000 MB total is 7.5 percent, which counts as low
            // when the percent threshold is 10.
            if((double)available / totalMemory * 100 < loadPercentThreshold(context)){
                return true;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return false;
    }
}
