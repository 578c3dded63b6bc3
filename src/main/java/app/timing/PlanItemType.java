/*
 * The ordinals are stored as row ids, so each constant's position is part of the stored data. NONE
 * is 0, E is 1 and UNLOGGED is 2, and inserting or moving a constant shifts every id after it. The
 * five lookups share at() and differ only in the fallback they return for an out-of-range number.
 */
package app.timing;

/**
 * Kinds of rows in the plan, goal and settings lists. Rows keep a constant's ordinal and the
 * click handlers turn it back into the constant; NONE, E and UNLOGGED are the "no action" kinds
 * that the handlers compare against.
 */
public enum PlanItemType {
    NONE, E, UNLOGGED,
    // goals and levels
    LOSE_WEIGHT, FIT, RELAX, SLEEP,
    BEGINNER_FIRST, BEGINNER_SECOND, BEGINNER_THIRD,
    INTERMEDIATE_FIRST, INTERMEDIATE_SECOND, INTERMEDIATE_THIRD,
    // plan page rows
    Z, a0, b0, c0, d0, e0, f0, g0, h0, o0, q0, r0,
    // plan settings rows
    v0, w0, x0, y0, z0, A0, B0, J0, K0, X0, Y0, Z0, a1, b1, d1,
    // workout settings rows
    VOLUME, WHISTLE_SWITCH, HEADPHONE_SWITCH, REMINDER_PERIOD, REMINDER_INTERVAL, PERIOD_SWITCH,
    INTERVAL_SWITCH, MOTIVATION_SWITCH, AUTO_PAUSE_SWITCH, TREADMILL_SWITCH, TRAINING_MODE, PLAYER,
    UNIT, WORKOUT_PLACE, VOICE_ENGINE, TIME_INTERVAL, DISTANCE_INTERVAL, ANNOUNCE_DURATION,
    ANNOUNCE_DISTANCE, ANNOUNCE_CALORIES, ANNOUNCE_PACE, COACH_TALK, GPS, MUSIC,
    // voice settings rows
    TEST_VOICE, TTS_ENGINE, INSTALL_ENGINE, VOICE_LANGUAGE, DOWNLOAD_VOICE_DATA, SYSTEM_TTS_SETTINGS,
    // rows of a finished workout's share screen
    VERSION, SHARE_HEADER, SHARE_DETAIL_TITLE, SHARE_DETAIL_ALL, SHARE_DETAIL_FAST, SHARE_DETAIL_SLOW,
    SHARE_SUMMARY, SHARE_FOOTER, SHARE_FOOTER_EDIT, SHARE_FEEDBACK, SHARE_ADD_NOTE;

    private static PlanItemType at(int ordinal, PlanItemType none) {
        PlanItemType[] all = values();
        // values() has 81 entries, so ordinals 0 to 80 map to constants. Any other number, such as
        // 81 or -1, returns the fallback instead of throwing.
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : none;
    }

    public static PlanItemType fromOrdinal(int ordinal) {
        return at(ordinal, NONE);
    }

    public static PlanItemType fromCode(int code) {
        return at(code, NONE);
    }

    public static PlanItemType fromKey(int key) {
        return at(key, NONE);
    }

    public static PlanItemType fromId(int id) {
        // Falls back to E rather than NONE, just as fromIndex falls back to UNLOGGED. Either way,
        // handlers comparing against those constants treat an unknown id as no action.
        return at(id, E);
    }

    public static PlanItemType fromIndex(int index) {
        return at(index, UNLOGGED);
    }
}
