/*
 * Maps the rows of the settings lists to kinds, with the enum order serving as the stored ids.
 */
package lh;

/**
 * Kind of a row in the profile and step-counter settings lists. A row stores the ordinal as its
 * id; fromId maps it back.
 */
public enum ItemType {
    DEFAULT, GOAL, SENSITIVITY, NOTIFICATION, GENDER, STEP_LENGTH, WEIGHT, UNIT_TYPE, WEEK_FIRST_DAY,
    SPEED, VERSION, MAX;

    /** Ids outside DEFAULT..MAX give DEFAULT. */
    public static ItemType fromId(int id) {
        ItemType[] values = values();
        // MAX.ordinal() is 11, so ids 0 to 10 give their constant, while 11 (MAX itself), larger
        // ids and negative ids give DEFAULT. Adding or reordering constants changes what stored
        // ids mean.
        if (id < 0 || id >= MAX.ordinal()) {
            return DEFAULT;
        }
        return values[id];
    }
}
