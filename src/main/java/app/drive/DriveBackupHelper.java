/*
 * Checks once per process whether Google Play services is available, copies an input stream into
 * the backup file, and builds a Drive API client. initPlayServices keeps its result in a static
 * three-state field, so later calls return the stored answer without checking again.
 * saveStreamToCache writes to the path from SyncStorage.getBackupPath and closes the stream it was
 * given. createDriveService combines an HTTP transport, the Gson JSON factory and the given
 * credential, with a root URL read from resources. None of the three methods needs another to be
 * called first.
 */
package app.drive;

import android.content.Context;

import app.auth.AccountCredential;
import app.lifecycle.TextDecoder;
import app.util.EventLogger;

import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class DriveBackupHelper {
    private static int playServicesState = -1;

    public static boolean initPlayServices(Context context) {
        if (playServicesState == -1) {
            playServicesState = 0;
            try {
                // A result of 0 is ConnectionResult.SUCCESS; any other code counts as unavailable
                // and is logged through the second event.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                    playServicesState = 1;
                    EventLogger.logEventWithTimestamp(context, TextDecoder.decode("NG8bZx5lSWQcaRFlgKPv5tKL", "testflag"), TextDecoder.decode("lo_b5-ao", "testflag"), "", null);
                } else {
                    EventLogger.logEventWithTimestamp(context, TextDecoder.decode("NG8bZx5lSWQcaRFlgKPv5tKL", "testflag"), TextDecoder.decode("l7j55f2vjpSo", "testflag"), "", null);
                }
            } catch (Throwable t) {
                EventLogger.logException(context, TextDecoder.decode("EGEaVQFlLm8BZwtlInIGdmU=", "testflag"), t, false);
            }
        }
        return playServicesState == 1;
    }

    // Returns the path of the written file, or "" if copying failed.
    public static String saveStreamToCache(Context context, InputStream inputStream) {
        // getBackupPath also creates the base directory when it is missing, so the folder exists
        // before the file is created.
        String savePath = SyncStorage.getBackupPath(context);
        FileOutputStream fos = null;
        try {
            File saveFile = new File(savePath);
            // Any earlier backup is deleted and a fresh empty file is created, so the copy never
            // mixes with old content.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            saveFile.createNewFile();
            fos = new FileOutputStream(savePath);
            // Copies in 8 KB chunks until read returns -1 at end of stream; only the bytes
            // actually read (len) are written on each pass.
            byte[] buf = new byte[8192];
            while (true) {
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } catch (IOException e2) {
            // On an I/O failure the returned path becomes "" and both streams are closed. If
            // closing the output stream itself throws, the method returns "" at once and the input
            // stream is not closed.
            savePath = "";
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    return savePath;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
            return savePath;
        } catch (Throwable th) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e4) {
                    throw th;
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e4) {
            }
            throw th;
        }
        // On success both streams are closed here, so the caller must not read from inputStream
        // afterwards. A close failure does not change the returned path.
        try {
            fos.close();
        } catch (IOException e) {
            return savePath;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        return savePath;
    }

    /**
     * Each call builds a new client. The credential is passed as the request initializer, so every
     * request made through the client goes through it.
     */
    public static Drive createDriveService(AccountCredential credential) {
        return new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setRootUrl(MyApp.getAppContext().getString(R.string.drive_root_url))
                .setApplicationName(TextDecoder.decode("IHQRcCZyCGMFZRUy", "testflag"))
                .build();
    }
}
