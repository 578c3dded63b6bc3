/*
 * Holds one checkable list row. Both icon ids stay 0 until setIcons is called.
 */
package model;

/**
 * One checkable row of a list: its label, whether it is checked, and the icons of both states.
 */
public class CheckItem {
    public String name;
    public boolean checked;
    public int checkedIcon;
    public int uncheckedIcon;

    /**
     * The constructor sets no icons; until setIcons runs, the row has no icon for either state.
     */
    public CheckItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public void setIcons(int checkedIcon, int uncheckedIcon) {
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
    }
}
