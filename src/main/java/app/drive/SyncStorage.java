/*
 * Resolves where backup files are stored on the device and merges a local TrackStore with a remote
 * one. merge runs three keyed merges, all writing into one MergeResult: daily step records keyed
 * by day start, config items keyed by key, and workout entries keyed by key string. modified means
 * the merged data differs from what was local, and conflict means local and remote still differ
 * after merging. Matching entries keep the local object in the merged map and merge the remote one
 * into it, so the local store's objects change as a side effect. When neither flag is set, the
 * result's store is left as constructed.
 */
package app.drive;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import app.featureflag.DateUtils;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import app.steps2.ConfigItem;
import app.steps2.DailySteps;
import app.steps2.TrackStore;
import app.track.Workout;
import app.util.StepUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

public class SyncStorage {

    private static final String TAG = TextDecoder.decode("IHQRcD9lG2dl", "testflag");

    /**
     * Backup file name joined to the base directory with a separator; getTempPath builds a sibling
     * path the same way.
     */
    public static String getBackupPath(Context context) {
        return getBaseDir(context) + TextDecoder.decode("Lw==", "testflag") + TextDecoder.decode("AHkaY1xkBncALhdlAm8CZRNlcg==", "testflag");
    }
    public static String getTempPath(Context context){
        return getBaseDir(context)+TextDecoder.decode("Lw==", "testflag")+TextDecoder.decode("AHkaY1xwDGQBbQJ0A3I=", "testflag");
    }
    /**
     * Picks one of three folders. On Android 10 and above it uses a subfolder of the external
     * cache when that directory exists. Below 10 it uses a folder under the external storage root,
     * but only with the permission granted and a matching storage state. Otherwise it falls back
     * to a subfolder of the internal cache.
     */
    public static String getBaseDir(Context context) {
        // The context is replaced by the one MyFileProvider returns before any directory is looked
        // up, so every path comes from that context.
        context = MyFileProvider.getDeviceProtectedContext(context);
        int permission = ContextCompat.checkSelfPermission(context,
                TextDecoder.decode("Em4Qch1pDS4eZRVtD3McaQhuH1dgSQtFK0U9VDZSOkE_XydUPVIoR0U=", "testflag"));
        boolean hasPermission = (permission == PackageManager.PERMISSION_GRANTED);
        boolean isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        File sdcacheDir = context.getExternalCacheDir();

        File folder;
        if (isQ && sdcacheDir != null && sdcacheDir.exists()) {
            folder = new File(sdcacheDir.getAbsolutePath() + TextDecoder.decode("XGQVdBMv", "testflag"));
        } else if (!isQ && hasPermission && Environment.getExternalStorageState().equals(TextDecoder.decode("Hm8BbgZlZA==", "testflag"))) {
            folder = new File(Environment.getExternalStorageDirectory() + TextDecoder.decode("XFMAZQJUG2ENawJySWQOdAYv", "testflag"));
        } else {
            folder = new File(context.getCacheDir().getAbsolutePath() + TextDecoder.decode("XGQVdBMv", "testflag"));
        }

        // Ensure the folder exists
        if (!folder.exists()) {
            // mkdirs is tried a second time if the folder is still not a directory. The path is
            // returned whether or not creation succeeded.
            folder.mkdirs();
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
        }

        return folder.getAbsolutePath();
    }



    /**
     * Shared by the three merges in one merge call; each merge only sets the flags to true, so one
     * merge cannot clear a flag set by another.
     */
    public static class MergeResult {
        public TrackStore result = new TrackStore();
        public boolean conflict;
        public boolean modified;
    }

    /**
     * Local items are indexed first. Each remote item is then either added under a new key, which
     * sets modified, or merged into the local item with the same key, which sets modified if
     * mergeWith reports a change. conflict is set when same-kind items differ in value or
     * timestamp, or when a local key has no remote counterpart. Example: local {a, b} and remote
     * {a, c} add c, setting modified, and leave b unmatched, setting conflict. If a list repeats a
     * key, the later item replaces the earlier one.
     */
    private static HashMap<String, ConfigItem> mergeByKey(ArrayList<ConfigItem> local, ArrayList<ConfigItem> remote, MergeResult mergeResult) {
        HashMap<String, ConfigItem> mergedMap = new HashMap<>(local.size());
        Set<String> localKeys = new HashSet<>(remote.size());

        // 将本地数据放入 Map 并记录键
        for (ConfigItem item : local) {
            mergedMap.put(item.key, item);
            localKeys.add(item.key);
        }

        // 遍历远程数据并合并
        for (ConfigItem remoteItem : remote) {
            ConfigItem localItem = mergedMap.get(remoteItem.key);

            if (localItem == null) {
                // 若本地不存在，则直接存入
                mergedMap.put(remoteItem.key, remoteItem);
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("MGwbdRYgKm8AZl0gC2kccw5uViBZZSYg", "testflag") + remoteItem.key);
                }
                mergeResult.modified = true;
            } else {
                // 尝试合并本地与远程条目
                boolean updated = localItem.mergeWith(remoteItem);
                if (updated && StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("MGwbdRYgKm8AZl0gC2UdZwJkEWRTdD4g", "testflag") + remoteItem.key + TextDecoder.decode("XyA=", "testflag") + remoteItem.value);
                }
                mergeResult.modified |= updated;

                // 检查条目之间是否存在实质上的差异
                if (localItem.sameKind(remoteItem)) {
                    if (!localItem.value.equals(remoteItem.value) || localItem.timestamp != remoteItem.timestamp) {
                        if (StepUtils.isLogEnabled()) {
                            Logger.log(TAG, TextDecoder.decode("P28XYR4gKm8AZl0gAmEbYSA=", "testflag") + remoteItem.key + TextDecoder.decode("XyA=", "testflag") + remoteItem.value);
                            Logger.log(TAG, TextDecoder.decode("PmUGZxcgKm8AZl0gAmEbYSA=", "testflag") + localItem.key + TextDecoder.decode("XyA=", "testflag") + localItem.value);
                        }
                        mergeResult.conflict = true;
                    }
                }
            }

            // 移除已处理的键
            localKeys.remove(remoteItem.key);
        }

        // 如果本地仍有未处理的键，标记冲突
        if (localKeys.size() > 0) {
            mergeResult.conflict = true;
        }

        return mergedMap;
    }


    /**
     * The three merges run one after another; their order does not matter because each only sets
     * flags to true on the shared result.
     */
    public static MergeResult merge(TrackStore local, TrackStore remote) {
        MergeResult result = new MergeResult();
        HashMap<Long, DailySteps> sessionDataMap = mergeSessions(local.items, remote.items, result);
        HashMap<String, ConfigItem> bestCalMap = mergeByKey(local.rules, remote.rules, result);
        HashMap<String, Workout> summaryMap = mergeSummaries(local.reminders, remote.reminders, result);

        // 如果没有冲突且没有修改，直接返回
        if (!result.conflict && !result.modified) {
            return result;
        }

        // 合并 sessionDataMap 到 result.items
        Set<Long> dateNumKeySet = sessionDataMap.keySet();
        ArrayList<Long> dateNumKeyList = new ArrayList<>(dateNumKeySet.size());
        dateNumKeyList.addAll(dateNumKeySet);
        // Day keys are sorted ascending and then read from the end, so items end up newest first.
        // Example: keys 5, 9, 7 sort to 5, 7, 9 and are added as 9, 7, 5.
        Collections.sort(dateNumKeyList);
        result.result.items = new ArrayList<>(dateNumKeyList.size());
        for (int i = dateNumKeyList.size() - 1; i >= 0; --i) {
            DailySteps data = sessionDataMap.get(dateNumKeyList.get(i));
            result.result.items.add(data);
        }

        // 合并 bestCalMap 到 result.rules
        result.result.rules = new ArrayList<>(bestCalMap.size());
        // Rules and reminders come from HashMap iteration, so unlike items their order is not
        // defined.
        for (String key : bestCalMap.keySet()) {
            ConfigItem best = bestCalMap.get(key);
            if (best != null) {
                result.result.rules.add(best);
            }
        }

        // 合并 summaryMap 到 result.reminders
        result.result.reminders = new ArrayList<>(summaryMap.size());
        for (String key : summaryMap.keySet()) {
            Workout summary = summaryMap.get(key);
            if (summary != null) {
                result.result.reminders.add(summary);
            }
        }

        return result;
    }



    /**
     * Entries for which hasAnyData is false are ignored on both sides, so they are never added,
     * never merged and never cause a conflict. Today's day number is passed to the hour-record
     * merge.
     */
    private static HashMap<Long, DailySteps> mergeSessions(ArrayList<DailySteps> localItems, ArrayList<DailySteps> remoteItems, MergeResult mergeResult) {
        long currentDateNum = DateUtils.getTodayDateNumber();
        HashMap<Long, DailySteps> mergedMap = new HashMap<>(localItems.size());
        Set<Long> localKeys = new HashSet<>(remoteItems.size());

        // 将本地 sessions 放入 Map 并记录键
        for (DailySteps item : localItems) {
            if (item.hasAnyData()) {
                mergedMap.put(item.dayStart, item);
                localKeys.add(item.dayStart);
            }
        }

        // 遍历远程 sessions 并合并
        for (DailySteps remoteItem : remoteItems) {
            if (remoteItem.hasAnyData()) {
                DailySteps localItem = mergedMap.get(remoteItem.dayStart);

                if (localItem == null) {
                    // 本地不存在，直接存入
                    mergedMap.put(remoteItem.dayStart, remoteItem);
                    mergeResult.modified = true;
                    if (StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("MGwbdRYgOnQLcF0gC2kccw5uViBWYStlIA==", "testflag") + remoteItem.dayStart);
                    }
                } else {
                    // 合并结果并记录
                    boolean modified = localItem.mergeHourRecords(remoteItem, currentDateNum) |
                            localItem.mergeSegments(remoteItem);
                    if (modified && StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("MGwbdRYgOnQLcF0gC2UdZwJkIA==", "testflag") + remoteItem.takeResult(1));
                    }
                    mergeResult.modified |= modified;

                    // 检查当前合并条目是否存在差异
                    if (!localItem.equals(remoteItem)) {
                        if (StepUtils.isLogEnabled()) {
                            Logger.log(TAG, TextDecoder.decode("P28XYR4gOnQLcF0gAmEbYSA=", "testflag") + remoteItem.toDebugString());
                            Logger.log(TAG, TextDecoder.decode("PmUGZxcgOnQLcF0gAmEbYSA=", "testflag") + localItem.toDebugString());
                        }
                        mergeResult.conflict = true;
                    }
                }

                // 标记已处理的本地键
                localKeys.remove(remoteItem.dayStart);
            }
        }


        // A day kept locally but absent from the remote list means the remote copy is behind.
        if (localKeys.size() > 0) {
            mergeResult.conflict = true;
        }
        return mergedMap;
    }

    /**
     * Entries whose speed is 0 and whose stamp is 0 or less are skipped on both sides. An entry
     * with a nonzero speed is kept even when its stamp is 0 or less. Entries are matched by
     * toKeyString, and updateFrom merges a remote entry into the local one.
     */
    private static HashMap<String, Workout> mergeSummaries(ArrayList<Workout> localItems, ArrayList<Workout> remoteItems, MergeResult mergeResult) {
        HashMap<String, Workout> mergedMap = new HashMap<>(localItems.size());
        Set<String> localKeys = new HashSet<>(remoteItems.size());


        for (Workout item : localItems) {
            if (item.getSpeed() == 0f) {
                if (item.getStamp() <= 0) {
                    continue;
                }
            }
            mergedMap.put(item.toKeyString(), item);
            localKeys.add(item.toKeyString());
        }


        for (Workout remoteItem : remoteItems) {

            if (remoteItem.getSpeed() == 0f) {
                if (remoteItem.getStamp() <= 0) {
                    continue;
                }
            }

            Workout localItem = mergedMap.get(remoteItem.toKeyString());

            if (localItem == null) {
                // 本地不存在，直接添加远程数据
                mergedMap.put(remoteItem.toKeyString(), remoteItem);
                if (StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("MGwbdRYgPm8ca10gC2kccw5uViBGYTgg", "testflag") + remoteItem.toKeyString());
                }
                mergeResult.modified = true; // 标记修改
            } else {
                // 如果本地存在，合并更新
                boolean modified = localItem.updateFrom(remoteItem);
                if (modified && StepUtils.isLogEnabled()) {
                    Logger.log(TAG, TextDecoder.decode("MGwbdRYgPm8ca10gC2UdZwIgRWFVIA==", "testflag") + remoteItem.toKeyString());
                }
                mergeResult.modified |= modified;

                // 检查冲突
                if (!localItem.equals(remoteItem)) {
                    if (StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("P28XYR4gPm8ca10gAmEbYSA=", "testflag") + remoteItem.toKeyString() + TextDecoder.decode("XyA=", "testflag") + remoteItem.isCleared());
                        Logger.log(TAG, TextDecoder.decode("PmUGZxcgPm8ca10gAmEbYSA=", "testflag") + localItem.toKeyString() + TextDecoder.decode("XyA=", "testflag") + localItem.isCleared());
                    }
                    mergeResult.conflict = true;
                }
            }

            // 标记本地已处理
            localKeys.remove(remoteItem.toKeyString());
        }

        if (localKeys.size() > 0) {
            mergeResult.conflict = true;
        }
        return mergedMap;
    }

}
