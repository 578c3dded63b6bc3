/*
 * Extends models.AdItem with one extra SlotCollection, passing the eight string arguments to the
 * superclass unchanged.
 */
package ads4;

public final class AdResponseItem extends models.AdItem {

    public final SlotCollection extras;

    public AdResponseItem(String name, String path, String category, String value, String owner, String viewHierarchy, String type, String detail, SlotCollection slotCollection) {
        super(name, path, category, value, owner, viewHierarchy, type, detail);
        this.extras = slotCollection;
    }

      /**
       * Static alias for the constructor with the same argument order.
       */
      public static AdResponseItem create(String name, String path, String category, String value, String owner, String viewHierarchy, String type, String detail, SlotCollection extras) {
        return new AdResponseItem(name, path, category, value, owner, viewHierarchy, type, detail, extras);
    }
}
