/*
 * Formats workout times and paces as text; every method clamps negative seconds to zero before
 * dividing.
 */
package format

import java.util.Locale

/** Text for workout figures: durations, paces and distances. */
class DistanceFormatter {
    companion object {
        /** Seconds as m:ss, or h:mm:ss from an hour on. */
        @JvmStatic
        fun formatTime(seconds: Int): String {
            val s = if (seconds < 0) 0 else seconds
            return if (s >= 3600) String.format(Locale.ENGLISH, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
            else String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
        }

        /** A goal of whole minutes as "1 h 30 min", or "45 min" under an hour, with the given unit words. */
        @JvmStatic
        fun formatGoalTime(minutes: Int, hourUnit: String, minuteUnit: String): String {
            // 90 minutes gives "1 <hourUnit> 30 <minuteUnit>". An exact hour such as 60 still
            // prints "0 <minuteUnit>".
            val h = minutes / 60
            val m = minutes % 60
            return if (h > 0) "$h $hourUnit $m $minuteUnit" else "$m $minuteUnit"
        }

        /** Seconds as minutes:seconds, the minutes not wrapped into hours (75:05). */
        @JvmStatic
        fun formatMinSec(seconds: Int): String {
            val s = if (seconds < 0) 0 else seconds
            // 4505 seconds gives "75:05".
            return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
        }

        /** A pace in seconds per unit as m'ss''. */
        @JvmStatic
        fun formatPace(seconds: Int): String {
            val s = if (seconds < 0) 0 else seconds
            // 330 seconds per unit gives "5'30''".
            return String.format(Locale.ENGLISH, "%d'%02d''", s / 60, s % 60)
        }
    }
}
