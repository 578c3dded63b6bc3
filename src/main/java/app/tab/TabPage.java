/*
 * The only abstract method is getTitleResId. getIconResId defaults to getIconRes, which itself
 * defaults to 0, so overriding either icon hook is enough.
 */
package app.tab;

/**
 * A page that shows as a tab: its title and icon. Pages override one spelling of each hook; the
 * tab bar reads getTitleResId() and getIconResId().
 */
public interface TabPage {
    int getTitleResId();

    default int getTitleRes() {
        return 0;
    }

    default int getIconRes() {
        return 0;
    }

    default int getIconResId() {
        return getIconRes();
    }
}
