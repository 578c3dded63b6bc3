/*
 * Exposes one AppHostBridge, created when the class loads, as the app's AppHost, and every
 * getInstance call returns that same object.
 */
package config;

import app.ui.AppHostBridge;
import host.AppHost;

/**
 * Hands the app's host (settings, logging, fonts for the modules) to the pages that ask for it.
 */
public final class ConfigManager {
    private static final AppHostBridge HOST = new AppHostBridge();

    private ConfigManager() {
    }

    public static AppHost getInstance() {
        return HOST;
    }
}
