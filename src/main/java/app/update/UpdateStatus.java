/*
 * Turns Play AppUpdateInfo values into yes/no checks and a readable summary for logs. Availability
 * code 2 means an update is offered, install status codes match the names in installStatusName,
 * and update types 0 and 1 are flexible and immediate. Callers such as UpdateStarter and
 * CheckUpdateAdapter use the shared INSTANCE.
 */
package app.update;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import kotlin.jvm.internal.Intrinsics;

public final class UpdateStatus {
    public static final UpdateStatus INSTANCE = new UpdateStatus();

    private UpdateStatus() {
    }

    /**
     * Codes outside 0 to 3 also map to UNKNOWN.
     */
    private String availabilityName(int availability) {
        switch (availability) {
            case 0:
                return "UNKNOWN";
            case 1:
                return "NOT_AVAILABLE";
            case 2:
                return "AVAILABLE";
            case 3:
                return "TRIGGERED_IN_PROGRESS";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Any unlisted code, including 0 and 7 to 9, becomes UNKNOWN.
     */
    private String installStatusName(int installStatus) {
        String name;
        switch (installStatus) {
            case 1:
                name = "PENDING";
                break;
            case 2:
                name = "DOWNLOADING";
                break;
            case 10:
                name = "REQUIRES_UI_INTENT";
                break;
            case 11:
                name = "DOWNLOADED";
                break;
            case 3:
                name = "INSTALLING";
                break;
            case 4:
                name = "INSTALLED";
                break;
            case 5:
                name = "FAILED";
                break;
            case 6:
                name = "CANCELED";
                break;
            case 0:
            case 7:
            case 8:
            case 9:
            default:
                name = "UNKNOWN";
                break;
        }
        return name;
    }

    /**
     * Type 0 is the flexible type, the same code startUpdateFlow passes for type 2 upgrades.
     */
    public final boolean isFlexibleAllowed(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.isUpdateTypeAllowed(0);
    }


    public final boolean isImmediateAllowed(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.isUpdateTypeAllowed(1);
    }

    /**
     * Status 11 is the code installStatusName labels DOWNLOADED.
     */
    public final boolean isDownloaded(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.installStatus() == 11;
    }

    /**
     * Stricter than isAvailable, as it also needs at least one update type allowed; getUpgradeType
     * performs the same checks separately.
     */
    public final boolean isUpdateAvailableAndAllowed(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.updateAvailability() == 2 && (isImmediateAllowed(updateInfo) || isFlexibleAllowed(updateInfo));
    }

    /**
     * Unlike the other checks, accepts null and returns a marker string instead of throwing; lines
     * after the first are indented for log output.
     */
    public final String describe(AppUpdateInfo info) {
        if (info == null) {
            return "updateInfo is null";
        }
        return "availableStatus = " + availabilityName(info.updateAvailability()) +
                " availableVersionCode = " + info.availableVersionCode() + "\n" +
                "                    updatePriority = " + info.updatePriority() + "\n" +
                "                    isImmediateAllowed = " + info.isUpdateTypeAllowed(1) +
                " isFlexibleAllowed = " + info.isUpdateTypeAllowed(0) + "\n" +
                "                    Status = " + installStatusName(info.installStatus()) + "\n" +
                "                    Download = " + info.bytesDownloaded() + "/" + info.totalBytesToDownload();
    }

    /**
     * Only code 2 counts, so code 3 (TRIGGERED_IN_PROGRESS) returns false.
     */
    public final boolean isAvailable(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.updateAvailability() == 2;
    }

    public final boolean isDownloading(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.installStatus() == 2;
    }

    public final boolean isInstalling(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.installStatus() == 3;
    }

    public final boolean isPending(AppUpdateInfo updateInfo) {
        Intrinsics.checkNotNullParameter(updateInfo, "updateInfo");
        return updateInfo.installStatus() == 1;
    }
}
