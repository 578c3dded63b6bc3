/*
 * AdModel holding at most one AdContent, whose child count is 0 when child is null and 1
 * otherwise.
 */
package ads4;

public class SingleChildContainer extends AdModel {

    /**
     * Public, so it can be set without setChild; getChildCount reads the field either way.
     */
    public AdContent child;

    public static SingleChildContainer create() {
        return new SingleChildContainer();
    }

    @Override
    public int getChildCount() {
        return child == null ? 0 : 1;
    }

    public void setChild(AdContent child) {
        this.child = child;
    }

    public AdContent getChild() {
        return child;
    }
}
