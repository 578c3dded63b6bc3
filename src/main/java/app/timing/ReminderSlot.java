/*
 * Decides whether a reminder is due and picks its title and message. It uses a preference int
 * packing 3-bit values for slots 0 to 5, a feature flag, and today's date checked against the last
 * walk and last alert dates. create remembers the chosen slot in the static pendingSlot for flush
 * to write later.
 */
package app.timing;

import android.content.Context;
import android.content.SharedPreferences;

import app.bits.BitUtils;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.workout2.WorkoutPrefs;

public class ReminderSlot {
    public final int titleRes;
    public final String message;
    public final int variant;
    /**
     * While true, prefKey ignores keyIndex, so every keyIndex shares one preference.
     */
    private static boolean useSharedKey = true;
    private static int[] titleResIds = new int[]{2131886386, 2131886727};
    private static int[] messageResIds = new int[]{2131886484, 2131886483, 2131886479, 2131886480, 2131886481, 2131886482, 2131886574};
    private static Integer pendingSlot;
    private final int keyIndex;
    private final int slot;

    private ReminderSlot(Context ctx, int keyIndex, int slot, int variant) {
        this.keyIndex = keyIndex;
        this.slot = slot;
        this.variant = variant;
        titleRes = titleResIds[variant];
        // Slot 0 uses message 1 for keyIndex 10 to 19 and message 0 otherwise; slot s uses s + 1,
        // e.g. slot 3 gives 4, and an out-of-range index falls back to 0.
        int index = slot == 0 ? (keyIndex / 10 == 1 ? 1 : 0) : 1 + slot;
        message = ctx.getString(messageResIds[index < messageResIds.length ? index : 0]);
    }

    private static String prefKey(int keyIndex) {
        return TextDecoder.decode("GGUNXwZpGV8PYxNpCW5f", "testflag")
                + (useSharedKey ? TextDecoder.decode("BGc=", "testflag") : keyIndex);
    }

    private static int loadStoredCount(Context ctx, int keyIndex) {
        int bits = StepUtils.accessIntPref(ctx, prefKey(keyIndex), null, 0);
        // Returns the highest c from 5 down to 0 whose extracted 3-bit value is positive, or -1
        // when none is.
        for (int c = 5; c >= 0; c--)
            if (BitUtils.extractBits(bits, c, 3) > 0) return c;

        return -1;
    }

    public static ReminderSlot create(Context ctx, int keyIndex, boolean manual) {
        if (!FeatureFlags.isEnabledByDefault(ctx)) return null;
        int count = loadStoredCount(ctx, keyIndex);
        int nextCount = count + 1;
        // Variant 0 only when nothing is stored yet, and slot 5 is offered only to manual
        // requests; e.g. stored 2 gives slot 3, variant 1.
        int variant = nextCount == 0 ? 0 : 1;
        int slot = nextCount > 5 ? -1 : nextCount;
        if (slot == 5 && !manual) slot = -1;
        int finalSlot = slot;
        if (finalSlot >= 0) {
            long dateNumber = DateUtils.getTodayDateNumber();
            long lastWalkDate = WorkoutPrefs.getLastWalkDate(ctx);
            long lastAlert = StepUtils.accessLongPref(ctx, TextDecoder.decode("GGUNXwZpGV8PYxNpCW4wZAZ5", "testflag"), null, 0);
            // && binds tighter than ||, so the reminder is dropped when a nonzero last walk date
            // is today or when an alert was already recorded today.
            if (lastWalkDate != 0 && dateNumber == lastWalkDate ||
                    dateNumber == lastAlert)
                finalSlot = -1;
        }
        if (finalSlot < 0) return null;
        pendingSlot = finalSlot;
        return new ReminderSlot(ctx, keyIndex, finalSlot, variant);
    }

    public static void store(Context ctx, int keyIndex, int index, int v) {
        String key = prefKey(keyIndex);
        SharedPreferences sp = StepUtils.getMainPrefs(ctx);
        int prev = sp.getInt(key, 0);
        int updated = BitUtils.setBits(prev, index, v, 3);
        // Writes only on change, stamping today's date under the alert-date key that create
        // checks.
        if (updated != prev) {
            long dateNumber = DateUtils.getTodayDateNumber();
            sp.edit().putInt(key, updated).putLong(TextDecoder.decode("GGUNXwZpGV8PYxNpCW4wZAZ5", "testflag"), dateNumber).apply();
        }
    }

    public static void flush(Context ctx, int keyIndex) {
        // flush skips slot 5; any other pending slot gets value 3, and pendingSlot is cleared.
        if (pendingSlot != null && pendingSlot != 5) {
            store(ctx, keyIndex, pendingSlot, 3);
            pendingSlot = null;
        }
    }

    public void save(Context ctx, int code) {
        store(ctx, keyIndex, slot, code);
    }
}
