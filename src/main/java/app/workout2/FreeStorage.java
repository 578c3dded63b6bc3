/*
 * Reports the free space on the device's data partition in megabytes, falling back to 100 when the
 * figure is zero or negative or when reading it throws any Error or Exception.
 */
package app.workout2;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class FreeStorage {
    public FreeStorage() {
    }

    public float getFreeStorageMb() {
        try {
            File dataDir = Environment.getDataDirectory();
            Log.e("free_storage", "start get stat fs " + dataDir);
            StatFs statFs = new StatFs(dataDir.getPath());

            float freeBytes;
            if (Build.VERSION.SDK_INT < 18) {
                // The block size is widened to long before multiplying so that a partition larger
                // than 2 GiB cannot overflow int arithmetic; this path serves only API levels
                // below 18.
                freeBytes = (float)((long) statFs.getBlockSize() * statFs.getFreeBlocks());
            } else {
                freeBytes = (float)statFs.getFreeBytes();
            }

            // Bytes become MiB by two divisions, e.g. 524,288,000 bytes / 1024 / 1024 = 500.0.
            float res = freeBytes / 1024.0F / 1024.0F;
            Log.e("free_storage", res + "M");
            if (res <= 0.0F) {
                res = 100.0F;
            }

            return res;
        } catch (Error error) {
            Log.e("free_storage", "Error " + error);
            error.printStackTrace();
        } catch (Exception e) {
            Log.e("free_storage", "exception " + e);
            e.printStackTrace();
        }

        return 100.0F;
    }
}
