/*
 * Ad data entry built only through create, which hands its title and timestamp to the private
 * constructor.
 */
package ads4;

public class ShoppableItem extends AdData {
    private final String title3;
    private final long timestamp;

    private ShoppableItem(String title3, long timestamp) {
        this.title3 = title3;
        this.timestamp = timestamp;
        // Every instance reports the fixed description "shoppable".
        this.shortDescription = "shoppable";
    }

    public static ShoppableItem create(String title3, long timestamp) {
        return new ShoppableItem(title3, timestamp);
    }
}
