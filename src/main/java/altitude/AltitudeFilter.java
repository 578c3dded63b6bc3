/*
 * The last call's time and distance are the only state, so one filter must follow one ride;
 * getInstance reads the weight once, so a changed weight needs a new filter.
 */
package altitude;

import android.content.Context;

import app.util.StepUtils;

/**
 * Calories of a ride, from the tracker's moving time and distance. Each call returns the kcal
 * burnt since the previous call, from the cycling MET of the speed over that span and the user's
 * weight; a new filter's first call only sets the starting point and returns 0.
 */
public class AltitudeFilter {
    private final float weightKg;
    private long lastMillis = -1;
    private float lastDistance;

    private AltitudeFilter(float weightKg) {
        this.weightKg = weightKg;
    }

    public static AltitudeFilter getInstance(Context context) {
        return new AltitudeFilter(StepUtils.getWeightInKg(context));
    }

    public float filter(long elapsedMillis, float distance, StringBuilder log) {
        float kcal = 0;
        // Example: from 0 to 600000 ms and 0 to 3000 m, hours is 1/6 and the speed 18 km/h, so MET
        // 6.8 and a 70 kg rider gets 6.8 × 70 / 6 ≈ 79.3 kcal. An equal or earlier time, or a
        // shorter distance, gives 0.
        if (lastMillis >= 0 && elapsedMillis > lastMillis && distance >= lastDistance) {
            float hours = (elapsedMillis - lastMillis) / 3600000f;
            float kmh = (distance - lastDistance) / 1000f / hours;
            kcal = met(kmh) * weightKg * hours;
            // log must be non-null whenever a span is counted; Locale.ENGLISH keeps the decimal
            // point a dot.
            log.append(String.format(java.util.Locale.ENGLISH, ",AF %.1fkm/h", kmh));
        }
        // The baseline moves even when nothing was counted, so a bad sample loses only its own
        // span.
        lastMillis = elapsedMillis;
        lastDistance = distance;
        return kcal;
    }

    private static float met(float kmh) {
        if (kmh < 16) return 4.0f;
        if (kmh < 19) return 6.8f;
        if (kmh < 22) return 8.0f;
        if (kmh < 25) return 10.0f;
        if (kmh < 30) return 12.0f;
        return 15.8f;
    }
}
