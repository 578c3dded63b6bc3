/*
 * Keeps one process-wide AppHostBridge in a static holder: init2 stores it, and getAchievement
 * returns it or throws IllegalStateException until init2 has supplied a non-null bridge.
 */
package app.achievement4;

import app.ui.AppHostBridge;

/**
 * 持有Achievement实例
 */
public class AchievementHolder {
    private static AchievementHolder instance;

    /**
     * 获取一个Achievement实例，失败抛出 IllegalStateException
     */
    public static AppHostBridge getAchievement() {
        if (instance == null || instance.achievement == null) {
            throw new IllegalStateException("Please call init(FuncAchievement) in your App class");
        }
        return instance.achievement;
    }

    /**
     * Each call replaces the previous holder, so the last bridge passed wins; passing null makes
     * getAchievement throw.
     */
    public static AppHostBridge init2(AppHostBridge achievement) {
        instance = new AchievementHolder(achievement);
        return instance.achievement;
    }

    private final AppHostBridge achievement;

    protected AchievementHolder(AppHostBridge achievement) {
        this.achievement = achievement;
    }
}
