/*
 * Ordinals are what gets passed, so reordering or inserting constants changes what passed numbers
 * mean; DEFAULT sits at 0.
 */
package enums;

/**
 * The pages that the container screens show, passed between them as the ordinal under
 * "key_item_type".
 */
public enum ItemType {
    DEFAULT, FRAG_TRAINING, FRAG_STEP_INFO, FRAG_ACHIEVEMENT, FRAG_ACHIEVEMENT_LEVEL, FRAG_ACHIEVEMENT_STEP,
    FRAG_ACHIEVEMENT_COMBO, FRAG_ACHIEVEMENT_DAYS, FRAG_ACHIEVEMENT_DISTANCE;

    /** An ordinal out of range gives DEFAULT. */
    public static ItemType fromOrdinal(int ordinal) {
        // Example: -1 or 9 gives DEFAULT.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : DEFAULT;
    }
}
