/*
 * Implemented by screens whose pages reach the shared tab bar and the selected tab index through
 * it.
 */
package customtab;

import app.tab.TabPage;

/**
 * A host of tab pages: the tab bar that its pages attach, and the tab that shows now.
 */
public interface TabFactoryBase<T extends TabPage> {
    BaseTab<T> getTabManager();

    int getCurrentTab();
}
