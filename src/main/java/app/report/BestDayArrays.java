/*
 * Each constant reports the Lottie type and its lower-case name, so FIRST_PAGE gives "first_page",
 * and getTag returns the same name. setPath stores the bundle location on the constant, and that
 * is process-wide enum state.
 */
package app.report;

import java.util.Locale;

import app.yearreport.ReportItem;

/**
 * The annual report's pages: each has a tag that names the page and an animation in the
 * downloaded report bundle.
 */
public enum BestDayArrays implements ReportItem {
    FIRST_PAGE, SECOND_PAGE, THIRD_PAGE, FOURTH_PAGE, FIFTH_PAGE, SIXTH_PAGE, LAST_PAGE;

    private String path;

    @Override
    public ItemType getType() {
        return ItemType.T_LOTTIE;
    }

    @Override
    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public String getTag() {
        return getName();
    }
}
