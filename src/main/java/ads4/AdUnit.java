/*
 * Base for ad units. Subclasses supply getType, and each unit holds an AppConfig section that is
 * null until it is set.
 */
package ads4;

public abstract class AdUnit {

    public AppConfig section;

    public abstract int getType();

    public AppConfig getSection() {
        return this.section;
    }

    public void setSection(AppConfig section) {
        this.section = section;
    }
}
