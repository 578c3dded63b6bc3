/*
 * Describes one permission guide for PermissionGuideActivity.
 */
package model;

import android.content.Intent;

/**
 * The permission guide PermissionGuideActivity shows: which permission (1 background protect,
 * 2 autostart), the settings intent it leads to, its layout and the labels of its events.
 */
public class GuideInfo {
    public int type;
    public Intent intent;
    /**
     * layoutId is -1 until it is set. The label parts start empty, not null.
     */
    public int layoutId = -1;
    public String labelPrefix = "";
    public String labelSuffix = "";
    /** With no guide pages loaded: show the three text steps instead of going straight to settings. */
    public boolean showFallback;
}
