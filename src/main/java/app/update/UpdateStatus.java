package app.update;

import ra.a_2;
import th.k_2;

public final class UpdateStatus {
    public static final UpdateStatus INSTANCE = new UpdateStatus();

    private UpdateStatus() {
    }

    /**
     * 0 and any unlisted code both read as UNKNOWN.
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

    private String installStatusName(int installStatus) {
        String name;
        // 0, 7, 8, 9 and any unlisted code read as UNKNOWN.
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
     * Flexible permission is d(0). describe and UpdateStarter pair it with upgrade type 2.
     */
    public final boolean isFlexibleAllowed(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        return updateInfo.d(0);
    }


    public final boolean isImmediateAllowed(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        return updateInfo.d(1);
    }

    public final boolean isDownloaded(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        // 11 is the code installStatusName reports as DOWNLOADED.
        return updateInfo.c() == 11;
    }

    public final boolean isUpdateAvailableAndAllowed(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        // Needs availability code 2, which reads as AVAILABLE, plus at least one of the two
        // permissions.
        return updateInfo.g() == 2 && (isImmediateAllowed(updateInfo) || isFlexibleAllowed(updateInfo));
    }

    public final String describe(a_2 info) {
        // Unlike the other methods here, null yields a fixed message rather than a description.
        if (info == null) {
            return "updateInfo is null";
        }
        return "availableStatus = " + availabilityName(info.g()) +
                " availableVersionCode = " + info.a() + "\n" +
                "                    updatePriority = " + info.h() + "\n" +
                "                    isImmediateAllowed = " + info.d(1) +
                " isFlexibleAllowed = " + info.d(0) + "\n" +
                "                    Status = " + installStatusName(info.c()) + "\n" +
                "                    Download = " + info.b() + "/" + info.f();
    }

    public final boolean isAvailable(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        // Checks availability only, without the flexible or immediate permissions.
        return updateInfo.g() == 2;
    }

    public final boolean isDownloading(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        // 2, 3 and 1 below are the codes installStatusName reports as DOWNLOADING, INSTALLING and
        // PENDING.
        return updateInfo.c() == 2;
    }

    public final boolean isInstalling(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        return updateInfo.c() == 3;
    }

    public final boolean isPending(a_2 updateInfo) {
        k_2.g(updateInfo, "updateInfo");
        return updateInfo.c() == 1;
    }
}
