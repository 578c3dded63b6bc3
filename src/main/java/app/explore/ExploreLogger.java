/*
 * Reports explore lifecycle and error events as an event name plus a parameter string. Each method
 * forwards to the callback from ExploreManager.getExploreCallback() when one is set, and drops the
 * event otherwise.
 */
package app.explore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.explore2.ExploreManager;

public class ExploreLogger {

    private static List<String> pendingEvents = new CopyOnWriteArrayList<>();

    /**
     * Passes the caller's event and parameter through unchanged.
     */
    public static void logEvent(String event, String param) {
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    /**
     * The parameter joins the parts with "_" and ":::". For example, (3,
     * "creatModuleListForAssets", "assetsPath is empty") gives
     * "3_creatModuleListForAssets:::assetsPath is empty".
     */
    public static void logCreateError(int version, String methodName, String errorMsg) {
        String event = "explore_create_error";
        String param = version + "_" + methodName + ":::" + errorMsg;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    /**
     * The update-error parameters use "_" and "__". For example, version 3, id 7 and "timeout"
     * give "3_7__timeout".
     */
    public static void logServerUpdateError(int version, int id, String errorMsg) {
        String event = "explore_server_update_error";
        String param = version + "_" + id + "__" + errorMsg;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    public static void logUpdateError(int version, int id, String errorMsg) {
        String event = "explore_update_error";
        String param = version + "_" + id + "__" + errorMsg;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    /**
     * The start and success events send only "version_id", for example "3_7".
     */
    public static void logServerUpdateStart(int version, int id) {
        String event = "explore_server_update_start";
        String param = version + "_" + id;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    public static void logUpdateStart(int version, int id) {
        String event = "explore_update_start";
        String param = version + "_" + id;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    public static void logServerUpdateSuccess(int version, int id) {
        String event = "explore_server_update_success";
        String param = version + "_" + id;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }

    public static void logUpdateSuccess(int version, int id) {
        String event = "explore_update_success";
        String param = version + "_" + id;
        if (ExploreManager.getExploreCallback() != null) {
            ExploreManager.getExploreCallback().onEvent(event, param);
        }
    }
}
