/*
 * The ordinals double as stored row ids, so inserting or reordering constants changes what saved
 * ids mean. fromId turns an id back into a constant.
 */
package app.steps2;

/**
 * Kind of a row in the profile settings list (and the page kinds that report screens open). A row
 * stores the ordinal as its id; fromId maps it back. ReportFragment opens ContainerActivity with
 * COMMON_INFO's ordinal, which must be 2, ContainerActivity's ItemType.FRAG_STEP_INFO (the timeline).
 */
public enum ReportType {
    A, B, COMMON_INFO, C, D, E, F, G, H, I, J, K, n, p, r, s, t, u, v, w, x,
    REPORTED, HISTORY;

    /** Ids outside the enum give K, the list's default kind. */
    public static ReportType fromId(int id) {
        ReportType[] values = values();
        // There are 23 constants, so fromId(23) or fromId(-1) gives K, whose ordinal is 11.
        if (id < 0 || id >= values.length) {
            return K;
        }
        return values[id];
    }
}
