/*
 * Holds eight string constants, each decoded once at class initialization from a fixed string.
 * mutableValue is also public and static but not final, so any code can replace it at runtime.
 */
package app.strings;

import app.lifecycle.TextDecoder;

public class PrefConstants {

    public static final String keyOne = TextDecoder.decode("Gm0VZxcvKg==", "testflag");
    public static final String keyTwo = TextDecoder.decode("EG8ZLhNuDXIBaQMuEGUBZA5uZw==", "testflag");
    public static final String keyThree = TextDecoder.decode("EG8ZLhtuGnQPZxVhCy4ObgNyXmlk", "testflag");
    public static final String keyFour = TextDecoder.decode("EG8ZLhRhCmUMbwhrSGsOdAZuYQ==", "testflag");
    public static final String keyFive = TextDecoder.decode("EG8ZLhRhCmUMbwhrSG8dY2E=", "testflag");
    public static final String keySix = TextDecoder.decode("EG8ZLgZ3AHQaZRUuB24LcghpZA==", "testflag");
    public static final String keySeven = TextDecoder.decode("EG8ZLgVoCHQdYRdw", "testflag");
    public static final String keyEight = TextDecoder.decode("EG8ZLhVvBmcCZUlhCGQdbw5kH2FCcCwuBGwQcw==", "testflag");

    /**
     * Reassigning it changes what every later reader sees, since all readers share this one static
     * field.
     */
    public static String  mutableValue = TextDecoder.decode("XWYdbBdwG28YaQNlcg==", "testflag");

}
