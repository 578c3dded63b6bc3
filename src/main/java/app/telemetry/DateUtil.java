/*
 * Turns epoch milliseconds into a date string using a fixed pattern, the English locale and the
 * default time zone; isSameDay compares two such strings.
 */
package app.telemetry;

import app.lifecycle.TextDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatDate(long time){
        SimpleDateFormat format = new SimpleDateFormat(TextDecoder.decode("CnkNeV9NJC0KZA==", "testflag"), Locale.ENGLISH);
        Date date = new Date();
        date.setTime(time);

        return format.format(date);
    }

    /**
     * Two timestamps match exactly when their formatted strings are equal, so how fine the
     * comparison is depends on what the pattern keeps.
     */
    public static boolean isSameDay(long timestamp, long compare){
        return formatDate(timestamp).equals(formatDate(compare));
    }
}
