/*
 * Abstract NamedValue that adds a fixed int priority, taken from the constructor's index argument.
 */
package ads4;

public abstract class PriorityAdItem extends NamedValue {

    public final int priority;

    public PriorityAdItem(String identifier, String tag, int index) {
        super(identifier, tag);
        this.priority = index;
    }
}
